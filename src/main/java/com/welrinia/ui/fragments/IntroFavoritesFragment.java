/*
 * Shows one intro screen whose content panel is height-capped, with the sliding menu disabled.
 * Back returns through MainActivity.goBack, and continue opens the coupon-redemption intro.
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
import com.welrinia.ui.views.MaxHeightLinearLayout;

public class IntroFavoritesFragment extends Fragment {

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
	private MaxHeightLinearLayout mMaxHeightLinearLayout;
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
		View rootView = inflater.inflate(R.layout.intro_favorites_fragment, container, false);
		mMaxHeightLinearLayout = (MaxHeightLinearLayout)rootView.findViewById(R.id.content_layout);
		// The cap is given in dp, so its pixel height grows with screen density.
		mMaxHeightLinearLayout.setMaxHeightDp(550f);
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
				mMainActivity.switchToIntroRedeemCouponsFragment();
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
