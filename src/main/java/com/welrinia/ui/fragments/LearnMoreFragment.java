/*
 * Shows a fixed information screen whose back button and Got it button both call
 * MainActivity.goBack, with the sliding menu disabled while it is shown. mFragmentRunning is set
 * when the view is created and cleared when it is destroyed.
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

public class LearnMoreFragment extends Fragment
{
	private MainActivity mMainActivity;

	private View mBackButton;
	private Button mGotItButton;
	private boolean mFragmentRunning;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast requires the host to be MainActivity, or it throws ClassCastException.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mFragmentRunning = true;

		View rootView = inflater.inflate(R.layout.learn_more_fragment, container, false);

		mGotItButton = (Button) rootView.findViewById(R.id.gotit_button);

		mBackButton = rootView.findViewById(R.id.back_button);

		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.goBack();
			}
		});

		// The Got it button has the same effect as the back button, since both only call goBack.
		mGotItButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.goBack();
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
