/*
 * Shows the intro screen about redeeming coupons. onCreateView inflates its layout, caps the
 * content panel at 550 dp, and wires back to the host's goBack and continue to the store-search
 * screen. The host is cast to MainActivity in onAttach, which runs before onCreateView, and
 * onActivityCreated afterwards disables the host's sliding menu. mFragmentRunning is true while
 * the view exists.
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

public class IntroRedeemCouponsFragment extends Fragment {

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
    private Button mContinueButton;
    private View mBackButton;
    private MaxHeightLinearLayout mMaxHeightLinearLayout;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException; the click
        // listeners use this reference.
        mMainActivity = (MainActivity) getActivity();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentRunning = true;

        View root = inflater.inflate(R.layout.intro_redeem_coupons_fragment, container,
                false);

        // The cast requires content_layout in this layout to be a MaxHeightLinearLayout.
        mMaxHeightLinearLayout = (MaxHeightLinearLayout) root.findViewById(R.id.content_layout);
        mMaxHeightLinearLayout.setMaxHeightDp(550);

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
                mMainActivity.switchToIntroStoreSearchFragment();
            }
        });

        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }
}
