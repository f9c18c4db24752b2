/*
 * Shows one intro screen about levels. onCreateView inflates the layout, caps the content panel at
 * 550 dp, fills the level badge with a progress-ring bitmap and a label, and wires the back and
 * continue buttons to navigation calls on the host. onAttach stores the host as MainActivity
 * before onCreateView runs. onActivityCreated comes after onCreateView and turns off the host's
 * sliding menu. mFragmentRunning is true from onCreateView until onDestroyView.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.MaxHeightLinearLayout;

public class IntroLevelsFragment extends Fragment {
    private MainActivity mMainActivity;
    private boolean mFragmentRunning;

    /**
     * UI elements
     */
    private TextView mLevelText;
    private ImageView mLevelImage;
    private MaxHeightLinearLayout mContentLayout;
    private View mLevelView;
    private Button mContinueButton;

    private View mBackButton;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException; both click
        // listeners later call through this reference.
        mMainActivity = (MainActivity) getActivity();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the menu is disabled again each time the view is
        // recreated.
        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentRunning = true;

        View root = inflater.inflate(R.layout.intro_levels_fragment, container,
                false);

        mContentLayout = (MaxHeightLinearLayout) root.findViewById(R.id.content_layout);
        mContentLayout.setMaxHeightDp(550);

        mContinueButton = (Button) root.findViewById(R.id.continue_button);
        mLevelImage = (ImageView) root.findViewById(R.id.level_image);
        mLevelText = (TextView) root.findViewById(R.id.level_text);
        mLevelView = root.findViewById(R.id.level_layout);

        // Draws the ring for 30 of 100 swipes, that is 30 percent, and labels the level with the
        // fixed text 6.
        mLevelImage.setImageBitmap(getLevelProgressBitmap(mMainActivity, 30, 100));
        mLevelText.setText("6");

        mBackButton = root.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mMainActivity.switchToIntroGameTasksFragment();
            }
        });
        return root;
    }

    /**
     * Builds a square bitmap in three layers: a dark disc, a yellow wedge sweeping clockwise from
     * the top by the progress share, and a blue inner disc over the wedge's centre, so progress
     * shows as a ring of width size/8.
     */
    private Bitmap getLevelProgressBitmap(Context context, int currentSwipes, int goalSwipes) {
        int size = (int) Utils.dpToPx(context, 35);
        // Converting to float before dividing keeps the fraction, so 30*100/100 gives 30.0;
        // clamping to 0..100 keeps the sweep within 0..360 degrees.
        float pct = (float) (currentSwipes * 100) / goalSwipes;
        if (pct < 0) pct = 0;
        if (pct > 100) pct = 100;
        Bitmap resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The one-pixel inset keeps the anti-aliased rim from being clipped at the bitmap edge.
        RectF bigOval = new RectF(1, 1, size - 1, size - 1);
        // Uses integer division: a 70 px bitmap gives a border of 8 px, so the inner oval spans
        // 9..61 while the outer spans 1..69.
        int borderWidth = size / 8;
        RectF smallOval = new RectF(borderWidth + 1, borderWidth + 1, size - 1 - borderWidth, size - 1
                - borderWidth);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xd0000000);
        canvas.drawOval(bigOval, paint);
        paint.setColor(0xf0ffff00);
        // Canvas angles run clockwise from 3 o'clock, so 270 is the top; with pct 30 the sweep is
        // 108 degrees. useCenter true fills a wedge, and the next oval covers its inner part.
        canvas.drawArc(bigOval, 270, 3.6f * pct, true, paint);
        paint.setColor(0xff0a85be);
        canvas.drawOval(smallOval, paint);
        return resultBitmap;
    }

    public void onDestroyView() {
        super.onDestroyView();
        mFragmentRunning = false;
    }
}
