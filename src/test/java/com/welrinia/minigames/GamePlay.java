package com.welrinia.minigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.other.CacheManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives a game: its test class runs with instrumentedPackages "com.welrinia.minigames." so the games' System.nanoTime follows Robolectric's clock. */
public final class GamePlay {
    public static <T extends Activity> T start(Class<T> game) {
        CacheManager.loadCache(RuntimeEnvironment.getApplication());
        T a = Robolectric.buildActivity(game).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        return a;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Touches the render view at the given fraction of its width. */
    public static void touch(Activity a, int action, float fractionX) {
        View v = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, fractionX * v.getWidth(), 10, 0));
    }

    public static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    public static boolean ended(Activity a) throws Exception {
        return (Boolean) get(a, "mGameEnd");
    }

    /** Checks the points dialog credited the coins with a round tracked, then presses Play again. */
    public static void playAgain(Activity a, String pointsKey, String roundKey) throws Exception {
        int coins = (Integer) get(a, "mCoinsCount");
        assertTrue(coins > 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("You earned " + coins + " points!", ((TextView) d.findViewById(R.id.earned_text)).getText().toString());
        d.findViewById(R.id.earn_button).performClick();
        assertEquals(coins, (int) CacheManager.getInt(pointsKey));
        assertEquals(1, (int) CacheManager.getInt(roundKey));
        assertTrue(a.isFinishing());
        assertEquals(a.getClass().getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
