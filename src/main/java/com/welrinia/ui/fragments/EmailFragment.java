/*
 * Collects an email address from one text field, sends it to the server in a background task, then
 * moves on to the hot-or-not screen. Create account starts an UpdateUserEmailTask only when the
 * field is non-empty, while skip goes straight to the next screen. The task shows a non-cancelable
 * progress dialog before its network call. When it finishes, it dismisses the dialog and, only
 * while the view still exists, shows an error, rejects the address or caches it. mFragmentRunning
 * and mUpdateUserEmailTask are shared by the lifecycle callbacks and the task, so a destroyed view
 * is left alone and a running task can be cancelled.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

public class EmailFragment extends Fragment {

	private EditText mEmailEditText;
	private View mCreateAccountButton;
	private View mSkipForNowButton;
	private Dialog mLoadingDialog;
	
	/**
	 * True from onCreateView until onDestroyView; the task checks it in onPostExecute before
	 * showing anything or navigating.
	 */
	private boolean mFragmentRunning;
	private MainActivity mMainActivity;
	
	/**
	 * The task in flight, or null; the task clears it when it finishes or is cancelled, and
	 * onDestroyView cancels it.
	 */
	private UpdateUserEmailTask mUpdateUserEmailTask;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast ties the fragment to MainActivity's navigation methods; any other host activity
		// throws ClassCastException on attach.
		mMainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Keep the sliding menu shut
		mMainActivity.disableSlidingMenu();
	}
	
	/**
	 * Each call builds a new full-size progress dialog and replaces the reference in
	 * mLoadingDialog; setCancelable(false) stops the back key from hiding it while the request
	 * runs.
	 */
	public void showLoadingDialog() {
		mLoadingDialog = new Dialog(mMainActivity, R.style.custom_progress_dialog);
		mLoadingDialog.addContentView(new ProgressBar(mMainActivity), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentRunning = true;
		
		View rootView = inflater.inflate(R.layout.email_fragment, container, false);
		
		mCreateAccountButton = rootView.findViewById(R.id.create_account_button);
		mSkipForNowButton = rootView.findViewById(R.id.skip_for_now_button);
		
		mEmailEditText = (EditText) rootView.findViewById(R.id.email_edit_text);
		
		mCreateAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailString = mEmailEditText.getText().toString();
				// Only emptiness is checked here, so a single space passes and the server decides
				// whether the address is valid.
				if (emailString.length() == 0) {
					Toast.makeText(mMainActivity, R.string.please_enter_email_address_, Toast.LENGTH_SHORT).show();
				} else {
					// A new task is made on every click because an AsyncTask instance can be
					// executed only once.
					mUpdateUserEmailTask = new UpdateUserEmailTask();
					mUpdateUserEmailTask.execute();
				}
			}
		});
		
		mSkipForNowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToHotOrNotFragment();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		//Hide the keyboard
		InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
		
		// Cleared before the task is cancelled, so a result that still arrives shows no dialogs
		// and does not navigate.
		mFragmentRunning = false;
		
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		
		if (mUpdateUserEmailTask != null) {
			// cancel(true) may interrupt the worker thread; a cancelled task gets onCancelled
			// instead of onPostExecute, and onCancelled clears mUpdateUserEmailTask.
			mUpdateUserEmailTask.cancel(true);
		}
	}
	
/**
 * onPreExecute runs on the UI thread, doInBackground makes the server call on a worker thread, and
 * the Boolean result tells whether errorCode equalled CommonModel.SUCCESS.
 */
public class UpdateUserEmailTask extends AsyncTask<Void, Void, Boolean> {

		private String mEmail;
		
		private StatusModel mStatusModel;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The field is read here on the UI thread because views must not be touched from
			// doInBackground.
			mEmail = mEmailEditText.getText().toString();
			
			showLoadingDialog();
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			mStatusModel = ServerInterface.updateUserEmail(mMainActivity, mEmail);
			
			// Any error code other than SUCCESS gives false; mStatusModel is kept so onPostExecute
			// can pass it to the error dialog.
			if (mStatusModel.errorCode != CommonModel.SUCCESS) {
				return false;
			}

			return true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mUpdateUserEmailTask = null;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The dialog is dismissed whatever mFragmentRunning says; onDestroyView may already
			// have dismissed it and set it to null, hence the null check.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			
			if (mFragmentRunning) {
				if (!result) {
					Utils.showErrorDialog(mMainActivity, mStatusModel);
				} else {
					// A successful request can still reject the address: only a responseType equal
					// to "Success" counts, and a null or other value shows the invalid-email
					// toast.
					if (mStatusModel.responseType != null && "Success".equals(mStatusModel.responseType)) {
						CacheManager.putInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL", 1);
						CacheManager.putString("key_email", mEmail, true);
						mMainActivity.switchToHotOrNotFragment();
					} else {
						Toast.makeText(mMainActivity, R.string.invalid_email_please_check_and_try_again_, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			// Cleared on every completion path, so the next click starts a fresh task.
			mUpdateUserEmailTask = null;
		}
		
	}

}
