/*
 * Shows the user's favorite offers in a staggered grid, fetching them page by page in the
 * background and mixing native ads into the same list. onCreateView starts a postal-code lookup
 * and the first GetFavoritesTask. Each successful, non-empty page starts another task for the next
 * page, so loading continues until the server returns an empty page or an error, or the view is
 * destroyed. mOffersModel, mAdapter and mPagesLoaded outlive onDestroyView, so a recreated view
 * rebinds the offers already loaded and restores the saved scroll offset. Orientation changes and
 * down-votes rebuild the grid and a new adapter over a copied list.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.other.VoteManager;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.FavoritesAdapter;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FavoritesFragment extends Fragment implements MainActivity.OnOrientationChangeListener {
	private MainActivity mMainActivity;
	private StaggeredGridView mSgv;
	private FavoritesAdapter mAdapter;
	// layout
	private int mColumnsCount = 2;
	/**
	 * Captured in onDestroyView and replayed once on the next onCreateView, after the rebuilt grid
	 * has been laid out.
	 */
	private int mSavedScrollOffset;
	// activity attributes
	public boolean mFragmentRunning;
	// UI controls
	// containers
	private FrameLayout mSgvLayout;
	// top bar
	private View mBackButton;
	// network error view
	private View mNetworkErrorView;
	private View mRefreshButton;
	// progress view
	private View mProgressView;
	// content area
	private View mNoFavorites;
	// data
	private OffersModel mOffersModel;
	/**
	 * Number of non-empty pages appended so far; the next request asks for page mPagesLoaded+1, so
	 * the first request is page 1.
	 */
	private int mPagesLoaded = 0;
	// tasks & threads
	private GetFavoritesTask mGetFavoritesTask;
	// misc
	private Random mRandom;
	/**
	 * Postal code found by GetZipCodeTask; null until that task finishes, and still null if no
	 * code was found.
	 */
	public String mZipCodeHint;
	private GetZipCodeTask mGetZipCodeTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The sliding menu stays disabled while this screen is shown.
		mMainActivity.disableSlidingMenu();
	}
	
	/**
	 * Throws away the current grid and its children and creates a new one with the current column
	 * count. The new grid stays invisible until the caller sets an adapter and shows it.
	 */
	private void rebuildStaggeredGridView() {
		mSgvLayout.removeAllViews();
		mSgv = new StaggeredGridView(mMainActivity);
		mSgv.setColumnCount(mColumnsCount);
		mSgv.setDrawSelectorOnTop(false);
		mSgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
			}
		});
		mSgv.setVisibility(View.INVISIBLE);
		mSgvLayout.addView(mSgv);
		// When a cell leaves the grid, its pending Picasso loads are cancelled and its bitmaps are
		// cleared, so a late load cannot draw into a detached cell.
		mSgv.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
				ImageView mImgContent = (ImageView)child.findViewById(R.id.img_content);
				ImageView mLogoImageView = (ImageView)child.findViewById(R.id.logo_image_view);
				if (mImgContent != null) {
					Utils.picasso.cancelRequest(mImgContent);
					mImgContent.setImageBitmap(null);
				}
				if (mLogoImageView != null) {
					Utils.picasso.cancelRequest(mLogoImageView);
					mLogoImageView.setImageBitmap(null);
				}
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lookup runs again on each view creation. Its constructor reads the current location
		// at this point.
		mGetZipCodeTask = new GetZipCodeTask(mMainActivity);
		mGetZipCodeTask.execute(new Void[0]);
		// The column count must be known before rebuildStaggeredGridView runs below.
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
		
		mRandom = new Random();
		
		// set the error view
		mNetworkErrorView = rootView.findViewById(R.id.network_error_view);
		mRefreshButton = rootView.findViewById(R.id.network_error_refresh_now_button);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only starts a fetch when none is in flight, so two tasks never append the same
				// page.
				if (mGetFavoritesTask == null) {
					mGetFavoritesTask = new GetFavoritesTask();
					mGetFavoritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				}
			}
		});

		// set no favorites view
		mNoFavorites = rootView.findViewById(R.id.no_favorites);
		// set progress view
		mProgressView = rootView.findViewById(R.id.progress_view);

		// back button
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});

		// setting up the staggered grid view
		mSgvLayout = (FrameLayout)rootView.findViewById(R.id.stgv_layout);
		rebuildStaggeredGridView();
		// A non-null model means offers survived an earlier view, so they are shown at once
		// without the progress view.
		if (mOffersModel != null) {
			mProgressView.setVisibility(View.GONE);
			mAdapter = new FavoritesAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
			mSgv.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mSgv.setVisibility(View.VISIBLE);
			// The saved offset can only be applied once the grid has been measured, so the
			// listener waits for a layout pass with a non-zero width. It applies the offset once
			// and then removes itself.
			mSgv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean globalLayoutHandled = false;
				@Override
				public void onGlobalLayout() {
					if (mFragmentRunning) {
						if (!globalLayoutHandled) {
							if (mSgv.getWidth() > 0) {
								mSgv.trackMotionScroll(mSavedScrollOffset, true);
								globalLayoutHandled = true;
								mSgv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}						
					}
				}
			});
		} 
		// onDestroyView cancels and clears the task, so this starts a new one. That task requests
		// page mPagesLoaded+1, so pages already appended are not fetched again.
		if (mGetFavoritesTask == null) {
			mGetFavoritesTask = new GetFavoritesTask();
			mGetFavoritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		}
		// set orientation change listener
		mMainActivity.setOnOrientationChangeListener(this);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// setting the orientation listener to null
		mMainActivity.setOnOrientationChangeListener(null);
		// save scroll position
		if (mSgv != null) {
			// The offset is read before the cells are released below.
			mSavedScrollOffset = mSgv.getScrollOffset();	
		} else {
			mSavedScrollOffset = 0;
		}
		// set activity attributes
		mFragmentRunning = false;
		// cancel running tasks
		if (mGetFavoritesTask != null) {
			// Cleared right away, so the next onCreateView starts a fresh fetch.
			mGetFavoritesTask.cancel(true);
			mGetFavoritesTask = null;
		}
		// release all images
		for (int i=0; i<mSgv.getChildCount(); i++) {
			View view = mSgv.getChildAt(i);
			ImageView itemImageView = (ImageView)view.findViewById(R.id.img_content);
			ImageView storeImageView = (ImageView)view.findViewById(R.id.logo_image_view);
			if (itemImageView != null) {
				Utils.picasso.cancelRequest(itemImageView);
				itemImageView.setImageBitmap(null);
			}
			if (storeImageView != null) {
				Utils.picasso.cancelRequest(storeImageView);
				storeImageView.setImageBitmap(null);				
			}
		}
	}

	/**
	 * Removes one offer and rebuilds the grid without losing the scroll position, then sends a
	 * vote of -1 for that offer. The position is shifted down by one before indexing, so position
	 * 3 removes offers index 2. The list is copied into a new OffersModel, so the old adapter's
	 * list is left untouched.
	 */
	public void downVoteItem(int position) {
		position -= 1;
		int scrollOffset = mSgv.getScrollOffset();
		rebuildStaggeredGridView();
		OffersModel mOldOffersModel = mOffersModel;
		mOffersModel = new OffersModel();
		mOffersModel.offers.addAll(mOldOffersModel.offers);
		// remove(int) removes by index and returns the removed element. An index outside the list
		// throws IndexOutOfBoundsException.
		OfferModel offerModel = mOffersModel.offers.remove(position);
		mAdapter = new FavoritesAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
		mSgv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mSgv.setVisibility(View.VISIBLE);
		// Same one-shot restore as in onCreateView, using the offset read before the rebuild.
		mSgv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean globalLayoutHandled = false;
			@Override
			public void onGlobalLayout() {
				if (!globalLayoutHandled) {
					if (mSgv.getWidth() > 0) {
						mSgv.trackMotionScroll(scrollOffset, true);
						globalLayoutHandled = true;
						mSgv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}						
			}
		});
		VoteManager.sendVoteOfferModel(mMainActivity, offerModel, -1);

	}
	
	/**
	 * Columns are the screen width in dp divided by 160, rounded down, with a minimum of 2. For
	 * example, 1080 px at density 3 is 360 dp, which gives 2 columns. 1920 px at density 3 is 640
	 * dp, which gives 4. Any orientation other than landscape or portrait keeps the previous
	 * count.
	 */
	private void layoutOrientationAdjustments(Configuration newConfig) {
		DisplayMetrics metrics = mMainActivity.getResources().getDisplayMetrics();
		float heightDp = metrics.heightPixels / metrics.density;
		float widthDp = metrics.widthPixels / metrics.density;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mColumnsCount = (int)(widthDp/160);
			if (mColumnsCount < 2) mColumnsCount = 2;  
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mColumnsCount = (int)(widthDp/160);
			if (mColumnsCount < 2) mColumnsCount = 2;
		}			
	}
	
	@Override
	public void OnOrientationChange(Configuration newConfig) {
		layoutOrientationAdjustments(newConfig);
		rebuildStaggeredGridView();
		OffersModel mOldOffersModel = mOffersModel;
		mOffersModel = new OffersModel();
		if (mOldOffersModel != null) {
			mOffersModel.offers.addAll(mOldOffersModel.offers);
		}
		mAdapter = new FavoritesAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
		mSgv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mSgv.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches one page of favorites and appends it to mOffersModel, inserting ads into the new
	 * part of the list.
	 */
	public class GetFavoritesTask extends AsyncTask<Void, Void, Boolean> {
		private OffersModel mDownloadedOffersModel;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown only when nothing is displayed yet. Later pages load without
			// it.
			if (mOffersModel == null || mOffersModel.offers.size() == 0) {
				mProgressView.setVisibility(View.VISIBLE);
			}
			mNetworkErrorView.setVisibility(View.GONE);
			mNoFavorites.setVisibility(View.GONE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Ensures onPostExecute has a model to append to, even on the first fetch.
			if (mOffersModel == null) {
				mOffersModel = new OffersModel();
			}
			mDownloadedOffersModel = ServerInterface.getFavorites(mMainActivity, mPagesLoaded+1);
			if (mDownloadedOffersModel.errorCode != CommonModel.SUCCESS) {
				return false;
			} else {
				return true;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The field is cleared only if it still points at this task, so a newer task that
			// replaced it is not lost.
			if (mGetFavoritesTask == this) {
				mGetFavoritesTask = null;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressView.setVisibility(View.GONE);
			// UI updates happen only while the view exists. The task field is still cleared below
			// in either case.
			if (mFragmentRunning) {
				if (!result) {
					Utils.showErrorDialog(mMainActivity, mDownloadedOffersModel);
					// If offers are already displayed, they stay on screen and only the error
					// dialog appears.
					if (mOffersModel == null || mOffersModel.offers.size() == 0) {
						mNetworkErrorView.setVisibility(View.VISIBLE);
					}
				} else {
					if (mDownloadedOffersModel.offers.size() > 0) {
						int largeBlockStartPosition = -1;
						// The index where the new page begins, or -1 for the first page.
						if (mOffersModel.offers.size() > 0) largeBlockStartPosition = mOffersModel.offers.size();
						mOffersModel.offers.addAll(mDownloadedOffersModel.offers);
						mPagesLoaded++;
						// add some native ad's: one every 5 offers, starting at the top
						// for the first page or 6 offers after the previously loaded ones
						int offersSize = mOffersModel.offers.size();
						int mNativeAdsShownCount = 0;
						// offersSize is taken before any ad is added, and each insert is shifted
						// by the number of ads already added. For a first page of 12 offers, ads
						// go to positions 0, 6 and 12, and the loop stops when index reaches 15.
						// For a later page, the first ad lands 6 places after the old end.
						int index = (largeBlockStartPosition == -1) ? 0 : largeBlockStartPosition + 6;
						while (index < offersSize) {
							// A MoPub ad is preferred, with a Facebook ad as the fallback. When
							// neither is available, no further ads are placed for this page.
							MopubOfferModel nativeAd = ExtraCouponsManager.getMopubNativeAd(true, false);
							if (nativeAd != null) {
								mOffersModel.offers.add(index + mNativeAdsShownCount, nativeAd);
								mNativeAdsShownCount++;
								index += 5;
							} else {
								FacebookNativeAdModel fbNativeAd = ExtraCouponsManager.getFacebookNativeAd(true, false, false, false, false, false);
								if (fbNativeAd != null) {
									mOffersModel.offers.add(index + mNativeAdsShownCount, fbNativeAd);
									mNativeAdsShownCount++;
									index += 5;	
								} else {
									break;
								}
							}
						}
						// The adapter is created only for the first non-empty page. Later pages
						// are added to the same list and only need a notify.
						if (mAdapter == null) {
							mAdapter = new FavoritesAdapter(FavoritesFragment.this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
							mSgv.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						mSgv.setVisibility(View.VISIBLE);
					}
					// An empty list after a successful fetch means the user has no favorites.
					if (mOffersModel.offers.size() == 0) {
						mNoFavorites.setVisibility(View.VISIBLE);
					}
				}
			}
			// The next page is chained only after a successful, non-empty page while the view
			// exists. An empty page or an error ends the chain.
			mGetFavoritesTask = null;
			if (mFragmentRunning) {
				if (result && mDownloadedOffersModel.offers.size() > 0) {
					mGetFavoritesTask = new GetFavoritesTask();
					mGetFavoritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				}
			}
		}		
	}
	
	/**
	 * Turns the current location into a postal code and stores it in mZipCodeHint.
	 */
	public class GetZipCodeTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private double mLatitude;
		private double mLongitude;
		
		public GetZipCodeTask(Context context) {
			// The location is read on the calling thread and dereferenced directly, so MainService
			// must already have one.
			Location currentLocation = MainService.getCurrentLocation();
			mLatitude = currentLocation.getLatitude();
			mLongitude = currentLocation.getLongitude();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			List<Address> addresses = new ArrayList<Address>();
			String address = null;
			if (Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(mContext);
				int count = 0;
				// Makes up to 20 attempts 500 ms apart, which is about 10 seconds of waiting at
				// most. Cancellation is checked before each attempt.
				while (count < 20) {
					if (isCancelled()) {
						return null;
					}
					try {
						// Asks for up to 10 addresses. An IOException is ignored and counts as a
						// failed attempt.
						addresses = geocoder.getFromLocation(mLatitude, mLongitude, 10);
					} catch (IOException e) {
						// do nothing
					}
					if (addresses != null && addresses.size() > 0) {
						int counter = 0;
						// Takes the first address that has a non-empty postal code.
						while (counter < addresses.size()) {
							Address res = addresses.get(counter);
							String postalCode = res.getPostalCode();
							if (!TextUtils.isEmpty(postalCode)) {
								address = postalCode;	
								break;
							}
							counter++;
						} 
					}
					if (!TextUtils.isEmpty(address)) {
						break;				
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					count++;
				}
			}
			// Returns null if no Geocoder is present or if no code was found after all attempts.
			return address;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mZipCodeHint = result;
		}
	}
}
