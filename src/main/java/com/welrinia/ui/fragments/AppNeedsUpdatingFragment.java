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
import android.widget.Button;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

/**
 * Shown when the server answers that this version is too old (status 209). Update opens the app's
 * store page and leaves the app.
 */
public class AppNeedsUpdatingFragment extends Fragment {

	private MainActivity mMainActivity;
	private Button mUpdateButton;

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
		View rootView = inflater.inflate(R.layout.app_needs_updating_fragment, container, false);

		mUpdateButton = (Button) rootView.findViewById(R.id.update_button);
		mUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + mMainActivity.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// No store app: the app just closes.
				}
				mMainActivity.finish();
			}
		});

		return rootView;
	}
}
