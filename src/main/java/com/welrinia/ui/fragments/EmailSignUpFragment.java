/*
 * Shows an email sign-up form and checks its fields on the device. When the form passes, it runs
 * EmailSignUpTask to register the user with the server off the main thread. The task shows a
 * blocking progress dialog, then fetches an old and a new random ID and calls
 * ServerInterface.emailSignUp in the background. Back on the main thread it either caches the
 * account details or writes back the old random ID and shows a toast. The fragment and task share
 * mLoadingDialog, mFragmentRunning and mMainActivity, and onAttach must have set mMainActivity
 * before any click or task runs.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

public class EmailSignUpFragment extends Fragment {

    private View mBackButton;
    private TextView mSignInButton;

    private EditText mEmailEdit;
    private EditText mFirstNameEdit;
    private EditText mLastNameEdit;
    private EditText mPasswordEdit;
    private EditText mPasswordConfirmEdit;
    private View mCreateAccountButton;

    private Dialog mLoadingDialog;

    /**
     * Set in onAttach and used for every dialog, toast, navigation and server call, so the host
     * activity must be a MainActivity.
     */
    private MainActivity mMainActivity;
    /**
     * Holds the task started by the create-account button and is set back to null when that task
     * finishes or is cancelled.
     */
    private EmailSignUpTask mEmailSignUpTask;
    /**
     * True between onCreateView and onDestroyView. The task reads it to choose between moving to
     * the next screen and finishing the activity.
     */
    private boolean mFragmentRunning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        mMainActivity = (MainActivity) getActivity();
    }

    /**
     * Creates and shows the dialog only when none exists, so repeated calls never stack dialogs.
     * Because it cannot be cancelled, it stays up until onPostExecute or onDestroyView dismisses
     * it.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mMainActivity, R.style.custom_progress_dialog);
            mLoadingDialog.addContentView(new ProgressBar(mMainActivity), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRunning = true;

        View rootView = inflater.inflate(R.layout.email_signup_fragment, container, false);

        mSignInButton = (TextView) rootView.findViewById(R.id.sign_in_button);
        // ORing in the underline flag keeps the paint flags the view already had.
        mSignInButton.setPaintFlags(mSignInButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen before opening sign-in, so sign-in replaces sign-up instead
                // of sitting on top of it.
                mMainActivity.goBack();
                mMainActivity.switchToEmailSigninFragment();
            }
        });

        mEmailEdit = (EditText) rootView.findViewById(R.id.email_edit);
        mFirstNameEdit = (EditText) rootView.findViewById(R.id.first_name_edit);
        mLastNameEdit = (EditText) rootView.findViewById(R.id.last_name_edit);
        mPasswordEdit = (EditText) rootView.findViewById(R.id.password_edit);
        mPasswordConfirmEdit = (EditText) rootView.findViewById(R.id.confirm_password_edit);

        mCreateAccountButton = rootView.findViewById(R.id.create_account_button);
        mCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first failure shows a toast. For example,
                // email and names filled with password "abc1234" stops at the length check (7 <
                // 8), so the confirmation field is never compared.
                if (!Utils.isValidEmail(mEmailEdit.getText().toString())) {
                    Toast.makeText(mMainActivity, R.string.please_enter_a_valid_email, Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(mFirstNameEdit.getText().toString())) {
                    Toast.makeText(mMainActivity, R.string.please_enter_your_first_name, Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(mLastNameEdit.getText().toString())) {
                    Toast.makeText(mMainActivity, R.string.please_enter_your_last_name, Toast.LENGTH_SHORT).show();
                }
                else if (mPasswordEdit.getText().toString().length() < 8) {
                    Toast.makeText(mMainActivity, R.string.password_needs_to_be_at_least_8_characters, Toast.LENGTH_SHORT).show();
                }
                else if (!TextUtils.equals(mPasswordEdit.getText().toString(), mPasswordConfirmEdit.getText().toString())) {
                    Toast.makeText(mMainActivity, R.string.passwords_don_t_match, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The values are copied into the task here, so edits made while the request
                    // runs do not change what is sent.
                    mEmailSignUpTask = new EmailSignUpTask(
                            mEmailEdit.getText().toString(),
                            mFirstNameEdit.getText().toString(),
                            mLastNameEdit.getText().toString(),
                            mPasswordEdit.getText().toString());

                    mEmailSignUpTask.execute();
                }
            }
        });

        mBackButton = rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.goBack();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared before the dialog is dismissed so that a task still in flight sees the view is
        // gone when it completes.
        mFragmentRunning = false;

        // The dialog is tied to the activity window, so it is dismissed here rather than left for
        // the task to close.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public class EmailSignUpTask extends AsyncTask<Void, Void, Boolean> {
        private String mEmail;
        private String mFirstName;
        private String mLastName;
        private String mPassword;
        private LoginModel mLoginModel;
        private String mOldRandomID;
        private String mNewRandomID;

        public EmailSignUpTask(String email, String firstName, String lastName, String password) {
            mEmail = email;
            mFirstName = firstName;
            mLastName = lastName;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The old ID is kept only so the failure branch of onPostExecute can write it back
            // under "key_randompk".
            mOldRandomID = Utils.getRandomID(false);
            mNewRandomID = Utils.getRandomID(true);

            // Runs on the background thread, and the new random ID is the one sent with the
            // sign-up request.
            mLoginModel = ServerInterface.emailSignUp(mMainActivity, mEmail, mFirstName, mLastName, mPassword, mNewRandomID);

            // onPostExecute takes the outcome from mLoginModel, not from this return value.
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mEmailSignUpTask = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The null check covers the case where onDestroyView has already dismissed and cleared
            // the dialog.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }

            // Two server results count as success: "success", and "registeredMatching" for an
            // existing account whose password matched.
            if (TextUtils.equals(mLoginModel.signUpResult, "success") || TextUtils.equals(mLoginModel.signUpResult, "registeredMatching")) {

                CacheManager.putInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL", 1);
                CacheManager.putString("key_email", mEmail, true);

                // When the task comes from the create-account button, both names already passed
                // the non-empty check, so these writes happen.
                if (!TextUtils.isEmpty(mFirstName)) {
                    CacheManager.putString("key_fb_first_name", mFirstName, true);
                }

                if (!TextUtils.isEmpty(mLastName)) {
                    CacheManager.putString("key_fb_last_name", mLastName, true);
                }

                // Integer.MIN_VALUE is taken to mean the server sent no user ID, and in that case
                // no ID is stored.
                if (mLoginModel.userID != Integer.MIN_VALUE) {
                    CacheManager.putInt("key_userid", mLoginModel.userID, true);
                }
                CacheManager.putString("key_referral_code", mLoginModel.referralCode);

                // Runs after the email, names, user ID and referral code have been written, and is
                // passed the same login model.
                CacheManager.resetAppState(mMainActivity, mLoginModel);

                // Moves to the next screen only while the view still exists. Otherwise the
                // activity is finished below.
                if (mFragmentRunning) {
                    mMainActivity.switchToHotOrNotFragment();
                }
            }
            else {
                // Sign-up failed: restore the previous random id
                CacheManager.putString("key_randompk", mOldRandomID, true);
                // Unmatched results, including a missing signUpResult, fall through to the
                // unknown-reason message.
                if (TextUtils.equals(mLoginModel.signUpResult, "registeredWrongPassword")) {
                    Toast.makeText(mMainActivity, R.string.registration_failed_the_email_already_exists_password_doesn_t_match_, Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.equals(mLoginModel.signUpResult, "invalidEmail")) {
                    Toast.makeText(mMainActivity, "Not a valid email address. Please try again.", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(mMainActivity, R.string.registration_failed_unknown_reason_, Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after both success and failure, so a sign-up that completes after the view is
            // destroyed always closes the activity.
            if (!mFragmentRunning) {
                mMainActivity.finish();
            }

            mEmailSignUpTask = null;
        }
    }
}
