package com.welrinia.jobs;

import static org.junit.Assert.*;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.facebook.Session;
import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.SettingsModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** Jobs 15-18 and 22-25 of GUIDE.md, run from the start through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppHarness mApp;
    private ServiceController<MainService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = new AppHarness();
    }

    @After
    public void tearDown() {
        mApp.stop();
        InAppBilling.setService(null);
        Session.setActiveSession(null);
        TimeZone.setDefault(null);
    }

    /** A new user past the intro (login skipped or Facebook login) with a fix in Springfield, on the deck. */
    private MainActivity deck(boolean facebook) throws Exception {
        MainActivity a = mApp.launch();
        await(IntroPlayClipOrSkip2Fragment.class);
        MainService.setCurrentLocationStatic(fix(39.7990, -89.6440)); // as GetLocationFragment does
        a.switchToFacebookLoginFragment(true);
        await(FacebookLoginFragment.class);
        if (facebook) {
            click(R.id.authButton);
            await(ReferFriendsEnterCodeFragment.class);
            click(R.id.continue_button);
            await(AddressFragment.class);
            click(R.id.skip_button);
        } else {
            click(R.id.skip_for_now_button);
        }
        await(ClipOrSkipFragment.class);
        return a;
    }

    private void await(Class<? extends Fragment> screen) throws Exception {
        AppHarness.runUntil(() -> screen.isInstance(mApp.shown()) && mApp.shown().getView() != null);
        assertEquals(screen, mApp.shown().getClass());
    }

    private View view(int id) {
        return mApp.shown().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void menu(int item) {
        mApp.activity.findViewById(item).performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A billing service that lets a purchase go through (the stand-in answers unpaid). */
    static class PaidService extends InAppBilling.UnpaidService {
        @Override
        public Bundle buy(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle reply = new Bundle();
            reply.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}");
            return reply;
        }
    }

    /** From the deck: points summary, buy the 30,000 pack, back to the deck. */
    private void buyPoints() throws Exception {
        int points = mApp.activity.getPointsManager().getTotalPoints();
        click(R.id.cup_button);
        await(PointsSummaryFragment.class);
        assertEquals(String.format("%,d", 10000 - points % 10000), text(R.id.additional_points_text));
        click(R.id.buy_points_button);
        await(ExtremeCouponerFragment.class);
        AppHarness.run(500);
        click(R.id.extreme_button);
        await(PointsSummaryFragment.class);
        click(R.id.back_button);
    }

    /** As the system does: runs the services the app started on MainService. */
    private void serveStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(MainService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, 1);
        }
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void nearbyStoreAlertOpensTheDealPage() throws Exception {
        // The service looks for stores from 08:00 to 21:59 only: a zone where it is now noon.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Time now = new Time();
        now.setToNow();
        int east = Math.floorMod(12 - now.hour + 11, 24) - 11;
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (east > 0 ? "-" : "+") + Math.abs(east)));
        MainActivity a = deck(false);
        // Favourite Sunrise Bakery (one deal) on the stores screen; alerts come for favourite stores only.
        menu(R.id.nav_item_stores);
        await(StoresFragment.class);
        ListView stores = (ListView) view(R.id.stores_list_view);
        AppHarness.runUntil(() -> stores.getChildCount() > 0);
        for (int i = 0; i < stores.getChildCount(); i++) {
            if (AppHarness.holds(stores.getChildAt(i), "Sunrise Bakery")) {
                stores.getChildAt(i).performClick();
            }
        }
        serveStarts();
        AppHarness.runUntil(() -> ServerInterface.getAlertStores(a, 39.8100, -89.6500, 5).stores.size() == 1);
        assertEquals("105", ServerInterface.getAlertStores(a, 39.8100, -89.6500, 5).stores.get(0).storeID);
        // The user walks up to the store: the first fix loads the alert stores, the next one alerts.
        LocationManager locations = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(39.8120, -89.6500));
        AppHarness.run(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // updates come 5 min apart at most
        shadowOf(locations).simulateLocation(fix(39.8101, -89.6501));
        NotificationManager shade = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.runUntil(() -> shadowOf(shade).size() > 0);
        Notification alert = shadowOf(shade).getAllNotifications().get(0);
        assertEquals("Nearby Sunrise Bakery? Free cookie with any coffee. Open this and get 100 points.",
                shadowOf(alert).getContentText().toString());
        // The user taps it: the single-top MainActivity gets the intent.
        getInstrumentation().callActivityOnNewIntent(a, shadowOf(alert.contentIntent).getSavedIntent());
        await(MiddleNotificationFragment.class);
        AppHarness.runUntil(() -> mApp.screenTexts().contains("Free cookie with any coffee"));
        assertTrue(mApp.screenTexts().contains("Free cookie with any coffee"));
    }

    @Test
    public void settingsTogglesReachTheServer() throws Exception {
        MainActivity a = deck(false);
        menu(R.id.nav_item_settings);
        await(SettingsPageOneFragment.class);
        click(R.id.nearby_deals_button);
        await(SettingsPageTwoFragment.class);
        AppHarness.runUntil(() -> view(R.id.settings_buttons_layout).getVisibility() == View.VISIBLE);
        click(R.id.setting_hot_deals);
        click(R.id.setting_new_coupons);
        serveStarts();
        AppHarness.runUntil(() -> ServerInterface.getAppSettings(a).newCoupons == 0);
        SettingsModel set = ServerInterface.getAppSettings(a);
        assertEquals("0 0 1", set.hotDeals + " " + set.newCoupons + " " + set.favoriteCoupons);
    }

    @Test
    public void pointsSummaryCongratulationsAndLearnAboutPoints() throws Exception {
        InAppBilling.setService(new PaidService());
        deck(false);
        buyPoints();
        // No e-mail yet: the Facebook variant, whose login signs the user up.
        await(PointsCongratulationsFacebookFragment.class);
        assertTrue(text(R.id.message_text).contains("30,000"));
        click(R.id.authButton);
        await(ClipOrSkipFragment.class);
        assertEquals("facebook.user@example.com", CacheManager.getString("key_email"));
        buyPoints();
        await(PointsCongratulationsFragment.class);
        assertTrue(text(R.id.message_text).contains("60,000"));
        click(R.id.learn_points_button);
        await(LearnAboutPointsFragment.class);
        assertEquals("060000", text(R.id.points_text));
    }

    @Test
    public void rewardCenterRedeemsAGiftCard() throws Exception {
        InAppBilling.setService(new PaidService());
        deck(true);
        buyPoints();
        await(PointsCongratulationsFragment.class);
        click(R.id.visit_rewards_button);
        await(RewardCenterFragment.class);
        click(R.id.target_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        AppHarness.runUntil(() -> ((ViewGroup) view(R.id.history_layout_inner)).getChildCount() > 0);
        assertEquals(Arrays.asList("20000", "Target", "$10", "pending"), AppHarness.texts(view(R.id.history_layout_inner)));
        assertEquals("10,000", text(R.id.available_points_text));
    }

    /** The phone's contacts: two people with a mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().contains("phones")) {
                MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE});
                phones.addRow(new Object[] {args[0], "+1217555010" + args[0], Phone.TYPE_MOBILE});
                return phones;
            }
            MatrixCursor people = new MatrixCursor(new String[] {BaseColumns._ID, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER});
            people.addRow(new Object[] {1, "Ana Diaz", 1});
            people.addRow(new Object[] {2, "Ben Cole", 1});
            return people;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void referFriendsByCodeMailAndSms() throws Exception {
        MainActivity a = deck(true);
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true); // a phone
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        String code = CacheManager.getString("key_referral_code");
        menu(R.id.nav_item_refer);
        await(ReferFriendsSelectionFragment.class);
        assertEquals(code, text(R.id.referral_code_text));
        click(R.id.button_copy);
        ClipData copied = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals(code, copied.getItemAt(0).getText().toString());
        click(R.id.button_email);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        click(R.id.button_sms);
        await(ContactsSelectionFragment.class);
        ListView list = (ListView) view(R.id.contacts_list_view);
        AppHarness.runUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        assertEquals("(1)", text(R.id.contacts_textview));
        click(R.id.send_button);
        await(ReferFriendsThankYouFragment.class);
        AppHarness.runUntil(() -> view(R.id.content_layout).getVisibility() == View.VISIBLE);
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+12175550102", sms.getDestinationAddress());
        assertTrue(sms.getText().contains(code));
        assertEquals(1, (int) CacheManager.getInt("key_friends_referred"));
        // The thank-you view made again, as when a screen opened over it closes, sends nothing again.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        Fragment thanks = mApp.shown();
        a.getSupportFragmentManager().beginTransaction().detach(thanks).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(thanks).commitNow();
        AppHarness.runUntil(() -> view(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void leaderboardShowsTheServersOrder() throws Exception {
        deck(false);
        menu(R.id.nav_item_leaderboard);
        await(LeaderboardFragment.class);
        AppHarness.runUntil(() -> view(R.id.users_list).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("1", "Dana Moss", "18,250", "2", "Lee Park", "9,400"), AppHarness.texts(view(R.id.users_list)));
        // Signed in as Dana, her friends are herself and Lee, whom she referred.
        CacheManager.putInt(CacheManager.SP_KEY_USERID, 1, true);
        CacheManager.putString(CacheManager.SP_KEY_RANDOM_PK, "seed-1", true);
        click(R.id.friends_everybody_button);
        AppHarness.runUntil(() -> view(R.id.progress_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.users_list).getVisibility());
        assertEquals(Arrays.asList("1", "Dana Moss", "18,250", "2", "Lee Park", "9,400"), AppHarness.texts(view(R.id.users_list)));
    }

    @Test
    public void feedbackRatesAndMails() throws Exception {
        MainActivity a = deck(false);
        menu(R.id.nav_item_rate);
        await(FeedbackFragment.class);
        click(R.id.send_feedback_button);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals("mailto:feedback%40mail.example", mail.getDataString());
        click(R.id.rate_now_button);
        assertEquals("market://details?id=com.welrinia", shadowOf(a).getNextStartedActivity().getDataString());
        await(ClipOrSkipFragment.class);
    }

    @Test
    public void learnMoreFromTheDealPage() throws Exception {
        deck(false);
        AppHarness.runUntil(() -> AppHarness.texts(view(R.id.hot_or_not_items)).contains("$1 off any coffee"));
        click(R.id.middle_page_button);
        await(MiddleNotificationFragment.class);
        AppHarness.runUntil(() -> view(R.id.learn_more_button) != null);
        click(R.id.learn_more_button);
        await(LearnMoreFragment.class);
        click(R.id.gotit_button);
        await(MiddleNotificationFragment.class);
    }
}
