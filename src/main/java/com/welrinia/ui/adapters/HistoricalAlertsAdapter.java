/*
 * Builds a flat list of grid cells for past alerts and renders each one by type. The constructor
 * keeps only circular and coupon offers and orders them by alert age, then by store name. It then
 * emits an age header, a store-name header, one offer cell per offer and filler cells into mViews.
 * getView reads one entry of mViews and inflates a new view each call, without reusing
 * convertView. Headers span every column, and offer cells wire up voting, sharing, navigation and
 * image loading. Vote clicks change the shared OfferModel and pass the vote to VoteManager.
 */
package com.welrinia.ui.adapters;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.Utils;
import com.welrinia.other.VoteManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;
import com.welrinia.ui.fragments.HistoricalAlertsFragment;
import com.welrinia.ui.views.STGVImageView;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoricalAlertsAdapter extends BaseAdapter {
	private MainActivity mActivity;
	private Application mAppContext;
	private HistoricalAlertsFragment mHistoricalAlertsFragment;
	private StaggeredGridView mSgv;
	private int mColumnsCount;
	/**
	 * One entry per grid position; getCount and getView index straight into this list.
	 */
	private ArrayList<HistoricalViewInfo> mViews = new ArrayList<HistoricalViewInfo>();

	public HistoricalAlertsAdapter(HistoricalAlertsFragment historicalAlertsFragment, MainActivity activity, Application appContext, StaggeredGridView sgv, ArrayList<OfferModel> offers, int columnsCount) {
		mActivity = activity;
		mAppContext = appContext;
		mSgv = sgv;
		mHistoricalAlertsFragment = historicalAlertsFragment;
		mColumnsCount = columnsCount;
		
		
		ArrayList<OfferModel> filteredOffers = new ArrayList<OfferModel>();
		
		// keep only weekly ads (1) and coupons (0)
		for(int i = 0; i < offers.size(); i++)
			if(offers.get(i).type == OfferModel.OFFER_TYPE_CIRCULAR || offers.get(i).type == OfferModel.OFFER_TYPE_COUPON)
				filteredOffers.add(offers.get(i));

		// Collections.sort is stable, so sorting by name first and then by age gives age order
		// with names ordered inside each age. For example, B/2, C/0, A/2 becomes A/2, B/2, C/0
		// after this sort and C/0, A/2, B/2 after the next. As a side effect, a compared offer
		// with a null storeName is given an empty string, which the header loop below then
		// compares.
		Collections.sort(filteredOffers, new Comparator<OfferModel>() {
			@Override
			public int compare(OfferModel lhs, OfferModel rhs) {
				if(lhs.storeName == null) lhs.storeName = "";
				if(rhs.storeName == null) rhs.storeName = "";
				return lhs.storeName.compareTo(rhs.storeName);
			}
		});

		Collections.sort(filteredOffers, new Comparator<OfferModel>() {
			@Override
			public int compare(OfferModel lhs, OfferModel rhs) {
				return lhs.alertAgeDays < rhs.alertAgeDays ? -1 : lhs.alertAgeDays > rhs.alertAgeDays ? 1 : 0;
			}
		});

		// The MIN_VALUE sentinel makes the first offer open an age section, unless its own age is
		// MIN_VALUE.
		int lastAlertAge = Integer.MIN_VALUE;
		String lastStoreName = null;
		for(int i = 0; i < filteredOffers.size(); i++) {

			OfferModel offerModel = filteredOffers.get(i);
			
			// pad the current row with empty cells before a new section header
			if(lastAlertAge != offerModel.alertAgeDays || lastStoreName == null || !lastStoreName.equals(offerModel.storeName)) {
				// Adds mColumnsCount - 1 empty cells at each section break, including before the
				// very first header. With 3 columns, each break adds 2 fillers.
				for(int j = 0; j < mColumnsCount - 1; j++) {
					HistoricalViewInfo hvi = new HistoricalViewInfo();
					hvi.mType = HistoricalViewInfo.TYPE_EMPTY;
					hvi.mEmptyViewHeight = -1;
					hvi.mEmptyColSpan = 1;
					mViews.add(hvi);
				}
			}

			if(lastAlertAge != offerModel.alertAgeDays) {
				HistoricalViewInfo hvi = new HistoricalViewInfo();
				hvi.mType = HistoricalViewInfo.TYPE_AGE;
				hvi.mAge = offerModel.alertAgeDays;
				mViews.add(hvi);
				lastAlertAge = offerModel.alertAgeDays;
				// Clearing the store name makes each new age section start with a store header,
				// even when it begins with the same store that ended the previous section.
				lastStoreName = null;
			}

			if(lastStoreName == null || !lastStoreName.equals(offerModel.storeName)) {
				HistoricalViewInfo hvi = new HistoricalViewInfo();
				hvi.mType = HistoricalViewInfo.TYPE_STORE_NAME;
				hvi.mStoreName = offerModel.storeName;
				mViews.add(hvi);
				lastStoreName = offerModel.storeName;
			}

			HistoricalViewInfo hvi = new HistoricalViewInfo();
			hvi.mType = HistoricalViewInfo.TYPE_OFFER;
			hvi.mOfferModel = offerModel;
			mViews.add(hvi);
		}

		// Trailing fillers after the last offer, in the same count as at each section break.
		for(int j = 0; j < mColumnsCount - 1; j++) {
			HistoricalViewInfo hvi = new HistoricalViewInfo();
			hvi.mType = HistoricalViewInfo.TYPE_EMPTY;
			hvi.mEmptyViewHeight = -1;
			hvi.mEmptyColSpan = 1;
			mViews.add(hvi);
		}

	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size(); 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Creates a bare View carrying the grid's layout params with the given height and column span.
	 */
	private View getEmptyView(int height, int span) {
		View v = new View(mActivity);
		StaggeredGridView.LayoutParams params = new StaggeredGridView.LayoutParams(height);
		params.span = span;
		v.setLayoutParams(params);
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		final HistoricalViewInfo hvi = mViews.get(position);

		switch(hvi.mType) {

		case HistoricalViewInfo.TYPE_EMPTY:
		{
			// -1 marks a height that is not yet known. The first render reads it from the grid and
			// stores it on the entry, so later renders reuse that value.
			if(hvi.mEmptyViewHeight == -1)
				hvi.mEmptyViewHeight = mSgv.getEmptyItemHeight();
			view = getEmptyView(hvi.mEmptyViewHeight, 1);
			StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams)view.getLayoutParams();
			params.span = hvi.mEmptyColSpan;
			view.setLayoutParams(params);
			// Returning true consumes every touch on the filler so the touch is handled no
			// further. The age and store headers do the same.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		break;

		case HistoricalViewInfo.TYPE_AGE:
		{
			view = LayoutInflater.from(mActivity).inflate(R.layout.historical_alert_item_age, parent, false);
			StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams)view.getLayoutParams();
			// A span of mColumnsCount makes the header fill a whole row.
			params.span = mColumnsCount;
			view.setLayoutParams(params);

			TextView ageTextView = (TextView) view.findViewById(R.id.age_text_view);

			// An age of 0 shows the today string and 1 shows the yesterday string. Any other
			// value, such as 5, is printed as the number followed by the _days_ago string.
			if(hvi.mAge == 0)
				ageTextView.setText(R.string.today);
			else if(hvi.mAge == 1)
				ageTextView.setText(R.string.yesterday);
			else
				ageTextView.setText("" + hvi.mAge + mActivity.getResources().getString(R.string._days_ago));

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		break;

		case HistoricalViewInfo.TYPE_STORE_NAME:
		{
			view = LayoutInflater.from(mActivity).inflate(R.layout.historical_alert_item_store_name, parent, false);
			StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams)view.getLayoutParams();
			params.span = mColumnsCount;
			view.setLayoutParams(params);

			TextView storeNameTextView = (TextView) view.findViewById(R.id.storename_text_view);

			if(hvi.mStoreName != null)
				storeNameTextView.setText(hvi.mStoreName);
			
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		break;

		case HistoricalViewInfo.TYPE_OFFER:
		{
			view = LayoutInflater.from(mActivity).inflate(R.layout.historical_alert_item, parent, false);

			final OfferModel model = hvi.mOfferModel;
			
			TextView endsText = (TextView) view.findViewById(R.id.ends_text);
			// Offers with one day or less left show red text, and all others show green.
			if(model.daysLeft <= 1)
				endsText.setTextColor(Color.rgb(237, 3, 3));
			else
				endsText.setTextColor(Color.rgb(62, 156, 79));
			
			endsText.setText(model.getRemainingTimeText(mActivity));
			
			// Navigation depends on the offer type, and any type not listed makes the click do
			// nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(model.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE) {
						mActivity.switchToFlyerFragment(model);
					}
					else if(model.type == OfferModel.OFFER_TYPE_CIRCULAR) {
						mActivity.switchToMiddleFragment(model);
					}
					else if(model.type == OfferModel.OFFER_TYPE_COUPON) {
						mActivity.switchToMiddleNotificationFragment(model, System.currentTimeMillis(), false);
					}

				}
			});
			
			
			final STGVImageView contentImageView	= (STGVImageView)	view.findViewById(R.id.img_content);
			final ImageView logoImageView			= (ImageView)		view.findViewById(R.id.logo_image_view);
			final TextView logoText					= (TextView)		view.findViewById(R.id.store_name_text_view);
			final TextView descriptionTextView		= (TextView)		view.findViewById(R.id.description_text_view);
			final View progressView					= 					view.findViewById(R.id.progress_view);
			final View errorView					= 					view.findViewById(R.id.error_view);
			
			TextView upVoteText = (TextView) view.findViewById(R.id.upvote_text);
			TextView downVoteText = (TextView) view.findViewById(R.id.downvote_text);
			final ImageView heartIconImageView = (ImageView) view.findViewById(R.id.heart_icon_image_view);
			final ImageView crossIconImageView = (ImageView) view.findViewById(R.id.cross_icon_image_view);

			View upVoteButton = view.findViewById(R.id.upvote_button);
			View downVoteButton = view.findViewById(R.id.downvote_button);
			View shareButton = view.findViewById(R.id.share_button);

			upVoteText.setText(model.getVoteUpText());
			downVoteText.setText(model.getVoteDownText());
			
			// Icons are set only for a vote of 1 or -1; any other value keeps the icons the layout
			// defines.
			if(model.userVote == 1)			heartIconImageView.setImageResource(R.drawable.small_heart_icon_red);
			else if(model.userVote == -1)	crossIconImageView.setImageResource(R.drawable.small_cross_icon_dark);
			
			upVoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeating the same vote is ignored. A change updates both icons, stores the
					// vote on the model and sends it, so a re-render shows the new state.
					if(model.userVote != 1) {
						model.userVote = 1;
						heartIconImageView.setImageResource(R.drawable.small_heart_icon_red);
						crossIconImageView.setImageResource(R.drawable.small_cross_icon);
						VoteManager.sendVoteOfferModel(mActivity, model, 1);
					}
				}
			});

			downVoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(model.userVote != -1) {
						model.userVote = -1;
						heartIconImageView.setImageResource(R.drawable.small_heart_icon);
						crossIconImageView.setImageResource(R.drawable.small_cross_icon_dark);
						VoteManager.sendVoteOfferModel(mActivity, model, -1);
					}
				}
			});
			
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A share intent is started only when a message is produced, but the share
					// event is recorded through Utils either way.
					String message = Utils.getShareMessage(mActivity, model);
					if(message != null) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						mActivity.startActivity(sendIntent);
					}
					Utils.createFlurryShareEvent(model);
				}
			});
			
			int imageWidth = (int) Utils.dpToPx(mActivity, 160f);
			boolean imageLoading = false;

			if(model.imageWidth != 0 && model.imageHeight != 0) {
				// The height keeps the image's aspect ratio at the fixed width, and multiplying
				// before dividing keeps integer precision. For example, a 320 px width and a
				// 600×900 image give 320 * 900 / 600 = 480.
				int contentImageHeight = imageWidth * model.imageHeight / model.imageWidth;

				contentImageView.mWidth = model.imageWidth;
				contentImageView.mHeight = model.imageHeight;
				
				if(model.imageURL != null && model.imageURL.length() > 0) {
					try{
						Utils.picasso.load(model.imageURL)
							.resize(imageWidth, contentImageHeight)
							.centerInside()
							.into(contentImageView, new Callback() {
								@Override
								public void onSuccess() {
									progressView.setVisibility(View.GONE);
								}
								@Override
								public void onError() {
									errorView.setVisibility(View.VISIBLE);
									progressView.setVisibility(View.GONE);
								}
							});
						imageLoading = true;
					}
					catch( IllegalArgumentException e ){}
				}
			}
			else {
				contentImageView.mWidth = 1;
				contentImageView.mHeight = 1;
			}
			
			// imageLoading stays false when either dimension is zero, the URL is null or empty, or
			// the request throws IllegalArgumentException. In those cases the error view replaces
			// the progress view at once. Otherwise the Picasso callback does this later.
			if( imageLoading == false ) {
				errorView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}

						

			int storeLogoImageHeight = (int) Utils.dpToPx(mActivity, 30f);
			
			// The store name text shows first, and a successful logo load hides it and shows the
			// logo. If the load fails, the text stays.
			if(model.storeName != null)
				logoText.setText( model.storeName );
			
			if(model.storeLogo != null && model.storeLogo.length() > 0) {
				try{
					Utils.picasso.load(model.storeLogo)
						.resize(imageWidth, storeLogoImageHeight)
						.centerInside()
						.into(logoImageView, new Callback() {
							@Override
							public void onSuccess() {
								logoImageView.setVisibility(View.VISIBLE);
								logoText.setVisibility(View.GONE);
							}
							@Override
							public void onError() {
							}
						});
				}
				catch( IllegalArgumentException e ){}
			}
			
			if(model.type == OfferModel.OFFER_TYPE_COUPON) {
				// The cast relies on coupon-typed offers being CouponModel instances.
				CouponModel couponModel = (CouponModel) model;
				String couponTitle = couponModel.couponTitle;
				if( couponTitle != null )
					descriptionTextView.setText( couponTitle );
			}
			else if(model.type == OfferModel.OFFER_TYPE_CIRCULAR) {
				descriptionTextView.setText(R.string.weekly_ad);
			}
			else if(model.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE) {
				descriptionTextView.setText(R.string.weekly_ad_page);
			}

		}
		break;
		}

		return view;
	}
	

	/**
	 * Holds one grid cell's data. mType decides which other fields getView reads: mAge for age
	 * headers, mStoreName for store headers, mOfferModel for offers, and the two empty fields for
	 * fillers.
	 */
	private class HistoricalViewInfo {
		public static final int TYPE_AGE = 1;
		public static final int TYPE_STORE_NAME = 2;
		public static final int TYPE_EMPTY = 3;
		public static final int TYPE_OFFER = 0;

		public String mStoreName;
		public OfferModel mOfferModel;
		public int mType;
		public int mAge;
		public int mEmptyViewHeight;
		public int mEmptyColSpan;
	}
	
}
