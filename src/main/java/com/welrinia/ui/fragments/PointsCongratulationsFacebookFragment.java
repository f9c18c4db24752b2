/*
 * Shows the points message for linking a Facebook account, runs the Facebook login and sends the
 * resulting profile to the server. A UiLifecycleHelper receives every lifecycle callback and
 * reports session changes to call(). call swaps between the login content and a loading dialog
 * and, once the session is open, requests the /me profile. That callback either goes back when no
 * email arrives or starts one AddFacebookTask, which posts the data and updates CacheManager. The
 * dialog and the task are shared fields, each created once and cleared when finished.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsCongratulationsFacebookFragment extends Fragment implements Session.StatusCallback {

    /**
     * Bundle key for the amount shown in the message; when the key or the whole argument bundle is
     * missing, mParamAmount stays 0.
     */
    public static final String INTENT_AMOUNT_PARAMETER = "INTENT_AMOUNT_PARAMETER";

    private LoginButton mLoginButton;
    private UiLifecycleHelper mUIHelper;
    private MainActivity mMainActivity;
    private View mBackButton;
    private Button mLearnPointsButton;
    private TextView mMessageText;
    private int mParamAmount;
    /**
     * True from onCreateView until onDestroyView; AddFacebookTask reads it after the network call
     * to decide between going back and finishing the activity.
     */
    private boolean mFragmentRunning;
    private LinearLayout mContentLayout;
    private Dialog mLoadingDialog;
    /**
     * The running profile upload, or null. The profile callback starts a task only while this is
     * null, and the field is cleared again in onPostExecute and onCancelled.
     */
    private AddFacebookTask mAddFacebookTask;

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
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

        // The helper is given this fragment as its status callback, and the overrides below
        // forward each lifecycle event to it so that session changes reach call().
        mUIHelper = new UiLifecycleHelper(getActivity(), this);
        mUIHelper.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mParamAmount = args.getInt(INTENT_AMOUNT_PARAMETER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mUIHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUIHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the helper finish a login that the login button started,
        // since the button was bound to this fragment with setFragment.
        mUIHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUIHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUIHelper.onDestroy();
    }

    /**
     * Builds and shows a non-cancelable, full-size progress dialog only when none is held. Every
     * place that dismisses it also sets the field to null, so the next call builds a new dialog
     * instead of reusing a dismissed one.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mMainActivity, R.style.custom_progress_dialog);
            ProgressBar loadingView = new ProgressBar(mMainActivity);

            mLoadingDialog.addContentView(loadingView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRunning = true;

        final View rootView = inflater.inflate(R.layout.points_congratulations_facebook_fragment, container, false);

        mContentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        mMessageText = (TextView) rootView.findViewById(R.id.message_text);
        mLearnPointsButton = (Button) rootView.findViewById(R.id.learn_points_button);
        mBackButton = rootView.findViewById(R.id.back_button);

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        mLearnPointsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.switchToLearnAboutPointsFragment();
            }
        });

        String congratulationsMessage = mMainActivity.getResources().getString(R.string.points_congratulations_facebook);
        // String.replace swaps every literal "%s" in the resource for the formatted amount; no
        // format arguments are parsed, so any other specifier in the string stays as written.
        congratulationsMessage = congratulationsMessage.replace("%s", Utils.formatNumber(mParamAmount));
        mMessageText.setText(congratulationsMessage);

        mLoginButton = (LoginButton) rootView.findViewById(R.id.authButton);
        mLoginButton.setFragment(this);
        // email is requested because the /me callback goes back without linking whenever no email
        // comes back.
        mLoginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));

        // Check if we have cached account to don't show user the login screen
        final Session session = Session.getActiveSession();
        // An already open session raises no new status change, so call is invoked directly to
        // start the profile request; in any other state the login button drives the flow through
        // the helper.
        final SessionState state = session.getState();
        if (SessionState.OPENED.equals(state)
                || SessionState.OPENED_TOKEN_UPDATED.equals(state)) {
            call(session, state, null);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (SessionState.CLOSED.equals(state)
                || SessionState.CLOSED_LOGIN_FAILED.equals(state)
                || SessionState.CREATED.equals(state)) {
            mContentLayout.setVisibility(View.VISIBLE);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } else {
            showLoadingDialog();
            mContentLayout.setVisibility(View.INVISIBLE);
        }

        // Check login state
        if (SessionState.OPENED.equals(state)
                || SessionState.OPENED_TOKEN_UPDATED.equals(state)) {

            Bundle params = new Bundle();
            // The callback below reads exactly these fields from the response JSON.
            params.putString("fields", "age_range,email,id,first_name,last_name,gender");
            Request req = new Request(session, "/me", params, HttpMethod.GET, new Request.Callback() {

                @Override
                public void onCompleted(Response response) {
                    String email = null;
                    String firstName = null;
                    String lastName = null;
                    String id = null;
                    String gender = null;
                    String ageRange = null;

                    GraphObject graphObject = response.getGraphObject();
                    // A failed request gives no graph object, so json is null, every field stays
                    // null, and the flow takes the missing-email branch below.
                    JSONObject json = graphObject != null ? graphObject.getInnerJSONObject() : null;
                    if (json != null) {
                        // The optional fields are read with optString, so a missing one stays null
                        // without dropping the others. If only age_range is missing, the email, names,
                        // id and gender are still kept. Example: min 18 and max 24 give "18-24".
                        try {
                            // getString throws when the key is missing, so a missing email skips
                            // the rest of this block and leaves every field null.
                            email = json.getString("email");
                            firstName = json.optString("first_name", null);
                            lastName = json.optString("last_name", null);
                            id = json.optString("id", null);
                            gender = json.optString("gender", null);
                            String minimumAgeRange = json.getJSONObject("age_range").getString("min");
                            if (minimumAgeRange != null) {
                                ageRange = minimumAgeRange;
                                ageRange += "-";
                            }
                            String maximumAgeRange = json.getJSONObject("age_range").getString("max");
                            if (maximumAgeRange != null) {
                                ageRange += maximumAgeRange;
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // Without an email the account is not linked: the cached email is cleared, the
                    // dialog is dismissed, and the user returns to the previous screen.
                    if (email == null) {
                        // In case of empty email from facebook we reset it
                        CacheManager.putString("key_email", "", true);
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                        // Go back to previous fragment
                        mMainActivity.goBack();
                    } else {
                        // Keeps a second upload from starting when the profile callback fires
                        // again, for example after both the direct call from onCreateView and a
                        // later status change.
                        if (mAddFacebookTask == null) {
                            mAddFacebookTask = new AddFacebookTask(email, id, firstName, lastName, gender, ageRange);
                            mAddFacebookTask.execute();
                        }
                    }
                }
            });
            req.executeAsync();
        }
    }

    public class AddFacebookTask extends AsyncTask<Void, Void, Boolean> {

        private String mEmail;
        private String mFacebookID;
        private String mOldRandomID;
        private String mNewRandomID;
        private LoginModel mLoginModel;
        private String mFirstName;
        private String mLastName;
        private String mGender;
        private String mAgeRange;

        public AddFacebookTask(String email, String facebookID,
                String firstName, String lastName, String gender, String ageRange) {
            mEmail = email;
            mFacebookID = facebookID;
            mFirstName = firstName;
            mLastName = lastName;
            mGender = gender;
            mAgeRange = ageRange;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread. Both IDs are read before the request so the first one can be
            // written back if linking fails; only the second is sent to the server.
            mOldRandomID = Utils.getRandomID(false);
            mNewRandomID = Utils.getRandomID(true);

            mLoginModel = ServerInterface.addFacebook(mMainActivity, mEmail, mFacebookID,
                    mFirstName, mLastName, mGender, mAgeRange, mNewRandomID);

            // Any error code other than SUCCESS counts as failure; responseType is checked
            // afterwards, in onPostExecute.
            if (mLoginModel.errorCode != CommonModel.SUCCESS) {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mAddFacebookTask = null;
        }

        @Override
        protected void onPostExecute(final Boolean _result) {
            super.onPostExecute(_result);

            // The dialog is dismissed on every outcome, before any navigation.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }

            if (!_result) {
                // Writes back the ID that getRandomID(false) returned before the request.
                CacheManager.putString("key_randompk", mOldRandomID, true);
                if (mFragmentRunning) {
                    // Go back to previous fragment
                    mMainActivity.goBack();
                }
            } else {
                // If errorCode is 0 but the response is not "Success", a toast is shown and the
                // old random ID is written back, as on failure.
                if (mLoginModel.responseType != null && "Success".equals(mLoginModel.responseType)) {
                    CacheManager.putString("key_email", mEmail, true);
                    if (!TextUtils.isEmpty(mFirstName)) {
                        CacheManager.putString("key_fb_first_name", mFirstName, true);
                    }
                    if (!TextUtils.isEmpty(mLastName)) {
                        CacheManager.putString("key_fb_last_name", mLastName, true);
                    }
                    // Integer.MIN_VALUE is treated as "no user ID in the response", and in that
                    // case the cached user ID is left unchanged.
                    if (mLoginModel.userID != Integer.MIN_VALUE) {
                        CacheManager.putInt("key_userid", mLoginModel.userID, true);
                    }
                    CacheManager.putString("key_referral_code", mLoginModel.referralCode);
                    // resetAppState gets the full login model after the individual keys above have
                    // been written.
                    CacheManager.resetAppState(mMainActivity, mLoginModel);
                    if (mFragmentRunning) {
                        // Go back to previous fragment
                        mMainActivity.goBack();
                    }
                } else {
                    Toast.makeText(mMainActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
                    CacheManager.putString("key_randompk", mOldRandomID, true);
                    if (mFragmentRunning) {
                        mMainActivity.goBack();
                    }
                }
            }

            // Checked on every outcome, after the branches above, each of which goes back only
            // while the view still exists.
            if (!mFragmentRunning) {
                // Fragment view is no longer shown
                mMainActivity.finish();
            }

            // Cleared last, so a later OPENED callback can start a new upload.
            mAddFacebookTask = null;
        }
    }

}
