/*
 * Offers a choice to refer friends: sharing opens the contact selection screen, while declining or
 * pressing back returns to the previous screen. The host must be a MainActivity, stored in
 * onAttach and used by every handler, and the sliding menu is disabled once the activity is
 * created.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

/**
 * Shows the screen where the user can choose to refer friends.
 */
public class ReferFriendsFragment extends Fragment {
	
	private Button mShareButton, mNoThanksButton;
	private MainActivity mMainActivity;
	private boolean mFragmentRunning;
	private View mBackButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast fails with ClassCastException if the fragment is attached to any other
		// activity.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mMainActivity.disableSlidingMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.refer_friends_fragment, container, false);
		mShareButton = (Button) rootView.findViewById(R.id.share_button);
		mNoThanksButton = (Button) rootView.findViewById(R.id.no_thanks_button);
		
		mShareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mMainActivity.switchToContactsSelectionFragment();
			}
		});
		
		mNoThanksButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Declining does the same as the back button.
				mMainActivity.goBack();
			}
		});
		
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mMainActivity.goBack();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mFragmentRunning = false;
	}
}
