/*
 * Shows a level-completion screen: creating the view triggers a reward ad, wires two buttons that
 * navigate through the host MainActivity and starts IncreaseLevelTask. That task either asks the
 * server for the next level or reuses the cached level model with its level raised by one. It then
 * fills the four texts and swaps the spinner for the content. mFragmentRunning is set in
 * onCreateView and cleared in onDestroyView, so a task that finishes after the view is gone
 * changes nothing. The fragment also listens for orientation changes to swap the background image.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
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
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MediabrixManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

public class LevelCongratulationFragment extends Fragment implements MainActivity.OnOrientationChangeListener {

	/**
	 * Set in onAttach by casting the host, so the host must be a MainActivity or the cast throws.
	 */
	private MainActivity mMainActivity;
	private boolean mFragmentRunning;

	private ImageView mBackgroundImage;
	private LinearLayout mContentLayout;
	private FrameLayout mSpinnerLayout;
	private Button mSlotMachineButton;
	private TextView mCompletedLevelText;
	private TextView mJackpotText;
	private TextView mSwipesToCompleteText;
	private TextView mNextLevelJackpotText;
	private View mBackButton;
	/**
	 * Cached current-level model loaded by the task; it supplies the jackpot text and the
	 * atLastLevel flag, and is passed to the slot machine screen. It is null until the task's
	 * background step has run.
	 */
	private AppLevelModel mSlotMachineLevelModel;
	private IncreaseLevelTask mIncreaseLevelTask;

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
		MediabrixManager.getMediabrixManager().showMediaBrixRewardAd(mMainActivity);

		mFragmentRunning = true;
		
		View rootView = inflater.inflate(R.layout.level_congratulations_fragment, container, false);
		
		mSlotMachineButton = (Button) rootView.findViewById(R.id.slot_machine_button);
		mSlotMachineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
				mMainActivity.switchToSlotMachineFragment(mSlotMachineLevelModel);
			}
		});

		mCompletedLevelText = (TextView) rootView.findViewById(R.id.completed_level_text);
		mJackpotText = (TextView) rootView.findViewById(R.id.jackpot_text);
		mSwipesToCompleteText = (TextView) rootView.findViewById(R.id.swipes_to_complete_text);
		mNextLevelJackpotText = (TextView) rootView.findViewById(R.id.next_level_jackpot_text);

		mBackButton = rootView.findViewById(R.id.back_button);  
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});

		mSpinnerLayout = (FrameLayout) rootView.findViewById(R.id.spinner_layout);
		mContentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
		mBackgroundImage = (ImageView) rootView.findViewById(R.id.background_image);

		// Sets the background for the orientation at creation time, since the listener only
		// reports later changes.
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
		
		mMainActivity.setOnOrientationChangeListener(LevelCongratulationFragment.this);
		
		mIncreaseLevelTask = new IncreaseLevelTask();
		// The thread-pool executor lets this run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		mIncreaseLevelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();  

		// Unregisters so orientation changes no longer reach this fragment's destroyed views.
		mMainActivity.setOnOrientationChangeListener(null);
		
		mFragmentRunning = false;
	}

	/********************************************************************************************************************
	 * Layout orientation adjustments
	 *******************************************************************************************************************/
	private void layoutOrientationAdjustments(Configuration newConfig) {
		// Any orientation other than landscape or portrait leaves the current image unchanged.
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

	/********************************************************************************************************************
	 * Retrieve data from server and init UI
	 *******************************************************************************************************************/
	public class IncreaseLevelTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Model for the next level: either the server's response or the same object as
		 * mSlotMachineLevelModel.
		 */
		AppLevelModel mAppLevelModel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			mSlotMachineLevelModel = CacheManager.getCurrentAppModel(mMainActivity);

			if (mSlotMachineLevelModel.atLastLevel == 0) { 
				// The server is asked for the level after the cached one: a cached
				// LEVELS_CURRENT_LEVEL of 4 requests level 5.
				int currentLevel = CacheManager.getInt("LEVELS_CURRENT_LEVEL").intValue()+1;
				mAppLevelModel = ServerInterface.getUserLevel(mMainActivity, currentLevel); 
			} else {  
				// This is the same object, not a copy, so the increment also changes
				// mSlotMachineLevelModel, which the slot machine button later passes on.
				mAppLevelModel = mSlotMachineLevelModel; 
				mAppLevelModel.currentLevel++;
				CacheManager.putInt("LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN", 1, true);  
			}

			if (mAppLevelModel.errorCode != CommonModel.SUCCESS) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean level) {
			super.onPostExecute(level); 

			// The view may have been destroyed while the request ran; its widgets must not be
			// touched then.
			if (mFragmentRunning == false) return;
			
			if (level == false) { 
				Utils.showErrorDialog(mMainActivity, mAppLevelModel);
				mMainActivity.goBack();
			} else { 

				// currentLevel already holds the next level, so subtracting one gives the
				// completed one: currentLevel 5 shows "completed level 4".
				mCompletedLevelText.setText("You have completed level " + (mAppLevelModel.currentLevel-1) + ".");
				mJackpotText.setText("Jackpot is " + Utils.formatNumber(mSlotMachineLevelModel.maxPrizeThisLevel) + "."); 
				// Remaining swipes are required minus granted: 50 required and 20 granted shows
				// 30.
				mSwipesToCompleteText.setText((mAppLevelModel.swipesRequired - mAppLevelModel.swipesGranted) + " swipes to complete level " + mAppLevelModel.currentLevel + ".");
				mNextLevelJackpotText.setText("Level " + mAppLevelModel.currentLevel + " jackpot is " + Utils.formatNumber(mAppLevelModel.maxPrizeThisLevel) + ".");
				
				// At the last level there is no next level, so both next-level texts are hidden.
				if (mSlotMachineLevelModel.atLastLevel == 1) { 
					mSwipesToCompleteText.setVisibility(View.GONE);
					mNextLevelJackpotText.setVisibility(View.GONE);
				}

				mSpinnerLayout.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
