/*
 * Shows the second clip-or-skip intro screen. onCreateView inflates its layout and sets a styled
 * instruction. It caps the outer panel at 550 dp high and an inner panel at 360 dp wide, then
 * wires back to goBack and continue to the see-points screen. The host is cast to MainActivity in
 * onAttach, before onCreateView, and onActivityCreated disables its sliding menu afterwards.
 * mFragmentRunning is true only between onCreateView and onDestroyView.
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
import com.welrinia.ui.views.MaxWidthLinearLayout;

public class IntroPlayClipOrSkip2Fragment extends Fragment {
    private MainActivity mMainActivity;
    private boolean mFragmentRunning;

    /**
     * UI elements
     */

    private TextView mSwipeRightText;
    private MaxHeightLinearLayout mMaxHeightLinearLayout;
    private MaxWidthLinearLayout mMaxWidthLinearLayout;
    private Button mContinueButton;

    private View mBackButton;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException; the click
        // listeners rely on the stored reference.
        mMainActivity = (MainActivity) getActivity();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentRunning = true;

        View root = inflater.inflate(R.layout.intro_play_clip_or_skip_2_fragment, container,
                false);

        mSwipeRightText = (TextView) root.findViewById(R.id.swipe_right_text);
        // Html.fromHtml turns the font and b tags into spans, so the words right and CLIP show in
        // bold #fe4b4e while the rest keeps the view's own style.
        mSwipeRightText.setText(Html.fromHtml("Swipe <font color=\"#fe4b4e\"><b>right</b></font> to <font color=\"#fe4b4e\"><b>CLIP</b></font> a coupon"));

        mMaxHeightLinearLayout = (MaxHeightLinearLayout) root.findViewById(R.id.content_layout);
        mMaxHeightLinearLayout.setMaxHeightDp(550);

        // The height cap and the width cap go to two different containers, so content_layout and
        // content2_layout must both exist in this layout with these view types, or the casts fail.
        mMaxWidthLinearLayout = (MaxWidthLinearLayout) root.findViewById(R.id.content2_layout);
        mMaxWidthLinearLayout.setMaxWidthDp(360);

        mContinueButton = (Button) root.findViewById(R.id.continue_button);

        mBackButton = root.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mMainActivity.switchToIntroSeePointsFragment();
            }
        });

        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }
}
