/*
 * Shows a congratulation screen with the total of up to three bonus amounts passed as arguments,
 * over a background image that follows the device orientation. Arguments are read and summed in
 * onCreate. onCreateView formats the sum and registers the fragment as the activity's orientation
 * listener, and onDestroyView removes it again. Both buttons call the activity's goBack, and the
 * sliding menu is disabled once the activity is created.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

public class BonusCongratulationFragment extends Fragment implements MainActivity.OnOrientationChangeListener {
	/**
	 * Argument keys: the round id is read as an int and the three amounts as floats, each optional
	 * and left at 0 when absent.
	 */
	public static final String BONUS_ROUND_ID_PARAM_KEY = "BONUS_ROUND_ID_PARAM_KEY";
	public static final String BONUS_AMOUNT1_PARAM_KEY = "BONUS_AMOUNT1_PARAM_KEY";
	public static final String BONUS_AMOUNT2_PARAM_KEY = "BONUS_AMOUNT2_PARAM_KEY";	
	public static final String BONUS_AMOUNT3_PARAM_KEY = "BONUS_AMOUNT3_PARAM_KEY";
	
	private MainActivity mMainActivity;	
	private LinearLayout mContentLayout;
	private FrameLayout mSpinnerLayout;
	private TextView mWinText;
	private Button mStartButton;
	private View mBackButton;
	private boolean mFragmentRunning;
	private ImageView mBackgroundImage;
	
	private int mBonusRoundIDParameter;
	private float mAmount1Parameter;
	private float mAmount2Parameter;	
	private float mAmount3Parameter;
	/**
	 * Sum of the three amounts, computed in onCreate; stays 0 when no arguments bundle is given.
	 */
	private float mTotalValue;
	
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
	    if (arguments != null) {
	    	if (arguments.containsKey(BONUS_ROUND_ID_PARAM_KEY)) {
	    		mBonusRoundIDParameter = arguments.getInt(BONUS_ROUND_ID_PARAM_KEY);
	    	}
	    	if (arguments.containsKey(BONUS_AMOUNT1_PARAM_KEY)) {
	    		mAmount1Parameter = arguments.getFloat(BONUS_AMOUNT1_PARAM_KEY);
	    	}	    	
	    	if (arguments.containsKey(BONUS_AMOUNT2_PARAM_KEY)) {
	    		mAmount2Parameter = arguments.getFloat(BONUS_AMOUNT2_PARAM_KEY);
	    	}
	    	if (arguments.containsKey(BONUS_AMOUNT3_PARAM_KEY)) {
	    		mAmount3Parameter = arguments.getFloat(BONUS_AMOUNT3_PARAM_KEY);
	    	}
	    	
	    	// Missing amounts contribute 0, so passing only amount1 = 50 gives a total of 50.
	    	mTotalValue = mAmount1Parameter + mAmount2Parameter + mAmount3Parameter;
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.bonus_congratulations_fragment, container, false);
		
		mContentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
		mSpinnerLayout = (FrameLayout) rootView.findViewById(R.id.spinner_layout);
		mWinText = (TextView) rootView.findViewById(R.id.win_text);
		String youHaveWonString = getResources().getString(R.string.you_have_won);
		String pointsString = getResources().getString(R.string.points);
		String amount = "";
		// Whole totals print without a decimal part: 150.0 shows as 150, while 12.5 stays 12.5.
		if ((int) mTotalValue == mTotalValue) {
			amount += ((int) mTotalValue);
		} else {
			amount += mTotalValue;
		}
		
		// The text is the won string, the amount and the points string separated by single spaces.
		mWinText.setText(youHaveWonString + " " + amount + " " + pointsString);
		mStartButton = (Button) rootView.findViewById(R.id.start_button);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mMainActivity.goBack();
			}
		});		
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mMainActivity.goBack();
			}
		});		
		mBackgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
		// Sets the background for the current orientation before registering for later changes.
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
		mMainActivity.setOnOrientationChangeListener(this);
		// The spinner is hidden and the content shown at once, since everything displayed comes
		// from the arguments.
		mSpinnerLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);		
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters so the activity stops calling into this fragment once its views are gone.
		mMainActivity.setOnOrientationChangeListener(null);
		mFragmentRunning = false;
	}
	
	/**
	 * Orientations other than landscape or portrait leave the current image unchanged.
	 */
	private void layoutOrientationAdjustments(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBackgroundImage.setImageResource(R.drawable.bonus_background_horizontal);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mBackgroundImage.setImageResource(R.drawable.bonus_background);
		}
	}
	
	@Override
	public void OnOrientationChange(Configuration newConfig) {
		layoutOrientationAdjustments(newConfig);
	}	
}
