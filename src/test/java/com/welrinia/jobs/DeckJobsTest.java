package com.welrinia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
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
import com.welrinia.other.VoteManager;
import com.welrinia.ui.fragments.BonusCongratulationFragment;
import com.welrinia.ui.fragments.BoxesSelectionFragment;
import com.welrinia.ui.fragments.ClipOrSkipFragment;
import com.welrinia.ui.fragments.FavoritesFragment;
import com.welrinia.ui.fragments.GamesFragment;
import com.welrinia.ui.fragments.IntroPlayClipOrSkip2Fragment;
import com.welrinia.ui.fragments.LevelCongratulationFragment;
import com.welrinia.ui.fragments.PointsSummaryFragment;
import com.welrinia.ui.fragments.SlotMachineFragment;
import com.welrinia.ui.fragments.StoresSearchFragment;
import com.welrinia.ui.views.BonusAnimationView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8, 20 and 21: the main deck, levels with the slot machine, and the bonus boxes round. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeckJobsTest {

    private AppHarness mApp;

    @Before
    public void setUp() throws Exception {
        mApp = new AppHarness();
        mApp.launch();
        // A new user's first screen, once the splash and the user fetch are through.
        AppHarness.runUntil(() -> mApp.shown() instanceof IntroPlayClipOrSkip2Fragment);
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    /** Signs up as EmailSignUpFragment does, takes a location fix as GetLocationFragment does, and opens the deck. */
    private void toDeck(int levelSwipesDone) throws Exception {
        LoginModel login = ServerInterface.emailSignUp(mApp.activity, "deck@example.org", "Deck", "User", "secret123", Utils.getRandomID(true));
        assertEquals("success", login.signUpResult);
        CacheManager.putString("key_email", "deck@example.org", true);
        CacheManager.putInt("key_userid", login.userID, true);
        CacheManager.resetAppState(mApp.activity, login);
        CacheManager.putInt("LEVELS_LEVEL_PROGRESS_SWIPES", levelSwipesDone);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.80);
        fix.setLongitude(-89.645);
        fix.setAccuracy(20);
        MainService.setCurrentLocationStatic(fix);
        mApp.activity.switchToHotOrNotFragment(true, false);
        AppHarness.runUntil(() -> mApp.shown() instanceof ClipOrSkipFragment && mApp.screenTexts().contains("Clip"));
        frames(1000);
    }

    /** Runs for about the given time, drawing the window each pass as a display would (the cards and reels animate in onDraw). */
    private void frames(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        AppHarness.runUntil(() -> {
            View decor = mApp.activity.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return System.currentTimeMillis() >= end;
        });
    }

    private void tap(int id) throws Exception {
        mApp.activity.findViewById(id).performClick();
        frames(600);
    }

    private void waitFor(Class<? extends Fragment> screen) throws Exception {
        AppHarness.runUntil(() -> screen.isInstance(mApp.shown()));
        assertTrue(mApp.shown() + " is not " + screen.getSimpleName(), screen.isInstance(mApp.shown()));
        frames(500);
    }

    private int points() {
        return mApp.activity.getPointsManager().getTotalPoints();
    }

    @Test
    public void job8DeckClipSkipVotesAndTopBar() throws Exception {
        toDeck(0);
        List<String> offers = mApp.screenTexts();
        assertTrue(offers.toString(), offers.contains("Buy one vitamin, get one free"));
        tap(R.id.hot_button);
        tap(R.id.not_hot_button);
        assertEquals(2, points());
        assertEquals("000002", ((TextView) mApp.activity.findViewById(R.id.points_text)).getText().toString());
        // Both votes went up with the next offers requests: the clipped coupon is a favourite on the server.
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
    public void job20LevelCongratulationAndSlotMachine() throws Exception {
        toDeck(49); // one swipe short of level 1's 50
        assertEquals("1", ((TextView) mApp.activity.findViewById(R.id.level_text)).getText().toString());
        tap(R.id.hot_button);
        waitFor(LevelCongratulationFragment.class);
        // The Mediabrix reward video plays over it; the viewer closes it at the end.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(() -> mApp.screenTexts().contains("You have completed level 1."));
        assertTrue(mApp.screenTexts().toString(), mApp.screenTexts().contains("You have completed level 1."));
        assertEquals(2, (int) CacheManager.getInt("LEVELS_CURRENT_LEVEL"));

        tap(R.id.slot_machine_button);
        waitFor(SlotMachineFragment.class);
        // The audio system reports the machine's three sounds loaded.
        AppHarness.runUntil(() -> {
            SoundPool sounds = ReflectionHelpers.getField(mApp.shown(), "soundPool");
            for (int sound : new int[]{R.raw.slot_machine_click, R.raw.slot_machine_stop, R.raw.slot_machine_start}) {
                if (sounds != null) {
                    Shadows.shadowOf(sounds).notifyResourceLoaded(sound, true);
                }
            }
            return mApp.activity.findViewById(R.id.play_button).isShown();
        });
        int before = points();
        tap(R.id.play_button);
        AppHarness.runUntil(() -> {
            try {
                frames(200);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return ShadowDialog.getLatestDialog().isShowing();
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String earned = ((TextView) dialog.findViewById(R.id.earned_text)).getText().toString();
        System.out.println("Slot machine: " + earned);
        assertEquals(before + Integer.parseInt(earned.replaceAll("\\D", "")), points());
        dialog.findViewById(R.id.continue_button).performClick();
        waitFor(ClipOrSkipFragment.class);
        assertEquals("2", ((TextView) mApp.activity.findViewById(R.id.level_text)).getText().toString());
    }

    @Test
    public void job21BonusBoxesRound() throws Exception {
        // A user who has voted on 50 earlier deals: the server plans a bonus round after the five coupons.
        for (int i = 0; i < 50; i++) {
            VoteManager.sendVoteCoupon(mApp.activity, 1, "101", 900 + i, 1);
        }
        toDeck(0);
        for (int i = 0; i < 5; i++) {
            tap(R.id.not_hot_button);
        }
        assertTrue(mApp.screenTexts().contains(mApp.activity.getString(R.string.bonus_round_header)));
        tap(R.id.hot_button);
        waitFor(BoxesSelectionFragment.class);
        BonusAnimationView boxes = (BonusAnimationView) mApp.activity.findViewById(R.id.animation_view);
        int before = points();
        // Taps across the view; the first three boxes hit open, as a user picks three.
        for (int y = 0; y < boxes.getHeight(); y += 20) {
            for (int x = 0; x < boxes.getWidth(); x += 20) {
                long t = SystemClock.uptimeMillis();
                boxes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            }
        }
        waitFor(BonusCongratulationFragment.class);
        String won = ((TextView) mApp.activity.findViewById(R.id.win_text)).getText().toString();
        System.out.println("Bonus: " + won);
        assertTrue(won, won.matches("You have won \\d+ points"));
        assertEquals(before + Integer.parseInt(won.replaceAll("\\D", "")), points());
        tap(R.id.start_button);
        waitFor(ClipOrSkipFragment.class);
    }
}
