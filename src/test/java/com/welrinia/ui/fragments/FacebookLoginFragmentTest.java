package com.welrinia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.ForgotPasswordResultModel;
import com.welrinia.other.CacheManager;
import com.welrinia.ui.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginFragmentTest {

    private backend.Backend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = backend.Backend.start(0);
        System.setProperty("backend.url", mBackend.url());
        System.setProperty("facebook.identity", "{\"id\":\"1234567\",\"email\":\"kim@example.org\",\"first_name\":\"Kim\","
                + "\"last_name\":\"Park\",\"gender\":\"male\",\"age_range\":{\"min\":21},\"friends\":[{\"id\":\"7654321\"}]}");
        CacheManager.loadCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.identity");
        mBackend.stop();
    }

    /** Runs posted work until done holds; the app's AsyncTasks run on real threads. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void loginButtonSignsTheConfiguredIdentityIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> !(shown(activity) instanceof InitialFragment));
        activity.switchToFacebookLoginFragment(true);
        runUntil(() -> shown(activity) instanceof FacebookLoginFragment);

        activity.findViewById(R.id.authButton).performClick();
        runUntil(() -> shown(activity) instanceof ReferFriendsEnterCodeFragment);

        assertTrue(shown(activity) instanceof ReferFriendsEnterCodeFragment);
        assertEquals("kim@example.org", CacheManager.getString("key_email"));
        assertEquals("[7654321]", CacheManager.getString("key_facebook_friends_ids"));
        assertEquals(ForgotPasswordResultModel.RESULT_FACEBOOK_LOGIN,
                ServerInterface.forgotPassword(activity, "kim@example.org").emailLinkResult);
    }
}
