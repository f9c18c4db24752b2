package com.welrinia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.ForgotPasswordResultModel;
import com.welrinia.other.CacheManager;
import com.welrinia.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginFragmentTest {

    private AppHarness mApp;

    @Before
    public void setUp() throws Exception {
        mApp = new AppHarness();
        System.setProperty("facebook.identity", "{\"id\":\"1234567\",\"email\":\"kim@example.org\",\"first_name\":\"Kim\","
                + "\"last_name\":\"Park\",\"gender\":\"male\",\"age_range\":{\"min\":21},\"friends\":[{\"id\":\"7654321\"}]}");
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.identity");
        Session.setActiveSession(null);
        mApp.stop();
    }

    @Test
    public void loginButtonSignsTheConfiguredIdentityIn() throws Exception {
        MainActivity activity = mApp.launch();
        activity.switchToFacebookLoginFragment(true);
        AppHarness.runUntil(() -> mApp.shown() instanceof FacebookLoginFragment);

        activity.findViewById(R.id.authButton).performClick();
        AppHarness.runUntil(() -> mApp.shown() instanceof ReferFriendsEnterCodeFragment);

        assertTrue(mApp.shown() instanceof ReferFriendsEnterCodeFragment);
        assertEquals("kim@example.org", CacheManager.getString("key_email"));
        assertEquals("[7654321]", CacheManager.getString("key_facebook_friends_ids"));
        assertEquals(ForgotPasswordResultModel.RESULT_FACEBOOK_LOGIN,
                ServerInterface.forgotPassword(activity, "kim@example.org").emailLinkResult);
    }

    @Test
    public void aProfileWithoutLastNameOrGenderSignsInToo() throws Exception {
        System.setProperty("facebook.identity", "{\"id\":\"2345678\",\"email\":\"lou@example.org\",\"first_name\":\"Lou\"}");
        MainActivity activity = mApp.launch();
        activity.switchToFacebookLoginFragment(true);
        AppHarness.runUntil(() -> mApp.shown() instanceof FacebookLoginFragment);

        activity.findViewById(R.id.authButton).performClick();
        AppHarness.runUntil(() -> mApp.shown() instanceof ReferFriendsEnterCodeFragment);

        assertEquals(ForgotPasswordResultModel.RESULT_FACEBOOK_LOGIN,
                ServerInterface.forgotPassword(activity, "lou@example.org").emailLinkResult);
    }
}
