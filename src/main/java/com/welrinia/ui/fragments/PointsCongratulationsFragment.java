/*
 * Shows a congratulations message with the number of points earned, taken from the fragment
 * arguments, and offers back, learn-about-points and rewards actions that call into MainActivity.
 * The sliding menu is disabled once the activity is created. The message is built by replacing
 * every literal "%s" in a string resource with Utils.formatNumber of the amount, which is 0 when
 * no arguments were given.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

public class PointsCongratulationsFragment extends Fragment {

    public static final String INTENT_AMOUNT_PARAMETER = "INTENT_AMOUNT_PARAMETER";

    private MainActivity mMainActivity;
    private View mBackButton;
    private Button mLearnPointsButton;
    private Button mVisitRewardsButton;
    private TextView mMessageText;
    private int mParamAmount;
    private boolean mFragmentRunning;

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

        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing, so the message then shows a formatted 0.
            mParamAmount = args.getInt(INTENT_AMOUNT_PARAMETER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRunning = true;

        final View rootView = inflater.inflate(R.layout.points_congratulations_fragment, container, false);

        mMessageText = (TextView) rootView.findViewById(R.id.message_text);
        mLearnPointsButton = (Button) rootView.findViewById(R.id.learn_points_button);
        mVisitRewardsButton = (Button) rootView.findViewById(R.id.visit_rewards_button);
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
                // goBack runs before the switch, whereas the back button only calls goBack, so the
                // learn screen is requested after leaving through goBack.
                mMainActivity.goBack();
                mMainActivity.switchToLearnAboutPointsFragment();
            }
        });

        mVisitRewardsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same order as the learn button: go back first, then open the rewards
                // centre.
                mMainActivity.goBack();
                mMainActivity.switchToRewardsCenterFragment(false);
            }
        });

        String congratulationsMessage = mMainActivity.getResources().getString(R.string.points_congratulations);
        congratulationsMessage = congratulationsMessage.replace("%s", Utils.formatNumber(mParamAmount));
        mMessageText.setText(congratulationsMessage);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }

}
