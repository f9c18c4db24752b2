/*
 * Lists the deals for one store, chosen by an offer or a chain passed in the arguments bundle.
 * onCreate reads whichever argument is present. onCreateView builds the header, search box and
 * list, then either starts GetInStoreDealsTask or, if mOffers still holds items from an earlier
 * load, binds a new adapter at once. The task picks one of three server calls from the argument
 * type, stores the result in mOffers and installs the adapter. Typing in the search box pushes a
 * filter string into that adapter. mFragmentRunning and the cancel call in onDestroyView keep a
 * late result from reaching views that are gone.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.MiddleCompactListAdapter;

import java.util.ArrayList;

public class MiddleCompactFragment extends Fragment implements MainActivity.OnOrientationChangeListener {
	/**
	 * Argument keys read in onCreate; if both are present, only the offer is used because it is
	 * checked first.
	 */
	public static final String INTENT_OFFER_PARAMETER = "INTENT_OFFER_PARAMETER";
	public static final String INTENT_CHAIN_PARAMETER = "INTENT_CHAIN_PARAMETER";

	private MainActivity mMainActivity;
	private boolean mFragmentRunning;
	private OfferModel mParamOffer;
	private ChainModel mParamChain;
	private View mBackButton;
	private EditText mSearchEditText;
	private ListView mListView;
	private TextView mHeaderText;
	private MiddleCompactListAdapter mMiddleCompactListAdapter;
	private View mProgressView;
	private GetInStoreDealsTask mGetInStoreDealsTask;
	/**
	 * Kept on the fragment instance, so when the view is rebuilt a non-empty list is reused
	 * without another request.
	 */
	private ArrayList<OfferModel> mOffers;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mMainActivity.disableSlidingMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		if (extras != null) {
			if (extras.containsKey(INTENT_OFFER_PARAMETER)) {
				mParamOffer = (OfferModel) extras.getSerializable(INTENT_OFFER_PARAMETER);
			} else if (extras.containsKey(INTENT_CHAIN_PARAMETER)) {
				mParamChain = (ChainModel) extras.getSerializable(INTENT_CHAIN_PARAMETER);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;

		View rootView = inflater.inflate(R.layout.middle_compact_fragment, container, false);

		mProgressView = rootView.findViewById(R.id.progress_view);

		mSearchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is null until data arrives, so typing before that is ignored here.
				// The task then passes the box's current text to the new adapter, so the filter
				// still takes effect.
				if (mMiddleCompactListAdapter != null) {
					mMiddleCompactListAdapter.setFilter(s.toString());
					mMiddleCompactListAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		mListView = (ListView) rootView.findViewById(R.id.list_view);
		mListView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {	}
			@Override
			public void onChildViewRemoved(View parent, View view) {
				// When a row leaves the list, its pending Picasso load is cancelled and the bitmap
				// cleared, so a late image does not land on a detached row.
				ImageView couponImageView = (ImageView) view.findViewById(R.id.coupon_image_view);
				if (couponImageView != null) {
					Utils.picasso.cancelRequest(couponImageView);
					couponImageView.setImageBitmap(null);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The offer comes from the row's tag set by the adapter. Coupons open the
				// notification screen stamped with the current time; all other offers open the
				// middle screen.
				OfferModel offerModel = (OfferModel) view.getTag();
				if (offerModel.type == OfferModel.OFFER_TYPE_COUPON) {
					mMainActivity.switchToMiddleNotificationFragment(offerModel, System.currentTimeMillis(), false); 
				} else {
					mMainActivity.switchToMiddleFragment(offerModel); 
				}
			}
		});

		mHeaderText = (TextView) rootView.findViewById(R.id.header_text);
		// The header shows the store name from whichever argument was supplied, and keeps its
		// layout text when that name is null.
		if (mParamOffer != null) {
			if (mParamOffer.storeName != null) mHeaderText.setText(mParamOffer.storeName);
		} else { // mParamChain
			if (mParamChain.storeName != null) mHeaderText.setText(mParamChain.storeName);
		}

		mBackButton = rootView.findViewById(R.id.back_button);  
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});

		mMainActivity.setOnOrientationChangeListener(this);

		// A load runs when no offers are held, including an empty list from a previous load.
		if (mOffers == null || mOffers.size() <= 0) {  
			mGetInStoreDealsTask = new GetInStoreDealsTask();
			mGetInStoreDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else { 
			// Passes null as the filter instead of the search box text.
			mMiddleCompactListAdapter = new MiddleCompactListAdapter(mMainActivity, this, mOffers, null);
			mListView.setAdapter(mMiddleCompactListAdapter);
		}

		return rootView;
	}

	@Override  
	public void onDestroyView() {
		super.onDestroyView();

		mMainActivity.setOnOrientationChangeListener(null);
		mFragmentRunning = false;

		// cancel(true) may interrupt the background call; onPostExecute then does not run, and
		// onCancelled clears the reference instead.
		if (mGetInStoreDealsTask != null) {
			mGetInStoreDealsTask.cancel(true);
		}
	}

	@Override
	public void OnOrientationChange(Configuration newConfig) { }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/********************************************************************************************************************
	 * Get data
	 *******************************************************************************************************************/
	public class GetInStoreDealsTask extends AsyncTask<Void, Void, Boolean> {

		private OffersModel mOffersModel;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background step, so the spinner shows while the
			// request is in flight.
			mProgressView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Coupon offers are cast to CouponModel to get dealID. Circular offers send their
			// expiration date, and chains send only their chain and store ids.
			if (mParamOffer != null) {  
				if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON) { // coupon
					mOffersModel = ServerInterface.getInStoreDealsCoupon(mMainActivity, "all", mParamOffer.chainID, mParamOffer.storeID, ((CouponModel)mParamOffer).dealID);
				} else {
					mOffersModel = ServerInterface.getInStoreDealsCircular(mMainActivity, "all", mParamOffer.chainID, mParamOffer.storeID, mParamOffer.expirationDate);
				}
			} else {  
				mOffersModel = ServerInterface.getInStoreDealsChain(mMainActivity, "all", mParamChain.chainID, mParamChain.storeID);
			}

			// On failure mOffers is left as it was, and mOffersModel carries the error for the
			// dialog.
			if (mOffersModel.errorCode != CommonModel.SUCCESS) {
				return false;
			}

			// Written on the background thread and read on the UI thread in onPostExecute, which
			// runs after doInBackground returns.
			mOffers = mOffersModel.offers;

			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();   
			mGetInStoreDealsTask = null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			// The spinner is hidden even when the fragment has stopped, because mProgressView
			// still refers to the old view.
			mProgressView.setVisibility(View.GONE);

			if (mFragmentRunning) {
				if (success == false) {
					Utils.showErrorDialog(mMainActivity, mOffersModel);
				} else { 
					mMiddleCompactListAdapter = new MiddleCompactListAdapter(mMainActivity, MiddleCompactFragment.this, mOffers, mSearchEditText.getText().toString());
					mListView.setAdapter(mMiddleCompactListAdapter);
				}
			}

			// Cleared so that a later onDestroyView does not cancel a task that has already
			// finished.
			mGetInStoreDealsTask = null;
		}
	}
}
