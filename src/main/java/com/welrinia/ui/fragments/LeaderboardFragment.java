/*
 * Shows a leaderboard of users that can be filtered by time range and by friends or everyone,
 * fetching each list in a background GetLeaderboardTask via ServerInterface.getLeaderboard.
 * mGetLeaderboardTask is the shared in-flight guard: the range buttons, the friends toggle, the
 * refresh button and view creation start a task only when it is null, and onPostExecute sets it
 * back to null. The last successful result is kept in mLeaderboardModel, so a recreated view
 * reuses it instead of fetching again when it has users. mFragmentRunning is set in onCreateView
 * and cleared in onDestroyView, so a late result does not touch a destroyed view. Orientation
 * changes arrive through MainActivity's listener and hide the top image in landscape.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.LeaderboardModel;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.LeaderboardAdapter;

public class LeaderboardFragment extends Fragment implements MainActivity.OnOrientationChangeListener
{
	/**
	 * Host activity, used for navigation, the sliding menu, orientation callbacks, and as the
	 * context for the server call and the adapter.
	 */
	private MainActivity mMainActivity;

	private View mBackButton;
	private View mFriendsEverybodyButton;
	private ImageView mFriendsEverybodyImage;
	private TextView mFriendsLabel;
	private TextView mEveryoneLabel;
	private View mAllTimeButton;
	private View mPastWeekButton;
	private View mTodayButton;
	private TextView mAllTimeLabel;
	private TextView mPastWeekLabel;
	private TextView mTodayLabel;
	private ImageView mTopImage;
	private View mTopImageSeparator;
	private ListView mUsersList;
	private ProgressBar mProgressView;
	private View mNetworkErrorView;
	private View mNetworkErrorRefreshButton;
	private View mNoResultsView;
	private LeaderboardAdapter mAdapter;
	private LeaderboardModel mLeaderboardModel;
	private GetLeaderboardTask mGetLeaderboardTask;
	/**
	 * True from onCreateView until onDestroyView, and checked in onPostExecute before views are
	 * updated.
	 */
	private boolean mFragmentRunning;
	/**
	 * False means everyone, which is the starting state, and true means friends only. Each task
	 * takes a copy of the value current when it starts.
	 */
	private boolean mFriendsShown;
	/**
	 * Range key sent to the server, one of "allTime", "week" or "today". It lives on the fragment,
	 * not the view, so it survives view recreation.
	 */
	private String mListRange;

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
		// The sliding menu stays disabled while this screen is shown.
		mMainActivity.disableSlidingMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// if we enter for the first time
		if (TextUtils.isEmpty(mListRange))
			mListRange = "allTime";

		View rootView = inflater.inflate(R.layout.leaderboard_fragment, container, false);

		mBackButton = rootView.findViewById(R.id.back_button);
		mFriendsEverybodyButton = rootView.findViewById(R.id.friends_everybody_button);
		mFriendsEverybodyImage = (ImageView) rootView.findViewById(R.id.friends_everybody_image);
		mFriendsLabel = (TextView) rootView.findViewById(R.id.friends_label);
		mEveryoneLabel = (TextView) rootView.findViewById(R.id.everyone_label);
		mAllTimeButton = rootView.findViewById(R.id.all_time_button);
		mPastWeekButton = rootView.findViewById(R.id.past_week_button);
		mTodayButton = rootView.findViewById(R.id.today_button);
		mAllTimeLabel = (TextView) rootView.findViewById(R.id.all_time_label);
		mPastWeekLabel = (TextView) rootView.findViewById(R.id.past_week_label);
		mTodayLabel = (TextView) rootView.findViewById(R.id.today_label);
		mTopImage = (ImageView) rootView.findViewById(R.id.top_image);
		mTopImageSeparator = rootView.findViewById(R.id.top_image_separator);

		mUsersList = (ListView) rootView.findViewById(R.id.users_list);
		mProgressView = (ProgressBar) rootView.findViewById(R.id.progress_view);
		mNetworkErrorView = rootView.findViewById(R.id.network_error_view);
		mNetworkErrorRefreshButton = rootView.findViewById(R.id.network_error_refresh_now_button);
		mNoResultsView = rootView.findViewById(R.id.no_result);

		// When a row leaves the list, its pending avatar load is cancelled and its bitmap cleared,
		// so a late image cannot land on a view that is later reused.
		mUsersList.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewRemoved(View parent, View view)
			{
				ImageView imageView = (ImageView) view.findViewById(R.id.avatar_image);
				// cancel image fetching for removed views
				if (imageView != null)
				{
					Utils.picasso.cancelRequest(imageView);
					imageView.setImageBitmap(null);
				}
			}

			@Override
			public void onChildViewAdded(View parent, View child)
			{
			}
		});

		mNetworkErrorRefreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null task is the only condition for starting a request, so taps while a load
				// is running are ignored.
				if (mGetLeaderboardTask == null)
				{
					mGetLeaderboardTask = new GetLeaderboardTask(mListRange, mFriendsShown);
					mGetLeaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});

		// On first entry mAdapter is still null here; the cache branch below or a finished task
		// installs a real adapter.
		mUsersList.setAdapter(mAdapter);

		mAllTimeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mGetLeaderboardTask == null)
				{
					// The tapped range label gets 0xFF33A9E0 and the other two get 0xFF9C9CA0,
					// before the request starts, so the choice is visible during loading.
					mAllTimeLabel.setTextColor(0xFF33A9E0);
					mPastWeekLabel.setTextColor(0xFF9C9CA0);
					mTodayLabel.setTextColor(0xFF9C9CA0);
					mListRange = "allTime";
					mGetLeaderboardTask = new GetLeaderboardTask(mListRange, mFriendsShown);
					mGetLeaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});

		mPastWeekButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mGetLeaderboardTask == null)
				{
					mAllTimeLabel.setTextColor(0xFF9C9CA0);
					mPastWeekLabel.setTextColor(0xFF33A9E0);
					mTodayLabel.setTextColor(0xFF9C9CA0);
					mListRange = "week";
					mGetLeaderboardTask = new GetLeaderboardTask(mListRange, mFriendsShown);
					mGetLeaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});

		mTodayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mGetLeaderboardTask == null)
				{
					mAllTimeLabel.setTextColor(0xFF9C9CA0);
					mPastWeekLabel.setTextColor(0xFF9C9CA0);
					mTodayLabel.setTextColor(0xFF33A9E0);
					mListRange = "today";
					mGetLeaderboardTask = new GetLeaderboardTask(mListRange, mFriendsShown);
					mGetLeaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});

		mFriendsEverybodyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mGetLeaderboardTask == null)
				{
					// The visuals are set for the state after the flip: if friends were shown, the
					// toggle moves to the everyone image and label colors.
					if (mFriendsShown)
					{
						mFriendsEverybodyImage
								.setImageResource(R.drawable.friends_everyone_switch_state2);
						mFriendsLabel.setTextColor(0xFF737373);
						mEveryoneLabel.setTextColor(0xFFFFFFFF);
					}
					else
					{
						mFriendsEverybodyImage
								.setImageResource(R.drawable.friends_everyone_switch_state1);
						mFriendsLabel.setTextColor(0xFFFFFFFF);
						mEveryoneLabel.setTextColor(0xFF737373);
					}
					// The flag is flipped after the visuals and before the task is built, so the
					// new task requests the new audience.
					mFriendsShown = !mFriendsShown;
					mGetLeaderboardTask = new GetLeaderboardTask(mListRange, mFriendsShown);
					mGetLeaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.goBack();
			}
		});

		// The listener fires only on later changes, so the current orientation is applied once by
		// hand.
		mMainActivity.setOnOrientationChangeListener(this);
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());

		// Marks the view as live, so results delivered from now on update these views.
		mFragmentRunning = true;
		// get data from cache if it's possible, or load over network
		if (mLeaderboardModel != null && mLeaderboardModel.users.size() > 0)
		{
			mProgressView.setVisibility(View.GONE);
			mNetworkErrorView.setVisibility(View.GONE);
			mNoResultsView.setVisibility(View.GONE);
			mUsersList.setVisibility(View.VISIBLE);
			mAdapter = new LeaderboardAdapter(mMainActivity, this, mLeaderboardModel.users);
			mUsersList.setAdapter(mAdapter);
		}
		else
		{
			// If a task from an earlier view is still running, no second one starts; its
			// onPostExecute reads the view fields at that time and so fills in this new view.
			if (mGetLeaderboardTask == null)
			{
				mGetLeaderboardTask = new GetLeaderboardTask(mListRange, mFriendsShown);
				mGetLeaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			}
		}

		return rootView;
	}

	private void layoutOrientationAdjustments(Configuration newConfig)
	{
		// Landscape hides the top image and its separator; any other orientation shows them.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mTopImage.setVisibility(View.GONE);
			mTopImageSeparator.setVisibility(View.GONE);
		}
		else
		{
			mTopImage.setVisibility(View.VISIBLE);
			mTopImageSeparator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnOrientationChange(Configuration newConfig)
	{
		layoutOrientationAdjustments(newConfig);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cleared first so that a task finishing after this point skips its view updates.
		mFragmentRunning = false;

		// cancel image fetching for removed views
		for (int i = 0; i < mUsersList.getChildCount(); i++)
		{
			ImageView imageView = (ImageView) mUsersList.getChildAt(i).findViewById(
					R.id.avatar_image);
			if (imageView != null)
			{
				Utils.picasso.cancelRequest(imageView);
				imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * One leaderboard request for a fixed range and audience. As an inner class it reads and
	 * writes the fragment's views and fields directly.
	 */
	public class GetLeaderboardTask extends AsyncTask<Void, Void, Boolean>
	{
		private String mRange;
		private boolean mFriends;
		/**
		 * Filled in doInBackground and read in onPostExecute on the main thread.
		 */
		private LeaderboardModel mModel;

		public GetLeaderboardTask(String listRange, boolean friendsOnly)
		{
			mRange = listRange;
			mFriends = friendsOnly;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// show loading indicator and hide the other views
			mProgressView.setVisibility(View.VISIBLE);
			mNetworkErrorView.setVisibility(View.GONE);
			mNoResultsView.setVisibility(View.GONE);
			mUsersList.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			mModel = ServerInterface.getLeaderboard(mMainActivity, mRange, mFriends);
			// Success only when errorCode equals CommonModel.SUCCESS; any other code goes to the
			// error path.
			return mModel.errorCode != CommonModel.SUCCESS ? false : true;
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			super.onPostExecute(success);
			// proceed only when fragment is running
			if (mFragmentRunning)
			{
				mProgressView.setVisibility(View.GONE);
				if (!success)
				{
					Utils.showErrorDialog(mMainActivity, mModel);
					mNetworkErrorView.setVisibility(View.VISIBLE);
				}
				else
				{
					// A successful result with zero users shows the no-results view, but it is
					// still stored as the cache and set on the adapter.
					if (mModel.users.size() == 0)
						mNoResultsView.setVisibility(View.VISIBLE);
					else
						mUsersList.setVisibility(View.VISIBLE);

					mLeaderboardModel = mModel;
					mAdapter = new LeaderboardAdapter(mMainActivity, LeaderboardFragment.this,
							mLeaderboardModel.users);
					mUsersList.setAdapter(mAdapter);
				}
			}
			// Reset on every outcome, so the next tap or refresh can start a new request.
			mGetLeaderboardTask = null;
		}
	}
}
