/*
 * Shows one intro screen with the sliding menu disabled. Back returns through MainActivity.goBack,
 * and continue opens the refer-friends intro.
 */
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

public class IntroGameTasksFragment extends Fragment {

	/**
	 * Set in onAttach. The cast throws ClassCastException if the host activity is not a
	 * MainActivity.
	 */
	private MainActivity mMainActivity;
	private View mBackButton;
	/**
	 * True between onCreateView and onDestroyView. No other code in this class reads it.
	 */
	private boolean mFragmentRunning;
	private Button mContinueButton;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mMainActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Nothing in this class turns the menu back on.
		mMainActivity.disableSlidingMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.intro_game_tasks_fragment, container, false);
		mContinueButton = (Button)rootView.findViewById(R.id.continue_button);
		mBackButton = rootView.findViewById(R.id.back_button);
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mMainActivity.goBack();
			}
		});
		
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				// Each click asks MainActivity for the next intro screen. Repeated taps are not
				// filtered here.
				mMainActivity.switchToIntroReferFriendsFragment();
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
