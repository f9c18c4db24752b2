/*
 * Shows one store's offers in a swipeable pager, seeded by either an offer or a chain passed in
 * the fragment arguments. onCreate reads that argument. onCreateView fills the store header, wires
 * the arrow buttons and the page listener, and then either reuses an already loaded mOffers list
 * or starts GetInStoreDealsTask to fetch it. On success the task stores the list in mOffers, may
 * insert an ad placeholder, attaches the adapter and calls updateUI, which keeps mCurrentItem, the
 * header and the arrow images in step with the shown page. Orientation events from MainActivity
 * are forwarded to the registered listeners.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.MainActivity.OnOrientationChangeListener;
import com.welrinia.ui.adapters.MiddleOfferContentAdapter;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

/**
 * Registers itself with MainActivity for orientation changes from onCreateView until
 * onDestroyView.
 */
public class MiddleFragment extends Fragment implements OnOrientationChangeListener {
	
	
	private View mProgressView;
	private ViewPager mOfferContentPager;
	private MainActivity mMainActivity;
	
	private View mButtonArrowLeft;
	private ImageView mImageViewArrowLeft;
	
	private View mButtonArrowRight;
	private ImageView mImageViewArrowRight;
	
	private ImageView mStoreLogoImage;
	private TextView mStoreNameText;
	
	private GetInStoreDealsTask mGetInStoreDealsTask;
	private TextView mHeaderText;
	private MiddleOfferContentAdapter mMiddleOfferContentAdapter;
	
	/**
	 * Has no duplicate check and no remove method, so a listener added twice is notified twice.
	 */
	private ArrayList<OnOrientationChangeListener> mOrientationListeners = new ArrayList<OnOrientationChangeListener>();
	/**
	 * Duplicates are rejected with contains, so each listener gets at most one onItemSwitched per
	 * page change.
	 */
	private ArrayList<OnItemSwitchListener> mItemSwitchListeners = new ArrayList<MiddleFragment.OnItemSwitchListener>();

	/**
	 * True from onCreateView until onDestroyView; the task checks it before showing a dialog or
	 * building the adapter.
	 */
	private boolean mFragmentRunning;

	/**
	 * At most one of mParamOffer and mParamChain is set; the offer key wins if both keys are
	 * present, and the view code requires one of them.
	 */
	private OfferModel mParamOffer;
	public static final String INTENT_OFFER_PARAMETER = "INTENT_OFFER_PARAMETER";
	
	private ChainModel mParamChain;
	public static final String INTENT_CHAIN_PARAMETER = "INTENT_CHAIN_PARAMETER";
	
	/**
	 * Lives on the fragment instance rather than the view, so a recreated view reuses it instead
	 * of fetching again.
	 */
	private ArrayList<OfferModel> mOffers;

	private int mCurrentItem;

	private View mBackButton;

	/**
	 * Static, so the loaded ad is reachable outside this instance; the pager only receives an
	 * empty placeholder of the same type.
	 */
	public static MopubOfferModel mMopubOfferModel;
	public static FacebookNativeAdModel mFacebookNativeAdModel;

	public void addOnOrientationChangeListener(OnOrientationChangeListener listener){
		mOrientationListeners.add(listener);
	}
	
	public void addOnItemSwitchListener(OnItemSwitchListener listener){
		if(!mItemSwitchListeners.contains(listener)){
			mItemSwitchListeners.add(listener);
		}
	}
	
