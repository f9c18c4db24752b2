/*
 * Feeds a list of store rows filtered by a case-insensitive substring of the store name. Some rows
 * are native ads instead of stores. setFilter rebuilds the visible list mStores from the full list
 * mAllStores. getView then picks one of three row builders for each position: a MoPub ad view, a
 * Facebook ad view, or a store row. Ad rows send taps anywhere in their view tree through the ad
 * object. A store row shows the store's name, deal indicator and favorite mark, and swaps the name
 * for the logo once Picasso loads it.
 */
package com.welrinia.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.StoresFragment;
import com.welrinia.ui.views.AutoWidthImageView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class StoresListAdapter extends BaseAdapter {

    private MainActivity mActivity;
    /**
     * Full store list, held as the reference the caller passed in; setFilter reads it again on
     * every call.
     */
    private ArrayList<ChainModel> mAllStores;
    /**
     * Visible subset in display order; getCount and every position in getView refer to this list,
     * not to mAllStores.
     */
    private ArrayList<ChainModel> mStores;
    private String mFilter;
    private StoresFragment mStoresFragment;
    private LayoutInflater mLayoutInflater;


    /**
     * mStores must exist before setFilter runs, because setFilter clears it first; setFilter uses
     * neither the fragment nor the inflater, so assigning those afterwards is harmless.
     */
    public StoresListAdapter(MainActivity activity, StoresFragment fragment, ArrayList<ChainModel> stores, String filter) {
        mActivity = activity;
        mAllStores = stores;
        mStores = new ArrayList<>();
        setFilter(filter);
        mStoresFragment = fragment;
        mLayoutInflater = LayoutInflater.from(activity);
    }


    /**
     * Rebuilds mStores in the original order, and calls no data-change notification itself. A null
     * or empty filter copies every store, including ones with a null name. Otherwise only named
     * stores whose lowercased name contains the lowercased filter are kept, e.g. filter "MART"
     * keeps "Corner Mart".
     */
    public void setFilter(String filter) {
        mStores.clear();
        mFilter = filter;
        if (filter == null || filter.length() == 0) {
            mStores.addAll(mAllStores);
        } else {
            for (int i = 0; i < mAllStores.size(); i++) {
                ChainModel store = mAllStores.get(i);
                if (store.storeName == null) {
                    continue;
                }
                if (store.storeName
                        .toLowerCase()
                        .contains(filter.toLowerCase())) {
                    mStores.add(store);
                }
            }
        }
    }


    @Override
    public int getCount() {
        return mStores == null ? 0 : mStores.size();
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
     * Sets the listener on the view and then, depth first, on every descendant, so a tap on any
     * child of an ad row reaches the same handler rather than a child's own handling.
     */
    private void setOnClickListener(View v, View.OnClickListener listener) {
        v.setOnClickListener(listener);
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setOnClickListener(viewGroup.getChildAt(i), listener);
            }
        }
    }

    /**
     * On each tap the response is prepared on adView, adView is clicked, and then the response is
     * cleared. The listener is attached again after clear, so the next tap takes the same path.
     * Click sounds are turned off on the root view only.
     */
    private void attachMopubOnClickListener(final View v, final MopubOfferModel mopubOfferModel) {
        setOnClickListener(v, new View.OnClickListener() {
            public void onClick(View view) {
                mopubOfferModel.nativeResponse.prepare(mopubOfferModel.adView);
                mopubOfferModel.adView.performClick();
                mopubOfferModel.nativeResponse.clear(mopubOfferModel.adView);
                attachMopubOnClickListener(v, mopubOfferModel);
            }
        });
        v.setSoundEffectsEnabled(false);
    }

    /**
     * Builds a new ad view on every call and stores it in the model, replacing any earlier adView
     * there. It renders the response into the view and registers the view for impression tracking
     * before wiring the clicks.
     */
    private View getMopubAdView(MopubOfferModel mopubOfferModel) {
        mopubOfferModel.adView = mopubOfferModel.nativeAdRenderer.createAdView(mActivity, null);
        mopubOfferModel.nativeAdRenderer.renderAdView(mopubOfferModel.adView, mopubOfferModel.nativeResponse);
        ExtraCouponsManager.mopubImpressionTrackerAddView(mActivity, mopubOfferModel.nativeResponse, mopubOfferModel.adView, mopubOfferModel);
        attachMopubOnClickListener(mopubOfferModel.adView, mopubOfferModel);
        return mopubOfferModel.adView;
    }

    /**
     * performClick runs while v is registered with the native ad, with the click sound muted just
     * for that call. The view is then unregistered and this listener reattached, so the ad is
     * registered only for the length of one tap.
     */
    private void attachFacebookOnClickListener(final View v, final FacebookNativeAdModel facebookOfferModel) {
        setOnClickListener(v, new View.OnClickListener() {
            public void onClick(View view) {
                facebookOfferModel.mNativeAd.registerViewForInteraction(v);
                v.setSoundEffectsEnabled(false);
                v.performClick();
                v.setSoundEffectsEnabled(true);
                facebookOfferModel.mNativeAd.unregisterView();
                attachFacebookOnClickListener(v, facebookOfferModel);
            }
        });
    }

    /**
     * Inflates with a null parent, so the row gets no layout params from the list. The description
     * is set only when the body is non-empty; otherwise the layout's own text stays. The
     * call-to-action label is hidden entirely when the ad gives none.
     */
    private View getFacebookAdView(final FacebookNativeAdModel facebookNativeAdModel) {
        final View facebookAdView = mLayoutInflater.inflate(R.layout.store_list_item_facebook, null);
        TextView titleText = (TextView) facebookAdView.findViewById(R.id.title_text);
        TextView descriptionText = (TextView) facebookAdView.findViewById(R.id.description_text);
        ImageView contentImageView = (ImageView) facebookAdView.findViewById(R.id.img_content);
        TextView callToActionText = (TextView) facebookAdView.findViewById(R.id.facebook_ad_call_to_aciton);
        titleText.setText(facebookNativeAdModel.mNativeAd.getAdTitle());

        String subtitle = facebookNativeAdModel.mNativeAd.getAdBody();
        String callToAction = facebookNativeAdModel.mNativeAd.getAdCallToAction();

        if (!TextUtils.isEmpty(subtitle)) {
            descriptionText.setText(subtitle);
        }

        NativeAd.downloadAndDisplayImage(facebookNativeAdModel.mNativeAd.getAdCoverImage(), contentImageView);

        if (!TextUtils.isEmpty(callToAction)) {
            callToActionText.setText(callToAction);
            callToActionText.setVisibility(View.VISIBLE);
        } else {
            callToActionText.setVisibility(View.GONE);
        }

        // After a delay, register and unregister the view once, then route its clicks through the ad.
        facebookAdView.postDelayed(new Runnable() {
            @Override
            public void run() {
                facebookNativeAdModel.mNativeAd.registerViewForInteraction(facebookAdView);
                facebookNativeAdModel.mNativeAd.unregisterView();
                attachFacebookOnClickListener(facebookAdView, facebookNativeAdModel);
            }
        }, 1000);
        return facebookAdView;
    }


    /**
     * Branch order decides the row type: a MoPub model wins over a Facebook model if both are set,
     * and only a store with neither gets the store layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChainModel store = mStores.get(position);
        View v;

        if (store.mopubOfferModel != null) {
            v = getMopubAdView(store.mopubOfferModel);
        } else if (store.facebookNativeAdModel != null) {
            v = getFacebookAdView(store.facebookNativeAdModel);
        } else {
            v = LayoutInflater.from(mActivity).inflate(R.layout.store_list_item, parent, false);

            final AutoWidthImageView storeLogoImageView = (AutoWidthImageView) v.findViewById(R.id.store_logo_image_view);
            final TextView storeNameTextView = (TextView) v.findViewById(R.id.store_name_text_view);
            TextView dealsAvailableTextView = (TextView) v.findViewById(R.id.deals_available_text_view);
            ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrow_image_view);
            ImageView checkedImageView = (ImageView) v.findViewById(R.id.checked_image_view);
            View btnDealsAvailable = v.findViewById(R.id.deals_available_button);

            if (store.storeName != null) {
                storeNameTextView.setText(store.storeName);
            }

            // Deals are shown when there is at least one coupon or flyerAvailable is exactly 1,
            // e.g. couponCount 0 with flyerAvailable 1 still shows them. Only in that case does
            // the button open the store.
            if (store.couponCount <= 0 && store.flyerAvailable != 1) {
                dealsAvailableTextView.setVisibility(View.INVISIBLE);
                arrowImageView.setVisibility(View.INVISIBLE);
            } else {
                btnDealsAvailable.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The store is looked up by position in mStores when the tap happens, not
                        // when the row is bound.
                        mActivity.switchToMiddleCompactFragment(mStores.get(position));
                    }
                });
            }
            // Only the value 1 marks a favorite; any other value leaves the layout's default
            // image.
            if (store.favorite == 1) {
                checkedImageView.setImageResource(R.drawable.store_checked);
            }
            // A tap on the row body toggles the favorite, while the deals button, having its own
            // listener, handles its own taps.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mStoresFragment.toggleFavorite(store);
                }
            });

            // The logo box is 34 dp high and five times as wide, e.g. if dpToPx returns 68 the box
            // is 340 by 68 pixels; centerInside fits the logo within it keeping its aspect ratio.
            final int height = (int) Utils.dpToPx(mActivity, 34);
            final int width = 5 * height;
            if (store.storeLogo != null && store.storeLogo.length() > 0) {
                try {
                    Utils.picasso
                            .load(store.storeLogo)
                            .resize(width, height)
                            .centerInside()
                            .into(storeLogoImageView, new Callback() {
                                public void onError() {
                                    // do nothing
                                }


                                // The name is hidden only after the logo has loaded, so on error
                                // or while loading the row still shows the name text.
                                public void onSuccess() {
                                    storeNameTextView.setVisibility(View.GONE);
                                    storeLogoImageView.setVisibility(View.VISIBLE);
                                }
                            });
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return v;
    }
}
