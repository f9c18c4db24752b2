package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CircularPageModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.FlyerModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.Utils;
import com.welrinia.other.VoteManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.MainActivity.OnOrientationChangeListener;
import com.welrinia.ui.adapters.FlyerAdapter;

import java.util.ArrayList;

/**
 * Shows a store's flyer as a pager of pages, loads it with GetFlyerTask and passes orientation
 * changes on to the page fragments that register with it.
 */
public class FlyerFragment extends Fragment implements MainActivity.OnOrientationChangeListener
{
	// The parameters of the fragment
	public static final String INTENT_OFFER_PARAMETER = "INTENT_OFFER_PARAMETER";

	// Used to know whether the fragment is in running state
	private boolean mFragmentRunning;

	// The asynchronous task that gets the flyers
	private GetFlyerTask mGetFlyerTask;

	// The class to manage the data
	private FlyerAdapter mFlyerAdapter;

	// The activity that hosts the fragment
	private MainActivity mMainActivity;

	// The model that contains the data
	private FlyerModel mFlyerModel;
	private OfferModel mParamOffer;

	// The initial flyer page to be shown
	private int initialPage = 0;

	// The text views of the fragment
	private TextView mHeaderText;
	private TextView mEndsText;

	// The heart icon image view of the fragment
	private ImageView mHeartIconImageView;

	// The save button of the fragment
	private View mSavePageButton;
	private View mBackButton;

	// The view pager of the fragment
	private ViewPager mFlyerPager;

	// The progress view of the fragment
	private View mProgressView;

	// The list of listeners to the orientation change
	private ArrayList<OnOrientationChangeListener> mOrientationListeners = new ArrayList<OnOrientationChangeListener>();

