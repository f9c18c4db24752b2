/*
 * Finishes the SMS referral flow. It receives a friend count and a list of phone numbers as
 * arguments and, when its view is created, starts FinalizeReferringTask. The task sends the
 * referral text to each number with SmsManager and then reports the count to the server. On
 * success it reveals the thank-you content, stores a cache flag and logs the referral with the
 * points manager. On failure it shows an error dialog and calls goBack three times. mReferralDone
 * is kept in the saved instance state, so a recreated view that already succeeded shows the
 * content without sending again.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

import java.util.ArrayList;

public class ReferFriendsThankYouFragment extends Fragment {
    // *********************************************************************************************
    // constants
    // *********************************************************************************************
    public static final String FRIENDS_COUNT_PARAM_KEY = "FRIENDS_COUNT_PARAM_KEY";
    /**
     * Under this argument key the phone numbers are stored as a Serializable ArrayList<String>.
     */
    public static final String PHONES_PARAM_KEY = "PHONES_PARAM_KEY";
    private static final String REFERRAL_DONE_STATE_KEY = "REFERRAL_DONE_STATE_KEY";
    // *********************************************************************************************
    // private members
    // *********************************************************************************************
    private MainActivity mMainActivity;
    private boolean mFragmentRunning;
    private int mParamFriendsCount;
    private FinalizeReferringTask mFinalizeReferringTask;
    private ProgressBar mProgressBar;
    private LinearLayout mContentLayout;
    private Button mContinueButton;
    private ArrayList<String> mParamPhones;
    private View mBackButton;
    /**
     * Becomes true only after the server has accepted the referral, and it is persisted through
     * onSaveInstanceState.
     */
    private boolean mReferralDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is restored so that, after recreation, onCreateView can skip the task if the
        // referral already went through.
        if(savedInstanceState != null){
            mReferralDone = savedInstanceState.getBoolean(REFERRAL_DONE_STATE_KEY);
        }
        Bundle args = getArguments();

        if(args != null){
            // Keys that are absent leave the defaults, a count of 0 and a null phone list.
            if(args.containsKey(FRIENDS_COUNT_PARAM_KEY)){
                mParamFriendsCount = args.getInt(FRIENDS_COUNT_PARAM_KEY);
            }
            if(args.containsKey(PHONES_PARAM_KEY)){
                // This is an unchecked cast, so the caller must store an ArrayList<String> under
                // this key.
                mParamPhones = (ArrayList<String>)args.getSerializable(PHONES_PARAM_KEY);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentRunning = true;
        final View rootView = inflater.inflate(R.layout.refer_friends_thank_you_fragment,
                container, false);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progress_view);
        mContentLayout = (LinearLayout)rootView.findViewById(R.id.content_layout);
        mContinueButton = (Button)rootView.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBack is called three times. The back button and the failure path use the same
                // count, so all three leave through the same steps.
                mMainActivity.goBack();
                mMainActivity.goBack();
                mMainActivity.goBack();
            }
        });
        mBackButton = rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
                mMainActivity.goBack();
                mMainActivity.goBack();
            }
        });
        // The task is started with each new view until it succeeds, and cancelled in onDestroyView.
        if(mReferralDone){
            mProgressBar.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }else {
            // The reference is kept so that onDestroyView can cancel the task.
            mFinalizeReferringTask = new FinalizeReferringTask();
            mFinalizeReferringTask.execute();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
        if(mFinalizeReferringTask != null){
            // cancel(true) may interrupt the background thread. After it, AsyncTask calls
            // onCancelled instead of onPostExecute, and onCancelled clears the reference.
            mFinalizeReferringTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REFERRAL_DONE_STATE_KEY, mReferralDone);
    }

    // *********************************************************************************************
    // Inner and Anonymous Classes
    // *********************************************************************************************
    public class FinalizeReferringTask extends AsyncTask<Void, Void, Boolean>{
        /**
         * Kept as a field so that onPostExecute, on the UI thread, can pass the server's status to
         * the error dialog.
         */
        private StatusModel mStatusModel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // first send all the sms messages out
            String message;
            final String referralCode = CacheManager.getString("key_referral_code");
            if(TextUtils.isEmpty(referralCode)) {
                // The message is chosen the same way as in the selection screen's email action,
                // with "@1" replaced by the cached code when there is one.
                message = mMainActivity.getResources().getString(R.string.sms_refer_message_no_code);
            }else {
                message = mMainActivity.getResources().getString(R.string.sms_refer_message).replace("@1", referralCode);
            }

            for(int i = 0; i < mParamPhones.size(); i++){
                SmsManager smsManager = SmsManager.getDefault();
                // One text goes out per number, in list order, with no sent or delivery intents,
                // so failed deliveries are not reported back. An empty list sends nothing but
                // still reaches the server call.
                smsManager.sendTextMessage(mParamPhones.get(i), null, message, null, null);
            }

            // tell the server how many friends were referred
            mStatusModel = ServerInterface.referAFriend(mMainActivity, mParamFriendsCount);
            // Any error code other than CommonModel.SUCCESS counts as failure. The texts already
            // sent are not affected either way.
            if(mStatusModel.errorCode != CommonModel.SUCCESS){
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mFinalizeReferringTask = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the view has been destroyed, every UI step is skipped, but the reference is still
            // cleared below.
            if (mFragmentRunning) {
                if(!result){
                    //show error and go back
                    Utils.showErrorDialog(mMainActivity, mStatusModel);
                    mMainActivity.goBack();
                    mMainActivity.goBack();
                    mMainActivity.goBack();
                }else {
                    // The flag is set first, so a state save that happens after this point records
                    // the success.
                    mReferralDone = true;
                    mProgressBar.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    // at this point we have referred a friend!
                    CacheManager.putInt("key_friends_referred", 1, true);
                    mMainActivity.getPointsManager().logReferFriends();
                }
            }

            // Clearing the reference in both outcomes means onDestroyView no longer has a finished
            // task to cancel.
            mFinalizeReferringTask = null;
        }
    }
}
