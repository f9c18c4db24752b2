/*
 * Shows a feedback prompt whose buttons either leave the screen or hand off to another app. "Rate
 * now" goes back and then opens this app's store page through a market: URI. "Not now" and the
 * back button only go back. "Send feedback" opens an email composer addressed to FEEDBACK_EMAIL
 * with a localized subject. When no app can handle an intent, the ActivityNotFoundException is
 * caught and nothing else happens.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

public class FeedbackFragment extends Fragment {
	private MainActivity mMainActivity;

	// constants
	private static final String FEEDBACK_EMAIL = "feedback@mail.example";
	// activity attributes
	private boolean mFragmentRunning;
	// UI controls
	// top bar
	private View mBackButton;
	// content area
	private View mRateNowButton;
	private View mNotNowButton;
	private View mSendFeedbackButton;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The sliding menu stays disabled while this screen is shown.
		mMainActivity.disableSlidingMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.feedback_fragment, container, false);
		
		// back button
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		
		// feedback buttons
		mRateNowButton = rootView.findViewById(R.id.rate_now_button);
		mNotNowButton = rootView.findViewById(R.id.not_now_button);
		mSendFeedbackButton = rootView.findViewById(R.id.send_feedback_button);
		mRateNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The URI is built from the app's own package name, so it points at this app's
				// listing.
				intent.setData(Uri.parse("market://details?id=" + mMainActivity.getApplicationContext().getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no store app is installed; the app has gone back already
				}
			}
		});
		mNotNowButton .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mMainActivity.goBack();
			}
		});
		mSendFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. Unlike "rate
		        // now", this button does not go back first, so the prompt stays open.
		        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", FEEDBACK_EMAIL, null));
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mMainActivity.getResources().getString(R.string.feedback));
		        try {
		        	startActivity(emailIntent);
		        } catch (ActivityNotFoundException e) {
		        	// no email app is installed; the screen stays as it is
		        }
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// set activity attributes
		mFragmentRunning = false;
	}
}
