/*
 * Keeps a stock of preloaded Facebook Audience Network native ads, one field or array slot per
 * screen placement, and hands them out as offer models that ExtraCouponsManager inserts into the
 * vote feed. getNextCouponInsertionRequest first calls loadFacebookNativeAd, which starts a
 * background load for every empty slot whose throttle window has passed; the listener later stores
 * the loaded ad in that slot. getFacebookNativeAd then takes one stored ad, clears its slot so the
 * same ad is never handed out twice, and wraps it in a FacebookNativeAdModel. The ad fields and
 * their LastRequested timestamps are the state shared between the loading and the consuming paths.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;
import android.os.AsyncTask;

import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;

public class FacebookProvider extends CommonProvider
{
    /**
     * Placement ids passed to the NativeAd constructor. The two main ids feed the alternating feed
     * ads; each page id feeds the field or array of the same page below.
     */
    public static final String FACEBOOK_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static final String FACEBOOK_PLACEMENT_ID_2 = "YOUR_FACEBOOK_PLACEMENT_ID_2";
    public static final String FACEBOOK_PLACEMENT_ID_REWARDS_PAGE = "YOUR_FACEBOOK_PLACEMENT_ID_REWARDS_PAGE";
    public static final String FACEBOOK_PLACEMENT_ID_POINTS_PAGE = "YOUR_FACEBOOK_PLACEMENT_ID_POINTS_PAGE";
    public static final String FACEBOOK_PLACEMENT_ID_SEARCH_PAGE = "YOUR_FACEBOOK_PLACEMENT_ID_SEARCH_PAGE";
    public static final String FACEBOOK_PLACEMENT_ID_FAVORITES_PAGE = "YOUR_FACEBOOK_PLACEMENT_ID_FAVORITES_PAGE";
    public static final String FACEBOOK_PLACEMENT_ID_MIDDLE_PAGE = "YOUR_FACEBOOK_PLACEMENT_ID_MIDDLE_PAGE";
    public static final String FACEBOOK_PLACEMENT_ID_NEW_CLIP_OR_SKIP_PAGE = "YOUR_FACEBOOK_PLACEMENT_ID_NEW_CLIP_OR_SKIP_PAGE";

    /**
     * Loaded ads waiting to be shown, with null meaning the slot is empty. Slots are filled only
     * by the onAdLoaded listeners and emptied only by getFacebookNativeAd. The page arrays hold up
     * to six ads each, one per slot.
     */
    public NativeAd mFacebookNativeAd_1;
    public NativeAd mFacebookNativeAd_2;
    public NativeAd mFacebookNativeAdRewardsPage;
    public NativeAd mFacebookNativeAdPointsPage;
    public NativeAd[] mFacebookNativeAdSearchPage = new NativeAd[6];
    public NativeAd[] mFacebookNativeAdFavoritesPage = new NativeAd[6];
    public NativeAd[] mFacebookNativeAdClipOrSkipPage = new NativeAd[6];
    public NativeAd mFacebookNativeAdMiddlePage;

    /**
     * Wall-clock millis of the last load request per slot, parallel to the ad fields and arrays
     * above. They start at 0, so the first throttle check for any slot always passes.
     */
    public long mFacebookNativeAd_1LastRequested;
    public long mFacebookNativeAd_2LastRequested;
    public long mFacebookNativeAdRewardsPageLastRequested;
    public long mFacebookNativeAdPointsPageLastRequested;
    public long[] mFacebookNativeAdSearchPageLastRequested = new long[6];
    public long[] mFacebookNativeAdFavoritesPageLastRequested = new long[6];
    public long[] mFacebookNativeAdNewClipOrSkipPageLastRequested = new long[6];
    public long mFacebookNativeAdMiddlePageLastRequested;

    /**
     * Chooses which main ad getFacebookNativeAd prefers next. It starts false, so the first feed
     * ad comes from mFacebookNativeAd_2 when that slot is filled.
     */
    private boolean mShowFirstFacebookAd;

    /**
     * Base throttle intervals: 2000 ms for the two main feed ads and 15000 ms for every page
     * placement. loadFacebookNativeAd adds a random extra of up to the same amount.
     */
    private static final int REQUEST_MAIN_AD_AFTER_MILLIS = 2000;
    private static final int REQUEST_AD_AFTER_MILLIS = 15000;

    private static final int SEARCH_ADS_MAX_COUNT = 6;
    private static final int FAVORITES_ADS_MAX_COUNT = 6;

    /**
     * Returns the next ad for the screen named by the flags, or null if that screen has nothing
     * stored. Taking an ad always nulls its slot, so loadFacebookNativeAd will refill it on a
     * later call. With every flag false, it serves the feed from the two main ads instead.
     */
    public FacebookNativeAdModel getFacebookNativeAd(boolean isFavoriteScreen, boolean isSearchScreen,
                                                     boolean isPointsScreen, boolean isRewardsScreen,
                                                     boolean isMiddleScreen, boolean isClipOrSkipScreen)
    {
        FacebookNativeAdModel result = null;

        // With no screen flag set and both main ads null, this test fails and the method returns
        // the null result.
        if (isFavoriteScreen || isSearchScreen || isPointsScreen || isRewardsScreen || isMiddleScreen || isClipOrSkipScreen
                || mFacebookNativeAd_1 != null || mFacebookNativeAd_2 != null)
        {
            boolean isNativeAdPresent;

            // The favorites, clip-or-skip and search screens each return null unless at least one
            // of their six slots holds an ad.
            if (isFavoriteScreen)
            {
                isNativeAdPresent = false;
                for (int i = 0; i < mFacebookNativeAdFavoritesPage.length; i++)
                {
                    if (mFacebookNativeAdFavoritesPage[i] != null)
                    {
                        isNativeAdPresent = true;
                        break;
                    }
                }

                if (!isNativeAdPresent)
                {
                    return null;
                }
            }

            if (isClipOrSkipScreen)
            {
                isNativeAdPresent = false;
                for (int i = 0; i < mFacebookNativeAdClipOrSkipPage.length; i++)
                {
                    if (mFacebookNativeAdClipOrSkipPage[i] != null)
                    {
                        isNativeAdPresent = true;
                        break;
                    }
                }

                if (!isNativeAdPresent)
                {
                    return null;
                }
            }

            if (isSearchScreen)
            {
                isNativeAdPresent = false;
                for (int i = 0; i < mFacebookNativeAdSearchPage.length; i++)
                {
                    if (mFacebookNativeAdSearchPage[i] != null)
                    {
                        isNativeAdPresent = true;
                        break;
                    }
                }

                if (!isNativeAdPresent)
                {
                    return null;
                }
            }

            // This else-if chain checks points first, then rewards, then middle. A flag only
            // causes a null return here when its own single ad field is empty.
            if (isPointsScreen && mFacebookNativeAdPointsPage == null)
            {
                return null;
            }
            else if (isRewardsScreen && mFacebookNativeAdRewardsPage == null)
            {
                return null;
            }
            else if (isMiddleScreen && mFacebookNativeAdMiddlePage == null)
            {
                return null;
            }

            // roundNumber is always set to 0 on the returned model.
            result = new FacebookNativeAdModel();

            // If several flags are set, only the first matching branch supplies the ad, in the
            // order search, points, rewards, favorites, clip-or-skip, middle. For the arrays, the
            // lowest-index filled slot is taken and cleared.
            if (isFavoriteScreen || isSearchScreen || isPointsScreen || isRewardsScreen || isMiddleScreen || isClipOrSkipScreen)
            {
                if (isSearchScreen)
                {
                    for (int i = 0; i < mFacebookNativeAdSearchPage.length; i++)
                    {
                        if (mFacebookNativeAdSearchPage[i] != null)
                        {
                            result.mNativeAd = mFacebookNativeAdSearchPage[i];
                            mFacebookNativeAdSearchPage[i] = null;
                            break;
                        }
                    }
                }
                else if (isPointsScreen)
                {
                    result.mNativeAd = mFacebookNativeAdPointsPage;
                    mFacebookNativeAdPointsPage = null;
                }
                else if (isRewardsScreen)
                {
                    result.mNativeAd = mFacebookNativeAdRewardsPage;
                    mFacebookNativeAdRewardsPage = null;
                }
                else if (isFavoriteScreen)
                {
                    for (int i = 0; i < mFacebookNativeAdFavoritesPage.length; i++)
                    {
                        if (mFacebookNativeAdFavoritesPage[i] != null)
                        {
                            result.mNativeAd = mFacebookNativeAdFavoritesPage[i];
                            mFacebookNativeAdFavoritesPage[i] = null;
                            break;
                        }
                    }
                }
                else if (isClipOrSkipScreen)
                {
                    for (int i = 0; i < mFacebookNativeAdClipOrSkipPage.length; i++)
                    {
                        if (mFacebookNativeAdClipOrSkipPage[i] != null)
                        {
                            result.mNativeAd = mFacebookNativeAdClipOrSkipPage[i];
                            mFacebookNativeAdClipOrSkipPage[i] = null;
                            break;
                        }
                    }
                } else if (isMiddleScreen)
                {
                    result.mNativeAd = mFacebookNativeAdMiddlePage;
                    mFacebookNativeAdMiddlePage = null;
                }
            }
            else
            {
                // The preferred main ad is used when present and the preference flips. Otherwise
                // the other ad is taken and the flag stays put. For example, with the flag false
                // and ad 2 present, ad 2 is returned and the flag becomes true. With the flag
                // false and only ad 1 present, ad 1 is returned and the flag stays false. At least
                // one main ad is non-null here because of the guard above.
                if (mShowFirstFacebookAd)
                {
                    if (mFacebookNativeAd_1 != null)
                    {
                        result.mNativeAd = mFacebookNativeAd_1;
                        mShowFirstFacebookAd = !mShowFirstFacebookAd;
                        mFacebookNativeAd_1 = null;
                    }
                    else
                    {
                        result.mNativeAd = mFacebookNativeAd_2;
                        mFacebookNativeAd_2 = null;
                    }
                }
                else
                {
                    if (mFacebookNativeAd_2 != null)
                    {
                        result.mNativeAd = mFacebookNativeAd_2;
                        mShowFirstFacebookAd = !mShowFirstFacebookAd;
                        mFacebookNativeAd_2 = null;
                    }
                    else
                    {
                        result.mNativeAd = mFacebookNativeAd_1;
                        mFacebookNativeAd_1 = null;
                    }
                }
            }

            result.roundNumber = 0;
        }

        return result;
    }

    /**
     * Starts any due ad loads, then proposes one feed position for a main Facebook ad. It returns
     * null when no position qualifies or no main ad is stored.
     */
    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int votesPassed)
    {
        loadFacebookNativeAd(mainActivity);

        // Candidate slots lie every 11 votes, shifted back by 4
        int firstInsertionAt = (int) (votesPassed / 11) * 11;
        // Example with votesPassed = 25: firstInsertionAt is 22, and i takes the values 18, 29,
        // 40, 51 and 62 while staying below 65. The first qualifying slot is 29, because it must
        // be at least 4 votes ahead of the current vote.
        for (int i = firstInsertionAt - 4; i < votesPassed + 40; i += 11)
        {
            // A slot must also lie past mLastCouponInsertionRequest.afterVotes, so the same
            // position is never requested twice. If the last request was at 29, the next call with
            // votesPassed 25 skips to 40.
            if (i >= votesPassed + 4 && (mLastCouponInsertionRequest == null || i > mLastCouponInsertionRequest.afterVotes))
            {
                // Passing all-false flags selects the alternating main feed ads, and calling this
                // consumes one of them. The model can be returned as an OfferModel because
                // FacebookNativeAdModel is assigned to that type.
                OfferModel offerModel = getFacebookNativeAd(false, false, false, false, false, false);
                if (offerModel != null)
                {
                    ExtraCouponsManager.CouponInsertionRequest newRequest = new ExtraCouponsManager.CouponInsertionRequest();
                    newRequest.afterVotes = i;
                    newRequest.offerModel = offerModel;
                    mLastCouponInsertionRequest = newRequest;
                    return newRequest;
                }

                // Only the first qualifying slot is tried. If no ad is ready, the method gives up
                // rather than trying a later slot.
                break;
            }
        }

        return null;
    }

    /**
     * For each empty slot, the load starts only when the time since its last request exceeds the
     * base interval plus a random extra. All blocks follow the same steps: stamp the time, build
     * the NativeAd, attach listeners and call loadAd on the thread pool.
     */
    private void loadFacebookNativeAd(Context context)
    {
        // The random term means the wait lies between 2000 ms and just under 4000 ms. For example,
        // with 3000 ms elapsed and a random draw of 500, 3000 - 500 = 2500 > 2000, so the load
        // starts. With a draw of 1500, the result is 1500 and the load waits.
        if (mFacebookNativeAd_1 == null && System.currentTimeMillis() - mFacebookNativeAd_1LastRequested -
                Utils.getRandom().nextInt(REQUEST_MAIN_AD_AFTER_MILLIS) > REQUEST_MAIN_AD_AFTER_MILLIS)
        {
            // The timestamp is stamped before loading, so calls made while this load is pending,
            // or after it fails, are held back by the throttle. Without this, each call would
            // start another request.
            mFacebookNativeAd_1LastRequested = System.currentTimeMillis();

            final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID);
            nativeAd.setAdListener(new AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    // The identity check ties the callback to this request's own NativeAd
                    // instance. If the slot was filled in the meantime, the extra ad is destroyed
                    // rather than overwriting the stored one.
                    if (ad == nativeAd)
                    {
                        if (mFacebookNativeAd_1 == null)
                        {
                            mFacebookNativeAd_1 = nativeAd;
                        }
                        else
                        {
                            nativeAd.destroy();
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }
            });
            nativeAd.setImpressionListener(new ImpressionListener()
            {
                @Override
                public void onLoggingImpression(Ad ad)
                {
                }
            });
            // loadAd is called from an AsyncTask on THREAD_POOL_EXECUTOR, off the calling thread.
            // The result arrives later through onAdLoaded, so the slot stays null until then.
            // onError leaves it empty, and it is retried after the throttle window.
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    nativeAd.loadAd();

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        if (mFacebookNativeAd_2 == null && System.currentTimeMillis() - mFacebookNativeAd_2LastRequested -
                Utils.getRandom().nextInt(REQUEST_MAIN_AD_AFTER_MILLIS) > REQUEST_MAIN_AD_AFTER_MILLIS)
        {
            mFacebookNativeAd_2LastRequested = System.currentTimeMillis();

            final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID_2);
            nativeAd.setAdListener(new AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    if (ad == nativeAd)
                    {
                        if (mFacebookNativeAd_2 == null)
                        {
                            mFacebookNativeAd_2 = nativeAd;
                        }
                        else
                        {
                            nativeAd.destroy();
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }
            });
            nativeAd.setImpressionListener(new ImpressionListener()
            {
                @Override
                public void onLoggingImpression(Ad ad)
                {
                }
            });
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    nativeAd.loadAd();

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        // For page placements, the 15000 ms base and random extra give a wait between 15 s and
        // just under 30 s.
        if (mFacebookNativeAdRewardsPage == null && System.currentTimeMillis() - mFacebookNativeAdRewardsPageLastRequested -
                Utils.getRandom().nextInt(REQUEST_AD_AFTER_MILLIS) > REQUEST_AD_AFTER_MILLIS)
        {
            mFacebookNativeAdRewardsPageLastRequested = System.currentTimeMillis();

            final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID_REWARDS_PAGE);
            nativeAd.setAdListener(new AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    if (ad == nativeAd)
                    {
                        // Unlike the main ads, the page listeners assign the loaded ad without
                        // checking whether the slot is already filled.
                        mFacebookNativeAdRewardsPage = nativeAd;
                    }
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }
            });
            nativeAd.setImpressionListener(new ImpressionListener()
            {
                @Override
                public void onLoggingImpression(Ad ad)
                {
                }
            });
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    nativeAd.loadAd();

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        if (mFacebookNativeAdPointsPage == null && System.currentTimeMillis() - mFacebookNativeAdPointsPageLastRequested -
                Utils.getRandom().nextInt(REQUEST_AD_AFTER_MILLIS) > REQUEST_AD_AFTER_MILLIS)
        {
            mFacebookNativeAdPointsPageLastRequested = System.currentTimeMillis();

            final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID_POINTS_PAGE);
            nativeAd.setAdListener(new AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    if (ad == nativeAd)
                    {
                        mFacebookNativeAdPointsPage = nativeAd;
                    }
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }
            });
            nativeAd.setImpressionListener(new ImpressionListener()
            {
                @Override
                public void onLoggingImpression(Ad ad)
                {
                }
            });
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    nativeAd.loadAd();

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        // Each of the six search slots is throttled by its own timestamp, so several slots can
        // start loading on the same call.
        for (int i = 0; i < mFacebookNativeAdSearchPage.length; i++)
        {
            if (mFacebookNativeAdSearchPage[i] == null && System.currentTimeMillis() - mFacebookNativeAdSearchPageLastRequested[i] -
                    Utils.getRandom().nextInt(REQUEST_AD_AFTER_MILLIS) > REQUEST_AD_AFTER_MILLIS)
            {
                // The final copy of i lets the listener store the loaded ad into the same slot the
                // request was made for.
                final int index = i;

                mFacebookNativeAdSearchPageLastRequested[index] = System.currentTimeMillis();

                final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID_SEARCH_PAGE);
                nativeAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        if (ad == nativeAd)
                        {
                            mFacebookNativeAdSearchPage[index] = nativeAd;
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                    }
                });
                nativeAd.setImpressionListener(new ImpressionListener()
                {
                    @Override
                    public void onLoggingImpression(Ad ad)
                    {
                    }
                });
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        nativeAd.loadAd();

                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        }

        // Favorites slots follow the same per-slot scheme as the search slots.
        for (int i = 0; i < mFacebookNativeAdFavoritesPage.length; i++)
        {
            if (mFacebookNativeAdFavoritesPage[i] == null && System.currentTimeMillis() - mFacebookNativeAdFavoritesPageLastRequested[i] -
                    Utils.getRandom().nextInt(REQUEST_AD_AFTER_MILLIS) > REQUEST_AD_AFTER_MILLIS)
            {
                final int index = i;

                mFacebookNativeAdFavoritesPageLastRequested[index] = System.currentTimeMillis();

                final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID_FAVORITES_PAGE);
                nativeAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        if (ad == nativeAd)
                        {
                            mFacebookNativeAdFavoritesPage[index] = nativeAd;
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                    }
                });
                nativeAd.setImpressionListener(new ImpressionListener()
                {
                    @Override
                    public void onLoggingImpression(Ad ad)
                    {
                    }
                });
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        nativeAd.loadAd();

                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        }

        // Clip-or-skip slots use mFacebookNativeAdNewClipOrSkipPageLastRequested as their per-slot
        // timestamps.
        for (int i = 0; i < mFacebookNativeAdClipOrSkipPage.length; i++)
        {
            if (mFacebookNativeAdClipOrSkipPage[i] == null && System.currentTimeMillis() - mFacebookNativeAdNewClipOrSkipPageLastRequested[i] -
                    Utils.getRandom().nextInt(REQUEST_AD_AFTER_MILLIS) > REQUEST_AD_AFTER_MILLIS)
            {
                final int index = i;

                mFacebookNativeAdNewClipOrSkipPageLastRequested[index] = System.currentTimeMillis();

                final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID_NEW_CLIP_OR_SKIP_PAGE);
                nativeAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        if (ad == nativeAd)
                        {
                            mFacebookNativeAdClipOrSkipPage[index] = nativeAd;
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                    }
                });
                nativeAd.setImpressionListener(new ImpressionListener()
                {
                    @Override
                    public void onLoggingImpression(Ad ad)
                    {
                    }
                });
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        nativeAd.loadAd();

                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        }

        // The middle page uses a single slot, throttled like the other page placements.
        if (mFacebookNativeAdMiddlePage == null && System.currentTimeMillis() - mFacebookNativeAdMiddlePageLastRequested -
                Utils.getRandom().nextInt(REQUEST_AD_AFTER_MILLIS) > REQUEST_AD_AFTER_MILLIS)
        {
            mFacebookNativeAdMiddlePageLastRequested = System.currentTimeMillis();

            final NativeAd nativeAd = new NativeAd(context, FACEBOOK_PLACEMENT_ID_MIDDLE_PAGE);
            nativeAd.setAdListener(new AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    if (ad == nativeAd)
                    {
                        mFacebookNativeAdMiddlePage = nativeAd;
                    }
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }
            });
            nativeAd.setImpressionListener(new ImpressionListener()
            {
                @Override
                public void onLoggingImpression(Ad ad)
                {
                }
            });
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    nativeAd.loadAd();

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }
}
