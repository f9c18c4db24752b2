package com.welrinia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.sponsorpay.publisher.interstitial.SPInterstitialAdCloseReason;
import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.other.CacheManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** Jobs 5 and 26 to 30. The games are instrumented so that their clock is Robolectric's (rescue ad). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.welrinia.minigames.")
public class PushAdStatusJobsTest {

    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();
    private AppHarness mApp;
    private final Application context = RuntimeEnvironment.getApplication();


    @Before
    public void setUp() throws Exception {
        System.setProperty("backend.uploads", uploads.getRoot().getPath());
        mApp = new AppHarness();
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.identity");
        System.clearProperty("backend.uploads");
        mApp.stop();
    }

    /** Runs until done or for maxMillis, the clock moving and the window drawn (cards animate in onDraw). */
    private void until(BooleanSupplier done, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        AppHarness.runUntil(() -> {
            View decor = mApp.activity.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return done.getAsBoolean() || System.currentTimeMillis() >= end;
        });
    }

    private void waitFor(Class<? extends Fragment> screen) throws Exception {
        until(() -> screen.isInstance(mApp.shown()), 10000);
        assertTrue("" + mApp.shown(), screen.isInstance(mApp.shown()));
    }

    private void see(String text) throws Exception {
        until(() -> mApp.screenTexts().contains(text), 10000);
        assertTrue(mApp.screenTexts().toString(), mApp.screenTexts().contains(text));
    }

    private void click(int id) throws Exception {
        mApp.activity.findViewById(id).performClick();
        until(() -> false, 600);
    }

    private void type(int id, String text) {
        ((EditText) mApp.activity.findViewById(id)).setText(text);
    }

    private static String dialogTexts() {
        return AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : "" + shadowOf(alert).getMessage();
    }

    private int points() {
        return mApp.activity.getPointsManager().getTotalPoints();
    }

    /** Facebook login, which leads to the code screen. */
    private void facebookLogin(String id, String email) throws Exception {
        Session.setActiveSession(null);
        System.setProperty("facebook.identity", "{\"id\":\"" + id + "\",\"email\":\"" + email
                + "\",\"first_name\":\"Kim\",\"last_name\":\"Park\"}");
        mApp.activity.switchToFacebookLoginFragment(true);
        waitFor(FacebookLoginFragment.class);
        click(R.id.authButton);
        waitFor(ReferFriendsEnterCodeFragment.class);
    }

    private String enterCode(String code) throws Exception {
        ShadowToast.reset();
        type(R.id.code_edit, code);
        click(R.id.continue_button);
        AppHarness.runUntil(() -> ShadowToast.getLatestToast() != null || !(mApp.shown() instanceof ReferFriendsEnterCodeFragment));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void job5ReferralCodeAfterFacebookLogin() throws Exception {
        mApp.launch();
        facebookLogin("1234567", "kim@example.org"); // a new account
        assertNull(enterCode("LEE222"));
        assertEquals(500, points());
        facebookLogin("100002", "lee@example.com"); // seeded: Lee redeemed Dana's code
        assertEquals("The code is invalid.", enterCode("NOSUCH"));
        assertEquals("This code is already redeemed. You can't use the same code twice.", enterCode("DANA11"));
        assertEquals("redeemed", ServerInterface.checkSignUpCode(mApp.activity, "DANA11").codeResult);
    }

    @Test
    public void job26GamesLaunchUntilTheHourlyCap() throws Exception {
        mApp.launch();
        click(R.id.nav_item_games);
        waitFor(GamesFragment.class);
        int[] buttons = {R.id.game_cliff_jump_button, R.id.game_sky_jump_button, R.id.game_water_hop_button};
        String[] games = {".cliffjump.", ".skyjump.", ".waterhop."};
        for (int i = 0; i < CacheManager.MAX_ALLOWED_GAME_PLAYS_PER_HOUR; i++) {
            click(buttons[i % 3]);
            assertTrue(shadowOf(context).getNextStartedActivity().getComponent().getClassName().contains(games[i % 3]));
        }
        click(R.id.game_water_hop_button);
        assertNull(shadowOf(context).getNextStartedActivity());
        assertTrue(dialogTexts().contains("Phew. I am tired! Please come back in 60 minutes."));
    }

    /** A push as GCM sends it (ordered, to the package, for holders of C2D_MESSAGE); runs the service started. */
    private Notification push(String... extras) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.welrinia")
                .setPackage("com.welrinia").putExtra("message_type", "gcm");
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        int shown = shadowOf(manager).size();
        shadowOf(context).clearStartedServices();
        context.sendOrderedBroadcast(push, "com.welrinia.permission.C2D_MESSAGE");
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(com.welrinia.networking.GcmIntentService.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1);
        AppHarness.runUntil(() -> shadowOf(manager).size() > shown);
        return shadowOf(manager).getAllNotifications().get(shown);
    }