	/**
	 * Page fragments call this from their onCreate, so the list grows with each child page that is
	 * created.
	 */
	public void addOnOrientationChangeListener(OnOrientationChangeListener l)
	{
		mOrientationListeners.add(l);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Store the arguments
		Bundle args = getArguments();
		if (args != null)
		{
			mParamOffer = (OfferModel) args
					.getSerializable(INTENT_OFFER_PARAMETER);

			// Circular page offers open the flyer at their page
			if (mParamOffer.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE)
			{
				// Offer pages count from 1 and pager items from 0, so an offer on page 3 opens
				// pager item 2.
				initialPage = ((CircularPageModel)mParamOffer).page - 1;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.flyer_fragment, container,
				false);

		mHeartIconImageView = (ImageView) rootView
				.findViewById(R.id.heart_icon_image_view);

		mEndsText = (TextView) rootView.findViewById(R.id.ends_text);
		mEndsText.setText(mParamOffer.getRemainingTimeText(mMainActivity));
		// Offers with one day or less left get their end text shown in red.
		if (mParamOffer.daysLeft <= 1)
		{
			mEndsText.setTextColor(Color.rgb(237, 3, 3));
		}

		mSavePageButton = rootView.findViewById(R.id.save_page_button);
		mProgressView = rootView.findViewById(R.id.progress_view);

		mSavePageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int currentIndex = mFlyerPager.getCurrentItem();

				// Ignores clicks that come before the flyer has loaded or while the pager shows an
				// index past the loaded pages.
				if (mFlyerModel == null || mFlyerModel.flyerPages == null
						|| currentIndex >= mFlyerModel.flyerPages.size())
				{
					return;
				}

				// A vote of 1 means the page is saved, so a click toggles it. The server gets the
				// 1-based page number, so index 0 is sent as page 1.
				if (mFlyerModel.flyerPages.get(currentIndex).userVote == 1)
				{
					// Delete the vote
					mFlyerModel.flyerPages.get(currentIndex).userVote = -1;

					// Send the unvote
					VoteManager.sendVoteFlyerPage(mMainActivity,
							mFlyerModel.chainID, mFlyerModel.storeID,
							mFlyerModel.expirationDate, (currentIndex + 1), -1);
				}
				else
				{
					// Set the vote
					mFlyerModel.flyerPages.get(currentIndex).userVote = 1;

					// Send the vote
					VoteManager.sendVoteFlyerPage(mMainActivity,
							mFlyerModel.chainID, mFlyerModel.storeID,
							mFlyerModel.expirationDate, (currentIndex + 1), 1);
				}

				// Refreshes the heart icon so it matches the vote that was just stored.
				updateUI(currentIndex);
			}
		});

		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mMainActivity.goBack();
			}
		});

		mHeaderText = (TextView) rootView.findViewById(R.id.header_text);

		mFlyerPager = (ViewPager) rootView.findViewById(R.id.flyer_pager);

		// Listen to the change of the flyer page
		mFlyerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				updateUI(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		// Request the flyer
		mGetFlyerTask = new GetFlyerTask();
		mGetFlyerTask.execute();

		// The activity holds one listener, and onDestroyView clears it again.
		mMainActivity.setOnOrientationChangeListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		mMainActivity.setOnOrientationChangeListener(null);
		// Lets onPostExecute see that the views are gone and skip its updates.
		mFragmentRunning = false;

		if (mGetFlyerTask != null)
		{
			// A cancelled task runs onCancelled instead of onPostExecute.
			mGetFlyerTask.cancel(true);
		}
	}

	/**
	 * Shows a red heart when the given page has a vote of 1. Does nothing before the flyer loads
	 * or when the index is out of range.
	 */
	public void updateUI(int currentIndex)
	{
		if (mFlyerModel == null || mFlyerModel.flyerPages == null
				|| currentIndex >= mFlyerModel.flyerPages.size())
		{
			return;
		}

		if (mFlyerModel.flyerPages.get(currentIndex).userVote == 1)
		{
			mHeartIconImageView.setImageResource(R.drawable.small_heart_icon_red);
		}
		else
		{
			mHeartIconImageView.setImageResource(R.drawable.small_heart_icon);
		}
	}

	/**
	 * This async task gets the flyer for the fragment
	 * 
	 */
	public class GetFlyerTask extends AsyncTask<Void, Void, Boolean>
	{

		public GetFlyerTask()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Get the flyers
			mFlyerModel = ServerInterface.getFlyers(mMainActivity,
					mParamOffer.chainID, mParamOffer.storeID,
					mParamOffer.expirationDate);

			// Any nonzero error code counts as a failure, and the model is later passed to the
			// error dialog.
			if (mFlyerModel.errorCode != CommonModel.SUCCESS)
			{
				return false;
			}

			return true;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			mGetFlyerTask = null;
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			super.onPostExecute(success);

			// Hide the progress bar
			mProgressView.setVisibility(View.GONE);

			// Check if the fragment is running
			if (mFragmentRunning == false)
			{
				mGetFlyerTask = null;
				return;
			}

			if (success == false)
			{
				// Show the error dialog
				Utils.showErrorDialog(mMainActivity, mFlyerModel);
			}
			else
			{
				// We need the store id and the expiration date to load the pages
				mFlyerModel.expirationDate = mParamOffer.expirationDate;
				mFlyerModel.storeID = mParamOffer.storeID;
				mFlyerModel.daysLeft = mParamOffer.daysLeft;

				mFlyerAdapter = new FlyerAdapter(mMainActivity, mFlyerModel,
						getChildFragmentManager());
				// The adapter needs the store, expiration and days left copied just above, so
				// those copies must come before it is built.
				mFlyerPager.setAdapter(mFlyerAdapter);

				// Update the header text
				if (mFlyerModel.storeName != null)
				{
					mHeaderText.setText(mFlyerModel.storeName);
				}

				// Position the view pager at the initial page
				mFlyerPager.setCurrentItem(initialPage);
				// Called directly, because selecting the item that is already current raises no
				// page change event.
				updateUI(initialPage);
			}

			mGetFlyerTask = null;
		}
	}

	@Override
	public void OnOrientationChange(Configuration newConfig)
	{
		// Passes the change to each registered page in the order the pages registered.
		for (int i=0; i<mOrientationListeners.size(); i++)
		{
			mOrientationListeners.get(i).OnOrientationChange(newConfig);
		}
	}
}
