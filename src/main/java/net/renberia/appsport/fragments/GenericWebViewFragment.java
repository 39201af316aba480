/*
 * Shows a web page in a WebView, taking the URL from the "webViewURL" fragment argument read in
 * onCreate; onCreateView turns on JavaScript and DOM storage, shows a loader while each page loads
 * and starts loading the URL.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;

/**
 * The simplest fragment, used to display some of the data on a WebView.
 * In order to load a webview from a given predetermined URL, use this fragment.
 */
public class GenericWebViewFragment extends Fragment {

    private FragmentInteractionInterface mainActivity;
    private String webViewURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If no arguments were set, getArguments returns null and the NullPointerException is
            // logged, leaving webViewURL null; a missing key gives an empty string instead.
            webViewURL = getArguments().getString("webViewURL", "");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            Log.e("LSM", "In order to use this fragment you must pass a valid url and layout id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_generic_webview, container, false);

        WebView webView = v.findViewById(R.id.main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The loader is looked up once when the client is created and toggled on each page start
        // and finish, including links followed inside the view.
        webView.setWebViewClient(new WebViewClient(){
            View loader = v.findViewById(R.id.loader);
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loader.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(webViewURL);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // mainActivity is kept only when the host implements the interface and is cleared in
        // onDetach.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }
}
