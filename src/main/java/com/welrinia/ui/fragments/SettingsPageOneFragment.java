/*
 * Shows the first settings page. It disables the sliding menu and offers two actions: a button
 * that moves to the second settings page and a back button. mFragmentRunning is set in
 * onCreateView and cleared in onDestroyView, following the same lifecycle pattern as the referral
 * screens.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

public class SettingsPageOneFragment extends Fragment {
    // *********************************************************************************************
    // private members
    // *********************************************************************************************
    private MainActivity mMainActivity;
    private View mBackButton;
    private View mNearbyDealsButton;
    private boolean mFragmentRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, otherwise this cast throws ClassCastException when the
        // fragment attaches.
        mMainActivity = (MainActivity)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity has been created by now, so mMainActivity is set. The menu stays disabled
        // while this page is shown.
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentRunning = true;
        final View rootView = inflater.inflate(R.layout.settings_page_one_fragment, container, false);


        mNearbyDealsButton = rootView.findViewById(R.id.nearby_deals_button);
        mNearbyDealsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is left to MainActivity, which replaces this page with the second
                // settings page.
                mMainActivity.switchToSettingsPageTwoFragment();
            }
        });

        mBackButton = rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single goBack returns from this page to the previous screen.
                mMainActivity.goBack();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }
}
