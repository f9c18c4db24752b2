/*
 * Shows the intro screen about referring friends. onCreateView inflates its layout, caps the
 * content panel at 550 dp, and re-renders two text views' layout strings as HTML. Continue leads
 * to the host's Facebook login screen and back to goBack. onAttach casts the host to MainActivity
 * before onCreateView, and onActivityCreated then disables the sliding menu; mFragmentRunning
 * spans view creation to destruction.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.MaxHeightLinearLayout;

public class IntroReferFriendsFragment extends Fragment {

    /**
     * Fragment creator
     */
    private MainActivity mMainActivity;

    /**
     * Execution specific data
     */
    private boolean mFragmentRunning;

    /**
     * UI elements
     */
    private TextView mText1;
    private TextView mText2;
    private Button mContinueButton;
    private View mBackButton;
    private MaxHeightLinearLayout mMaxHeightLinearLayout;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a MainActivity; both listeners call through
        // this field.
        mMainActivity = (MainActivity) getActivity();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentRunning = true;

        View root = inflater.inflate(R.layout.intro_refer_friends_fragment, container,
                false);

        mMaxHeightLinearLayout = (MaxHeightLinearLayout) root.findViewById(R.id.content_layout);
        mMaxHeightLinearLayout.setMaxHeightDp(550);

        mText1 = (TextView) root.findViewById(R.id.text1);
        // Reads the text set in the layout and parses it as HTML, so tags in that string render as
        // styling. toString drops any spans the text already had, so the markup must be stored as
        // literal tags.
        mText1.setText(Html.fromHtml(mText1.getText().toString()));

        mText2 = (TextView) root.findViewById(R.id.text2);
        mText2.setText(Html.fromHtml(mText2.getText().toString()));

        mContinueButton = (Button) root.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes false, the same argument the store-search screen uses for this call.
                mMainActivity.switchToFacebookLoginFragment(false);
            }
        });

        mBackButton = root.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }
}
