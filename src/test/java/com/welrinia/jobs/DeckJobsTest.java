package com.welrinia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.other.ZulilySubscriber;
import com.welrinia.ui.fragments.BrowserFragment;
import com.welrinia.ui.fragments.ClipOrSkipFragment;
import com.welrinia.ui.fragments.FavoritesFragment;
import com.welrinia.ui.fragments.GamesFragment;
import com.welrinia.ui.fragments.PointsSummaryFragment;
import com.welrinia.ui.fragments.StoresSearchFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the main deck and its sponsored offers (jobs 20 and 21, its level and bonus rounds, are in LevelBonusJobsTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeckJobsTest extends DeckHarness {

    /** Signs up as EmailSignUpFragment does, takes a location fix as GetLocationFragment does, and opens the deck. */
    private void toDeck() throws Exception {
        LoginModel login = ServerInterface.emailSignUp(mApp.activity, "deck@example.org", "Deck", "User", "secret123", Utils.getRandomID(true));
        assertEquals("success", login.signUpResult);
        CacheManager.putString("key_email", "deck@example.org", true);
        CacheManager.putInt("key_userid", login.userID, true);
        CacheManager.resetAppState(mApp.activity, login);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.80);
        fix.setLongitude(-89.645);
        fix.setAccuracy(20);
        MainService.setCurrentLocationStatic(fix);
        mApp.activity.switchToHotOrNotFragment(true, false);
        AppHarness.runUntil(() -> mApp.shown() instanceof ClipOrSkipFragment && mApp.screenTexts().contains("Clip"));
        frames(1000);
    }

    @Test
    public void job8DeckClipSkipVotesAndTopBar() throws Exception {
        toDeck();
        List<String> offers = mApp.screenTexts();
        assertTrue(offers.toString(), offers.contains("Buy one vitamin, get one free"));
        tap(R.id.hot_button);
        tap(R.id.not_hot_button);
        assertEquals(2, points());
        assertEquals("000002", ((TextView) mApp.activity.findViewById(R.id.points_text)).getText().toString());
        // The votes go up with the deck's next page, asked for once fewer than ten cards wait: the clipped coupon is a favourite on the server.
        for (int i = 0; i < 30 && ServerInterface.getFavorites(mApp.activity, 1).offers.isEmpty(); i++) {
            skip();
        }
        OffersModel favorites = ServerInterface.getFavorites(mApp.activity, 1);
        assertEquals(1, favorites.offers.size());
        String clipped = ((CouponModel) favorites.offers.get(0)).couponTitle;
        assertTrue(offers.contains(clipped));
        assertFalse(mApp.screenTexts().contains(clipped));

        int[] buttons = {R.id.search_button, R.id.favorites_button, R.id.games_button, R.id.cup_button};
        List<Class<? extends Fragment>> screens = List.of(StoresSearchFragment.class, FavoritesFragment.class,
                GamesFragment.class, PointsSummaryFragment.class);
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            waitFor(screens.get(i));
            tap(R.id.back_button);
            waitFor(ClipOrSkipFragment.class);
        }
    }

    @Test
    public void job8SponsoredOffersSignUpOnASwipeRight() throws Exception {
        toDeck();
        for (int i = 0; i < 5; i++) {
            skip();
        }
        // On the default screen the lead card keeps a share for its picture, and the top bar's count stays on one line.
        assertTrue(frontCardView().findViewById(R.id.offer_image_layout).getHeight() > 0);
        assertEquals(1, ((TextView) mApp.activity.findViewById(R.id.points_text)).getLineCount());
        // A lead offer, then a Zulily offer: a right swipe opens the sponsor's form, and the lead earns its points.
        int before = points();
        tap(R.id.hot_button);
        signUp("Nia", "Cole", "nia@example.org", "62701");
        AppHarness.runUntil(() -> points() == before + 201);
        tap(R.id.hot_button);
        signUp("Nia", "Cole", "nia@example.org", "62701", "zulily-secret");
        AppHarness.runUntil(() -> points() == before + 502);
        assertEquals(before + 502, points());
        // The Zulily offer also signs the user up on the sponsor's page.
        assertEquals("https://www.zulily.com/", Shadows.shadowOf(ZulilySubscriber.webView).getLastLoadedUrl());
    }

    @Test
    public void job8PurchaseAndMysavingsOffersOpenTheirLinks() throws Exception {
        toDeck();
        for (int i = 0; i < 30 && !(frontCard() instanceof CouponModel && ((CouponModel) frontCard()).offerType == CouponModel.SponsOfferType.PURCHASE); i++) {
            skip();
        }
        // The purchase offer: its instructions once, its prices on the card, and a tap opens the offer's page.
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        assertEquals("[Tap the offer to buy it and earn points., OK]", AppHarness.texts(instructions.getWindow().getDecorView()).toString());
        instructions.findViewById(R.id.ok_button).performClick();
        assertTrue(mApp.screenTexts().containsAll(List.of("$89.99", "$39.99", "$5.99 Shipping")));
        tapCard();
        waitFor(BrowserFragment.class);
        assertEquals("https://example.com/buy/1103", Shadows.shadowOf((WebView) mApp.activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        tap(R.id.back_button);
        waitFor(ClipOrSkipFragment.class);
        assertEquals(1, (int) CacheManager.getInt("SP_KEY_SHOWN_BUY_INFORMATION_DIALOG"));
        // The mysavings offer opens its sponsored link.
        assertEquals("mysavings", ((CouponModel) frontCard()).provider);
        tapCard();
        waitFor(BrowserFragment.class);
        assertEquals("https://example.com/samples/1104", Shadows.shadowOf((WebView) mApp.activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** A press and release on the front card, without moving. */
    private void tapCard() throws Exception {
        View offer = frontCardView().findViewById(R.id.offer_view);
        int[] at = new int[2];
        offer.getLocationInWindow(at);
        float x = at[0] + offer.getWidth() / 2f, y = at[1] + offer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mApp.activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        frames(600);
    }

    /** Fills the sponsor's form, field by field, and signs up. */
    private void signUp(String... values) throws Exception {
        // The form opens once the card has flown off (later on a slow machine); the next card's instructions may open over it.
        AlertDialog form = null;
        for (int i = 0; form == null && i < 20; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    form = (AlertDialog) dialog;
                }
            }
            if (form == null) {
                frames(200);
            }
        }
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(values.length, fields.getChildCount());
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(600);
    }
}
