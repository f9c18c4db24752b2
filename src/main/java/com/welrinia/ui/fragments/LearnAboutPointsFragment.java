/*
 * Shows the user's formatted total points, read from MainActivity's points manager when the view
 * is created, and offers three ways out. Back only calls goBack. OK calls goBack and then switches
 * to the hot-or-not screen. The cup button does the same and then opens the points summary.
 * mFragmentRunning is set in onCreateView and cleared in onDestroyView.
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
import com.welrinia.ui.MainActivity;

public class LearnAboutPointsFragment extends Fragment
{
	private MainActivity mMainActivity;

	private View mBackButton;
	private View mCupButton;
	private TextView mPointsText;
	private boolean mFragmentRunning;
	private Button mOKButton;


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast requires the host to be MainActivity.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The sliding menu is disabled while this screen is shown.
		mMainActivity.disableSlidingMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mFragmentRunning = true;

		View rootView = inflater.inflate(R.layout.learn_about_points_fragment, container, false);

		mOKButton = (Button)rootView.findViewById(R.id.ok_button);

		mCupButton = rootView.findViewById(R.id.cup_button);

		mPointsText = (TextView)rootView.findViewById(R.id.points_text);
		// The total is read once here, so it is not updated while the screen stays open.
		mPointsText.setText(""+mMainActivity.getPointsManager().getTotalPointsFormatted());

		mCupButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// go back to hot or not fragment and open the points summary
				mMainActivity.goBack();
				// The cup button runs the same sequence as OK, plus the summary step with false as
				// its argument.
				mMainActivity.switchToHotOrNotFragment();
				mMainActivity.switchToPointsSummaryFragment(false);
			}
		});

		mBackButton = rootView.findViewById(R.id.back_button);

		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.goBack();
			}
		});


		mOKButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// go back and to hot or not fragment
				mMainActivity.goBack();
				mMainActivity.switchToHotOrNotFragment();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mFragmentRunning = false;
	}
}
