/*
 * Keeps every offer in mAllOffers and shows only those that match a search string, held in
 * mOffers. setFilter rebuilds mOffers and getView renders a compact row for each match with image,
 * title and remaining time. The constructor has to create mOffers and set mAllOffers before
 * calling setFilter, which clears and refills that list. setFilter does not notify observers
 * itself.
 */
package com.welrinia.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.MiddleCompactFragment;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class MiddleCompactListAdapter extends BaseAdapter {
	private ArrayList<OfferModel> mAllOffers;
	private ArrayList<OfferModel> mOffers;
	private String mFilter;
	private MainActivity mActivity;
	private MiddleCompactFragment mMiddleCompactFragment;
	private LayoutInflater mLayoutInflater;
	
	public MiddleCompactListAdapter(MainActivity activity, MiddleCompactFragment middleCompactFragment, ArrayList<OfferModel> offers, String filter) {
		mActivity = activity;
		mAllOffers = offers;
		mOffers = new ArrayList<OfferModel>();
		setFilter(filter);
		mMiddleCompactFragment = middleCompactFragment;
		mLayoutInflater = LayoutInflater.from(activity);
	}

	public void setFilter(String filter) {
		mOffers.clear();
		
		mFilter = filter;
		
		// A null or empty filter shows every offer, of every type.
		if(filter == null || filter.length() == 0) {
			mOffers.addAll(mAllOffers);
		}
		else {
			for(int i = 0; i < mAllOffers.size(); i++) {
				
				OfferModel model = mAllOffers.get(i);
				
				// coupons match on title or description, weekly ads on fixed keywords
				if(model.type == OfferModel.OFFER_TYPE_COUPON) {
					// Coupons match when their title or description contains the filter, ignoring
					// case.
					if(		(((CouponModel)model).couponTitle != null && ((CouponModel)model).couponTitle.toLowerCase().contains(filter.toLowerCase()))
						||	(((CouponModel)model).description != null && ((CouponModel)model).description.toLowerCase().contains(filter.toLowerCase())) ) {
						mOffers.add(model);
					}
				}
				else if(model.type == OfferModel.OFFER_TYPE_CIRCULAR) {
					// The test runs backwards: a circular matches when the filter is part of a
					// fixed keyword. For example, "fly" matches "flyer", but "weekly ads" matches
					// nothing. Offers of any other type are dropped whenever a filter is set.
					if(		("weekly ad").contains(filter.toLowerCase())
						||	("flyer").contains(filter.toLowerCase())
						||	("circular").contains(filter.toLowerCase()) ) {
						mOffers.add(model);
					}
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return mOffers == null ? 0 : mOffers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OfferModel model = mOffers.get(position);

		View view = LayoutInflater.from(mActivity).inflate(R.layout.middle_compact_list_item, parent, false);
		// The row carries its offer as its tag, so code holding the view can get the model back.
		view.setTag(model);

		ImageView imageView = (ImageView) view.findViewById(R.id.coupon_image_view);
		TextView couponTitleTextView = (TextView) view.findViewById(R.id.coupon_title);
		TextView expirationDateTextView = (TextView) view.findViewById(R.id.expiration_date);
		
		int logoHeight = (int) Utils.dpToPx(mActivity, 120f);
		int logoWidth = logoHeight;
		
		if(model.imageURL != null && model.imageURL.length() > 0) {
			try{
				Utils.picasso.load(model.imageURL)
					.resize(logoWidth, logoHeight)
					.centerInside()
					.into(imageView, new Callback() {
						@Override
						public void onSuccess() {
						}
						@Override
						public void onError() {
						}
					});
			}
			catch( IllegalArgumentException e ){}
		}
		
		// Only coupons show their own title. A null title becomes empty text, and every other type
		// is labelled as a weekly ad.
		if(model.type == OfferModel.OFFER_TYPE_COUPON) {
			couponTitleTextView.setText(((CouponModel)model).couponTitle != null ? ((CouponModel)model).couponTitle : "");
		} else {
			couponTitleTextView.setText(R.string.weekly_ad);
		}
		
		expirationDateTextView.setText(model.getRemainingTimeText(mActivity));
		
		// As in the grid cells, one day or less left shows red text and more shows green.
		if(model.daysLeft <= 1)
			expirationDateTextView.setTextColor(Color.rgb(237, 3, 3));
		else
			expirationDateTextView.setTextColor(Color.rgb(62, 156, 79));
		

		return view;
	}

	
	
}
