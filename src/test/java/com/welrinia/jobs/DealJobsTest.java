package com.welrinia.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.ui.fragments.ClipOrSkipFragment;
import com.welrinia.ui.fragments.CouponFragment;
import com.welrinia.ui.fragments.FacebookLoginFragment;
import com.welrinia.ui.fragments.FavoritesFragment;
import com.welrinia.ui.fragments.FlyerFragment;
import com.welrinia.ui.fragments.HistoricalAlertsFragment;
import com.welrinia.ui.fragments.MiddleCompactFragment;
import com.welrinia.ui.fragments.MiddleFragment;
import com.welrinia.ui.fragments.MiddleNotificationFragment;
import com.welrinia.ui.fragments.StoresFragment;
import com.welrinia.ui.fragments.StoresSearchFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 14 (deal pages, coupon, flyer, favourites, alerts, stores), from the deck a user reaches past the intro. */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {

    private static final double LAT = 39.80, LNG = -89.645;

    private AppHarness mApp;
    private ServiceController<MainService> mService;


    @Before
    public void setUp() throws Exception {
        mApp = new AppHarness();
        // Past the intro, with a fix in Springfield as GetLocationFragment leaves it; "Skip for now" leads to the deck.
        CacheManager.putInt("key_intro_shown", 1, true);
        CacheManager.setCachedLocation(LAT, LNG, 10);
        mApp.launch();
        await(() -> mApp.shown() instanceof FacebookLoginFragment);
        tap(R.id.skip_for_now_button);
        await(() -> mApp.shown() instanceof ClipOrSkipFragment && mApp.screenTexts().contains("Buy one vitamin, get one free"));
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void dealPages() throws Exception {
        // Four product photos on this day last month leave today's photo points open.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        CacheManager.putLong("LAST_PRODUCT_PHOTO_TIME", lastMonth.getTimeInMillis());
        CacheManager.putInt("PRODUCT_PHOTOS_TAKEN_TODAY", 4, true);
        // The deck's middle button opens the front deal's store grid, with the photo-points buttons.
        tap(R.id.middle_page_button);
        await(() -> mApp.shown() instanceof MiddleNotificationFragment && mApp.screenTexts().contains("Buy one vitamin, get one free"));
        assertTrue(mApp.screenTexts().containsAll(List.of("Snap a product photo", "250 points", "1,000 points")));
        assertFalse(mApp.screenTexts().contains("Image not available")); // the deals' pictures come from the backend
        Robolectric.setupContentProvider(AppHarness.Media.class, MediaStore.AUTHORITY);
        tap(R.id.snap_product_photo_button);
        Intent camera = shadowOf(mApp.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[2000]);
        shadowOf(mApp.activity).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> CacheManager.getInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS") == 250);
        assertTrue(dialogTexts().contains("You earned 250 points!"));
        // Opened from a notification (as MainActivity routes one), the page earns 100 points.
        OfferModel offer = (OfferModel) mApp.shown().getArguments().getSerializable("INTENT_OFFER_PARAMETER");
        mApp.activity.goBack();
        mApp.activity.switchToMiddleNotificationFragment(offer, System.currentTimeMillis(), true);
        await(() -> CacheManager.getInt("POINTS_MANAGER_KEY_NOTIFICATION_POINTS") == 100);
        assertTrue(dialogTexts().contains("100 points"));
        // A store's deal list, then its weekly ad in the pager: vote, share, website, comment.
        openWeeklyAd();
        tap(R.id.upvote_button);
        tap(R.id.share_button);
        assertTrue(shadowOf(mApp.activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Weekly ad at Fresh Market"));
        tap(R.id.website_button);
        assertEquals("https://example.com/fresh-market", shadowOf(mApp.activity).getNextStartedActivity().getDataString());
        ((EditText) mApp.activity.findViewById(R.id.write_comment_edit)).setText("Great prices on fruit");
        tap(R.id.post_button);
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) nameDialog.findViewById(R.id.first_name_edit)).setText("Sam");
        nameDialog.findViewById(R.id.save_button).performClick();
        await(() -> mApp.screenTexts().contains("Great prices on fruit"));
        assertTrue(mApp.screenTexts().contains("Sam: "));
        OfferModel ad = weeklyAd();
        assertEquals("Great prices on fruit", ad.comments.get(0).text);
        back(ClipOrSkipFragment.class);
        skipUntil(() -> ServerInterface.getFavorites(mApp.activity, 1).offers.size() == 1);
        assertEquals(OfferModel.OFFER_TYPE_CIRCULAR, ServerInterface.getFavorites(mApp.activity, 1).offers.get(0).type);
        // The up-voted weekly ad is listed among the favourites with its picture.
        tap(R.id.favorites_button);
        await(() -> mApp.shown() instanceof FavoritesFragment && mApp.activity.findViewById(R.id.img_content) != null);
    }

    @Test
    public void couponSavedToDownloads() throws Exception {
        tap(R.id.middle_page_button);
        await(() -> mApp.activity.findViewById(R.id.action_button) != null);
        tap(R.id.action_button);
        await(() -> mApp.shown() instanceof CouponFragment && mApp.screenTexts().contains("Buy one vitamin, get one free"));
        assertTrue(mApp.screenTexts().contains("Save to gallery"));
        tap(R.id.save_to_gallery_button);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "1004.png");
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("successfully"));
        assertArrayEquals(backend.Backend.class.getResourceAsStream("/backend/coupon.png").readAllBytes(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void flyerPageVote() throws Exception {
        openWeeklyAd();
        tap(R.id.action_button);
        await(() -> mApp.shown() instanceof FlyerFragment && mApp.screenTexts().contains("Fresh Market"));
        assertEquals(3, ((ViewPager) mApp.activity.findViewById(R.id.flyer_pager)).getAdapter().getCount());
        AppHarness.run(500);
        assertFalse(mApp.screenTexts().contains("Page not available"));
        tap(R.id.save_page_button);
        back(ClipOrSkipFragment.class);
        OfferModel ad = weeklyAd();
        skipUntil(() -> ServerInterface.getFlyers(mApp.activity, 1, "101", ad.expirationDate).flyerPages.get(0).userVote == 1);
    }

    @Test
    public void favouritesFromClips() throws Exception {
        vote(R.id.hot_button);
        skipUntil(() -> !ServerInterface.getFavorites(mApp.activity, 1).offers.isEmpty());
        tap(R.id.favorites_button);
        await(() -> mApp.shown() instanceof FavoritesFragment && mApp.screenTexts().contains("Buy one vitamin, get one free"));
        AppHarness.run(500);
        assertFalse(mApp.screenTexts().contains("Image not available"));
        tap(R.id.remove_offer_button);
        assertFalse(mApp.screenTexts().contains("Buy one vitamin, get one free"));
        // The down-vote goes with the deck's next page as well: the next start's.
        mApp.launch();
        await(() -> mApp.shown() instanceof FacebookLoginFragment);
        tap(R.id.skip_for_now_button);
        await(() -> ServerInterface.getFavorites(mApp.activity, 1).offers.isEmpty());
    }

    @Test
    public void alertsHistory() throws Exception {
        // Fresh Market is a favourite, and the location service asked for its alerts when the user passed by.
        ServerInterface.updateFavoriteChains(mApp.activity, "1", null);
        assertEquals(7, ServerInterface.getAlerts(mApp.activity, 39.7990, -89.6440, 0.373).offers.size()); // six coupons, the weekly ad
        tap(R.id.menu_button);
        tap(R.id.nav_item_alerts);
        await(() -> mApp.shown() instanceof HistoricalAlertsFragment && mApp.screenTexts().contains("Bananas 39c/lb"));
        assertTrue(mApp.screenTexts().containsAll(List.of("Today", "$1 off any coffee")));
    }

    @Test
    public void favouriteStores() throws Exception {
        tap(R.id.menu_button);
        tap(R.id.nav_item_stores);
        await(() -> mApp.shown() instanceof StoresFragment && row(R.id.stores_list_view, "Corner Pharmacy") != null);
        row(R.id.stores_list_view, "Corner Pharmacy").performClick();
        serveStarts();
        await(() -> favourite(3) == 1);
        back(ClipOrSkipFragment.class);
        tap(R.id.search_button);
        await(() -> mApp.shown() instanceof StoresSearchFragment);
        ((EditText) mApp.activity.findViewById(R.id.search_edit_text)).setText("Value");
        await(() -> row(R.id.stores_list_view, "Value Mart") != null);
        row(R.id.stores_list_view, "Value Mart").performClick();
        serveStarts();
        await(() -> favourite(2) == 1);
    }

    /** Menu, Stores, Fresh Market's deal list, its weekly ad in the pager. */
    private void openWeeklyAd() throws Exception {
        back(ClipOrSkipFragment.class);
        tap(R.id.menu_button);
        tap(R.id.nav_item_stores);
        await(() -> row(R.id.stores_list_view, "Fresh Market") != null);
        row(R.id.stores_list_view, "Fresh Market").findViewById(R.id.deals_available_button).performClick();
        await(() -> mApp.shown() instanceof MiddleCompactFragment && mApp.screenTexts().containsAll(List.of("$1 off any coffee", "Bananas 39c/lb")));
        // The weekly ad comes after the store's coupons.
        ListView list = mApp.activity.findViewById(R.id.list_view);
        list.setSelection(list.getCount() - 1);
        await(() -> row(R.id.list_view, "Weekly ad") != null);
        View weekly = row(R.id.list_view, "Weekly ad");
        list.performItemClick(weekly, list.getPositionForView(weekly), 0);
        await(() -> mApp.shown() instanceof MiddleFragment && mApp.activity.findViewById(R.id.upvote_button) != null);
    }

    /** Fresh Market Downtown's weekly ad, among the store's offers on the server. */
    private OfferModel weeklyAd() {
        for (OfferModel offer : ServerInterface.getInStoreDealsChain(mApp.activity, "all", 1, "101").offers) {
            if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR) {
                return offer;
            }
        }
        return null;
    }

    private int favourite(int chainID) {
        for (ChainModel chain : ServerInterface.getFavoriteChains(mApp.activity, LAT, LNG, null, true).chains) {
            if (chain.chainID == chainID) {
                return chain.favorite;
            }
        }
        return -1;
    }

    /** Runs the services the app started on MainService, as the system does. */
    private void serveStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(MainService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, 1);
        }
    }

    /** A vote on the deck: the card flies off as the window draws. */
    private void vote(int button) throws InterruptedException {
        tap(button);
        long end = System.currentTimeMillis() + 1000;
        AppHarness.runUntil(() -> {
            View decor = mApp.activity.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return System.currentTimeMillis() > end;
        });
    }

    /** Skips cards until done holds: the votes go up with the deck's next page, asked for once fewer than ten cards wait. */
    private void skipUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            vote(R.id.not_hot_button);
        }
        assertTrue(done.getAsBoolean());
    }

    private void back(Class<?> to) throws InterruptedException {
        while (!to.isInstance(mApp.shown())) {
            mApp.activity.onBackPressed();
            AppHarness.run(200);
        }
    }

    private List<String> dialogTexts() {
        return AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            AppHarness.runUntil(done);
        }
        assertTrue(done.getAsBoolean());
    }

    private void tap(int id) throws InterruptedException {
        assertTrue(mApp.activity.findViewById(id).performClick());
        AppHarness.run(200);
    }

    /** The row of a list that holds text, or null. */
    private View row(int listId, String text) {
        ViewGroup list = mApp.activity.findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (AppHarness.holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
