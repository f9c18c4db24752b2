/*
 * Shows four on/off notification settings as checkbox images and loads their values from the
 * server on a background task when the view is created, hiding a progress view once that task
 * finishes. Each tap flips the matching flag in the shared settings model between 0 and 1, redraws
 * all four images and queues an update job with the model without waiting for a reply. The
 * background task writes the model field, and the click handlers and refreshCheckBoxes read it, so
 * taps do nothing while it is null. onDestroyView clears the running flag and cancels the task,
 * and the flag keeps a late result from showing a dialog or redrawing images.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.SettingsModel;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.AutoHeightImageView;

public class SettingsPageTwoFragment extends Fragment {
	
	/**
	 * Set by casting the host in onAttach, so this fragment must be hosted by MainActivity or the
	 * cast throws ClassCastException.
	 */
	private MainActivity mMainActivity;
	/**
	 * True from view creation until onDestroyView; onPostExecute checks it before showing an error
	 * dialog or redrawing the checkboxes.
	 */
	private boolean mFragmentRunning;
	private View mSettingFavoriteCoupons;
	private View mSettingFavoriteStores;
	private View mSettingHotDeals;
	private View mSettingNewCoupons;
	private View mBackButton;
	private View mProgressView;
	private View mSettingsButtonsLayout;
	/**
	 * Null until a load succeeds and set back to null after a failed load; each flag shows as
	 * checked only when it equals 1.
	 */
	private SettingsModel mSettingsModel;
	private AutoHeightImageView mSettingFavoriteCouponsImageView;
	private AutoHeightImageView mSettingFavoriteStoresImageView;
	private AutoHeightImageView mSettingHotDealsImageView;
	private AutoHeightImageView mSettingNewCouponsImageView;
	
	/**
	 * Kept so onDestroyView can cancel the load; set to null once the task finishes or is
	 * cancelled.
	 */
	private GetSettingsTask mGetSettingsTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) getActivity();
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mMainActivity is already set here because onAttach runs before onActivityCreated.
		mMainActivity.disableSlidingMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.settings_page_two_fragment, container, false);
		mSettingFavoriteCoupons = rootView.findViewById(R.id.setting_favorite_coupons);
		mSettingFavoriteStores = rootView.findViewById(R.id.setting_favorite_stores);
		mSettingHotDeals = rootView.findViewById(R.id.setting_hot_deals);
		mSettingNewCoupons = rootView.findViewById(R.id.setting_new_coupons);
		mSettingsButtonsLayout = rootView.findViewById(R.id.settings_buttons_layout);
		mProgressView = rootView.findViewById(R.id.progress_view);
		mSettingFavoriteCouponsImageView = (AutoHeightImageView) rootView.findViewById(R.id.setting_favorite_coupons_imageview);
		mSettingFavoriteStoresImageView = (AutoHeightImageView) rootView.findViewById(R.id.setting_favorite_stores_imageview);
		mSettingHotDealsImageView = (AutoHeightImageView) rootView.findViewById(R.id.setting_hot_deals_imageview);
		mSettingNewCouponsImageView = (AutoHeightImageView) rootView.findViewById(R.id.setting_new_coupons_imageview);
		
		mSettingFavoriteCoupons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSettingsModel != null) {
					//this instantly changes the state that is displayed to the user for the settings, so they don't have to wait for a network request to see effects
					mSettingsModel.favoriteCoupons = 1 - mSettingsModel.favoriteCoupons;
					refreshCheckBoxes();
					MainService.enqueueUpdateSettingsJob(mMainActivity, mSettingsModel);
				}
			}
		});
		
		mSettingFavoriteStores.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSettingsModel != null) {
					mSettingsModel.nearbyFavoriteStores = 1 - mSettingsModel.nearbyFavoriteStores;
					refreshCheckBoxes();
					MainService.enqueueUpdateSettingsJob(mMainActivity, mSettingsModel);
				}
			}
		});
		
		mSettingHotDeals.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSettingsModel != null) {
					mSettingsModel.hotDeals = 1 - mSettingsModel.hotDeals;
					refreshCheckBoxes();
					MainService.enqueueUpdateSettingsJob(mMainActivity, mSettingsModel);
				}
			}
		});
		
		mSettingNewCoupons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSettingsModel != null) {
					mSettingsModel.newCoupons = 1 - mSettingsModel.newCoupons;
					refreshCheckBoxes();
					MainService.enqueueUpdateSettingsJob(mMainActivity, mSettingsModel);
				}
			}
		});
		
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		
		// A new load starts on every view creation, so coming back to this page fetches the
		// settings again.
		mGetSettingsTask = new GetSettingsTask();
		mGetSettingsTask.execute();
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mFragmentRunning = false;
		// cancel(true) lets the network call be interrupted; onCancelled then runs instead of
		// onPostExecute and clears the task field.
		if(mGetSettingsTask != null) {
			mGetSettingsTask.cancel(true);
		}
	}

	public class GetSettingsTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread and writes the shared field directly; any error code other
			// than SUCCESS makes the result false.
			mSettingsModel = ServerInterface.getAppSettings(mMainActivity);
			return (mSettingsModel.errorCode != CommonModel.SUCCESS ? false : true);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetSettingsTask = null;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// The buttons are shown even after a failure so the page does not stay stuck loading;
			// taps are then ignored because the model is nulled below.
			mProgressView.setVisibility(View.GONE);
			mSettingsButtonsLayout.setVisibility(View.VISIBLE);
			if(mFragmentRunning) {
				if(!result) {
					// display Network Error Dialog or error code
					Utils.showErrorDialog(mMainActivity, mSettingsModel);
					// Clearing the model after the error dialog turns every settings click handler
					// into a no-op.
					mSettingsModel = null;
				} else {
					refreshCheckBoxes();
				}
			}
			mGetSettingsTask = null;
		}
	}

	/**
	 * Swaps the checked or unchecked drawable; the other three setters do the same for their own
	 * image views.
	 */
	private void setUIFavoriteCouponsChecked(boolean checked) {
		if (checked) {
			mSettingFavoriteCouponsImageView.setImageResource(R.drawable.settings_checked);
		}else {
			mSettingFavoriteCouponsImageView.setImageResource(R.drawable.settings_unchecked);
		}
	}
	private void setUIFavoriteStoresChecked(boolean checked) {
		if (checked) {
			mSettingFavoriteStoresImageView.setImageResource(R.drawable.settings_checked);
		}else {
			mSettingFavoriteStoresImageView.setImageResource(R.drawable.settings_unchecked);
		}
	}
	
	private void setUIHotDealsChecked(boolean checked) {
		if (checked) {
			mSettingHotDealsImageView.setImageResource(R.drawable.settings_checked);
		}else {
			mSettingHotDealsImageView.setImageResource(R.drawable.settings_unchecked);
		}
	}
	
	private void setUINewCouponsChecked(boolean checked) {
		if (checked) {
			mSettingNewCouponsImageView.setImageResource(R.drawable.settings_checked);
		}else {
			mSettingNewCouponsImageView.setImageResource(R.drawable.settings_unchecked);
		}
	}
	
	/**
	 * Needs a non-null model; it is only called after a successful load or from click handlers
	 * that check for null first.
	 */
	private void refreshCheckBoxes() {
		setUIFavoriteCouponsChecked(mSettingsModel.favoriteCoupons == 1);
		setUIFavoriteStoresChecked(mSettingsModel.nearbyFavoriteStores == 1);
		setUIHotDealsChecked(mSettingsModel.hotDeals == 1);
		setUINewCouponsChecked(mSettingsModel.newCoupons == 1);
	}
	
}
