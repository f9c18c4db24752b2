/*
 * Shows the bonus box-picking screen: onCreate reads an optional BonusBoxesModel from the fragment
 * arguments, and onCreateView hands it to a BonusAnimationView and listens for that view's
 * round-finished callback. The fragment registers as the activity's orientation listener in
 * onCreateView and clears it in onDestroyView, and mFragmentRunning is true only between those two
 * calls. When a round ends while the view exists, it leaves this page, opens the congratulations
 * page and reports the summed amounts to the points manager.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrinia.R;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.BonusAnimationView;

/**
 * Boxes selection page of the bonus.
 * 
 */
public class BoxesSelectionFragment extends Fragment implements MainActivity.OnOrientationChangeListener, BonusAnimationView.OnRoundFinishedListener {

    /** BonusBoxesModel param - optional. */
    public static final String BONUS_BOXES_MODEL_PARAM_KEY = "BONUS_BOXES_MODEL_PARAM_KEY"; // [BonusBoxesModel]

    private MainActivity mMainActivity;
    private BonusBoxesModel mBonusBoxesModelParam;
    private boolean mFragmentRunning;
    private View mBackButton;
    private BonusAnimationView mAnimationView;
    private LinearLayout mTopTextLayout;
    private ImageView mBackgroundImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast assumes the host is a MainActivity; any other host makes this throw
        // ClassCastException.
        mMainActivity = (MainActivity)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMainActivity.disableSlidingMenu();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The model is optional, so without the key mBonusBoxesModelParam stays null and setValues
        // receives null.
        if ((arguments != null) && (arguments.containsKey(BONUS_BOXES_MODEL_PARAM_KEY))) {
            mBonusBoxesModelParam = (BonusBoxesModel) arguments.getSerializable(BONUS_BOXES_MODEL_PARAM_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRunning = true;

        View rootView = inflater.inflate(R.layout.boxes_selection_fragment, container, false);

        mBackButton = rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        mTopTextLayout = (LinearLayout) rootView.findViewById(R.id.top_text_layout);

        mBackgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
        
        mAnimationView = (BonusAnimationView) rootView.findViewById(R.id.animation_view);
        mAnimationView.setValues(mBonusBoxesModelParam);
        mAnimationView.setOnRoundFinishedListener(this);

        // A global layout listener fires on every layout pass, not once, so the animation's top
        // offset keeps following the text block's current height after later layouts.
        mTopTextLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAnimationView.setTopOffset(mTopTextLayout.getHeight());
            }
        });

        // Applied once here with the current configuration, so the first layout already matches
        // the orientation without waiting for a change callback.
        layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());

        mMainActivity.setOnOrientationChangeListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mMainActivity.setOnOrientationChangeListener(null);

        // Cleared so that a round finishing after the view is gone does not navigate.
        mFragmentRunning = false;
    }

    /**
     * Only landscape and portrait are handled, and any other orientation value leaves the
     * background and padding unchanged. Landscape uses 10 dp of top padding and portrait 60 dp,
     * converted to pixels by Utils.dpToPx and truncated to int.
     */
    private void layoutOrientationAdjustments(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBackgroundImage.setImageResource(R.drawable.bonus_background_horizontal);

            int padding = (int) Utils.dpToPx(mMainActivity, 10);

            mTopTextLayout.setPadding(0, padding, 0, 0);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBackgroundImage.setImageResource(R.drawable.bonus_background);

            int padding = (int) Utils.dpToPx(mMainActivity, 60);

            mTopTextLayout.setPadding(0, padding, 0, 0);
        }
    }

    @Override
    public void OnOrientationChange(Configuration newConfig) {
        layoutOrientationAdjustments(newConfig);

        // The null check covers a callback that arrives before onCreateView has assigned the view.
        if (mAnimationView != null) {
            mAnimationView.OnOrientationChange(newConfig);
        }
    }

    @Override
    public void onRoundFinished(float amount1, float amount2, float amount3) {
        if (mFragmentRunning) {
            // Leaves this page before the congratulations page is opened.
            mMainActivity.goBack();

            mMainActivity.switchToBonusCongratulationsFragment(mBonusBoxesModelParam.bonusRoundNumber, amount1, amount2, amount3);

            // The sum is truncated toward zero when cast, so 1.5 + 2.5 + 0.9 = 4.9 is reported as
            // 4.
            int totalAmount = (int) (amount1 + amount2 + amount3);

            mMainActivity.getPointsManager().roundFinished(mBonusBoxesModelParam, totalAmount);
        }
    }

}
