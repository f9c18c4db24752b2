/*
 * Fills a staggered grid of favourite offers, mixing offer cards, two kinds of native ad cells and
 * blank cells. getView maps adapter positions onto the offer list. Position 0 is a full-width top
 * spacer, and positions 1 to the list size show the offer at index position minus one. The
 * remaining columnsCount minus one positions are blank fillers, whose heights are fetched once
 * from the grid and cached. Offer cards send taps to screens of the activity, and coupon taps may
 * go through the sponsored offer flow into handlePointsIncreased and showPointsEarnedDialog.
 */
package com.welrinia.ui.adapters;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.SponsoredOfferManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;
import com.welrinia.ui.fragments.FavoritesFragment;
import com.welrinia.ui.views.STGVImageView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {
    private ArrayList<OfferModel> mOffers = new ArrayList<OfferModel>();
    private MainActivity mActivity;
    private Application mAppContext;
    private StaggeredGridView mSgv;
    private FavoritesFragment mFavoritesFragment;
    /**
     * Filler heights keyed by adapter position, so a filler keeps the same height each time it is
     * rebuilt.
     */
    private SparseIntArray mEmptyHeightsArray = new SparseIntArray();
    /**
     * Number of grid columns; it sets the width of the top spacer and how many extra positions
     * getCount reports.
     */
    private int mColumnsCount;
    private LayoutInflater mLayoutInflater;

    public FavoritesAdapter(FavoritesFragment favoritesFragment, MainActivity activity, Application appContext, StaggeredGridView sgv, ArrayList<OfferModel> offers, int columnsCount) {
        mActivity = activity;
        mAppContext = appContext;
        mSgv = sgv;
        mOffers = offers;
        mFavoritesFragment = favoritesFragment;
        mColumnsCount = columnsCount;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        // Adds columnsCount extra positions: one top spacer plus columnsCount minus one fillers.
        // With 5 offers and 2 columns this returns 7: the spacer at 0, offers at 1 to 5 and a
        // filler at 6.
        return mOffers == null ? 0 : mOffers.size() + mColumnsCount;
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
     * Builds a blank cell of the given height covering span columns. Its touch listener returns
     * true, which consumes every touch, so blank cells never react to taps.
     */
    private View getEmptyView(int height, int span) {
        View tmpView = new View(mActivity);
        StaggeredGridView.LayoutParams params = new StaggeredGridView.LayoutParams(height);
        params.span = span;
        tmpView.setLayoutParams(params);
        tmpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        return tmpView;
    }


    /**
     * Installs the listener on the view and, recursively, on every descendant, so a tap on any
     * child reaches the same handler instead of being taken by the child.
     */
    private void setOnClickListener(View view, View.OnClickListener onClickListener) {
        view.setOnClickListener(onClickListener);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                View child = viewGroup.getChildAt(i);
                setOnClickListener(child, onClickListener);
            }
        }
    }


    /**
     * Replays a tap on the ad in three steps: the response is prepared on the ad view, the click
     * is performed, and the response is cleared. The listener is then installed again over the
     * whole view tree, so the next tap takes the same path. Click sounds are turned off on the
     * root view.
     */
    private void attachMopubOnClickListener(final View view, final MopubOfferModel mopubOfferModel) {
        setOnClickListener(view, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mopubOfferModel.nativeResponse.prepare(mopubOfferModel.adView);
                mopubOfferModel.adView.performClick();
                mopubOfferModel.nativeResponse.clear(mopubOfferModel.adView);

                attachMopubOnClickListener(view, mopubOfferModel);
            }
        });
        view.setSoundEffectsEnabled(false);
    }


    /**
     * Creates and renders a fresh ad view on every call, registers it for impression tracking,
     * then sends its taps through attachMopubOnClickListener. The view is stored on the model, and
     * the click handler reads it from there, so the handler uses the view built last.
     */
    private View getMopubAdView(MopubOfferModel mopubOfferModel, ViewGroup parent) {
        mopubOfferModel.adView = mopubOfferModel.nativeAdRenderer.createAdView(mActivity, null);
        mopubOfferModel.nativeAdRenderer.renderAdView(mopubOfferModel.adView, mopubOfferModel.nativeResponse);

        ExtraCouponsManager.mopubImpressionTrackerAddView(mActivity, mopubOfferModel.nativeResponse, mopubOfferModel.adView, mopubOfferModel);

        attachMopubOnClickListener(mopubOfferModel.adView, mopubOfferModel);
        return mopubOfferModel.adView;
    }

    /**
     * On each tap the view is registered with the native ad only for one silent programmatic
     * click. It is then unregistered, and this listener is set again over the tree for the next
     * tap.
     */
    private void attachFacebookOnClickListener(final View view, final FacebookNativeAdModel facebookOfferModel) {
        setOnClickListener(view, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                facebookOfferModel.mNativeAd.registerViewForInteraction(view);
                view.setSoundEffectsEnabled(false);
                view.performClick();
                view.setSoundEffectsEnabled(true);
                facebookOfferModel.mNativeAd.unregisterView();
                attachFacebookOnClickListener(view, facebookOfferModel);
            }
        });
    }


    /**
     * Inflates the ad card without a parent and fills in the title, the body if present, the cover
     * image and the call-to-action label. The label is hidden when the call to action is empty. Ad
     * interaction is wired up later.
     */
    private View getFacebookAdView(final FacebookNativeAdModel facebookNativeAdModel, ViewGroup parent) {
        final View view = mLayoutInflater.inflate(R.layout.favorites_offer_facebook, null);

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView descriptionText = (TextView) view.findViewById(R.id.description_text);
        ImageView imgContent = (ImageView) view.findViewById(R.id.img_content);
        TextView facebookAdCallToAction = (TextView) view.findViewById(R.id.facebook_ad_call_to_aciton);

        titleText.setText(facebookNativeAdModel.mNativeAd.getAdTitle());


        String adBody = facebookNativeAdModel.mNativeAd.getAdBody();
        String callToAction = facebookNativeAdModel.mNativeAd.getAdCallToAction();

        if (!TextUtils.isEmpty(adBody)) {
            descriptionText.setText(adBody);
        }

        NativeAd.downloadAndDisplayImage(facebookNativeAdModel.mNativeAd.getAdCoverImage(), imgContent);

        if (!TextUtils.isEmpty(callToAction)) {
            facebookAdCallToAction.setText(callToAction);
            facebookAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            facebookAdCallToAction.setVisibility(View.GONE);
        }

        // After a one-second delay the view is registered and at once unregistered, and only then
        // does the tree get the replaying click listener. Until the delay passes, this adapter
        // does not handle taps on the card.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                facebookNativeAdModel.mNativeAd.registerViewForInteraction(view);
                facebookNativeAdModel.mNativeAd.unregisterView();
                attachFacebookOnClickListener(view, facebookNativeAdModel);
            }
        }, 1000);

        return view;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View tmpView;
        // Checked before position 0, so that with an empty list position 0 still becomes the
        // spacer, because 0 is not greater than 0. Integer.MAX_VALUE serves as the marker for a
        // filler height that is not yet cached.
        if (position > mOffers.size()) {
            int height = mEmptyHeightsArray.get(position, Integer.MAX_VALUE);
            if (height == Integer.MAX_VALUE) {
                height = mSgv.getEmptyItemHeight();
                mEmptyHeightsArray.put(position, height);
            }

            tmpView = getEmptyView(height, 1);
        } else if (position == 0) {
            // The top spacer is 10 dp high and spans every column.
            tmpView = getEmptyView((int) Utils.dpToPx(mActivity, 10), mColumnsCount);
        } else {
            // Offer positions are shifted by one because position 0 is the spacer.
            final OfferModel offer = mOffers.get(position - 1);

            if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE) {
                // Weekly ad pages use a layout without a share button, which is why the share
                // lookup below allows null.
                tmpView = LayoutInflater.from(mActivity).inflate(R.layout.favorites_offer, parent, false);
            } else {
                if (offer.type == OfferModel.OFFER_TYPE_MOPUB) {
                    final MopubOfferModel mopubOfferModel = (MopubOfferModel) offer;
                    tmpView = getMopubAdView(mopubOfferModel, parent);
                    // Ad cells return at once and skip all the offer card binding below.
                    return tmpView;
                } else if (offer.type == OfferModel.OFFER_TYPE_FACEBOOK_NATIVE_AD) {
                    final FacebookNativeAdModel facebookOfferModel = (FacebookNativeAdModel) offer;
                    tmpView = getFacebookAdView(facebookOfferModel, parent);
                    return tmpView;
                } else { // simple coupon
                    tmpView = LayoutInflater.from(mActivity).inflate(R.layout.favorites_offer_with_share, parent, false);
                }
            }

            TextView endsText = (TextView) tmpView.findViewById(R.id.ends_text);
            // One day left or fewer shows red text; anything more shows green.
            if (offer.daysLeft <= 1) {
                endsText.setTextColor(Color.rgb(237, 3, 3)); // red
            } else {
                endsText.setTextColor(Color.rgb(62, 156, 79)); // green
            }

            endsText.setText(offer.getRemainingTimeText(mActivity));

            View deleteButton = tmpView.findViewById(R.id.remove_offer_button);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Passes the adapter position, which is one more than the offer's index in the
                    // list.
                    mFavoritesFragment.downVoteItem(position);
                }
            });

            View shareButton = tmpView.findViewById(R.id.share_button);

            if (shareButton != null) {
                final OfferModel model = offer;
                shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A null share message means nothing is sent and no share event is logged.
                        String shareMessage = Utils.getShareMessage(mActivity, model);

                        if (shareMessage != null) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            mActivity.startActivity(sendIntent);

                            Utils.createFlurryShareEvent(model);
                        }
                    }
                });
            }

            final OfferModel model = offer;
            // Chooses the destination by offer type. For coupons, spons equal to 1 is checked
            // first. Other coupons are handled only while the fragment is running, and any other
            // type falls through with no action.
            tmpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.type == OfferModel.OFFER_TYPE_CIRCULAR) {
                        mActivity.switchToMiddleFragment(model);
                    } else if (model.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE) {
                        mActivity.switchToFlyerFragment(model);
                    } else if (model.type == OfferModel.OFFER_TYPE_COUPON && ((CouponModel)model).spons == 1) {
                        mActivity.switchToCouponFragment((CouponModel)model);
                    } else if (model.type == OfferModel.OFFER_TYPE_COUPON && mFavoritesFragment.mFragmentRunning) {
                        boolean showedSponsoredDialog;
                        // Sponsored purchase coupons with a link open that link in the browser and
                        // log a purchase. The flag is set to true here as well, so the fallback
                        // screen below is skipped.
                        if (((CouponModel)model).sponsoredDeal == 1 && ((CouponModel)model).offerType == CouponModel.SponsOfferType.PURCHASE && !TextUtils.isEmpty(((CouponModel)model).link)) {
                            mActivity.switchToBrowserFragment(((CouponModel)model).link);
                            mActivity.getPointsManager().logWelriNiaPurchaseFavoritesPage();
                            showedSponsoredDialog = true;
                        } else if (((CouponModel)model).sponsoredDeal == 1 && TextUtils.equals(((CouponModel)model).provider, "mysavings") && !TextUtils.isEmpty(((CouponModel)model).sponsoredLink)) {
                            mActivity.switchToBrowserFragment(((CouponModel)model).sponsoredLink);
                            mActivity.getPointsManager().logWelriNiaPurchaseFavoritesPage();
                            showedSponsoredDialog = true;
                        } else {
                            // For all other coupons the sponsored dialog helper decides. Points
                            // earned through it update the congratulation screens and show the
                            // points dialog.
                            showedSponsoredDialog = SponsoredOfferManager.showSponsOfferDialog(mActivity, (CouponModel)model, mFavoritesFragment.mZipCodeHint, false,
                                    new SponsoredOfferManager.OnPointsEarnedInterface() {
                                        @Override
                                        public void onPointsEarned(int pointsEarned) {
                                            handlePointsIncreased();
                                            showPointsEarnedDialog(pointsEarned);
                                        }
                                    }, false);
                        }
                        // When no sponsored path handled the tap, the coupon opens in the
                        // notification screen, stamped with the current time.
                        if (!showedSponsoredDialog)
                            mActivity.switchToMiddleNotificationFragment(model, System.currentTimeMillis(), false);
                    }
                }
            });


            STGVImageView contentImageView = (STGVImageView) tmpView.findViewById(R.id.img_content);
            ImageView storeLogoImageView = (ImageView) tmpView.findViewById(R.id.logo_image_view);
            TextView storeLogoText = (TextView) tmpView.findViewById(R.id.store_name_text_view);
            TextView descriptionTextView = (TextView) tmpView.findViewById(R.id.description_text_view);

            final View progressView = tmpView.findViewById(R.id.progress_view);
            final View errorView = tmpView.findViewById(R.id.error_view);

            // Card images are fitted into a box 160 dp wide, and the height comes from the offer's
            // aspect ratio.
            int contentImageWidth = (int) Utils.dpToPx(mActivity, 160);
            boolean contentImageLoading = false;
            // Both dimensions must be non-zero because the width is a divisor below. When the size
            // is unknown, the image view gets 1 by 1 instead.
            if (offer.imageWidth != 0 && offer.imageHeight != 0) {
                // Uses integer arithmetic: with a 320 px box and a 400 by 600 image, 320 * 600 /
                // 400 = 480 px high.
                int contentImageHeight = contentImageWidth * offer.imageHeight / offer.imageWidth;

                contentImageView.mWidth = offer.imageWidth;
                contentImageView.mHeight = offer.imageHeight;

                // The offer image is preferred; a coupon with no image falls back to its logo
                // path.
                String imagePath = null;
                if (!TextUtils.isEmpty(offer.imageURL)) {
                    imagePath = offer.imageURL;
                } else if (offer instanceof CouponModel && !TextUtils.isEmpty(((CouponModel) offer).logoPath)) {
                    imagePath = ((CouponModel) offer).logoPath;
                }

                if (imagePath != null && imagePath.length() > 0) {
                    try {
                        Utils.picasso
                                .load(imagePath)
                                .resize(contentImageWidth, contentImageHeight)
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
                        // Reached only if load and into did not throw. An IllegalArgumentException
                        // leaves the flag false, so the error view is shown below.
                        contentImageLoading = true;
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                contentImageView.mWidth = 1;
                contentImageView.mHeight = 1;
            }

            // Covers a missing size, a missing path and a rejected load: in each case the progress
            // indicator is replaced by the error view.
            if (!contentImageLoading) {
                errorView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }

            int storeLogoImageHeight = (int) Utils.dpToPx(mActivity, 30);

            // The store name text is shown by default and is replaced by the logo only if the logo
            // loads.
            if (offer.storeName != null) {
                storeLogoText.setText(offer.storeName);
            }

            // Store logos are fitted into the same width and a height of 30 dp. A failed or
            // rejected load keeps the name text visible.
            if (offer.storeLogo != null && offer.storeLogo.length() > 0) {
                try {
                    Utils.picasso.load(offer.storeLogo)
                            .resize(contentImageWidth, storeLogoImageHeight)
                            .centerInside()
                            .into(storeLogoImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    storeLogoImageView.setVisibility(View.VISIBLE);
                                    storeLogoText.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                } catch (IllegalArgumentException e) {
                }
            }

            if (offer.type == OfferModel.OFFER_TYPE_COUPON) {
                CouponModel couponModel = (CouponModel) offer;
                String couponTitle = couponModel.couponTitle;
                if (couponTitle != null) {
                    descriptionTextView.setText(couponTitle);
                }

                final boolean isSponsoredDeal = couponModel.sponsoredDeal == 1;
                // Price details are filled only for sponsored purchase coupons, and only when the
                // inflated layout contains the purchase section.
                if (isSponsoredDeal && couponModel.offerType == CouponModel.SponsOfferType.PURCHASE) {
                    LinearLayout purchaseLayout = (LinearLayout) tmpView.findViewById(R.id.purchase_layout);
                    TextView originalPriceTextView = (TextView) tmpView.findViewById(R.id.original_price_text);
                    TextView saleTextView = (TextView) tmpView.findViewById(R.id.sale_price_text);
                    TextView shippingTextView = (TextView) tmpView.findViewById(R.id.shipping_text);

                    if (purchaseLayout != null) {
                        // The original price is struck through and is hidden when empty. An empty
                        // shipping price shows free shipping.
                        originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        purchaseLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(couponModel.originalPrice)) {
                            originalPriceTextView.setVisibility(View.GONE);
                        } else {
                            originalPriceTextView.setVisibility(View.VISIBLE);
                            originalPriceTextView.setText("$" + couponModel.originalPrice);
                        }

                        saleTextView.setText("$" + couponModel.salePrice);

                        if (TextUtils.isEmpty(couponModel.shippingPrice)) {
                            shippingTextView.setText("FREE SHIPPING");
                        } else {
                            shippingTextView.setText("$" + couponModel.shippingPrice + " Shipping");
                        }
                    }
                }
            } else if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR) {
                descriptionTextView.setText(R.string.weekly_ad);
            } else if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE) {
                descriptionTextView.setText(R.string.weekly_ad_page);
            }
        }

        return tmpView;
    }

    /**
     * Shows a congratulation screen when the points manager asks for one. A null stored email
     * leads to the Facebook variant, a non-empty one leads to the plain variant, and an empty one
     * shows nothing.
     */
    private void handlePointsIncreased() {
        if (mActivity.getPointsManager().shouldShowCongratulationScreen()) {
            int totalPoints = mActivity.getPointsManager().getTotalPoints();
            // round down to a multiple of 10000 points
            totalPoints /= 10000;
            // For example, 23456 / 10000 = 2, and 2 times 10000 gives 20000.
            totalPoints *= 10000;

            if (CacheManager.getString("key_email") == null) {
                mActivity.switchToPointsCongratulationsFacebookFragment(totalPoints);
            } else {
                if (CacheManager.getString("key_email").length() > 0) {
                    mActivity.switchToPointsCongratulationsFragment(totalPoints);
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with the points earned, but only while the fragment is
     * running, so only its two buttons close it. If the points manager says points can't be
     * earned, the dialog reports 0. The "%s" in the string resource is replaced directly by the
     * number.
     */
    private void showPointsEarnedDialog(int pointsEarned) {
        if (mFavoritesFragment.mFragmentRunning) {
            if (!mActivity.getPointsManager().canEarnPoints()) {
                pointsEarned = 0;
            }

            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            View v = LayoutInflater.from(mActivity).inflate(R.layout.points_earned_dialog, null);

            TextView earnedText = (TextView) v.findViewById(R.id.earned_text);

            String text = mActivity.getResources().getString(R.string.you_earned);

            text = text.replace("%s", "" + pointsEarned);

            earnedText.setText(text);

            Button earnButton = (Button) v.findViewById(R.id.earn_button);
            Button continueButton = (Button) v.findViewById(R.id.continue_button);

            // The earn button opens the clip-or-skip screen before closing the dialog; the
            // continue button only closes it.
            earnButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mActivity.switchToClipOrSkipFragment(true, false, false, false, false, 0);
                    dialog.dismiss();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(v);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
            dialog.show();
        }
    }

    /**
     * Sends a lead completion for a coupon. onPreExecute reads the current location on the UI
     * thread. The background step then passes its coordinates, the person's details and the
     * coupon's creative, offer and deal ids to ServerInterface.pflexLeadCompletion and returns its
     * Boolean. onPostExecute ignores the result.
     */
    private static class PflexLeadCompletionTask extends AsyncTask<Void, Void, Boolean> {

        private String mFirstName;
        private String mLastName;
        private String mEmail;
        private String mCountry;
        private String mPostalCode;
        private Context mContext;
        private Location mLocation;
        private CouponModel mCouponModel;

        public PflexLeadCompletionTask(Context context, String firstName, String lastName, String email, String country, String postalCode, CouponModel couponModel) {
            mCouponModel = couponModel;
            mContext = context;
            mFirstName = firstName;
            mLastName = lastName;
            mEmail = email;
            mCountry = country;
            mPostalCode = postalCode;
        }

        @Override
        protected void onPreExecute() {
            mLocation = MainService.getCurrentLocation();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return ServerInterface.pflexLeadCompletion(mContext, mLocation.getLatitude(), mLocation.getLongitude(), mFirstName, mLastName, mEmail, mCountry, mCouponModel.creativeID,
                    mCouponModel.offerID, mCouponModel.adDealID, mPostalCode);
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }
    }
}
