/*
 * Shows the referral screen, where the user's referral code and referral statistics are read from
 * CacheManager and displayed, and where the user can copy the code, start the SMS flow, send an
 * email, or leave. A pull-to-refresh gesture runs PingTask, which makes a server call on a
 * background thread and then, on the UI thread, re-reads the cached counters through showTopInfo
 * and stops the spinner. The refresh gesture is allowed only while the scroll view is at its top.
 * mFragmentRunning is true from onCreateView until onDestroyView, and showTopInfo writes to the
 * views only while it is true.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

public class ReferFriendsSelectionFragment extends Fragment {
    // *********************************************************************************************
    // private members
    // *********************************************************************************************
    private MainActivity mMainActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mReferralCodeText;
    private TextView mInfo1Text;
    private TextView mInfo2Text;
    private TextView mInfo3Text;
    private View mButtonCopy;
    private View mButtonSms;
    private View mButtonEmail;
    private View mButtonLater;
    private ScrollView mMainScrollView;
    private boolean mFragmentRunning;
    private TextView mText1;
    private TextView mText2;
    private EditText mCodeEdit;
    private Button mContinueButton;
    private View mBackButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to MainActivity, so this fragment can only be attached to a
        // MainActivity; any other host throws ClassCastException here.
        mMainActivity = (MainActivity)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onAttach, so mMainActivity is already set. The sliding menu stays
        // disabled while this screen is shown.
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // This flag must be set before showTopInfo is called further down, because showTopInfo
        // returns without doing anything while it is false.
        mFragmentRunning = true;
        final View rootView = inflater.inflate(R.layout.refer_friends_selection_fragment, container,
                false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // make the call to ping the server
                        PingTask pt = new PingTask();
                        // The thread-pool executor lets this ping run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        pt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                }
        );

        // The code is read once, when the view is created, and the copy listener captures this
        // value. The email listener reads the code again when it is clicked.
        final String referralCode = CacheManager.getString("key_referral_code");
        mReferralCodeText = (TextView)rootView.findViewById(R.id.referral_code_text);
        mInfo1Text = (TextView)rootView.findViewById(R.id.info1);
        mInfo2Text = (TextView)rootView.findViewById(R.id.info2);
        mInfo3Text = (TextView)rootView.findViewById(R.id.info3);
        mMainScrollView = (ScrollView)rootView.findViewById(R.id.main_scrollview);
        mMainScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mMainScrollView.getScrollY();
                // Refresh is disabled as soon as the content is scrolled, so a downward drag
                // scrolls the content back up instead of starting a refresh. For example, scrollY
                // 120 disables it and scrollY 0 enables it again.
                if(scrollY > 0){
                    mSwipeRefreshLayout.setEnabled(false);
                }else{
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        });
        // The info lines are filled from whatever is already cached, before any refresh. This
        // needs mInfo1Text to mInfo3Text to have been found above.
        showTopInfo();
        mButtonCopy = rootView.findViewById(R.id.button_copy);
        mButtonSms = rootView.findViewById(R.id.button_sms);
        mButtonEmail = rootView.findViewById(R.id.button_email);
        mButtonLater = rootView.findViewById(R.id.button_later);
        // On devices without telephony the SMS option is hidden, because that flow ends in sending
        // text messages.
        if(!mMainActivity.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            mButtonSms.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null the same as an empty string. With no code, the code text
        // keeps its layout text and the copy button is hidden, so the clipboard never receives a
        // missing code.
        if(!TextUtils.isEmpty(referralCode)) {
            mReferralCodeText.setText(referralCode);
        }else{
            // hide the button copy
            mButtonCopy.setVisibility(View.GONE);
        }

        mButtonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is the clip's label. The clipboard text is the code captured
                // when the view was created.
                ClipData clip = ClipData.newPlainText("referralCode", referralCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mMainActivity, "Copied to clipboard.", Toast.LENGTH_SHORT).show();
            }
        });

        mButtonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.switchToContactsSelectionFragment();
            }
        });

        mButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                // Reading the code at click time picks up a code that was cached after the view
                // was built. With a code such as AB12, each "@1" in the message template becomes
                // AB12. Without a code, a separate template is used.
                final String referralCode = CacheManager.getString("key_referral_code");
                if(TextUtils.isEmpty(referralCode)) {
                    message = mMainActivity.getResources().getString(R.string.sms_refer_message_no_code);
                }else {
                    message = mMainActivity.getResources().getString(R.string.sms_refer_message).replace("@1", referralCode);
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Clip Or Skip");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                // This second setType replaces the earlier text/plain, so the intent goes out with
                // the message/rfc822 type, which email clients handle.
                sendIntent.setType("message/rfc822");
                // startActivity throws ActivityNotFoundException when no installed app accepts the
                // intent. That case becomes a toast instead of a crash.
                try {
                    mMainActivity.startActivity(sendIntent );
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mMainActivity, "No email app found.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mButtonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        mText1 = (TextView)rootView.findViewById(R.id.text1);
        // The text that was inflated from the layout is parsed again as HTML, so tags in that text
        // render as formatting. Spans are lost through toString, so only literal tag text
        // survives.
        mText1.setText(Html.fromHtml(mText1.getText().toString()));

        mText2 = (TextView)rootView.findViewById(R.id.text2);
        mText2.setText(Html.fromHtml(mText2.getText().toString()));

        mCodeEdit = (EditText)rootView.findViewById(R.id.code_edit);
        mContinueButton = (Button)rootView.findViewById(R.id.continue_button);

        mBackButton = rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });
        return rootView;
    }

    private void showTopInfo(){
        // After onDestroyView this returns at once, so a PingTask that finishes late does not
        // write into views that were torn down.
        if(!mFragmentRunning){
            return;
        }
        int refFriend = CacheManager.getInt("POINTS_MANAGER_KEY_REFERRER_FRIENDS");
        int pointsEarned = CacheManager.getInt("POINTS_MANAGER_KEY_REFERRER_EARNED_POINTS");
        int pointsFromInst = CacheManager.getInt("POINTS_MANAGER_KEY_REFERRER_INSTALLATION_POINTS");

        //points earned referral
        String info2 = getResources().getString(R.string.earned_referral_points_lt_b_1_lt_b_);
        String pointsEarnedFormatted = Utils.formatNumber(pointsEarned);
        info2 = info2.replace("@1", "<b>" + pointsEarnedFormatted + "</b>");
        mInfo2Text.setText(Html.fromHtml(info2));

        //installation points from friend
        String info3 = getResources().getString(R.string.installation_points_from_friend_lt_b_1_lt_b_);
        String pointsFromInstFormatted = Utils.formatNumber(pointsFromInst);
        info3 = info3.replace("@1", "<b>" + pointsFromInstFormatted + "</b>");
        mInfo3Text.setText(Html.fromHtml(info3));


        //friends count
        String info1 = getResources().getString(R.string.you_have_referred_lt_b_1_friend_lt_b_);
        // The noun is chosen by the count. A count of 1 gives "<b>1 friend</b>", while 0 or 3 give
        // "<b>0 friends</b>" or "<b>3 friends</b>".
        if(refFriend == 1){
            info1 = info1.replace("@1", "<b>" + refFriend + " friend</b>");
        }else{
            info1 = info1.replace("@1", "<b>" + refFriend + " friends</b>");
        }
        mInfo1Text.setText(Html.fromHtml(info1));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes later showTopInfo calls do nothing until a new view is created.
        mFragmentRunning = false;
    }

    // *********************************************************************************************
    // Inner and Anonymous Classes
    // *********************************************************************************************
    public class PingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // ping the server with a dummy sign-up code before refreshing the referral info
            ServerInterface.checkSignUpCode(mMainActivity, "pingpingpingpingping");
            // The task produces no result. Any effect of the call shows up only through what
            // showTopInfo reads afterwards.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the counters can be re-read and shown here.
            // Stopping the spinner afterwards ends the refresh gesture whatever the server
            // returned.
            showTopInfo();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