    @Test
    public void job27PushOpensTheDealPageAndPhotoPushesCredit() throws Exception {
        Notification n = push("title", "Fresh Market", "message", "$1 off any coffee", "offerType", "coupon",
                "dealID", "1001", "chainID", "1", "storeID", "101", "storeName", "Fresh Market");
        assertEquals("$1 off any coffee", shadowOf(n).getContentText());
        n.contentIntent.send(); // the tap
        mApp.activity = Robolectric.buildActivity(MainActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        waitFor(MiddleFragment.class);
        see("$1 off any coffee");
        int before = points();
        push("notificationType", "sendStorePhoto", "pointsUpdate", "250", "title", "Photo", "message", "Thanks!");
        push("notificationType", "sendReceiptPicture", "pointsUpdate", "1000", "title", "Receipt", "message", "Thanks!");
        assertEquals(before + 1250, points()); // product photo 250, receipt 1000
    }

    /** The screen started for a result (camera, ad) closes with OK. */
    private void closeWith(Intent data) throws Exception {
        ShadowActivity a = shadowOf(mApp.activity);
        a.receiveResult(a.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        until(() -> false, 4000);
    }

    @Test
    public void job28PhotoUploadsFromTheDealsGrid() throws Exception {
        mApp.launch();
        CacheManager.setCachedLocation(39.80, -89.645, 10);
        Robolectric.setupContentProvider(AppHarness.Media.class, MediaStore.AUTHORITY);
        // The deck's front deal, opened as the deck's middle button does.
        CouponModel deal = (CouponModel) ServerInterface.getClipOrSkip(mApp.activity, 39.80, -89.645, 10, 30, new ArrayList<>()).offers.get(0);
        mApp.activity.switchToMiddleNotificationFragment(deal, System.currentTimeMillis(), false);
        until(() -> mApp.activity.findViewById(R.id.snap_receipt_photo_button) != null, 10000);
        for (int i = 0; i < 2; i++) {
            click(i == 0 ? R.id.snap_product_photo_button : R.id.snap_receipt_photo_button);
            Intent camera = shadowOf(mApp.activity).peekNextStartedActivityForResult().intent;
            // the camera's photo
            Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[300000]);
            closeWith(null);
            assertEquals(100, ((ProgressDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof ProgressDialog).reduce((x, y) -> y).get()).getProgress());
        }
        String id = "-" + CacheManager.getInt("key_userid") + "-" + deal.dealID;
        assertEquals(300000, new File(uploads.getRoot(), "sendStorePhoto" + id + "-0.jpg").length()); // the server's copies
        assertEquals(300000, new File(uploads.getRoot(), "sendReceiptPhoto" + id + "-1.jpg").length());
        assertTrue(dialogTexts().contains("You earned 1000 points!"));
        assertEquals(1250, points());
    }

    private void pointsButton(int id) throws Exception {
        click(R.id.cup_button);
        waitFor(PointsSummaryFragment.class);
        click(id);
        waitFor(ClipOrSkipFragment.class);
        until(() -> false, 4000);
    }

    @Test
    public void job29AdRounds() throws Exception {
        // Lee, 4 swipes short of level 3 (100 swipes), voted twice before. Only this test opens the deck:
        // the ad providers keep their state for the process.
        signIn("lee@example.com");
        CacheManager.putInt("LEVELS_LEVEL_PROGRESS_SWIPES", 96);
        CacheManager.putInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT", 2);
        CacheManager.setCachedLocation(39.80, -89.645, 10);
        mApp.activity.switchToHotOrNotFragment(true, false);
        see("Clip");
        for (int i = 0; i < 3; i++) {
            click(R.id.hot_button);
        }
        // Native ads follow the coupons: Facebook's (with its call to action) and MoPub's.
        see("Learn more");
        assertEquals(2, Collections.frequency(mApp.screenTexts(), "An offer from the ad network."));
        int before = points();
        pointsButton(R.id.watch_video_button); // AdColony
        assertTrue(dialogTexts().contains("You earned 10 points!"));
        assertEquals(before + 10, points());
        pointsButton(R.id.gold_offers_button); // Tapjoy: the wall opens and closes, nothing completed
        pointsButton(R.id.silver_offers_button); // Fyber offer wall
        closeWith(null);
        // Fyber interstitial: the first try asks Fyber for one, which is there for the second.
        pointsButton(R.id.view_ad_button);
        assertEquals("Unable to launch the offer.", ShadowToast.getTextOfLatestToast());
        pointsButton(R.id.view_ad_button);
        closeWith(new Intent().putExtra("AD_STATUS", SPInterstitialAdCloseReason.ReasonUserClickedOnAd));
        assertEquals(before + 10, points());
        // Mediabrix: the reward ad, asked for near the level's end, plays with the level-up ...
        click(R.id.hot_button);
        waitFor(LevelCongratulationFragment.class);
        assertEquals("YOUR_MEDIABRIX_REWARD_ZONE", alertMessage());
        // ... and the rescue ad when a game's player falls.
        Robolectric.buildActivity(com.welrinia.minigames.cliffjump.GameActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        until(() -> "YOUR_MEDIABRIX_RESCUE_ZONE".equals(alertMessage()), 60000);
        assertEquals("YOUR_MEDIABRIX_RESCUE_ZONE", alertMessage());
    }

    /** Signs in on the e-mail screen after a logout restart (the app clears its data). */
    private void signIn(String email) throws Exception {
        CacheManager.putInt("key_logout", 1, true);
        context.onCreate();
        mApp.launch();
        mApp.activity.switchToEmailSigninFragment();
        waitFor(EmailSignInFragment.class);
        type(R.id.email_edit, email);
        type(R.id.password_edit, email.replaceAll("@.*", "-pass"));
        click(R.id.sign_in_button);
        AppHarness.runUntil(() -> !(mApp.shown() instanceof EmailSignInFragment));
    }

    /** Starts the app again from the launcher; the status code of the user fetch picks the screen. */
    private void relaunch(Class<? extends Fragment> screen) throws Exception {
        mApp.launch();
        waitFor(screen);
    }

    @Test
    public void job30StatusScreens() throws Exception {
        signIn("dana@example.com");
        assertEquals("success", ServerInterface.emailLogin(context, "dana@example.com", "dana-pass", "elsewhere").loginResult);
        relaunch(UserLoggedOutFragment.class); // 212: signed in elsewhere
        signIn("banned@example.com");
        relaunch(AccountDisabledFragment.class); // 211
        see("Your account has been disabled. Please contact support.");
        signIn("oldapp@example.com");
        relaunch(AppNeedsUpdatingFragment.class); // 209
        see("This version of the app is out of date. Please update it to go on.");
    }
}
