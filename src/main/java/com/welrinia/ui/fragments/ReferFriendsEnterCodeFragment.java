/*
 * Takes a referral code from the user, checks it with the server on a background task and, when it
 * is valid, redeems it before moving to the next screen. An empty entry skips the server and goes
 * straight to the hot-or-not screen. CheckCodeTask shares the fragment's loading dialog and
 * running flag: it shows the dialog before starting, dismisses it when done, and changes the
 * screen only if the view still exists. The back button is shown only when the arguments ask for
 * it.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CodeResultModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.RedemptionResultModel;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

/**
 * Lets the user enter a referral code.
 */
public class ReferFriendsEnterCodeFragment extends Fragment {
	
	public static final String SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";
	private EditText mCodeEdit;
	private Button mContinueButton;
	private MainActivity mMainActivity;
	private Dialog mLoadingDialog;
	private boolean mFragmentRunning;
	/**
	 * Defaults to false, so without the argument the back button is hidden.
	 */
	private boolean showBackButton;
	private View mBackButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getArguments();
		
		if (extras != null) {
			
			if (extras.containsKey(SHOW_BACK_BUTTON)) {
				
				showBackButton = extras.getBoolean(SHOW_BACK_BUTTON);
			}
		}
	}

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
	
	/**
	 * Builds a non-cancelable dialog holding a full-size progress bar; a call while one is already
	 * showing does nothing, because mLoadingDialog is cleared only in onPostExecute.
	 */
	public void showLoadingDialog() {

		if (mLoadingDialog == null) {

			mLoadingDialog = new Dialog(mMainActivity, R.style.custom_progress_dialog);
			mLoadingDialog.addContentView(new ProgressBar(mMainActivity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.refer_friends_enter_code_fragment, container, false);
		mCodeEdit = (EditText) rootView.findViewById(R.id.code_edit);
		mContinueButton = (Button) rootView.findViewById(R.id.continue_button);
		mContinueButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// An empty field counts as no code and skips the check; any other text, including
				// only spaces, is sent.
				if (TextUtils.isEmpty(mCodeEdit.getText().toString())) {
					
					mMainActivity.switchToHotOrNotFragment();
					
				} else {
					
					CheckCodeTask checkCodeTask = new CheckCodeTask(mCodeEdit.getText().toString());
					checkCodeTask.execute();
				}
			}
		});
		
		mBackButton = rootView.findViewById(R.id.back_button);
		if (!showBackButton) {
			
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			mBackButton.setVisibility(View.INVISIBLE);
			
		} else {
			
			mBackButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mMainActivity.goBack();
				}
			});
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mFragmentRunning = false;
	}
	
	/**
	 * An inner class, so it reads and writes the fragment's dialog and running flag directly.
	 */
	public class CheckCodeTask extends AsyncTask<Void, Void, Boolean> {

		private String mCode;
		private CodeResultModel mCodeResultModel;
		private RedemptionResultModel mRedemptionResultModel;


		public CheckCodeTask(String code) {

			mCode = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs on a worker thread; the redemption call is made only when the check succeeded
			// and the server reported the code as "valid".
			mCodeResultModel = ServerInterface.checkSignUpCode(mMainActivity, mCode);
			
			if (mCodeResultModel.errorCode == CommonModel.SUCCESS && "valid".equals(mCodeResultModel.codeResult)) {
				
				mRedemptionResultModel = ServerInterface.redeemReferralCode(mMainActivity, mCode);
			}
			
			// True when the check succeeded and redemption either was not tried or succeeded. A
			// successful check reporting "redeemed" skips redemption, leaves
			// mRedemptionResultModel null and returns true, which leads to the already-redeemed
			// toast below.
			return mCodeResultModel.errorCode == CommonModel.SUCCESS && (mRedemptionResultModel == null || mRedemptionResultModel.errorCode == CommonModel.SUCCESS) ? true : false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (mLoadingDialog != null) {

				mLoadingDialog.dismiss();
				// Cleared so the next showLoadingDialog builds a new dialog.
				mLoadingDialog = null;
			}

			// After onDestroyView only the dialog is dismissed and the result is otherwise
			// dropped.
			if (mFragmentRunning) {

				if (!result) {

					// Shows the redemption model when the failure came from the redemption call,
					// and the code check model otherwise.
					if (mRedemptionResultModel != null && mRedemptionResultModel.errorCode != CommonModel.SUCCESS) {
						
						Utils.showErrorDialog(mMainActivity, mRedemptionResultModel);
						
					} else {
						
						Utils.showErrorDialog(mMainActivity, mCodeResultModel);
					}

				} else if (TextUtils.equals(mCodeResultModel.codeResult, "invalid")) {

					Toast.makeText(mMainActivity, R.string.the_code_is_invalid_, Toast.LENGTH_LONG).show();

				} else if (TextUtils.equals(mCodeResultModel.codeResult, "redeemed")) {

					Toast.makeText(mMainActivity, R.string.this_code_is_already_redeemed_can_t_use_the_same_code_twice_, Toast.LENGTH_LONG).show();


				} else {

					// Points are given only when redemption reported "success"; a valid code whose
					// redemption reported anything else still moves on without points.
					if (mRedemptionResultModel != null && "success".equals(mRedemptionResultModel.redemptionResult)) {
						
						mMainActivity.getPointsManager().giveInstallationPoints();
					}
					
					mMainActivity.switchToHotOrNotFragment();
				}
			}
		}
	}
}
