package com.welrinia.minigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Instrumenting the games makes their System.nanoTime follow Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrinia.minigames.")
public class GamesTest {
    @Test
    public void cliffJumpJumpsGapsUntilACoinThenFalls() throws Exception {
        Activity a = start(com.welrinia.minigames.cliffjump.GameActivity.class);
        for (int i = 0, held = 0; !ended(a) && i < 5000; i++) {
            float camX = (Float) get(a, "mCameraX"), vy = (Float) get(a, "mPlayerVY");
            float x = -camX + (int) (camX / 128) * 128; // tile i's screen x is i * 128 - x
            int[] tiles = (int[]) get(a, "mSpriteData");
            // Jump when the ground ends under the cart's middle, again when the whole cart falls
            // over a gap below the highest ground; hold each 256 ms; stop once a coin is taken.
            boolean gap = vy == 0 ? tiles[(int) ((x + 151) / 128)] == -1
                    : tiles[(int) ((x + 111) / 128)] == -1 && tiles[(int) ((x + 194) / 128)] == -1
                    && (Float) get(a, "mPlayerY") + 208 > (Integer) get(a, "mCameraHeight") - 260;
            if (held == 0 && gap && (Integer) get(a, "mCoinsCount") == 0) {
                touch(a, MotionEvent.ACTION_DOWN, 0.5f);
                held = 1;
            } else if (held > 0 && ++held > 16) {
                touch(a, MotionEvent.ACTION_UP, 0.5f);
                held = 0;
            }
            idle(16);
        }
        playAgain(a, "POINTS_MANAGER_KEY_GAMES_POINTS", "POINTS_MANAGER_KEY_GAME_ROUND_NUMBER");
    }

    @Test
    public void skyJumpTiltsToTheNoteAboveUntilItFalls() throws Exception {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(sensor);
        Activity a = start(com.welrinia.minigames.skyjump.GameActivity.class);
        float base = Float.MAX_VALUE;
        for (int i = 0; !ended(a) && i < 8000; i++) {
            float x = (Float) get(a, "mPlayerX"), feet = (Float) get(a, "mPlayerY") + 165;
            if ((Float) get(a, "mPlayerJumpDelay") > -1) base = feet;
            boolean coin = (Integer) get(a, "mCoinsCount") > 0;
            // Tilt towards the lowest note above the one stood on; once a coin is taken, away
            // from the highest note below the feet. Note centre x + 71.5, queen centre x + 53.
            Object note = null;
            float best = 0;
            for (Object p : (Object[]) get(a, "mPlatforms")) {
                float y = (Float) get(p, "y");
                if ((coin ? y > feet : y < base - 1) && (note == null || (coin ? y < best : y > best))) {
                    note = p;
                    best = y;
                }
            }
            float dx = note == null ? 0 : (Float) get(note, "x") + 18 - x;
            if (coin) dx = (dx % 720 + 720) % 720 - 360;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {-dx / 8}).build());
            idle(16);
        }
        playAgain(a, "POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS", "POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER");
    }

    @Test
    public void waterHopHopsOverGapsUntilTimeRunsOut() throws Exception {
        Activity a = start(com.welrinia.minigames.waterhop.GameActivity.class);
        for (int i = 0; !ended(a) && i < 1000; i++) {
            // A touch left of camera x 540 hops to the next basket; over a gap, hop two.
            touch(a, MotionEvent.ACTION_DOWN, ((boolean[]) get(a, "mBasketExists"))[1] ? 0.2f : 0.8f);
            idle(300);
        }
        playAgain(a, "POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS", "POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER");
    }

    private static Activity start(Class<? extends Activity> game) throws Exception {
        CacheManager.loadCache(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(game).setup().get();
        Random random = new Random(7); // the same course on every run: what the game drew
        set(a, "mRandom", random);     // before the seed and draws again in play is redrawn
        if (game == com.welrinia.minigames.cliffjump.GameActivity.class) {
            float[] cloudX = (float[]) get(a, "mCloudX"), cloudVX = (float[]) get(a, "mCloudVX");
            for (int i = 0; i < cloudX.length; i++) {
                cloudX[i] = random.nextInt(1280);
                cloudVX[i] = random.nextFloat() + 0.5f;
            }
        } else if (game == com.welrinia.minigames.skyjump.GameActivity.class) {
            for (Object p : (Object[]) get(a, "mPlatforms")) set(p, "x", 14.3f + random.nextInt(549));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        return a;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Touches the render view at the given fraction of its width. */
    private static void touch(Activity a, int action, float fractionX) {
        View v = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, fractionX * v.getWidth(), 10, 0));
    }

    private static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static boolean ended(Activity a) throws Exception {
        return (Boolean) get(a, "mGameEnd");
    }

    /** Checks the points dialog credited the coins with a round tracked, then presses Play again. */
    private static void playAgain(Activity a, String pointsKey, String roundKey) throws Exception {
        int coins = (Integer) get(a, "mCoinsCount");
        assertTrue(ended(a) && coins > 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("You earned " + coins + " points!", ((TextView) d.findViewById(R.id.earned_text)).getText().toString());
        d.findViewById(R.id.earn_button).performClick();
        assertEquals(coins, (int) CacheManager.getInt(pointsKey));
        assertEquals(1, (int) CacheManager.getInt(roundKey));
        assertTrue(a.isFinishing());
        assertEquals(a.getClass().getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
