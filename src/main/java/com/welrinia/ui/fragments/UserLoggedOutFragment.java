/*
 * Shows a logged-out notice with one OK button. Pressing it records a logout flag through
 * CacheManager, arranges for MainActivity to be launched again by AlarmManager about one second
 * later, and ends the process. The sliding menu is disabled while the screen is attached.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrinia.R;
import com.welrinia.other.CacheManager;
import com.welrinia.ui.MainActivity;

public class UserLoggedOutFragment extends Fragment {
    private MainActivity mMainActivity;
    private Button mOkButton;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host must be a MainActivity, or this cast throws ClassCastException.
        mMainActivity = ((MainActivity) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_logged_out_fragment, container, false);

        mOkButton = (Button) rootView.findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the process ends, so the flag must already be stored when the
                // process exits.
                CacheManager.putInt("key_logout", 1, true);
                // Schedule a relaunch of the app in one second, then kill the process

                AlarmManager alm = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
                // AlarmManager.RTC uses wall-clock time and does not wake a sleeping device, so
                // the relaunch can wait until the device wakes; request code 0 and flags 0 are
                // used for the PendingIntent.
                alm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                        PendingIntent.getActivity(mMainActivity, 0,
                                new Intent(mMainActivity, MainActivity.class), 0));
                // Ends the process right after scheduling, so nothing after this line runs.
                System.exit(0);
            }
        });
        return rootView;
    }
}
