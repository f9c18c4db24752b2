/*
 * Shows the first clip-or-skip intro screen. onCreateView inflates its layout, caps the content
 * panel at 540 dp, and wires back to the host's goBack and start to the learn-about-points screen.
 * onAttach stores the host as MainActivity before the view is built, and onActivityCreated then
 * disables the host's sliding menu. mFragmentRunning spans onCreateView to onDestroyView.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.MaxHeightLinearLayout;

public class IntroPlayClipOrSkipFragment extends Fragment {
    private MainActivity mMainActivity;
    private boolean mFragmentRunning;

    /**
     * UI elements
     */
    private View mBackButton;
    private MaxHeightLinearLayout mMaxHeightLinearLayout;
    private Button mStartButton;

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

        View root = inflater.inflate(R.layout.intro_play_clip_or_skip_fragment, container,
                false);

        mMaxHeightLinearLayout = (MaxHeightLinearLayout) root.findViewById(R.id.content_layout);
        // This screen caps at 540 dp, while the other intro screens here use 550 dp.
        mMaxHeightLinearLayout.setMaxHeightDp(540);

        mStartButton = (Button) root.findViewById(R.id.start_button);

        mBackButton = root.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        mStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mMainActivity.switchToIntroLearnAboutPointsFragment();
            }
        });

        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }
}