	public void removeOnItemSwitchListener(OnItemSwitchListener listener){
		mItemSwitchListeners.remove(listener);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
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
		
		// The arguments must contain one of the two keys, since onCreateView dereferences
		// mParamChain when no offer was passed.
		Bundle extra = getArguments();
		if(extra != null){
			if(extra.containsKey(INTENT_OFFER_PARAMETER)){
				mParamOffer = (OfferModel) extra.getSerializable(INTENT_OFFER_PARAMETER);
			}else if(extra.containsKey(INTENT_CHAIN_PARAMETER)){
				mParamChain = (ChainModel) extra.getSerializable(INTENT_CHAIN_PARAMETER);
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentRunning = true;
		View view = inflater.inflate(R.layout.middle_fragment, container, false);
		
		mProgressView = view.findViewById(R.id.progress_view);
		mStoreLogoImage = (ImageView) view.findViewById(R.id.store_logo_image_view);
		mStoreNameText = (TextView) view.findViewById(R.id.store_name_text_view);
		
		if(mParamOffer != null){
			if(mParamOffer.storeName != null){
				mStoreNameText.setText(mParamOffer.storeName);
			}
		}else{
			if(mParamChain.storeName != null){
				mStoreNameText.setText(mParamChain.storeName);
			}
		}

		String imageURL = "";
		if(mParamOffer != null){
			imageURL = mParamOffer.storeLogo;
		}else{
			imageURL = mParamChain.storeLogo;
		}

		// The logo box is 50dp tall and three times as wide; at density 2 that is 100 by 300
		// pixels.
		final int height = (int) Utils.dpToPx(mMainActivity, 50);
		final int width = height * 3;

		// With no logo URL the store name text stays as the header.
		if(imageURL != null && imageURL.length() > 0){
			try{
				Utils.picasso.load(imageURL).resize(width, height).centerInside().into(mStoreLogoImage, new Callback() {
					@Override
					public void onSuccess() {
						// The logo replaces the name text only after a successful load; on error
						// the name stays visible.
						mStoreNameText.setVisibility(View.GONE);
						mStoreLogoImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {

					}
				});
			}catch(IllegalArgumentException e){}

		}

		mBackButton = view.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		
		mButtonArrowLeft = view.findViewById(R.id.button_arrow_left);
		mButtonArrowRight = view.findViewById(R.id.button_arrow_right);
		
		mImageViewArrowLeft = (ImageView) view.findViewById(R.id.image_view_arrow_left);
		mImageViewArrowRight = (ImageView) view.findViewById(R.id.image_view_arrow_right);
		
		mOfferContentPager = (ViewPager) view.findViewById(R.id.offer_content_pager);
		
		mHeaderText = (TextView) view.findViewById(R.id.header_text);
		
		mButtonArrowLeft.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				MiddleOfferContentAdapter adapter = (MiddleOfferContentAdapter) mOfferContentPager.getAdapter();
				
				if(adapter != null){
					int itemsCount = adapter.getCount();
					
					if(itemsCount != 0){
						int currentItem = mOfferContentPager.getCurrentItem();
						
						// Already on the first page, the index stays 0 and setCurrentItem is
						// called with the same page.
						if(currentItem > 0){
							currentItem--;
						}
						
						mOfferContentPager.setCurrentItem(currentItem);
					}
				}
				
			}
			
		});
		
		mButtonArrowRight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				MiddleOfferContentAdapter adapter = (MiddleOfferContentAdapter) mOfferContentPager.getAdapter();
				
				if(adapter != null){
					int itemsCount = adapter.getCount();
					
					if(itemsCount != 0){
						int currentItem = mOfferContentPager.getCurrentItem();
						
						// With 5 items, index 4 is the last and stays 4.
						if(currentItem < itemsCount - 1){
							currentItem++;
						}
						
						mOfferContentPager.setCurrentItem(currentItem);
					}
				}
				
			}
			
		});
		
		mOfferContentPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				
				// Listeners are notified before updateUI changes the header and arrows.
				for(int i = 0; i < mItemSwitchListeners.size(); i++){
					mItemSwitchListeners.get(i).onItemSwitched();
				}
				
				updateUI(position);
				
			}
			
		});
		
		// A fetch starts when nothing is loaded yet, or when the saved index is out of range; for
		// example an empty list with index 0 gives 0 >= 0 and fetches again.
		if(mOffers == null || mCurrentItem >= mOffers.size()){
			
			mGetInStoreDealsTask = new GetInStoreDealsTask();
			mGetInStoreDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			
		}else{
			
			mOfferContentPager.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
			
			mMiddleOfferContentAdapter = new MiddleOfferContentAdapter(mMainActivity, mOffers, getChildFragmentManager());
			mOfferContentPager.setAdapter(mMiddleOfferContentAdapter);
			// Sets the header and arrow images for the saved index.
			updateUI(mCurrentItem);
			
		}
		
		mMainActivity.setOnOrientationChangeListener(this);
		
		return view;
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters, so MainActivity stops calling a fragment whose views are gone.
		mMainActivity.setOnOrientationChangeListener(null);
		
		mFragmentRunning = false;
		
		if(mGetInStoreDealsTask!=null){
			// Cancelling keeps onPostExecute from running and touching released views.
			mGetInStoreDealsTask.cancel(true);
		}
		// Stops a pending logo load so it does not write into the detached ImageView.
		Utils.picasso.cancelRequest(mStoreLogoImage);
		mStoreLogoImage.setImageBitmap(null);
	}

	
	/**
	 * Has three cases: not loaded, empty, or a real item; the first two show both arrows bright
	 * and change neither the index nor the pager.
	 */
	public void updateUI(int currentItem) {

		if(mOffers == null){
			
			mImageViewArrowLeft.setImageResource(R.drawable.arrow_left_bright);
			mImageViewArrowRight.setImageResource(R.drawable.arrow_right_bright);
			
		}else if(mOffers.size() == 0){
			
			mHeaderText.setText("");
			
			mImageViewArrowLeft.setImageResource(R.drawable.arrow_left_bright);
			mImageViewArrowRight.setImageResource(R.drawable.arrow_right_bright);
			
		}else{
			// currentItem must be a valid index here, or get throws.
			OfferModel currentOffer = mOffers.get(currentItem);
			
			// type 0 is a coupon, anything else a weekly ad
			if(currentOffer.type == OfferModel.OFFER_TYPE_COUPON){
				mHeaderText.setText(R.string.coupon);
			}else{
				mHeaderText.setText(R.string.weekly_ad);
			}
			
			// Updated only when a real item is shown, so an empty list leaves the old index.
			mCurrentItem = currentItem;
			
			// A dark arrow means there is a page in that direction; bright marks the first or last
			// page.
			if(currentItem > 0){
				mImageViewArrowLeft.setImageResource(R.drawable.arrow_left_dark);
			}else{
				mImageViewArrowLeft.setImageResource(R.drawable.arrow_left_bright);
			}

			if(currentItem < mOffers.size() - 1){
				mImageViewArrowRight.setImageResource(R.drawable.arrow_right_dark);
			}else{
				mImageViewArrowRight.setImageResource(R.drawable.arrow_right_bright);
			}
			
		}
		
		
	}

	/**
	 * Runs the fetch off the UI thread, reading the argument fields and writing the list to the
	 * shared mOffers field.
	 */
	public class GetInStoreDealsTask extends AsyncTask<Void, Void, Boolean>{

		private OffersModel mOffersModel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Picks the request from the argument: a coupon offer, any other offer by its
			// expiration date, or a whole chain.
			if(mParamOffer != null){
				
				if(mParamOffer.type == OfferModel.OFFER_TYPE_COUPON){
					
					// The coupon branch requires coupon-type offers to be CouponModel instances
					// for the dealID cast.
					mOffersModel = ServerInterface.getInStoreDealsCoupon(mMainActivity, "all", mParamOffer.chainID, mParamOffer.storeID, ((CouponModel)mParamOffer).dealID);
					
				}else{
					
					mOffersModel = ServerInterface.getInStoreDealsCircular(mMainActivity, "all", mParamOffer.chainID, mParamOffer.storeID, mParamOffer.expirationDate);
					
				}
				
			}else{
				
				mOffersModel = ServerInterface.getInStoreDealsChain(mMainActivity, "all", mParamChain.chainID, mParamChain.storeID);
				
			}
			
			// mOffers is replaced only on success; a failed request keeps the previous list.
			if(mOffersModel.errorCode == CommonModel.SUCCESS){
				mOffers = mOffersModel.offers;
				return true;
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the reference keeps a later onDestroyView from cancelling a task that has
			// already ended.
			mGetInStoreDealsTask = null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The progress view is swapped for the pager before the running check, so this happens
			// even after the view is destroyed.
			mOfferContentPager.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
			
			if(mFragmentRunning){
				if(!result){
					Utils.showErrorDialog(mMainActivity, mOffersModel);
				}else{
					
					if(mOffers.size() > 0){
						
						// A MoPub ad is tried first; a Facebook ad is requested only when none is
						// available.
						mMopubOfferModel = ExtraCouponsManager.getMopubNativeAd(false, false);
						
						if(mMopubOfferModel != null){
							
							MopubOfferModel dummy = new MopubOfferModel();
							// The placeholder goes at index 1, after the first offer; three offers
							// become four pages, with the ad on the second.
							mOffers.add(1, dummy);
							
						}else{

							mFacebookNativeAdModel = ExtraCouponsManager.getFacebookNativeAd(false, false, false, false, true, false);
							
							if(mFacebookNativeAdModel != null){
								
								FacebookNativeAdModel dummy = new FacebookNativeAdModel();
								mOffers.add(1, dummy);
								
							}
			
						}
						
					}
					
					// A new adapter starts the pager at its first page, so the header and arrows
					// are set for index 0.
					mMiddleOfferContentAdapter = new MiddleOfferContentAdapter(mMainActivity, mOffers, getChildFragmentManager());
					mOfferContentPager.setAdapter(mMiddleOfferContentAdapter);
					updateUI(0);
				}
			}
			mGetInStoreDealsTask = null;
		}
		
	}
	
	/**
	 * Called on every page selection, whether from a swipe or from the arrow buttons.
	 */
	public interface OnItemSwitchListener{
		
		public void onItemSwitched();
		
	}

	@Override
	public void OnOrientationChange(Configuration conf) {
		
		// Each registered listener gets the same Configuration, in the order it was added.
		for(int i = 0; i < mOrientationListeners.size(); i++){
			mOrientationListeners.get(i).OnOrientationChange(conf);
		}
		
	}
	
	@Override
	public void onDestroy() {
		
		// The static ad models are cleared so the next instance does not reuse this one's ads.
		mMopubOfferModel = null;
		mFacebookNativeAdModel = null;
		
		super.onDestroy();
	}
	
}
