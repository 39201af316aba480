/*
 * Downloads a PDF from the URL given in the "pdfURL" argument and renders it in a PDFView, showing
 * a loader while the request runs. The download starts anew each time the view is created, and the
 * whole file is kept in memory as a byte array before rendering.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;

public class PdfReaderFragment extends Fragment {

	private FragmentInteractionInterface mainActivity;

	private final String DEBUG_TAG = "PdfReaderFragment";

	private String pdfURL;

	public PdfReaderFragment(){}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// With no arguments bundle the NullPointerException is caught and pdfURL stays null; a
			// bundle without the key yields "".
			pdfURL = getArguments().getString("pdfURL", "");
		}catch (NullPointerException e){
			e.printStackTrace();
			Log.e(DEBUG_TAG, "In order to use this fragment you must pass a valid pdf url");
		}
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pdf_reader, container, false);

		final PDFView pdfView = v.findViewById(R.id.pdf_view);
		final View loader = v.findViewById(R.id.loader);

		//Async http get PDF
		AsyncHttpClient httpClient = new AsyncHttpClient();

		// onStart shows the loader; onSuccess and onFailure both hide it, so it disappears
		// whatever the outcome.
		httpClient.get(pdfURL, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loader.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// Renders from the downloaded bytes rather than a file; double tap toggles zoom.
				pdfView.fromBytes(bytes)
						.enableDoubletap(true)
						.load();

				loader.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// On failure only a log entry is written and the view stays empty.
				Log.e(DEBUG_TAG, "Error "+statusCode+" while loading PDF from URL : "+throwable.getMessage());
				loader.setVisibility(View.GONE);
			}
		});

		return v;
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

	@Override
	public Context getContext() {
		return MainActivityMenu.getContext();
	}

}
