package com.welrinia.minigames.skyjump;

import static com.welrinia.minigames.GamePlay.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrinia.minigames.")
public class GameActivityTest {
    @Test
    public void tiltsToTheNoteAboveUntilItFalls() throws Exception {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(sensor);
        GameActivity a = start(GameActivity.class);
        float base = Float.MAX_VALUE;
        while (!ended(a)) {
            float x = (Float) get(a, "mPlayerX"), feet = (Float) get(a, "mPlayerY") + 165;
            if ((Float) get(a, "mPlayerJumpDelay") > -1) base = feet;
            // Aim at the lowest note above the one stood on; once a coin is taken, aim beside it.
            Object note = null;
            for (Object p : (Object[]) get(a, "mPlatforms")) {
                if ((Float) get(p, "y") < base - 1 && (note == null || (Float) get(p, "y") > (Float) get(note, "y"))) note = p;
            }
            float dx = (Float) get(note, "x") + 18 - x + ((Integer) get(a, "mCoinsCount") > 0 ? 300 : 0);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {-dx / 8, 0, 9.8f}).build());
            idle(16);
        }
        System.out.println("DBG coins=" + get(a, "mCoinsCount") + " camY=" + get(a, "mCameraY") + " steps=" + get(a, "mProcessStepsCountTotal"));
        playAgain(a, "POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS", "POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER");
    }
}
