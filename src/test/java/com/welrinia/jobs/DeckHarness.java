package com.welrinia.jobs;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.model.NegativeModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.ui.fragments.IntroPlayClipOrSkip2Fragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** What the deck's job tests share: a new user's start from the launcher, and taps on the deck as its cards animate. */
abstract class DeckHarness {

    protected AppHarness mApp;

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

    /** Runs for about the given time, drawing the window each pass as a display would (the cards and reels animate in onDraw). */
    protected void frames(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        AppHarness.runUntil(() -> {
            View decor = mApp.activity.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return System.currentTimeMillis() >= end;
        });
    }

    protected void tap(int id) throws Exception {
        mApp.activity.findViewById(id).performClick();
        frames(600);
    }

    protected void waitFor(Class<? extends Fragment> screen) throws Exception {
        AppHarness.runUntil(() -> screen.isInstance(mApp.shown()));
        assertTrue(mApp.shown() + " is not " + screen.getSimpleName(), screen.isInstance(mApp.shown()));
        frames(500);
    }

    protected int points() {
        return mApp.activity.getPointsManager().getTotalPoints();
    }

    protected OfferModel frontCard() {
        List<OfferModel> cards = ReflectionHelpers.getField(mApp.shown(), "mOffers");
        return cards.get(0);
    }

    /** The front card's view. */
    protected View frontCardView() {
        View[] cards = ReflectionHelpers.getField(mApp.shown(), "mCouponView");
        return cards[0];
    }

    /** Swipes the front card left, or a negative card the way it asks. */
    protected void skip() throws Exception {
        boolean right = frontCard() instanceof NegativeModel && !((NegativeModel) frontCard()).directionLeft;
        tap(right ? R.id.hot_button : R.id.not_hot_button);
    }
}
