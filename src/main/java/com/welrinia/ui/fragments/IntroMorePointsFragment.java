/*
 * Shows an intro screen about earning more points. onCreateView inflates its layout, then wires
 * the back button to the host's goBack and the OK button to the see-points screen. The host is
 * cast to MainActivity in onAttach, before onCreateView. onActivityCreated then disables the
 * host's sliding menu. mFragmentRunning marks the span from view creation to view destruction.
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

public class IntroMorePointsFragment extends Fragment {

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
    private Button mOkButton;
    private View mBackButton;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a MainActivity; the listeners below call
        // through this reference when clicked.
        mMainActivity = (MainActivity) getActivity();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the sliding menu is switched off every time this view is
        // rebuilt.
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentRunning = true;

        View root = inflater.inflate(R.layout.intro_more_points_fragment, container,
                false);

        mOkButton = (Button) root.findViewById(R.id.ok_button);

        mBackButton = root.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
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
