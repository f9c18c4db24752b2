/*
 * Shows a screen with a menu button and a start button, and turns the activity's sliding menu on
 * while it is attached. The start button calls two MainActivity screen switches in a fixed order,
 * and the menu button toggles the sliding menu.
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

public class TransitionFragment extends Fragment {
    private MainActivity mMainActivity;
    private View mMenuButton;
    private Button mStartButton;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host must be a MainActivity, or this cast throws ClassCastException.
        mMainActivity = ((MainActivity) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the store screens, which disable the sliding menu, this screen enables it so its
        // menu button has something to toggle.
        mMainActivity.enableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transition_fragment, container, false);

        mMenuButton = rootView.findViewById(R.id.menu_button);

        mStartButton = (Button) rootView.findViewById(R.id.start_button);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both switches run back to back on one click, in this order.
                mMainActivity.switchToHotOrNotFragment();
                mMainActivity.switchToLearnAboutPointsFragment();
            }
        });

        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.toggleSlidingMenu();
            }
        });

        return rootView;
    }
}
