package com.welrinia.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

/**
 * Shows the page at INTENT_URL_PARAMETER inside the app; links on it open here too.
 */
public class BrowserFragment extends Fragment {
	// The parameters of the fragment
	public static final String INTENT_URL_PARAMETER = "INTENT_URL_PARAMETER";

	private MainActivity mMainActivity;
	private WebView mWebView;
	private View mProgressView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mMainActivity.disableSlidingMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.browser_fragment, container, false);

		rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});

		mProgressView = rootView.findViewById(R.id.progress_view);

		mWebView = (WebView) rootView.findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressView.setVisibility(View.GONE);
			}
		});

		String url = (String) getArguments().getSerializable(INTENT_URL_PARAMETER);
		if (url != null) {
			mWebView.loadUrl(url);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mWebView.destroy();
	}
}
