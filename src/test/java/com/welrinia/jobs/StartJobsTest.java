package com.welrinia.jobs;

import static com.welrinia.AppHarness.run;
import static com.welrinia.AppHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.Time;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.*;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4, 6 and 7 of GUIDE.md: the start, intro, e-mail sign-up and sign-in, address form, location. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private AppHarness mApp;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        mApp = new AppHarness();
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    /** Starts MainActivity as the launcher (or a notification, with extras) does, closing the one before. */
    private Fragment start(Bundle extras) throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.welrinia");
        if (extras != null) {
            intent.putExtras(extras);
        }
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mApp.activity = mController.get();
        runUntil(() -> mApp.shown() != null && !(mApp.shown() instanceof InitialFragment));
        return mApp.shown();
    }


    private Fragment await(Class<? extends Fragment> screen) throws Exception {
        runUntil(() -> screen.isInstance(mApp.shown()));
        assertEquals(screen, mApp.shown().getClass());
        return mApp.shown();
    }

    private View view(int id) {
        return mApp.shown().getView().findViewById(id);
    }

    private void tap(int id) throws Exception {
        view(id).performClick();
        run(300);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static Location springfield(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void job1StartRoutesToTheFirstScreen() throws Exception {
        mApp.server.stop();
        start(null);
        await(NetworkErrorFragment.class);
        assertTrue(mApp.screenTexts().contains("Try again"));
        mApp.server = backend.Backend.start(0);
        System.setProperty("backend.url", mApp.server.url());
        tap(R.id.try_again_button);
        await(IntroPlayClipOrSkip2Fragment.class);

        // Intro seen, no e-mail: the login screen.
        CacheManager.putInt("key_intro_shown", 1, true);
        assertEquals(FacebookLoginFragment.class, start(null).getClass());

        // The device's account gets its details and an e-mail on the server, and a location is known: the deck.
        Context context = mApp.activity;
        assertEquals(0, ServerInterface.updateUserInfo(context, "100 Main St", "", "62701", "2175550100", "1990-05-01").errorCode);
        assertEquals("success", ServerInterface.emailSignUp(context, "sam@example.org", "Sam", "Ray", "sam-password",
                Utils.getRandomID(false)).signUpResult);
        MainService.setCurrentLocationStatic(springfield(39.799, -89.644));
        assertEquals(ClipOrSkipFragment.class, start(null).getClass());
        assertEquals("sam@example.org", CacheManager.getString("key_email"));

        // A push with a deal opens the deal page; a nearby-store alert opens the alerts history.
        CouponModel offer = new CouponModel();
        offer.dealID = 1001;
        offer.chainID = 1;
        offer.storeID = "101";
        offer.storeName = "Fresh Market";
        Bundle push = new Bundle();
        push.putBoolean(MainActivity.INTENT_PARAM_MIDDLE_PAGE_AS_FIRST_SCREEN, true);
        push.putSerializable("INTENT_OFFER_PARAMETER", offer);
        start(push);
        await(MiddleFragment.class);
        Bundle alert = new Bundle();
        alert.putBoolean(MainActivity.INTENT_PARAM_HISTORICAL_ALERTS_AS_FIRST_SCREEN, true);
        start(alert);
        // The sixth launch also asks for feedback, over the alerts history.
        await(FeedbackFragment.class);
        tap(R.id.not_now_button);
        await(HistoricalAlertsFragment.class);
    }

    @Test
    public void job2IntroTourEndsOnLogin() throws Exception {
        assertEquals(IntroPlayClipOrSkip2Fragment.class, start(null).getClass());
        Class<?>[] tour = {IntroSeePointsFragment.class, IntroFavoritesFragment.class, IntroRedeemCouponsFragment.class,
                IntroStoreSearchFragment.class, FacebookLoginFragment.class};
        for (Class<?> next : tour) {
            tap(R.id.continue_button);
            await(next.asSubclass(Fragment.class));
        }
        assertEquals(1, (int) CacheManager.getInt("key_intro_shown"));
        assertEquals(FacebookLoginFragment.class, start(null).getClass());
    }

    @Test
    public void job3EmailSignUp() throws Exception {
        start(null);
        mApp.activity.switchToFacebookLoginFragment(false);
        await(FacebookLoginFragment.class);
        tap(R.id.signup_button);
        await(EmailSignUpFragment.class);
        type(R.id.email_edit, "ana@example.org");
        type(R.id.first_name_edit, "Ana");
        type(R.id.last_name_edit, "Lima");
        type(R.id.password_edit, "ana-secret");
        type(R.id.confirm_password_edit, "ana-secret");
        tap(R.id.create_account_button);
        await(AddressFragment.class);
        assertEquals("ana@example.org", CacheManager.getString("key_email"));
        assertTrue(CacheManager.getString("key_referral_code").matches("[0-9A-F]{6}")); // the new account's code
        assertEquals("ana@example.org", ServerInterface.getUser(mApp.activity, Utils.getRandomID(false), "").email);
    }

    @Test
    public void job4EmailSignInAndForgottenPassword() throws Exception {
        start(null);
        mApp.activity.switchToFacebookLoginFragment(false);
        await(FacebookLoginFragment.class);
        tap(R.id.sign_in_button);
        await(EmailSignInFragment.class);

        tap(R.id.forgot_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_edit)).setText("dana@example.com");
        dialog.findViewById(R.id.ok_button).performClick();
        runUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("We will send you and email with instructions shortly.", ShadowToast.getTextOfLatestToast());

        type(R.id.email_edit, "dana@example.com");
        type(R.id.password_edit, "wrong-password");
        tap(R.id.sign_in_button);
        runUntil(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(mApp.activity.getString(R.string.sign_in_failed_email_exists_but_the_password_is_wrong_),
                ShadowToast.getTextOfLatestToast());
        assertEquals(EmailSignInFragment.class, mApp.shown().getClass());

        type(R.id.password_edit, "dana-pass");
        tap(R.id.sign_in_button);
        await(AddressFragment.class);
        assertEquals("dana@example.com", CacheManager.getString("key_email"));
        assertEquals("Dana", CacheManager.getString("key_fb_first_name"));
        assertEquals("DANA11", CacheManager.getString("key_referral_code"));
        // Her rounds and referral points come back with the account: the leaderboard's 18,250.
        assertEquals(18250, mApp.activity.getPointsManager().getTotalPoints());
    }

    @Test
    public void job6AddressFormAfterSignIn() throws Exception {
        start(null);
        mApp.activity.switchToEmailSigninFragment();
        await(EmailSignInFragment.class);
        type(R.id.email_edit, "lee@example.com");
        type(R.id.password_edit, "lee-pass");
        tap(R.id.sign_in_button);
        await(AddressFragment.class);

        type(R.id.address_edit, "12 Oak St");
        type(R.id.apartment_edit, "4B");
        type(R.id.zip_code_edit, "62704");
        type(R.id.phone1_edit, "217");
        type(R.id.phone2_edit, "555");
        type(R.id.phone3_edit, "0123");
        tap(R.id.submit_button);
        await(GetLocationFragment.class);
        assertEquals(1, (int) CacheManager.getInt("SP_KEY_UPDATED_USER_INFO"));
        // No location services: Cancel goes on to the deck with the zip code's location.
        LocationManager manager = (LocationManager) mApp.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        await(ClipOrSkipFragment.class);
        assertEquals(39.772, CacheManager.getCachedZipcodeLocation().getLatitude(), 1e-6);
        // The account's points came back at sign-in: the Points page shows the leaderboard's 9,400.
        tap(R.id.cup_button);
        await(PointsSummaryFragment.class);
        assertEquals("9,400", ((TextView) view(R.id.total_points_text)).getText().toString());

        // The server keeps the details: a sign-in on the same device gets them back.
        String dob = (Calendar.getInstance().get(Calendar.YEAR) - 18) + "-01-01";
        com.welrinia.networking.model.LoginModel login = ServerInterface.emailLogin(mApp.activity, "lee@example.com",
                "lee-pass", Utils.getRandomID(false));
        assertEquals("12 Oak St", login.address);
        assertEquals("62704", login.zip);
        assertEquals("2175550123", login.phone);
        assertEquals(dob, login.dob);
    }

    @Test
    public void job7LocationGateAndService() throws Exception {
        start(null);
        mApp.activity.switchToFacebookLoginFragment(false);
        await(FacebookLoginFragment.class);
        tap(R.id.skip_for_now_button);
        await(GetLocationFragment.class);

        LocationManager manager = (LocationManager) mApp.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(springfield(39.799, -89.644));
        await(ClipOrSkipFragment.class);
        assertEquals(39.799, CacheManager.getCachedLocation().getLatitude(), 1e-6);

        // MainActivity started MainService for location updates; run it as the system does and move.
        Intent started = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(MainService.class.getName())) {
                started = intent;
            }
        }
        assertTrue(started.getBooleanExtra(MainService.INTENT_ENABLE_LOCATION_UPDATES, false));
        // The host's clock starts at midnight and the service tracks only from 8:00 to 21:59: move it to noon.
        Time now = new Time();
        now.setToNow();
        ShadowSystemClock.advanceBy(Duration.ofHours((36 - now.hour) % 24));
        Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        shadowOf(manager).simulateLocation(springfield(39.760, -89.700));
        run(500);
        assertEquals(39.760, MainService.getCurrentLocation().getLatitude(), 1e-6);
        assertEquals(39.760, CacheManager.getCachedLocation().getLatitude(), 1e-6);
    }
}
