package com.welrinia.minigames.waterhop;

import static com.welrinia.minigames.GamePlay.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrinia.minigames.")
public class GameActivityTest {
    @Test
    public void hopsOverGapsUntilTimeRunsOut() throws Exception {
        GameActivity a = start(GameActivity.class);
        while (!ended(a)) {
            // A short hop (left part of the view) lands on the next basket; over a gap, a long hop.
            touch(a, MotionEvent.ACTION_DOWN, ((boolean[]) get(a, "mBasketExists"))[1] ? 0.2f : 0.8f);
            idle(300);
        }
        System.out.println("DBG coins=" + get(a, "mCoinsCount") + " jumps=" + get(a, "mJumpsCount") + " time=" + get(a, "mTimeLeft") + " steps=" + get(a, "mProcessStepsCountTotal"));
        playAgain(a, "POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS", "POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER");
    }
}
