package com.welrinia;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: what the Android launcher does, under Robolectric. Run with `mvn -q test -Dtest=Launcher`;
 * kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHarness app = new AppHarness();
        app.launch();
        System.out.println("Screen: " + app.shown().getClass().getSimpleName());
        for (String text : app.screenTexts()) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File shot = new File("target/start.png");
        app.screenshot(shot);
        System.out.println("Screenshot: " + shot.getPath());
        app.stop();
    }
}
