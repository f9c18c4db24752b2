/*
 * Shows past offers fetched from the server in a staggered grid whose column count follows the
 * screen width. When the view is first created, an AsyncTask loads the offers into mOffersModel.
 * That field outlives the view, so a recreated view reuses a successful result and restores the
 * saved scroll offset instead of fetching again. Orientation changes reported by MainActivity
 * rebuild the grid with a new column count and a fresh adapter. Image loads for grid cells are
 * cancelled and bitmaps cleared when cells are removed and when the view is destroyed.
 * mGetHistoricalAlertsTask is non-null only while a fetch is running, which stops the refresh
 * button from starting a second one.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.HistoricalAlertsAdapter;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;
import com.welrinia.ui.views.STGVImageView;

public class HistoricalAlertsFragment extends Fragment implements MainActivity.OnOrientationChangeListener {

	private MainActivity mMainActivity;
	private HistoricalAlertsAdapter mAdapter;
	/**
	 * Non-null only from creation until onPostExecute or onCancelled resets it to null.
	 */
	private GetHistoricalAlertsTask mGetHistoricalAlertsTask;
	/**
	 * True between onCreateView and onDestroyView. Late task results and the layout listener check
	 * it before touching the views.
	 */
	private boolean mFragmentRunning;
	private View mProgressView;
	private View mNetworkErrorView;
	/**
	 * Captured from the grid in onDestroyView and applied after the next view's first layout.
	 */
	private int mSavedScrollOffset;
	/**
	 * Written by doInBackground on a worker thread. It stays on the fragment across view
	 * recreation.
	 */
	private OffersModel mOffersModel;
	private StaggeredGridView mSgv;
	private View mRefreshButton;
	private FrameLayout mSgvLayout;
	/**
	 * Starts at 2 and is recomputed in onCreateView before the grid is built.
	 */
	private int mColumnsCount = 2;
	private View mBackButton;
	private TextView mNoAlertsText;
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mMainActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}
	
	/**
	 * A new grid is created on every call, so a changed column count takes effect. Any old grid
	 * and its cells are removed first. The grid starts invisible and is shown only once an adapter
	 * is attached.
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
		// When the grid drops a cell, the cell's pending Picasso loads are cancelled and its
		// bitmaps cleared. This stops a late image from landing in a detached view and frees the
		// memory.
		mSgv.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			
			@Override
			public void onChildViewRemoved(View parent, View child) {
				
				STGVImageView contentImageView = (STGVImageView)child.findViewById(R.id.img_content);
				ImageView storeLogoImageView = (ImageView)child.findViewById(R.id.logo_image_view);
				
				if (contentImageView != null) {
					
					Utils.picasso.cancelRequest(contentImageView);
					contentImageView.setImageBitmap(null);
				}
				
				if (storeLogoImageView != null) {
					
					Utils.picasso.cancelRequest(storeLogoImageView);
					storeLogoImageView.setImageBitmap(null);
				}
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Must run before rebuildStaggeredGridView, which reads mColumnsCount.
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.historical_alerts_fragment, container, false);
		mNetworkErrorView = rootView.findViewById(R.id.network_error_view);
		mRefreshButton = rootView.findViewById(R.id.network_error_refresh_now_button);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A click while a fetch is running is ignored.
				if (mGetHistoricalAlertsTask == null) {
					
					mGetHistoricalAlertsTask = new GetHistoricalAlertsTask();
					mGetHistoricalAlertsTask.execute();
				}
			}
		});
		
		mProgressView = rootView.findViewById(R.id.progress_view);
		mBackButton = rootView.findViewById(R.id.back_button);
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mMainActivity.goBack();					
			}
		});
		
		mSgvLayout = (FrameLayout)rootView.findViewById(R.id.stgv_layout);
		mNoAlertsText = (TextView)rootView.findViewById(R.id.no_alerts);
		
		rebuildStaggeredGridView();
		
		// A successful result from an earlier view is shown again without a network call.
		if (mOffersModel != null && mOffersModel.errorCode == CommonModel.SUCCESS) {
			
			mProgressView.setVisibility(View.GONE);
			mAdapter = new HistoricalAlertsAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
			mSgv.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mSgv.setVisibility(View.VISIBLE);
			
            // Restore the saved scroll position once the grid has been laid out
            mSgv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            	
            	boolean globalLayoutHandled = false;
            	
            	@Override
            	public void onGlobalLayout() {
            		
            		// Width 0 means the grid has not been measured yet. The restore happens once,
            		// and then the listener is removed.
            		if (mFragmentRunning && !globalLayoutHandled) {
            			
            			if (mSgv.getWidth() > 0) {
            				
            				// Scrolls the grid by the offset saved in onDestroyView.
            				mSgv.trackMotionScroll(mSavedScrollOffset, true);
            				globalLayoutHandled = true;
            				mSgv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            			}
            		}
            	}
            });
		}
		else {
			
			// Taken when there is no model yet or when the last fetch failed.
			mGetHistoricalAlertsTask = new GetHistoricalAlertsTask();
			mGetHistoricalAlertsTask.execute();
		}
		
		// Registered here and cleared in onDestroyView, so orientation callbacks arrive only while
		// a view exists.
		mMainActivity.setOnOrientationChangeListener(this);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		mMainActivity.setOnOrientationChangeListener(null);
		
		if (mSgv != null) {
			
			// Saved before the grid is discarded, so the next onCreateView can restore the
			// position.
			mSavedScrollOffset = mSgv.getScrollOffset();
		}
		else {
			
			mSavedScrollOffset = 0;
		}
		
		mFragmentRunning = false;
		
		if (mGetHistoricalAlertsTask != null) {
			
			// cancel(true) also interrupts the worker thread. onPostExecute then does not run, and
			// onCancelled clears the field instead.
			mGetHistoricalAlertsTask.cancel(true);
		}
		
		// Cells still attached at this point are never removed from the grid, so the hierarchy
		// listener does not see them. Their loads are cancelled here.
		for (int i=0; i<mSgv.getChildCount(); ++i) {
			
			View child = mSgv.getChildAt(i);
			
			STGVImageView contentImageView = (STGVImageView)child.findViewById(R.id.img_content);
			ImageView storeLogoImageView = (ImageView)child.findViewById(R.id.logo_image_view);
			
			if (contentImageView != null) {
				
				Utils.picasso.cancelRequest(contentImageView);
				contentImageView.setImageBitmap(null);
			}
			
			if (storeLogoImageView != null) {
				
				Utils.picasso.cancelRequest(storeLogoImageView);
				storeLogoImageView.setImageBitmap(null);
			}
		}
	}
	
	/**
	 * Both orientations use one rule: one column per 160 dp of screen width, with a minimum of 2.
	 * For example, 411 dp gives 2.57, which truncates to 2, and 731 dp gives 4.56, which truncates
	 * to 4. Any other orientation value leaves mColumnsCount as it was.
	 */
	private void layoutOrientationAdjustments(Configuration newConfig) {
		
		DisplayMetrics displayMetrics = mMainActivity.getResources().getDisplayMetrics();

		float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			mColumnsCount = (int) (dpWidth / 160f);
			
			if (mColumnsCount < 2)
				mColumnsCount = 2;
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			
			mColumnsCount = (int) (dpWidth / 160f);
			
			if (mColumnsCount < 2)
				mColumnsCount = 2;
		}
	}
	
	@Override
	public void OnOrientationChange(Configuration newConfig) {
	
		layoutOrientationAdjustments(newConfig);
		rebuildStaggeredGridView();
		
		// The old offers are copied into a new model's list, and the new adapter is built over
		// that list. If no model existed yet, the grid is shown empty.
		OffersModel mOldOffersModel = mOffersModel;
		mOffersModel = new OffersModel();
		if (mOldOffersModel != null)
			mOffersModel.offers.addAll(mOldOffersModel.offers);
		
		mAdapter = new HistoricalAlertsAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
		mSgv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mSgv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * onPreExecute shows progress and hides the error and empty views. doInBackground loads the
	 * offers. onPostExecute then either shows the error or fills the grid.
	 */
	public class GetHistoricalAlertsTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressView.setVisibility(View.VISIBLE);
			mNetworkErrorView.setVisibility(View.GONE);
			mNoAlertsText.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs on the worker thread and assigns the shared field directly, so onPostExecute
			// and later views read this result.
			mOffersModel = ServerInterface.getHistoricalAlerts(mMainActivity);
			
			// True only when the server reported SUCCESS.
			return mOffersModel.errorCode != CommonModel.SUCCESS ? false : true;
		}
		
		@Override
		protected void onCancelled() {
		    
		    super.onCancelled();
		    // Clearing the field lets the refresh button start a new fetch.
		    mGetHistoricalAlertsTask = null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		
			super.onPostExecute(result);
			mProgressView.setVisibility(View.GONE);
			
			// If the view is already gone, nothing is drawn. A successful model is still kept, so
			// the next onCreateView shows it without fetching.
			if (mFragmentRunning) {
				
				if (!result) {
					
					Utils.showErrorDialog(mMainActivity, mOffersModel);
					mNetworkErrorView.setVisibility(View.VISIBLE);
				}
				else {
					
					mAdapter = new HistoricalAlertsAdapter(HistoricalAlertsFragment.this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
					mSgv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					mSgv.setVisibility(View.VISIBLE);
					
					// A successful but empty result shows the no-alerts text.
					if (mOffersModel.offers.size() == 0) {
						
						mNoAlertsText.setVisibility(View.VISIBLE);
					}
				}
			}

			// Cleared on every completed run, so refresh can start a new fetch after either
			// success or failure.
			mGetHistoricalAlertsTask = null;
		}
	}
}
