/*
 * Signs a user in with email and password and lets them ask for a password reset email. The
 * sign-in button requires a valid email and a password of at least 8 characters before it starts
 * an EmailSignInTask. The forgot link opens a dialog whose OK button starts a ForgotPasswordTask.
 * Both tasks share one progress dialog through showLoadingDialog and read mFragmentRunning in
 * onPostExecute to decide whether to touch the screen. A successful sign-in writes the account
 * details to CacheManager, resets app state and moves to the hot-or-not screen; a failed one
 * writes back the previous random ID.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.ForgotPasswordResultModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

public class EmailSignInFragment extends Fragment {
	
	private MainActivity mMainActivity;
	private TextView mRegisterButton;
	private View mBackButton;
	private TextView mForgotPasswordButton;
	private EditText mEmailEdit;
	private EditText mPasswordEdit;
	private View mSignInButton;
	private EmailSignInTask mEmailSignInTask;
	private Dialog mLoadingDialog;
	/**
	 * Saved in onCreateView so the forgot-password dialog can inflate its layout later; that
	 * dialog can only open after onCreateView has run.
	 */
	private LayoutInflater mLayoutInflater;
	
	/**
	 * True from onCreateView until onDestroyView; both tasks check it after their network call.
	 */
	private boolean mFragmentRunning;
	
	private ForgotPasswordTask mForgotPasswordTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast ties the fragment to MainActivity; any other host activity throws
		// ClassCastException on attach.
		mMainActivity = (MainActivity) getActivity();
	}
	
	/**
	 * The null guard keeps a single dialog even if both tasks run at once; the first task to
	 * finish dismisses it and sets it to null.
	 */
	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(mMainActivity, R.style.custom_progress_dialog);
			mLoadingDialog.addContentView(new ProgressBar(mMainActivity), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mFragmentRunning = true;
		
		mLayoutInflater = inflater;
		
		View rootView = inflater.inflate(R.layout.email_signin_fragment, container, false);
		
		mRegisterButton = (TextView) rootView.findViewById(R.id.register_button);
		
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Remove this fragment and switch out to register
				mMainActivity.goBack();
				mMainActivity.switchToEmailSignupFragment();
			}
		});
		
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		
		mSignInButton = rootView.findViewById(R.id.sign_in_button);
		mForgotPasswordButton = (TextView) rootView.findViewById(R.id.forgot_button);
		
		// OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and underlines both text
		// links.
		mRegisterButton.setPaintFlags(mRegisterButton.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		mForgotPasswordButton.setPaintFlags(mForgotPasswordButton.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		
		mEmailEdit = (EditText) rootView.findViewById(R.id.email_edit);
		mPasswordEdit = (EditText) rootView.findViewById(R.id.password_edit);
		
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The checks run in order and only the first failure shows a toast; for example, a
				// 7-character password is rejected while an 8-character one passes.
				if (!Utils.isValidEmail(mEmailEdit.getText().toString())) {
					Toast.makeText(mMainActivity, R.string.please_enter_a_valid_email, Toast.LENGTH_SHORT).show();
				}
				
				else if (mPasswordEdit.getText().toString().length() < 8) {
					Toast.makeText(mMainActivity, R.string.password_needs_to_be_at_least_8_characters, Toast.LENGTH_SHORT).show();
				}
				
				else {
					// Both texts are read on the UI thread and handed to the task through its
					// constructor.
					mEmailSignInTask = new EmailSignInTask(mEmailEdit.getText().toString(), mPasswordEdit.getText().toString());
					mEmailSignInTask.execute();
				}
				
			}
		});
		
		mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showForgotPasswordDialog();
			}
		});
		
		return rootView;
	}
	
	private void showForgotPasswordDialog() {
		// A new dialog is made on every click; it is cancelable, so the user can back out without
		// sending anything.
		final Dialog dialog = new Dialog(mMainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		// Inflated with a null parent because the view becomes the dialog's content through
		// setContentView below.
		View dialogView = mLayoutInflater.inflate(R.layout.forgot_password_dialog, null);
		final EditText emailEdit = (EditText) dialogView.findViewById(R.id.email_edit);
		final Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = emailEdit.getText().toString();
				if (!Utils.isValidEmail(email)) {
					Toast.makeText(mMainActivity, R.string.please_enter_a_valid_email, Toast.LENGTH_SHORT).show();
				} else {
					mForgotPasswordTask = new ForgotPasswordTask(email);
					mForgotPasswordTask.execute();
					// The input dialog closes once the task starts; from then on the shared
					// loading dialog shows progress.
					dialog.dismiss();
				}
			}
		});
		
		dialog.setContentView(dialogView);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
		dialog.show();
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Both tasks read this flag in onPostExecute to learn that the view is gone.
		mFragmentRunning = false;
		
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		
	}
	
	/**
	 * Logs in off the UI thread; both random IDs are fetched in doInBackground, and the old one is
	 * used again only if the login fails.
	 */
	public class EmailSignInTask extends AsyncTask<Void, Void, Boolean> {
		
		private String mOldRandomID;
		private String mNewRandomID;
		
		private LoginModel mLoginModel;
		private String mEmail;
		private String mPassword;
		
		public EmailSignInTask(String email, String password) {
			mEmail = email;
			mPassword = password;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoadingDialog();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The old ID is read before getRandomID(true) so it can be written back to
			// key_randompk when the login does not succeed.
			mOldRandomID = Utils.getRandomID(false);
			mNewRandomID = Utils.getRandomID(true);
			
			mLoginModel = ServerInterface.emailLogin(mMainActivity, mEmail, mPassword, mNewRandomID);
			
			// Always true; success or failure is decided in onPostExecute from
			// mLoginModel.loginResult.
			return true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mEmailSignInTask = null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			
			// Any loginResult other than "success", including null, counts as failure;
			// TextUtils.equals compares null-safely.
			if (!TextUtils.equals(mLoginModel.loginResult, "success")) {
				//Give the old randomID back since we are not logged in
				CacheManager.putString("key_randompk", mOldRandomID, true);
				// registeredWrongPassword gets its own message; every other failure value shows
				// the generic text.
				if (TextUtils.equals(mLoginModel.loginResult, "registeredWrongPassword")) {
					Toast.makeText(mMainActivity, R.string.sign_in_failed_email_exists_but_the_password_is_wrong_, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mMainActivity, "Sign in failed. Unknown reason.", Toast.LENGTH_SHORT).show();
				}
			} else {
				//Success!
				
				CacheManager.putInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL", 1);
				CacheManager.putString("key_email", mEmail, true);
				
				// The first and last names from the login response are cached next to the email.
				CacheManager.putString("key_fb_first_name", mLoginModel.firstName, false);
				CacheManager.putString("key_fb_last_name", mLoginModel.lastName, false);
				CacheManager.commitCache();
				
				//Integer.MIN_VALUE marks a missing userID
				if (mLoginModel.userID != Integer.MIN_VALUE) {
					//Put the new userID
					CacheManager.putInt("key_userid", mLoginModel.userID, true);
				}
				CacheManager.putString("key_referral_code", mLoginModel.referralCode);

				
				// Runs after the new identity has been written to the cache, and gets the same
				// login model the server returned.
				CacheManager.resetAppState(mMainActivity, mLoginModel);
				
				// Navigation happens only while the view exists.
				if (mFragmentRunning) {
					mMainActivity.switchToHotOrNotFragment();
				}
				
			}
			
			// If the view was destroyed while the request ran, the activity is finished after both
			// success and failure.
			if (!mFragmentRunning) {
				mMainActivity.finish();
			}
			
			// Cleared when the task finishes; onCancelled does the same on cancellation.
			mEmailSignInTask = null;
		}
	}
	
	
	/**
	 * Asks the server to send a password-reset email for one address, showing the shared loading
	 * dialog first like the sign-in task.
	 */
	public class ForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {
		
		private String mEmail;
		
		private ForgotPasswordResultModel mModel;
		
		public ForgotPasswordTask(String email) {
			mEmail = email;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoadingDialog();
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			mModel = ServerInterface.forgotPassword(mMainActivity, mEmail);
			
			// A non-SUCCESS errorCode returns false, and onPostExecute then hands the model to
			// Utils.showErrorDialog.
			if (mModel.errorCode != CommonModel.SUCCESS) {
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			mForgotPasswordTask = null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			
			if (mFragmentRunning) {
				if (!result) {
					Utils.showErrorDialog(mMainActivity, mModel);
				} else {
					
					// Three emailLinkResult values each show a long toast: "success", "no" for an
					// unregistered address, and "facebookLogin" for an account without a password.
					// Any other value shows nothing.
					if (TextUtils.equals(mModel.emailLinkResult, "success")) {
						Toast.makeText(mMainActivity, "We will send you and email with instructions shortly.", Toast.LENGTH_LONG).show();
					} else if (TextUtils.equals(mModel.emailLinkResult, "no")) {
						Toast.makeText(mMainActivity, "Unknown email address. This email is not registered in our system.", Toast.LENGTH_LONG).show();
					} else if (TextUtils.equals(mModel.emailLinkResult, "facebookLogin")) {
						Toast.makeText(mMainActivity, "Your account has no password. You should log in with facebook.", Toast.LENGTH_LONG).show();
					} 
				}
			}
			
			// Cleared on completion; onCancelled clears it when the task is cancelled instead.
			mForgotPasswordTask = null;
		}
		
	}

}
