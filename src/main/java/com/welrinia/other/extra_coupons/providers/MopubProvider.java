/*
 * Keeps a queue of preloaded MoPub native ads and turns them into offer models for the coupon feed
 * and for the favorites and stores lists. On the first getNextCouponInsertionRequest, init builds
 * the renderers, listeners, MoPubNative and ImpressionTracker, and the activity is stored as
 * context. After that, every take from the queue tops it up through loadMopubNativeAd, which posts
 * requests to the main looper 300 ms apart. Loaded ads arrive through onNativeLoad. Every access
 * to mMopubNativeAdList and mPendingRequestTime is synchronized on the list.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welrinia.R;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.PointsManager;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.ClipOrSkipFragment;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Iterator;

public class MopubProvider extends CommonProvider {

    public static String MOPUB_TEST_AD_UNIT = "YOUR_MOPUB_TEST_AD_UNIT_ID";

    public static String MOPUB_AD_UNIT = "YOUR_MOPUB_AD_UNIT_ID";

    /**
     * Fixed renderer for the favorites screen, created in init; the stores screen has its own
     * below.
     */
    public MoPubNativeAdRenderer mMopubNativeAdRendererFavorites;

    public ViewBinder mMopubViewBinderFavorites;

    public MoPubNativeAdRenderer mMopubNativeAdRendererStores;

    public ViewBinder mMopubViewBinderStores;

    public ImpressionTracker mMopubImpressionTracker;

    /**
     * FIFO queue of loaded ads: filled by onNativeLoad and drained from index 0 by
     * getMopubNativeAd.
     */
    public ArrayList<NativeResponse> mMopubNativeAdList = new ArrayList<NativeResponse>();

    /**
     * System.nanoTime of each scheduled request. An entry counts as pending until it is older than
     * 20 seconds, whether or not its ad has arrived.
     */
    public ArrayList<Long> mPendingRequestTime = new ArrayList<Long>();

    public MoPubNative mMopubNative;

    public MoPubNative.MoPubNativeNetworkListener mMopubNativeNetworkListener;

    public MoPubNative.MoPubNativeEventListener mMopubNativeEventListener;

    public boolean initialized;

    public Context context;

    /**
     * Toggles between 0 and 1, so feed ads without a main image alternate between the bordered and
     * borderless layouts.
     */
    public int mopubNativeAdRendererIndex = 0;

    /**
     * A main image wins over hasBorder: such ads always get the big layout. Otherwise the icon is
     * bound to mainImageView in the bordered or borderless layout. A new renderer is built on
     * every call.
     */
    private MoPubNativeAdRenderer getMopubNativeAdRenderer(NativeResponse mopubNativeAd, boolean hasBorder) {
        ViewBinder mopubViewBinder;

        String mainImageUrl = mopubNativeAd.getMainImageUrl();
        if (!TextUtils.isEmpty(mainImageUrl)) {

            // ads with a main image use the big layout
            mopubViewBinder = new ViewBinder.Builder(R.layout.mopub_ad_layout_without_border_big)
                    .mainImageId(R.id.mainImageView)
                    .titleId(R.id.headlineView)
                    .textId(R.id.descriptionView)
                    .build();
        } else if (hasBorder) {

            mopubViewBinder = new ViewBinder.Builder(R.layout.mopub_ad_layout)
                    .iconImageId(R.id.mainImageView)
                    .titleId(R.id.headlineView)
                    .textId(R.id.descriptionView)
                    .build();

        } else {

            mopubViewBinder = new ViewBinder.Builder(R.layout.mopub_ad_layout_without_border)
                    .iconImageId(R.id.mainImageView)
                    .titleId(R.id.headlineView)
                    .textId(R.id.descriptionView)
                    .build();

        }
        return new MoPubNativeAdRenderer(mopubViewBinder);
    }

    /**
     * Requires init to have run, since the tracker is created there.
     */
    public void mopubImpressionTrackerAddView(NativeResponse nativeResponse, View view) {
        // ads that do their own impression tracking are skipped
        if (nativeResponse.isOverridingImpressionTracker()) {
            return;
        }

        mMopubImpressionTracker.addView(view, nativeResponse);
    }

    public void mopubImpressionTrackerRemoveView(View view) {
        mMopubImpressionTracker.removeView(view);
    }

    /**
     * Returns null when MoPub ads are disabled or the queue is empty; an empty queue also starts a
     * top-up. The favorites flag takes precedence over the stores flag, and mopubRoundNumber is
     * always 0 here.
     */
    public MopubOfferModel getMopubNativeAd(boolean favoriteScreen, boolean storesScreen) {

        if (ClipOrSkipFragment.mMopubAdsEnabled) {
            synchronized (mMopubNativeAdList) {
                if (mMopubNativeAdList.size() == 0) {
                    loadMopubNativeAd();
                    return null;
                } else {
                    MopubOfferModel mopubOfferModel = new MopubOfferModel();
                    mopubOfferModel.nativeResponse = mMopubNativeAdList.get(0);
                    // Removed from the queue so each ad is handed out only once.
                    mMopubNativeAdList.remove(0);
                    mopubOfferModel.mopubRoundNumber = 0;
                    if (favoriteScreen) {
                        mopubOfferModel.nativeAdRenderer = mMopubNativeAdRendererFavorites;
                    } else if (storesScreen) {
                        mopubOfferModel.nativeAdRenderer = mMopubNativeAdRendererStores;
                    } else {

                        // alternate between the bordered and borderless layouts
                        if (mopubNativeAdRendererIndex == 0) {
                            mopubOfferModel.nativeAdRenderer = getMopubNativeAdRenderer(mopubOfferModel.nativeResponse, true);
                        } else {
                            mopubOfferModel.nativeAdRenderer = getMopubNativeAdRenderer(mopubOfferModel.nativeResponse, false);
                        }
                        // Flips 0 to 1 and 1 to 0.
                        mopubNativeAdRendererIndex = (1 - mopubNativeAdRendererIndex);
                    }

                    // Refills the queue after each take.
                    loadMopubNativeAd();

                    return mopubOfferModel;
                }
            }
        } else {
            return null;
        }
    }

    private void loadMopubNativeAd() {
        // Nothing is loaded until getNextCouponInsertionRequest has stored the activity. The
        // Handler needs its main looper, and mMopubNative is only created by init just before
        // that.
        if (context == null) {
            return;
        }

        // keep a queue of preloaded ads, at least 3
        int numberOfMoPubAds = (40 / ClipOrSkipFragment.mMopubAdsFrequency) + 15;
        // Target count of queued plus pending ads; e.g. frequency 8 gives 40/8+15 = 20.
        // mMopubAdsFrequency must not be zero.
        numberOfMoPubAds = numberOfMoPubAds < 3 ? 3 : numberOfMoPubAds;

        synchronized (mMopubNativeAdList) {

            long currentTime = System.nanoTime();

            // drop pending requests older than 20 seconds
            Iterator<Long> itr = mPendingRequestTime.iterator();
            while (itr.hasNext()) {
                long t = itr.next();
                // Dividing nanoseconds three times by 1000 gives whole seconds, so an entry is
                // dropped from 21 seconds on (20.9 s truncates to 20, which is not above 20).
                if ((((currentTime - t) / 1000) / 1000) / 1000 > 20) {
                    itr.remove();
                }
            }
            // Requests run on the main thread through this handler.
            final Handler mopubNativeAdHandler = new Handler(context.getMainLooper());
            int loadTime = 0;
            int numberOfAdsNeeded = numberOfMoPubAds - mPendingRequestTime.size();
            // Requests are scheduled while queued plus pending ads are below the target. E.g. with
            // target 20, 5 pending and 3 queued, needed starts at 15, and 12 requests are posted
            // at 0, 300, ..., 3300 ms.
            while (numberOfAdsNeeded > mMopubNativeAdList.size()) {
                mopubNativeAdHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mMopubNative.makeRequest();
                    }
                }, loadTime * 300); // every 300ms we pre load an ad

                loadTime++;
                // Recorded when the request is scheduled, not when makeRequest actually runs.
                mPendingRequestTime.add(System.nanoTime());
                numberOfAdsNeeded--;
            }
        }
    }

    /**
     * Must run before any ad request or impression tracking; getNextCouponInsertionRequest calls
     * it once.
     */
    public void init(Context activity) {
        mMopubViewBinderFavorites = new ViewBinder.Builder(R.layout.favorites_offer_mopub)
                .iconImageId(R.id.img_content)
                .titleId(R.id.title_text)
                .textId(R.id.description_text)
                .build();

        mMopubViewBinderStores = new ViewBinder.Builder(R.layout.store_list_item_mopub)
                .iconImageId(R.id.img_content)
                .titleId(R.id.title_text)
                .textId(R.id.description_text)
                .build();

        mMopubNativeAdRendererFavorites = new MoPubNativeAdRenderer(mMopubViewBinderFavorites);
        mMopubNativeAdRendererStores = new MoPubNativeAdRenderer(mMopubViewBinderStores);

        mMopubNativeEventListener = new MoPubNative.MoPubNativeEventListener() {
            @Override
            public void onNativeImpression(View view) {
                // Uses the stored context, which is set right after init returns.
                PointsManager.getPointsManager(context).logMopubImpression();
            }

            @Override
            public void onNativeClick(View view) {

            }
        };

        mMopubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeAd) {
                synchronized (mMopubNativeAdList) {
                    mMopubNativeAdList.add(nativeAd);
                }
            }

            // A failed load leaves its pending entry until it ages out after 20 seconds, which
            // then frees a slot for a new request.
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
            }
        };

        mMopubNative = new MoPubNative(activity, MOPUB_AD_UNIT, mMopubNativeNetworkListener);
        mMopubNative.setNativeEventListener(mMopubNativeEventListener);

        mMopubImpressionTracker = new ImpressionTracker(activity);
    }

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        if (!initialized) {
            init(mainActivity);
            this.context = mainActivity;
            initialized = true;
        }

        loadMopubNativeAd();

        // Slots sit at multiples of mMopubAdsFrequency minus 3. E.g. frequency 8 and
        // currentVoteCount 20 give 13, then 21 (still below 24), then 29, which is returned if an
        // ad is queued.
        int voteCount = (currentVoteCount/ClipOrSkipFragment.mMopubAdsFrequency)*ClipOrSkipFragment.mMopubAdsFrequency - 3;

        while (true) {

            if (voteCount >= (currentVoteCount + 40)) { // we shouldn't check so far ahead
                return null;
            }

            // The window runs from currentVoteCount+4 to +39 and starts past the last returned
            // slot.
            if (voteCount < (currentVoteCount + 4) || mLastCouponInsertionRequest != null && voteCount <= mLastCouponInsertionRequest.afterVotes) {
                voteCount = voteCount + ClipOrSkipFragment.mMopubAdsFrequency;
                continue;
            }

            // The feed always uses the alternating renderers, not the favorites or stores ones.
            OfferModel mopubNativeAdModel = getMopubNativeAd(false, false);
            if (mopubNativeAdModel != null) {
                ExtraCouponsManager.CouponInsertionRequest request = new ExtraCouponsManager.CouponInsertionRequest();
                request.afterVotes = voteCount;
                request.offerModel = mopubNativeAdModel;

                mLastCouponInsertionRequest = request;
                return request;
            }
            // An empty queue gives no request now; the top-up started by getMopubNativeAd can
            // serve a later call.
            break;
        }

        return null;
    }
}
