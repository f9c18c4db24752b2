/*
 * Builds the slide-out navigation menu. onCreateView inflates the layout, looks up each menu row
 * and registers this fragment as the one click listener for all of them. onClick maps the clicked
 * view to a MainActivity switch method and then toggles the sliding menu. The host is cast to
 * MainActivity in onAttach, so onCreateView and onClick depend on that having run first. Other
 * code can hide or show the refer and games rows through methods that post to the UI thread, and a
 * flag keeps the refer row's hidden state across a rebuilt view.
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

public class NavigationFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host activity, so attaching this fragment to any other
     * activity type throws a ClassCastException there.
     */
    private MainActivity mMainActivity;

    private View mHotOrNotButton;
    private View mFavoritesButton;
    private View mAlertsButton;
    private View mStoresButton;
    private View mSettingsButton;
    private View mRateButton;
    private View mCupButton;
    private View mRewardsButton;
    private View mReferButton;
    private View mNavItemReferSeparator;
    private View mGamesButton;
    private View mGamesSeparator;
    private View mNavItemLeaderBoards;

    /**
     * Records the last hide or show request for the refer row, including requests made while no
     * view exists, so onCreateView can apply it again whenever the layout is inflated.
     */
    private boolean mReferButtonHidden = false;

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.navigation_fragment, container, false);

        mHotOrNotButton = rootView.findViewById(R.id.nav_item_hotornot);
        mFavoritesButton = rootView.findViewById(R.id.nav_item_favorites);
        mAlertsButton = rootView.findViewById(R.id.nav_item_alerts);
        mStoresButton = rootView.findViewById(R.id.nav_item_stores);
        mSettingsButton = rootView.findViewById(R.id.nav_item_settings);
        mRateButton = rootView.findViewById(R.id.nav_item_rate);
        mCupButton = rootView.findViewById(R.id.nav_item_cup);
        mRewardsButton = rootView.findViewById(R.id.nav_item_rewards);
        mNavItemLeaderBoards = rootView.findViewById(R.id.nav_item_leaderboard);
        mGamesSeparator = rootView.findViewById(R.id.nav_item_games_separator);
        mGamesButton = rootView.findViewById(R.id.nav_item_games);

        mReferButton = rootView.findViewById(R.id.nav_item_refer);
        mNavItemReferSeparator = rootView.findViewById(R.id.nav_item_refer_separator);

        // One listener serves every row, and onClick tells the rows apart by comparing view
        // identity against the fields set above, so a row added here must also get a branch there.
        mHotOrNotButton.setOnClickListener(NavigationFragment.this);
        mFavoritesButton.setOnClickListener(NavigationFragment.this);
        mAlertsButton.setOnClickListener(NavigationFragment.this);
        mStoresButton.setOnClickListener(NavigationFragment.this);
        mSettingsButton.setOnClickListener(NavigationFragment.this);
        mRateButton.setOnClickListener(NavigationFragment.this);
        mCupButton.setOnClickListener(NavigationFragment.this);
        mRewardsButton.setOnClickListener(NavigationFragment.this);
        mReferButton.setOnClickListener(NavigationFragment.this);
        mNavItemLeaderBoards.setOnClickListener(NavigationFragment.this);
        mGamesButton.setOnClickListener(NavigationFragment.this);

        // The points manager is read once per view creation, so a later mode change only takes
        // effect through hideGamesButton, showGamesButton or a rebuilt view.
        if (mMainActivity.getPointsManager().isLimitedAccessMode()) {
            // Games are not available in limited access mode
            mGamesSeparator.setVisibility(View.GONE);
            mGamesButton.setVisibility(View.GONE);
        }

        // onCreateView runs on the UI thread, so runOnUiThread executes the runnable at once and
        // the rows are already gone when the view is returned.
        if (mReferButtonHidden) {
            hideReferButton(mMainActivity);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Goes through runOnUiThread so callers on any thread may use it; when the views are not
     * inflated yet only the flag is set, and onCreateView applies it later.
     */
    public void hideReferButton(MainActivity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mReferButton != null && mNavItemReferSeparator != null) {
                    mReferButton.setVisibility(View.GONE);
                    mNavItemReferSeparator.setVisibility(View.GONE);
                }
                mReferButtonHidden = true;
            }
        });
    }

    /**
     * Counterpart of hideReferButton: shows the row and its separator when they exist and clears
     * the flag, so a later onCreateView leaves them visible.
     */
    public void showReferButton(MainActivity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mReferButton != null && mNavItemReferSeparator != null) {
                    mReferButton.setVisibility(View.VISIBLE);
                    mNavItemReferSeparator.setVisibility(View.VISIBLE);
                }
                mReferButtonHidden = false;
            }
        });
    }

    /**
     * No flag is kept for the games row, so a view rebuilt later shows it again unless limited
     * access mode hides it in onCreateView.
     */
    public void hideGamesButton(MainActivity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mGamesButton != null && mNavItemReferSeparator != null) {
                    mGamesButton.setVisibility(View.GONE);
                    mGamesSeparator.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showGamesButton(MainActivity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mGamesButton != null && mNavItemReferSeparator != null) {
                    mGamesButton.setVisibility(View.VISIBLE);
                    mGamesSeparator.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * At most one MainActivity switch method is called, chosen by view identity; the sliding menu
     * is then toggled in every case, even for a view that no branch matches.
     */
    @Override
    public void onClick(View v) {
        if (v == mHotOrNotButton) {
            mMainActivity.switchToHotOrNotFragment();
        } else if (v == mFavoritesButton) {
            mMainActivity.switchToFavoritesFragment();
        } else if (v == mAlertsButton) {
            mMainActivity.switchToHistoricalAlertsFragment(true);
        } else if (v == mStoresButton) {
            mMainActivity.switchToStoresFragment(false);
        } else if (v == mSettingsButton) {
            mMainActivity.switchToSettingsPageOneFragment();
        } else if (v == mRateButton) {
            mMainActivity.switchToFeedbackFragment(false);
        } else if (v == mCupButton) {
            mMainActivity.switchToPointsSummaryFragment(false);
        } else if (v == mRewardsButton) {
            mMainActivity.switchToRewardsCenterFragment(false);
        } else if (v == mGamesButton) {
            mMainActivity.switchToGamesFragment();
        } else if (v == mReferButton) {
            mMainActivity.switchToReferFriendsSelectionFragment();
        } else if (v == mNavItemLeaderBoards) {
            mMainActivity.switchToLeaderboardFragment();
        }
        mMainActivity.toggleSlidingMenu();
    }

}
