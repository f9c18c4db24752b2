package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrinia.R;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.squareup.picasso.Callback;

/**
 * Shows one flyer page image, loaded through Picasso. It registers with its parent, so it must be
 * a child of FlyerFragment.
 */
public class FlyerPageFragment extends Fragment implements MainActivity.OnOrientationChangeListener
{
	// The parameters of the fragment
	public static final String INTENT_FLYER_IMAGE_URL_PARAMETER = "INTENT_FLYER_IMAGE_URL_PARAMETER";

	// The activity that hosts the fragment
	private MainActivity mMainActivity;

	// The url of the flyer page for the fragment
	private String mFlyerImageURL;

	// The progress view of the fragment
	private View mProgressView;

	// The error view of the fragment
	private View mErrorView;

	// The flyer page image of the fragment
	private ImageView mFlyerPageImageView;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Store the arguments
		Bundle args = getArguments();
		if (args != null)
		{
			mFlyerImageURL = args.getString(INTENT_FLYER_IMAGE_URL_PARAMETER);
		}

		// Throws ClassCastException unless the parent fragment is a FlyerFragment.
		FlyerFragment parent = (FlyerFragment) getParentFragment();
		parent.addOnOrientationChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.flyer_page_fragment,
				container, false);

		mProgressView = rootView.findViewById(R.id.progress_view);
		mErrorView = rootView.findViewById(R.id.error_view);
		mFlyerPageImageView = (ImageView) rootView
				.findViewById(R.id.flyer_page_image_view);

		boolean imageFound = false;

		if (mFlyerImageURL != null && mFlyerImageURL.length() > 0)
		{
			try
			{
				// Show the progress view
				mErrorView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);

				// Get the larger screen dimension
				DisplayMetrics displaymetrics = mMainActivity.getResources().getDisplayMetrics();
				// Uses the larger side so the target size stays the same in both orientations.
				int dimension = Math.max(displaymetrics.heightPixels,
						displaymetrics.widthPixels);

				// A 1920-pixel screen gives a 960 by 3840 bound. centerInside fits the page inside
				// that bound and keeps its aspect ratio.
				int halfDimension = (int) (dimension * 0.5f);
				int doubleDimension = dimension * 2;

				Utils.picasso.load(mFlyerImageURL)
						.resize(halfDimension, doubleDimension).centerInside()
						.into(mFlyerPageImageView, new Callback()
						{
							@Override
							public void onSuccess()
							{
								mProgressView.setVisibility(View.GONE);
							}

							@Override
							public void onError()
							{
								mProgressView.setVisibility(View.GONE);
								mErrorView.setVisibility(View.VISIBLE);
							}
						});

				// Reached only when the load call did not throw. An IllegalArgumentException
				// leaves this false, which shows the error view.
				imageFound = true;
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		// Check if the image was not found
		if (!imageFound)
		{
			// Hide the progress bar and show the error view
			mProgressView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Cancels the load so its callback does not touch the views of a destroyed layout, then
		// drops the bitmap.
		Utils.picasso.cancelRequest(mFlyerPageImageView);
		mFlyerPageImageView.setImageBitmap(null);
	}

	@Override
	public void OnOrientationChange(Configuration newConfig)
	{
	}
}
