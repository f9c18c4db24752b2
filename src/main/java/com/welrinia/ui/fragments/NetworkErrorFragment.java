package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

/**
 * Shown when the user could not be fetched at start. Try again fetches the user once more, which
 * routes to the first screen or back to this one; Exit closes the app.
 */
public class NetworkErrorFragment extends Fragment {

	private MainActivity mMainActivity;
	private Button mTryAgainButton;
	private Button mExitButton;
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
		View rootView = inflater.inflate(R.layout.network_error_fragment, container, false);

		mProgressView = rootView.findViewById(R.id.progress_view);

		mTryAgainButton = (Button) rootView.findViewById(R.id.try_again_button);
		mTryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One fetch at a time: the button stays off until the task shows the next screen.
				mTryAgainButton.setEnabled(false);
				mProgressView.setVisibility(View.VISIBLE);
				mMainActivity.new GetUserTask().execute();
			}
		});

		mExitButton = (Button) rootView.findViewById(R.id.exit_button);
		mExitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.finish();
			}
		});

		return rootView;
	}
}
