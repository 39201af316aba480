/*
 * Shows the ticketing web page named by "ticketURL" in custom.properties inside a WebView. A
 * custom WebViewClient shows a loader while pages load, shows the back button only when there is
 * history to return to, and keeps every link inside the WebView, opening URLs whose path ends in
 * ".pdf" through the Google Docs viewer. The back button calls goBack, and each page load then
 * updates its own visibility again.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Properties;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;

/**
 * Ticketing page management
 */
public class TicketFragment extends Fragment{
	private FragmentInteractionInterface mainActivity;
	private Properties properties;
	private AssetsPropertyReader assetsPropertyReader;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PackageManager pManager = MainActivityMenu.getContext().getPackageManager();
		PackageInfo pInfo = null;
		try {
			pInfo = pManager.getPackageInfo(MainActivityMenu.getContext().getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;
		String appname = getString(R.string.app_name);

		final View v = inflater.inflate(R.layout.fragment_ticket, container, false);
		final WebView wv = v.findViewById(R.id.ticket_content);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.getSettings().setBuiltInZoomControls(true);
		// Wide viewport plus overview mode zoom the page out to fit the screen width.
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setWebViewClient(new WebViewClient() {
			// Looked up once when the client is created, then reused for every page.
			View loader = v.findViewById(R.id.loader);
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loader.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//hide loader
				loader.setVisibility(View.GONE);
				//manage display back button based on history
				if(view.canGoBackOrForward(-1)) {
					// canGoBackOrForward(-1) is true once an earlier page exists: after following
					// one link the button appears, and going back to the first page hides it
					// again.
					v.findViewById(R.id.backbtn).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.backbtn).setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL whose path ends in ".pdf", before any query, is opened through the
				// Google Docs viewer. The URL is appended without encoding, so its own query
				// parameters merge into the viewer URL.
				if (getExtention(url.split("\\?")[0]).equals("pdf")) {
					view.loadUrl("https://docs.google.com/viewer?url=" + url + "&embedded=true");
				}
				else {
					view.loadUrl(url);
				}

				// Returning true stops the WebView from loading the original URL itself, since the
				// page was already loaded just above.
				return true;
			}
		});
		// Reads the properties through the application context of the hosting activity.
		assetsPropertyReader = new AssetsPropertyReader(getActivity().getApplicationContext());
		properties = assetsPropertyReader.getProperties("custom.properties");

		String url = properties.getProperty("ticketURL", "");
		// A missing or empty ticketURL leaves the WebView blank.
		if (!url.equals("")) {
			wv.loadUrl(url);
		}

		v.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wv.goBack();
			}
		});

		return v;
	}

	/**
	 * Get extention
	 * @param url the url to inspect
	 * @return the text after the last dot of the url
	 */
	public String getExtention(String url) {
		String parts[] = url.split("\\.");
		return parts[parts.length-1];
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof FragmentInteractionInterface) {
			mainActivity = (FragmentInteractionInterface) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mainActivity = null;
	}
}
