/*
 * Shows a screen of three mini-games, each launched as its own activity once a cooldown read from
 * CacheManager reaches zero; each launch is followed by CacheManager.registerGamePlay, and a
 * positive cooldown opens a dialog saying how many minutes to wait. The host MainActivity is
 * captured on attach and used for toasts, dialogs, launching and going back. mFragmentRunning is
 * true from onCreateView until onDestroyView and gates the dialog. Tapping a lock layout shows a
 * toast about unlocking the game instead of starting it.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.other.CacheManager;
import com.welrinia.ui.MainActivity;

public class GamesFragment extends Fragment
{
	// The activity that hosts the fragment
	private MainActivity mMainActivity;

	// Whether the fragment is running
	private boolean mFragmentRunning;

	// The back button of the fragment
	private View mBackButton;

	// The buttons of the games
	private View mGameCliffJumpButton;
	private View mSkyJumpButton;
	private View mWaterHopButton;

	// The layouts of the locks
	private View mGameCliffJumpLockLayout;
	private View mSkyJumpLockLayout;
	private View mWaterHopLockLayout;	

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast assumes the host is always a MainActivity; any other host throws
		// ClassCastException here.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Called in onActivityCreated rather than onAttach, so the host has finished its own
		// creation before its sliding menu is disabled.
		mMainActivity.disableSlidingMenu();
	}

	/**
	 * Reuses the points-earned dialog layout with its earn button hidden, leaving only the
	 * continue button; mintes is the number of minutes left before the next play.
	 */
	private void showCannotPlayDialog(int mintes)
	{
		// Check if the fragment is running
		if (mFragmentRunning == false)
		{
			// Skipping the dialog after onDestroyView avoids building a window for a screen the
			// user has already left.
			return;
		}

		final Dialog dialog = new Dialog(mMainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Because the dialog is not cancelable, the back key and outside taps do not close it;
		// only the continue button dismisses it.
		dialog.setCancelable(false);

		View view = LayoutInflater.from(mMainActivity).inflate(
				R.layout.points_earned_dialog, null);

		// Set the message text
		TextView earnedText = (TextView) view.findViewById(R.id.earned_text);
		
		// For example, mintes 1 gives "Please come back in 1 minute." and mintes 5 gives "Please
		// come back in 5 minutes."
		String myString = "minutes";
		if(mintes == 1)
			myString = "minute";
		
		earnedText.setText("Phew. I am tired! Please come back in " + mintes + " "+ myString +".");

		Button earnButton = (Button) view.findViewById(R.id.earn_button);
		Button continueButton = (Button) view.findViewById(R.id.continue_button);
		
		earnButton.setVisibility(View.GONE);

		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.first_name_dialog_background);
		dialog.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Set before any listener is attached, so a dialog requested by a later click is allowed
		// to show.
		mFragmentRunning = true;
		View rootView = inflater
				.inflate(R.layout.games_fragment, container, false);

		mGameCliffJumpButton = rootView
				.findViewById(R.id.game_cliff_jump_button);
		mSkyJumpButton = rootView.findViewById(R.id.game_sky_jump_button);
		mWaterHopButton = rootView.findViewById(R.id.game_water_hop_button);

		mGameCliffJumpLockLayout = rootView.findViewById(R.id.cliff_jump_lock_layout);
		mGameCliffJumpLockLayout.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Toast.makeText(mMainActivity, R.string.play_clip_to_unlock_game, Toast.LENGTH_SHORT).show();	
			}
		});
		// A cached value of 1 under the game's key means it is unlocked, so its lock layout is
		// hidden; any other value leaves it at its layout default here.
		if(CacheManager.getInt("key_game_cliff_jump_unlocked") == 1)
			mGameCliffJumpLockLayout.setVisibility(View.GONE);
		mSkyJumpLockLayout = rootView.findViewById(R.id.sky_jump_lock_layout);
		if(CacheManager.getInt("key_game_sky_jump_unlocked") == 1)
			mSkyJumpLockLayout.setVisibility(View.GONE);
		mWaterHopLockLayout = rootView.findViewById(R.id.water_hop_lock_layout);
		if(CacheManager.getInt("key_game_water_hop_unlocked") == 1)
			mWaterHopLockLayout.setVisibility(View.GONE);

		mGameCliffJumpLockLayout.setVisibility(View.GONE);
		mSkyJumpLockLayout.setVisibility(View.GONE);
		mWaterHopLockLayout.setVisibility(View.GONE);
		
		mSkyJumpLockLayout.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Toast.makeText(mMainActivity, R.string.play_clip_to_unlock_game, Toast.LENGTH_SHORT).show();	
			}
		});

		mWaterHopLockLayout.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Toast.makeText(mMainActivity, R.string.play_clip_to_unlock_game, Toast.LENGTH_SHORT).show();	
			}
		});
		
		mGameCliffJumpButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only a cooldown of zero starts the game; any other value is passed to the dialog
				// as the minutes to wait.
				int minutesTilNextPlay = CacheManager.minutesUntilNextGamePlay();
				if(CacheManager.minutesUntilNextGamePlay() == 0)
				{
					Intent intent = new Intent(mMainActivity,
							com.welrinia.minigames.cliffjump.GameActivity.class);
					startActivity(intent);
					// The play is recorded right after the game activity is requested, so the next
					// tap on any of the three buttons checks against this play.
					CacheManager.registerGamePlay();
				}
				else
				{
					showCannotPlayDialog(minutesTilNextPlay);
				}
			}
		});
		
		mSkyJumpButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int minutesTilNextPlay = CacheManager.minutesUntilNextGamePlay();
				if(CacheManager.minutesUntilNextGamePlay() == 0)
				{
					Intent intent = new Intent(mMainActivity,
							com.welrinia.minigames.skyjump.GameActivity.class);
					mMainActivity.startActivity(intent);
					CacheManager.registerGamePlay();
				}
				else
				{
					showCannotPlayDialog(minutesTilNextPlay);
				}
			}
		});

		mWaterHopButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int minutesTilNextPlay = CacheManager.minutesUntilNextGamePlay();
				if(CacheManager.minutesUntilNextGamePlay() == 0)
				{
					Intent intent = new Intent(mMainActivity,
							com.welrinia.minigames.waterhop.GameActivity.class);
					startActivity(intent);
					CacheManager.registerGamePlay();
				}
				else
				{
					showCannotPlayDialog(minutesTilNextPlay);
				}
			}
		});
		
		
		// Navigation back is left entirely to the host activity.
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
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
		// Cleared here so showCannotPlayDialog returns without showing anything once the view is
		// destroyed.
		mFragmentRunning = false;
	}
}
