/*
 * Hosts every screen of the app as a fragment in one container, with a sliding navigation menu
 * behind it. On a fresh start it shows an initial splash fragment and runs GetUserTask, which
 * registers for push messages, fetches the user from the server and caches the result. When the
 * task finishes, it waits until the splash has been up for at least 1.5 s and then picks the first
 * real screen from the launch extras and cached flags. The switchTo methods build a fragment with
 * its arguments, pass it to showFragment and log a screen name to analytics. showFragment drops
 * the change unless mActivityResumed, which onResume and onPause keep up to date, is true, and
 * unless the cached app status allows it. The lifecycle callbacks also start, pause, resume and
 * stop the ad, analytics and billing SDKs.
 */
package com.welrinia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.UserModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.MediabrixManager;
import com.welrinia.other.PointsManager;
import com.welrinia.other.Utils;
import com.welrinia.other.ZulilySubscriber;
import com.welrinia.other.billing_utils.IabHelper;
import com.welrinia.other.billing_utils.IabResult;
import com.welrinia.ui.components.sliding_menu.SlidingMenu;
import com.welrinia.ui.components.sliding_menu.app.SlidingFragmentActivity;
import com.welrinia.ui.fragments.AccountDisabledFragment;
import com.welrinia.ui.fragments.AddressFragment;
import com.welrinia.ui.fragments.AppNeedsUpdatingFragment;
import com.welrinia.ui.fragments.BonusCongratulationFragment;
import com.welrinia.ui.fragments.BoxesSelectionFragment;
import com.welrinia.ui.fragments.BrowserFragment;
import com.welrinia.ui.fragments.ClipOrSkipFragment;
import com.welrinia.ui.fragments.ContactsSelectionFragment;
import com.welrinia.ui.fragments.CouponFragment;
import com.welrinia.ui.fragments.EmailFragment;
import com.welrinia.ui.fragments.EmailSignInFragment;
import com.welrinia.ui.fragments.EmailSignUpFragment;
import com.welrinia.ui.fragments.ExtremeCouponerFragment;
import com.welrinia.ui.fragments.FacebookLoginFragment;
import com.welrinia.ui.fragments.FavoritesFragment;
import com.welrinia.ui.fragments.FeedbackFragment;
import com.welrinia.ui.fragments.FlyerFragment;
import com.welrinia.ui.fragments.GamesFragment;
import com.welrinia.ui.fragments.GetLocationFragment;
import com.welrinia.ui.fragments.HistoricalAlertsFragment;
import com.welrinia.ui.fragments.InitialFragment;
import com.welrinia.ui.fragments.IntroFavoritesFragment;
import com.welrinia.ui.fragments.IntroGameTasksFragment;
import com.welrinia.ui.fragments.IntroLearnAboutPointsFragment;
import com.welrinia.ui.fragments.IntroLevelsFragment;
import com.welrinia.ui.fragments.IntroMorePointsFragment;
import com.welrinia.ui.fragments.IntroPlayClipOrSkip2Fragment;
import com.welrinia.ui.fragments.IntroPlayClipOrSkipFragment;
import com.welrinia.ui.fragments.IntroRedeemCouponsFragment;
import com.welrinia.ui.fragments.IntroReferFriendsFragment;
import com.welrinia.ui.fragments.IntroSeePointsFragment;
import com.welrinia.ui.fragments.IntroStoreSearchFragment;
import com.welrinia.ui.fragments.LeaderboardFragment;
import com.welrinia.ui.fragments.LearnAboutPointsFragment;
import com.welrinia.ui.fragments.LearnMoreFragment;
import com.welrinia.ui.fragments.LevelCongratulationFragment;
import com.welrinia.ui.fragments.MiddleCompactFragment;
import com.welrinia.ui.fragments.MiddleFragment;
import com.welrinia.ui.fragments.MiddleNotificationFragment;
import com.welrinia.ui.fragments.NavigationFragment;
import com.welrinia.ui.fragments.NetworkErrorFragment;
import com.welrinia.ui.fragments.PointsCongratulationsFacebookFragment;
import com.welrinia.ui.fragments.PointsCongratulationsFragment;
import com.welrinia.ui.fragments.PointsSummaryFragment;
import com.welrinia.ui.fragments.RebuildFragment;
import com.welrinia.ui.fragments.ReferFriendsEnterCodeFragment;
import com.welrinia.ui.fragments.ReferFriendsFragment;
import com.welrinia.ui.fragments.ReferFriendsSelectionFragment;
import com.welrinia.ui.fragments.ReferFriendsThankYouFragment;
import com.welrinia.ui.fragments.RewardCenterFragment;
import com.welrinia.ui.fragments.SettingsPageOneFragment;
import com.welrinia.ui.fragments.SettingsPageTwoFragment;
import com.welrinia.ui.fragments.SlotMachineFragment;
import com.welrinia.ui.fragments.StoresFragment;
import com.welrinia.ui.fragments.StoresSearchFragment;
import com.welrinia.ui.fragments.TransitionFragment;
import com.welrinia.ui.fragments.UserLoggedOutFragment;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.inmobi.commons.InMobi;
import com.jirbo.adcolony.AdColony;
import com.talvato.android.quinoa.lib.Sense360;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The menu sits behind the content through setBehindContentView and the SlidingMenu from the
 * parent class; each screen replaces the fragment in R.id.container.
 */
public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Created in onCreate and placed in R.id.menu_frame; the hide and show button methods near the
	 * end forward to it, so they must not be called before onCreate.
	 */
	private NavigationFragment mMenuFragment;

	private SlidingMenu mSlidingMenu;

	/**
	 * Set at the start of onCreate and cleared in onDestroy, so it is null before the first
	 * creation and after the activity is destroyed.
	 */
	public static MainActivity sMainActivityInstance;

	public static final String TEST_USER_STRING = "";

	/**
	 * Kept so onDestroy can cancel a running task; onPostExecute sets it back to null once routing
	 * is done.
	 */
	private GetUserTask mGetUserTask;

	/**
	 * True only between onResume and onPause; showFragment and several switchTo methods return
	 * without doing anything while it is false.
	 */
	private boolean mActivityResumed;
	/**
	 * Set in onCreate and onNewIntent, cleared in onDestroy; the logged-out, disabled and update
	 * screens use it to decide whether to finish a paused activity.
	 */
	private boolean mActivityRunning;

	/**
	 * Bound to the main looper so the delayed splash routing in GetUserTask runs on the UI thread.
	 */
	private Handler mHandler;

	/**
	 * Minimum time the initial splash fragment stays up, measured from GetUserTask.onPreExecute.
	 */
	private final int MINIMUM_SPLASHSCREEN_TIME_MS = 1500;

	/**
	 * Single listener slot; a new call to setOnOrientationChangeListener replaces the previous
	 * listener, and null turns notifications off.
	 */
	private OnOrientationChangeListener mOnOrientationChangeListener;

	/**
	 * If true the historical alerts fragment will be shown above the hot or not
	 * fragment
	 */
	private boolean mHistoricalAlertsAsFirstScreen;

	/**
	 * If true the middle notification screen will be shown above the hot or
	 * not fragment
	 */
	private boolean mMiddleNotificationPageAsFirstScreen;

	/**
	 * If true the middle page will be shown above the hot or not fragment
	 */
	private boolean mMiddlePageAsFirstScreen;

	/**
	 * Valid only if <code>mMiddleNotificationPageAsFirstScreen</code> or
	 * <code>mMiddlePageAsFirstScreen</code> is true
	 */
	private long mNotificationTime;

	/**
	 * Valid only if <code>mMiddleNotificationPageAsFirstScreen</code> or
	 * <code>mMiddlePageAsFirstScreen</code> is true
	 */
	private OfferModel mParamOffer;

	/**
	 * Sender ID passed to GoogleCloudMessaging.register in GetUserTask.
	 */
	private static final String GCM_PROJECT_NUMBER_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Private preferences file that holds the registration ID and the app versionCode it was
	 * obtained with.
	 */
	private static final String GCM_PREFERENCES = "GCM_PREFERENCES";
	private static final String GCM_PROPERTY_REG_ID = "GCM_PROPERTY_REG_ID";
	/**
	 * Stored next to the ID so getRegistrationId can discard an ID saved by a different
	 * versionCode.
	 */
	private static final String GCM_PROPERTY_APP_VERSION = "GCM_PROPERTY_APP_VERSION";

	/**
	 * Stays null when Play Services is missing; GetUserTask then skips registration and sends an
	 * empty registration ID.
	 */
	private GoogleCloudMessaging mGcm;

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String FYBER_APP_ID = "YOUR_FYBER_APP_ID";
	private static final String FYBER_SECURITY_TOKEN = "YOUR_FYBER_SECURITY_TOKEN";
	private static final String FLURRY_ID = "YOUR_FLURRY_ID";
	private static final String TAP_JOY_APPLICATION_ID = "YOUR_TAPJOY_APPLICATION_ID";
	private static final String TAP_JOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	private static final String TRIAL_PAY_OFFERWALL_INTEGRATION_CODE = "YOUR_TRIALPAY_OFFERWALL_INTEGRATION_CODE";
	private static final String TRIAL_PAY_ENGAGE_INTEGRATION_CODE = "YOUR_TRIALPAY_ENGAGE_INTEGRATION_CODE";

	/**
	 * Also used as a fragment argument key by switchToMiddleNotificationFragment to tell the
	 * fragment whether a push notification opened it.
	 */
	public static final String INTENT_PARAM_FROM_NOTIFICATION = "INTENT_PARAM_FROM_NOTIFICATION";
	/**
	 * These extras are read in both onCreate and onNewIntent; the offer and time extras are read
	 * only when one of the two middle-page flags is set.
	 */
	public static final String INTENT_PARAM_MIDDLE_NOTIFICATION_PAGE_AS_FIRST_SCREEN = "INTENT_PARAM_MIDDLE_NOTIFICATION_PAGE_AS_FIRST_SCREEN";
	public static final String INTENT_PARAM_MIDDLE_PAGE_AS_FIRST_SCREEN = "INTENT_PARAM_MIDDLE_PAGE_AS_FIRST_SCREEN";
	public static final String INTENT_PARAM_HISTORICAL_ALERTS_AS_FIRST_SCREEN = "INTENT_PARAM_HISTORICAL_ALERTS_AS_FIRST_SCREEN";
	public static final String INTENT_PARAM_NOTIFICATION_TIME = "INTENT_PARAM_NOTIFICATION_TIME";

	/**
	 * 
	 * INMOBI
	 * 
	 */
	public static final String INMOBI_PROPERTY_ID = "YOUR_INMOBI_PROPERTY_ID";

	/**
	 * Public compile-time constants read by other classes; javac inlines such values, so any class
	 * that reads one must be recompiled after it changes.
	 */
	public static final boolean USE_TEST_MOPUB_ADS = false;

	public static final boolean LOG_NETWORK_TRAFFIC = true;

	public static final boolean LOG_CACHE_MANAGER = false;

	/**
	 * Null when billing setup fails or after onDestroy, so callers of getIABHelper must check for
	 * null.
	 */
	private IabHelper mHelper;

	public static final boolean HARDCODED_COORDINATES_ENABLED = false;
	
	public static final boolean MEDIABRIX_ENABLED = true;
	
	public static final boolean CAN_PLAY_BONUS_ROUND = false;

	public static final boolean CAN_PLAY_GAMES = true;
	
	public static final boolean VOTING_ENABLED = true;
	
	public static final boolean GAMES_ALWAYS_UNLOCKED = true;

	/**
	 * Billing
	 */
	private static final String BILLING_LICENSE_KEY = "YOUR_BILLING_LICENSE_KEY";

	/**
	 * Public so billing flows started elsewhere can reuse it; onActivityResult forwards every
	 * result to mHelper, whatever its request code.
	 */
	public static final int BILLING_INTENT_REQUEST_CODE = 111222333;

	/**
	 * Can return null; see mHelper.
	 */
	public IabHelper getIABHelper() {
		return mHelper;
	}

	// Used for Zulily subscription
	private static ZulilySubscriber mZulilySubscriber;

	/**
	 * AdColony
	 */
	public static final String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	private static final String ADCOLONY_APPLICATION_ID = "YOUR_ADCOLONY_APPLICATION_ID";

	/**
	 * Google Analytics
	 */
	private static Tracker mMainTracker;

	/**
	 * Google Analytics
	 */
	static synchronized Tracker getTracker(Context c) {
		// The method is synchronized, so the tracker is created only once even when threads race;
		// later calls return that same tracker whatever context they pass.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(c);
		if (mMainTracker == null) {
			mMainTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
		}
		return mMainTracker;
	}

	/**
	 * The screen name stays set on the shared tracker, so later hits sent through it carry this
	 * name until the next call.
	 */
	private void trackScreen(String screenName) {
		// Runs on the calling thread; every switchTo method calls it right after showFragment,
		// even when showFragment dropped the change.
		Tracker t = getTracker(this);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Screen names sent to Google Analytics; INTRO_PLAY_CLIP_OR_SKIP_SCREEN is logged for both
	 * intro clip-or-skip variants.
	 */
	private static final String INITIAL_SCREEN = "Initial screen";
	private static final String HOT_OR_NOT_SCREEN = "Hot or not screen";
	private static final String EMAIL_SIGNUP_SCREEN = "Email signup screen";
	private static final String EMAIL_SIGNIN_SCREEN = "Email signin screen";
	private static final String FACEBOOK_LOGIN_SCREEN = "Facebook login screen";
	private static final String EMAIL_SCREEN = "Email screen";
	private static final String REFER_FRIENDS_SCREEN = "Refer friends screen";
	private static final String CONTACTS_SELECTION_SCREEN = "Contacts selection screen";
	private static final String REFER_FRIENDS_SELECTION_SCREEN = "Refer friends selection screen";
	private static final String REFER_FRIENDS_THANK_YOU_SCREEN = "Refer friends thank you screen";
	private static final String BONUS_CONGRATULATIONS_SCREEN = "Bonus congratulations screen";
	private static final String TRANSITION_SCREEN = "Transition screen";
	private static final String FAVORITES_SCREEN = "Favorites screen";
	private static final String BOXES_SELECTION_SCREEN = "Boxes selection screen";
	private static final String HISTORICAL_ALERTS_SCREEN = "Historical alerts screen";
	private static final String MIDDLE_NOTIFICATION_SCREEN = "Middle notification screen";
	private static final String STORES_SCREEN = "Stores screen";
	private static final String STORES_SEARCH_SCREEN = "Stores search screen";
	private static final String MIDDLE_SCREEN = "Middle screen";
	private static final String MIDDLE_COMPACT_SCREEN = "Middle compact screen";
	private static final String BROWSER_SCREEN = "Browser screen";
	private static final String POINTS_SUMMARY_SCREEN = "Points summary screen";
	private static final String POINTS_CONGRATULATIONS_SCREEN = "Points congratulations screen";
	private static final String POINTS_CONGRATULATIONS_FACEBOOK_SCREEN = "Points congratulations facebook screen";
	private static final String LEARN_ABOUT_POINTS_SCREEN = "Learn about points screen";
	private static final String REWARD_CENTER_SCREEN = "Reward center screen";
	private static final String LEVEL_CONGRATULATIONS_SCREEN = "Level congratulations screen";
	private static final String SLOT_MACHINE_SCREEN = "Slot machine screen";
	private static final String GAMES_SCREEN = "Games screen";
	private static final String LEARN_MORE_SCREEN = "Learn more screen";
	private static final String INTRO_STORE_SEARCH_SCREEN = "Intro store search screen";
	private static final String INTRO_FAVORITE_STORES_SCREEN = "Intro favorite stores screen";
	private static final String INTRO_LEVELS_SCREEN = "Intro levels screen";
	private static final String INTRO_PLAY_CLIP_OR_SKIP_SCREEN = "Intro play clip or skip screen";
	private static final String INTRO_LEARN_ABOUT_POINTS_SCREEN = "Intro learn about points screen";
	private static final String INTRO_MORE_POINTS_SCREEN = "Intro more points screen";
	private static final String INTRO_SEE_POINTS_SCREEN = "Intro see points screen";
	private static final String LEADERBOARD_SCREEN = "Leaderboard screen";
	private static final String INTRO_REDEEM_COUPONS_SCREEN = "Intro redeem coupons screen";
	private static final String INTRO_GAME_TASKS_SCREEN = "Intro game tasks screen";
	private static final String INTRO_REFER_FRIENDS_SCREEN = "Intro refer friends screen";
	private static final String NETWORK_ERROR_SCREEN = "Network error screen";
	private static final String USER_LOGGED_OUT_SCREEN = "User logged out screen";
	private static final String ACCOUNT_DISABLED_SCREEN = "Account disabled screen";
	private static final String APP_NEEDS_UPDATING_SCREEN = "App needs updating screen";
	private static final String SPONSORED_COUPON_SCREEN = "Sponsored coupon screen";
	private static final String FEEDBACK_SCREEN = "Feedback screen";
	private static final String BONUS_ADDRESS_SCREEN = "Bonus address screen";
	private static final String GROCERY_COUPONS_SCREEN = "Grocery coupons screen";
	private static final String FLYER_SCREEN = "Flyer screen";
	private static final String COUPON_SCREEN = "Coupon screen";
	private static final String SETTINGS_PAGE_ONE_SCREEN = "Settings page one screen";
	private static final String SETTINGS_PAGE_TWO_SCREEN = "Settings page two screen";
	private static final String EXTREME_COUPONER_SCREEN = "Extreme couponer screen";
	private static final String REFER_FRIENDS_ENTER_CODE_SCREEN = "Refer friends enter code screen";
	private static final String ADDRESS_SCREEN = "Address screen";
	private static final String GET_LOCATION_SCREEN = "Get location screen";

	/**
	 * Static, so it survives activity recreation; GetUserTask sets it to true on each launch, and
	 * a dontShowTwice request clears it after showing feedback once.
	 */
	private static boolean mSwitchingToFeedbackFragmentEnabled = true;

	/**
	 * Fetches the manager through PointsManager.getPointsManager on every call instead of caching
	 * it here.
	 */
	public PointsManager getPointsManager() {
		return PointsManager.getPointsManager(this);
	}

	/**
	 * The subscriber is static and created by the first onCreate; a call made before any onCreate
	 * is silently dropped because the field is still null.
	 */
	public static void zulilySubscribe(String url, String email, String password, String firstName,
			String lastName) {
		if (mZulilySubscriber != null) {
			mZulilySubscriber.subscribe(url, email, password, firstName, lastName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent class must be created first because the sliding menu and setBehindContentView
		// below depend on it.
		super.onCreate(savedInstanceState);

		// Published before any other setup so code reached during creation can find the activity
		// through the static field.
		sMainActivityInstance = this;

		// The subscriber is static and created only when absent, so a recreated activity keeps the
		// one built by the first instance, still bound to that first activity.
		if (mZulilySubscriber == null) {
			mZulilySubscriber = new ZulilySubscriber(this);
		}

		// onCreate does not reset the first-screen flags; a new instance starts with them false,
		// and only extras that are present set them.
		mActivityRunning = true;

		Intent intent = getIntent();

		// A launch without extras leaves every flag false, so GetUserTask later routes by intro,
		// email and login state alone.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();

			mHistoricalAlertsAsFirstScreen = bundle.getBoolean(INTENT_PARAM_HISTORICAL_ALERTS_AS_FIRST_SCREEN, false);

			mMiddleNotificationPageAsFirstScreen = bundle
					.getBoolean(INTENT_PARAM_MIDDLE_NOTIFICATION_PAGE_AS_FIRST_SCREEN, false);

			mMiddlePageAsFirstScreen = bundle.getBoolean(INTENT_PARAM_MIDDLE_PAGE_AS_FIRST_SCREEN, false);

			// The offer and time are read only for the two middle-page flags; a historical-alerts
			// launch needs neither.
			if (mMiddleNotificationPageAsFirstScreen || mMiddlePageAsFirstScreen) {
				// A missing offer leaves mParamOffer null, and GetUserTask then skips the
				// middle-page branches even though a flag is set.
				if (bundle.containsKey("INTENT_OFFER_PARAMETER")) {
					mParamOffer = (OfferModel) bundle.getSerializable("INTENT_OFFER_PARAMETER");
				} else {
					mParamOffer = null;
				}

				// A missing time becomes 0, which is passed unchanged to
				// MiddleNotificationFragment.
				if (bundle.containsKey(MainActivity.INTENT_PARAM_NOTIFICATION_TIME)) {
					mNotificationTime = bundle.getLong(MainActivity.INTENT_PARAM_NOTIFICATION_TIME);
				} else {
					mNotificationTime = 0L;
				}
			}
		}

		// Starts location updates through MainService on every creation, including recreation
		// after a configuration change.
		MainService.enableLocationUpdates(this, true);

		setContentView(R.layout.activity_main);

		mHandler = new Handler(getMainLooper());

		mMenuFragment = new NavigationFragment();

		// Menu content must be set before getSlidingMenu is configured below; the transaction puts
		// the navigation fragment into that frame without adding it to the back stack.
		setBehindContentView(R.layout.sliding_menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFragment).commit();

		// Customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		// Shadow width and behind offset are given in dp and converted with Utils.dpToPx so they
		// keep the same physical size on any screen density.
		mSlidingMenu.setShadowWidth((int) Utils.dpToPx(this, 6));
		mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
		mSlidingMenu.setBehindOffset((int) Utils.dpToPx(this, 60));
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setTouchModeBehind(1);

		// The GCM instance is created only when Play Services reports SUCCESS; see mGcm.
		if (checkPlayServices()) {
			mGcm = GoogleCloudMessaging.getInstance(this);
		}

		// savedInstanceState is null only on a fresh start. After recreation the fragment manager
		// restores the back stack itself, and the user is not fetched again.
		if (savedInstanceState == null) {
			// Committed directly rather than through showFragment, because mActivityResumed is
			// still false in onCreate and showFragment would drop it. Adding it to the back stack
			// gives the stack one entry, so goBack finishes the activity from here.
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.replace(R.id.container, new InitialFragment()).commit();

			trackScreen(INITIAL_SCREEN);

			// The task must start after mHandler is created, because its onPostExecute may post
			// the delayed routing through it.
			mGetUserTask = new GetUserTask();
			mGetUserTask.execute();
		}

		// Logging flag handed to the SDK as a string, inside the flags table.
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("enable_logging", "false");

		TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(), TAP_JOY_APPLICATION_ID, TAP_JOY_SECRET_KEY,
				connectFlags, new TapjoyConnectNotifier() {

					@Override
					public void connectSuccess() {
						// The current point total is stored as an offset only when the cached
						// value equals -1; an existing offset is kept. A failed points query
						// leaves the value unchanged, so the next connect tries again.
						if (CacheManager.getInt("POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET") == -1) {
							TapjoyConnect t = TapjoyConnect.getTapjoyConnectInstance();
							if (t != null) {
								t.getTapPoints(new TapjoyNotifier() {

									@Override
									public void getUpdatePoints(String currencyName, int pointTotal) {
										CacheManager.putInt("POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET", pointTotal);
									}

									@Override
									public void getUpdatePointsFailed(String arg0) {
									}
								});
							}
						}
					}

					// A failed connect is ignored; the points offset is simply not read during
					// this creation.
					@Override
					public void connectFail() {

					}
				});

		// Setup reports its result asynchronously; until the listener runs, mHelper is non-null
		// even if setup is going to fail.
		mHelper = new IabHelper(this, "");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// On failure the helper is dropped, so getIABHelper returns null and
				// onActivityResult stops forwarding results.
				if (!result.isSuccess()) {
					mHelper = null;
				}
			}
		});

		AppLovinSdk.initializeSdk(this);

		// Stays "0" if the package lookup fails; AdColony then gets "version:0,store:google".
		String version = "0";

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}

		// The option string joins the versionName, e.g. "version:2.1,store:google" for versionName
		// 2.1.
		AdColony.configure(this, "version:" + version + ",store:google", ADCOLONY_APPLICATION_ID, ADCOLONY_ZONE_ID);

		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		// Runs on every creation, with the SDK log level set to DEBUG just before.
		InMobi.initialize(this, INMOBI_PROPERTY_ID);

		MediabrixManager.getMediabrixManager().initialize(this);

		Sense360.start(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start opens a Flurry session and the matching onStop closes it, so sessions follow
		// the activity's visible span.
		FlurryAgent.onStartSession(this, FLURRY_ID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		// The parent must run first, and from here on showFragment ignores navigation requests.
		super.onPause();

		TapjoyConnect t = TapjoyConnect.getTapjoyConnectInstance();

		if (t != null) {
			// Paired with appResume in onResume so Tapjoy sees the same foreground span as the
			// activity.
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}

		// Cleared before the cache commit, so any navigation attempted during or after the commit
		// is dropped.
		mActivityResumed = false;
		// Writes the cache on every pause, so values changed while the activity was visible reach
		// storage before the process can be killed.
		CacheManager.commitCache();

		AdColony.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set before the SDK calls so navigation requested from their callbacks can go through.
		mActivityResumed = true;

		TapjoyConnect t = TapjoyConnect.getTapjoyConnectInstance();

		if (t != null) {
			t.appResume();
		}

		AppEventsLogger.activateApp(this, FACEBOOK_APP_ID);

		// Any RuntimeException from the start call is swallowed so the rest of onResume still
		// runs.
		try {
			SponsorPay.start(FYBER_APP_ID, null, FYBER_SECURITY_TOKEN, this);
		} catch (RuntimeException e) {

		}

		AdColony.resume(this);

		MediabrixManager.getMediabrixManager().resume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not stored with setIntent, so getIntent keeps returning the intent
		// that created the activity.
		super.onNewIntent(intent);

		// Marked running again because this instance is handling a new launch.
		mActivityRunning = true;

		// Unlike onCreate, the flags are reset first, so a flag left over from an earlier intent
		// cannot route this one.
		mHistoricalAlertsAsFirstScreen = false;
		mMiddleNotificationPageAsFirstScreen = false;
		mMiddlePageAsFirstScreen = false;

		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();

			mHistoricalAlertsAsFirstScreen = bundle.getBoolean(INTENT_PARAM_HISTORICAL_ALERTS_AS_FIRST_SCREEN, false);

			mMiddleNotificationPageAsFirstScreen = bundle
					.getBoolean(INTENT_PARAM_MIDDLE_NOTIFICATION_PAGE_AS_FIRST_SCREEN, false);

			mMiddlePageAsFirstScreen = bundle.getBoolean(INTENT_PARAM_MIDDLE_PAGE_AS_FIRST_SCREEN, false);

			if (mMiddleNotificationPageAsFirstScreen || mMiddlePageAsFirstScreen) {
				if (bundle.containsKey("INTENT_OFFER_PARAMETER")) {
					mParamOffer = (OfferModel) bundle.getSerializable("INTENT_OFFER_PARAMETER");
				} else {
					mParamOffer = null;
				}

				if (bundle.containsKey(MainActivity.INTENT_PARAM_NOTIFICATION_TIME)) {
					mNotificationTime = bundle.getLong(MainActivity.INTENT_PARAM_NOTIFICATION_TIME);
				} else {
					mNotificationTime = 0L;
				}
			}
		}

		// Android pauses an activity before delivering a new intent, so mActivityResumed is false
		// here. It is forced to true so showFragment does not drop the switches; onResume sets it
		// again right after.
		if (mHistoricalAlertsAsFirstScreen) {
			mActivityResumed = true;

			// The base screen is shown first, after an emptied back stack; the alerts screen is
			// then pushed on top, so Back returns to the base screen.
			switchToHotOrNotFragment();
			switchToHistoricalAlertsFragment(true);
		} else if (mMiddleNotificationPageAsFirstScreen) {
			// Without an offer nothing is shown, and the current screen stays as it was.
			if (mParamOffer != null) {
				mActivityResumed = true;
				switchToHotOrNotFragment();

				switchToMiddleNotificationFragment(mParamOffer, mNotificationTime, true);

				// By setting it to null, if the user taps the home button then
				// goes back to the app, this intent won't get called again and
				// the middle notification page wont get reopened
				mParamOffer = null;
			}
		} else if (mMiddlePageAsFirstScreen) {
			// Same pattern as above: base screen first, the middle page pushed on top, then the
			// offer cleared so it is used only once.
			if (mParamOffer != null) {
				mActivityResumed = true;
				switchToHotOrNotFragment();

				switchToMiddleFragment(mParamOffer);

				// By setting it to null, if the user taps the home button then
				// goes back to the app, this intent won't get called again and
				// the middle page wont get reopened
				mParamOffer = null;
			}
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
		// Any result other than SUCCESS, including an outdated Play Services or one that can be
		// repaired, counts as unavailable.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Returns "" in two cases: nothing is stored, or the ID was saved under a different
	 * versionCode. Either way GetUserTask registers again.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(GCM_PROPERTY_REG_ID, "");
		if (TextUtils.isEmpty(registrationId)) {
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(GCM_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Reads versionCode, not versionName. If the app's own package is not found it throws a
	 * RuntimeException, which in GetUserTask ends the background work.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The ID and the versionCode are written in one editor, so they always change together.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GCM_PROPERTY_REG_ID, regId);
		editor.putInt(GCM_PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is acceptable because GetUserTask calls this off the
		// UI thread.
		editor.commit();
	}

	/**
	 * The context argument is not used; the preferences come from this activity's
	 * getSharedPreferences.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
	}

	public void setOnOrientationChangeListener(OnOrientationChangeListener onOrientationChangeListener) {
		mOnOrientationChangeListener = onOrientationChangeListener;
	}

	private void showFragment(Fragment f, boolean addToBackStack) {
		showFragment(f, addToBackStack, false);
	}

	/**
	 * Each change replaces the container's fragment with a fade. Returning early while paused also
	 * keeps commits out of the window after the state is saved, where commit() throws.
	 */
	private void showFragment(Fragment f, boolean addToBackStack, boolean forceShow) {
		if (!mActivityResumed) {
			return;
		}

		// Blocked app states: 209, 211 and 212
		if (!forceShow && (CacheManager.getInt("key_app_status") == 209
				|| CacheManager.getInt("key_app_status") == 211 || CacheManager
				.getInt("key_app_status") == 212)) {
			return;
		}

		// forceShow lets a change through in the blocked states; only the network-error,
		// logged-out, account-disabled and needs-updating screens pass it.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// Without a back stack entry the change cannot be undone with Back; the transition screen
		// and the email screen are shown this way.
		if (addToBackStack) {
			fragmentTransaction = fragmentTransaction.addToBackStack(null);
		}

		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.replace(R.id.container, f).commit();
	}

	/**
	 * With dontShowTwice, feedback opens at most once per launch of GetUserTask, because the
	 * static flag is cleared after the first time; false always shows it.
	 */
	public void switchToFeedbackFragment(boolean dontShowTwice) {
		if (dontShowTwice) {
			if (mSwitchingToFeedbackFragmentEnabled) {
				showFragment(new FeedbackFragment(), true);
				trackScreen(FEEDBACK_SCREEN);

				mSwitchingToFeedbackFragmentEnabled = false;
			}
		} else {
			showFragment(new FeedbackFragment(), true);
			trackScreen(FEEDBACK_SCREEN);
		}
	}

	public void switchToContactsSelectionFragment() {
		showFragment(new ContactsSelectionFragment(), true);
		trackScreen(CONTACTS_SELECTION_SCREEN);
	}

	public void switchToEmailSignupFragment() {
		showFragment(new EmailSignUpFragment(), true);
		trackScreen(EMAIL_SIGNUP_SCREEN);
	}

	public void switchToEmailSigninFragment() {
		showFragment(new EmailSignInFragment(), true);
		trackScreen(EMAIL_SIGNIN_SCREEN);
	}

	/**
	 * Checked here as well as in showFragment, so a paused activity does not empty the back stack
	 * and then drop the new screen.
	 */
	public void switchToFacebookLoginFragment(boolean emptyBackStack) {
		if (!mActivityResumed) {
			return;
		}

		// With an emptied stack the login screen becomes the only entry, so Back from it finishes
		// the activity.
		if (emptyBackStack) {
			popBackStack();
		}

		showFragment(new FacebookLoginFragment(), true);

		// Releases any fixed orientation so the screen follows the device.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		trackScreen(FACEBOOK_LOGIN_SCREEN);
	}

	private void switchToEmailFragment() {
		showFragment(new EmailFragment(), false);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		trackScreen(EMAIL_SCREEN);
	}

	public void switchToReferFriendsSelectionFragment() {
		ReferFriendsSelectionFragment f = new ReferFriendsSelectionFragment();
		showFragment(f, true);

		trackScreen(REFER_FRIENDS_SELECTION_SCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Always empties the back stack first, with no mActivityResumed check, so while paused the
	 * stack is cleared but showFragment drops the new screen.
	 */
	public void switchToReferFriendsEnterCodeFragment(boolean showBackButton) {
		popBackStack();

		ReferFriendsEnterCodeFragment f = new ReferFriendsEnterCodeFragment();

		Bundle arguments = new Bundle();
		// Tells the fragment whether to show a back button.
		arguments.putBoolean("SHOW_BACK_BUTTON", showBackButton);

		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(REFER_FRIENDS_ENTER_CODE_SCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void switchToReferFriendsFragment() {
		showFragment(new ReferFriendsFragment(), true);
		trackScreen(REFER_FRIENDS_SCREEN);
	}

	public void switchToReferFriendsThankYouFragment(ArrayList<String> fullyFormattedMobileNumbers, int referredFriends) {
		Fragment f = new ReferFriendsThankYouFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("FRIENDS_COUNT_PARAM_KEY", referredFriends);
		// The ArrayList is put as a Serializable argument under PHONES_PARAM_KEY, next to the
		// count of friends referred.
		arguments.putSerializable("PHONES_PARAM_KEY", fullyFormattedMobileNumbers);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(REFER_FRIENDS_THANK_YOU_SCREEN);
	}

	/**
	 * Empties the back stack and pushes this screen, so it becomes the only entry. Each launch
	 * flag tells the fragment to try opening that ad or offer source, and points is the value
	 * shown when showPopup is true.
	 */
	public void switchToClipOrSkipFragment(boolean tryLaunchTapjoy, boolean tryLaunchFyberOfferwall,
			boolean tryLaunchAdColony, boolean tryLaunchFyberInterstitial, boolean showPopup, int points) {
		if (!mActivityResumed) {
			return;
		}

		popBackStack();

		Fragment f = new ClipOrSkipFragment();

		Bundle arguments = new Bundle();
		arguments.putBoolean("INTENT_PARAM_KEY_LAUNCH_TAPJOY", tryLaunchTapjoy);
		arguments.putBoolean("INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL", tryLaunchFyberOfferwall);
		arguments.putBoolean("INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO", tryLaunchAdColony);
		arguments.putBoolean("INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL", tryLaunchFyberInterstitial);
		arguments.putBoolean("INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG", showPopup);
		arguments.putInt("INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG_VALUE", points);

		f.setArguments(arguments);

		showFragment(f, true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		trackScreen(HOT_OR_NOT_SCREEN);
	}

	/**
	 * Picks the screen that leads into the clip-or-skip screen. Example: a user with a cached
	 * email whose SP_KEY_UPDATED_USER_INFO is not 1 and whose SPONSORED_PHONE is empty gets the
	 * address screen. Otherwise, with no cached location, the user gets the location screen;
	 * otherwise the clip-or-skip screen. The two flags let a caller skip either check.
	 */
	public void switchToHotOrNotFragment(boolean avoidDisplayingAddressFragment, boolean avoidDisplayingLocationFragment) {
		// Ask for the address first if the signed-in user's info is incomplete,
		// then for the location if none is cached
		if (!avoidDisplayingAddressFragment
				&& CacheManager.getInt("SP_KEY_UPDATED_USER_INFO") != 1
				&& !TextUtils.isEmpty(CacheManager.getString("key_email"))
				&& (TextUtils.isEmpty(CacheManager.getString("SPONSORED_ADDRESS"))
						|| TextUtils.isEmpty(CacheManager.getString("SPONSORED_DOB")) || TextUtils
							.isEmpty(CacheManager.getString("SPONSORED_PHONE")))) {
			switchToAddressFragment();
		} else if (!avoidDisplayingLocationFragment
				&& CacheManager.getCachedLocation() == null) {
			switchToGetLocationFragment();
		} else {
			// No ad launch, no points popup and 0 points: the plain clip-or-skip screen.
			switchToClipOrSkipFragment(false, false, false, false, false, 0);
		}
	}

	/**
	 * Runs both the address check and the location check.
	 */
	public void switchToHotOrNotFragment() {
		switchToHotOrNotFragment(false, false);
	}

	public void switchToRebuildFragment() {
		showFragment(new RebuildFragment(), true);
	}

	/**
	 * The bonus round ID and the three amounts are passed unchanged as fragment arguments.
	 */
	public void switchToBonusCongratulationsFragment(int bonusRoundID, float amount1, float amount2, float amount3) {
		Fragment f = new BonusCongratulationFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("BONUS_ROUND_ID_PARAM_KEY", bonusRoundID);
		arguments.putFloat("BONUS_AMOUNT1_PARAM_KEY", amount1);
		arguments.putFloat("BONUS_AMOUNT2_PARAM_KEY", amount2);
		arguments.putFloat("BONUS_AMOUNT3_PARAM_KEY", amount3);

		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(BONUS_CONGRATULATIONS_SCREEN);
	}

	public void switchToLevelCongratulationsFragment() {
		Fragment f = new LevelCongratulationFragment();

		showFragment(f, true);

		trackScreen(LEVEL_CONGRATULATIONS_SCREEN);
	}

	public void switchToTransitionFragment() {
		// Not put on the back stack, so the next pushed screen or Back skips over it.
		showFragment(new TransitionFragment(), false);
		trackScreen(TRANSITION_SCREEN);
	}

	public void switchToFavoritesFragment() {
		showFragment(new FavoritesFragment(), true);
		trackScreen(FAVORITES_SCREEN);
	}

	public void switchToBoxesSelectionFragment(BonusBoxesModel bonusBoxesModel) {
		Fragment f = new BoxesSelectionFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("BONUS_BOXES_MODEL_PARAM_KEY", bonusBoxesModel);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(BOXES_SELECTION_SCREEN);
	}

	/**
	 * The caller decides whether Back can return past this screen.
	 */
	public void switchToHistoricalAlertsFragment(boolean addToBackStack) {
		showFragment(new HistoricalAlertsFragment(), addToBackStack);
		trackScreen(HISTORICAL_ALERTS_SCREEN);
	}

	public void switchToMiddleNotificationFragment(OfferModel offer, long notificationTime,
			boolean fromPushNotification) {
		Fragment f = new MiddleNotificationFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("INTENT_OFFER_PARAMETER", offer);
		arguments.putLong(MainActivity.INTENT_PARAM_NOTIFICATION_TIME, notificationTime);
		arguments.putBoolean(MainActivity.INTENT_PARAM_FROM_NOTIFICATION, fromPushNotification);

		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(MIDDLE_NOTIFICATION_SCREEN);

		// Logs to the points manager differently for a tapped coupon and for a push notification;
		// the log runs even when showFragment dropped the screen.
		if (!fromPushNotification) {
			getPointsManager().logMiddlePageFromTappingACoupon();
		} else {
			getPointsManager().logMiddlePageFromPushProximity();
		}

	}

	public void switchToStoresFragment(boolean showKeyboard) {
		Fragment f = new StoresFragment();

		Bundle arguments = new Bundle();
		arguments.putBoolean("INTENT_PARAM_SHOW_KEYBOARD", showKeyboard);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(STORES_SCREEN);
	}

	/**
	 * Empties the back stack, so the address screen becomes the only entry.
	 */
	public void switchToAddressFragment() {
		if (!mActivityResumed) {
			return;
		}

		popBackStack();

		Fragment f = new AddressFragment();

		showFragment(f, true);

		trackScreen(ADDRESS_SCREEN);
	}

	public void switchToStoresSearchFragment(boolean showKeyboard) {
		Fragment f = new StoresSearchFragment();

		Bundle arguments = new Bundle();
		arguments.putBoolean("INTENT_PARAM_SHOW_KEYBOARD", showKeyboard);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(STORES_SEARCH_SCREEN);
	}

	/**
	 * Both overloads create the same fragment but use different argument keys, so the fragment
	 * receives either an offer or a chain, never both.
	 */
	public void switchToMiddleFragment(OfferModel offer) {
		Fragment f = new MiddleFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("INTENT_OFFER_PARAMETER", offer);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(MIDDLE_SCREEN);
	}

	public void switchToMiddleFragment(ChainModel chainModel) {
		Fragment f = new MiddleFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("INTENT_CHAIN_PARAMETER", chainModel);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(MIDDLE_SCREEN);
	}

	/**
	 * Same pattern as switchToMiddleFragment: an offer or a chain under separate keys.
	 */
	public void switchToMiddleCompactFragment(OfferModel offer) {
		Fragment f = new MiddleCompactFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("INTENT_OFFER_PARAMETER", offer);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(MIDDLE_COMPACT_SCREEN);
	}

	public void switchToMiddleCompactFragment(ChainModel chain) {
		Fragment f = new MiddleCompactFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("INTENT_CHAIN_PARAMETER", chain);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(MIDDLE_COMPACT_SCREEN);
	}

	public void switchToBrowserFragment(String url) {
		Fragment f = new BrowserFragment();

		Bundle arguments = new Bundle();
		// The URL string goes in through putSerializable and must be read back under the same key.
		arguments.putSerializable("INTENT_URL_PARAMETER", url);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(BROWSER_SCREEN);
	}

	/**
	 * The flag tells the fragment whether the user came from the rewards center;
	 * switchToRewardsCenterFragment passes the matching flag the other way.
	 */
	public void switchToPointsSummaryFragment(boolean cameFromRewardsCenter) {
		Fragment f = new PointsSummaryFragment();

		Bundle arguments = new Bundle();
		arguments.putBoolean("INTENT_PARAM_CAME_FROM_REWARDS_CENTER", cameFromRewardsCenter);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(POINTS_SUMMARY_SCREEN);
	}

	public void switchToPointsCongratulationsFragment(int earnedPoints) {
		Fragment f = new PointsCongratulationsFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("INTENT_AMOUNT_PARAMETER", earnedPoints);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(POINTS_CONGRATULATIONS_SCREEN);
	}

	public void switchToPointsCongratulationsFacebookFragment(int earnedPoints) {
		Fragment f = new PointsCongratulationsFacebookFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("INTENT_AMOUNT_PARAMETER", earnedPoints);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(POINTS_CONGRATULATIONS_FACEBOOK_SCREEN);
	}

	public void switchToLearnAboutPointsFragment() {
		Fragment f = new LearnAboutPointsFragment();
		showFragment(f, true);

		trackScreen(LEARN_ABOUT_POINTS_SCREEN);
	}

	public void switchToExtremeCouponerFragment() {
		Fragment f = new ExtremeCouponerFragment();
		showFragment(f, true);

		trackScreen(EXTREME_COUPONER_SCREEN);
	}

	/**
	 * The level model is passed as a Serializable argument under
	 * SLOT_MACHINE_LEVEL_MODEL_PARAM_KEY.
	 */
	public void switchToSlotMachineFragment(AppLevelModel slotMachineLevelModel) {
		Fragment f = new SlotMachineFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("SLOT_MACHINE_LEVEL_MODEL_PARAM_KEY", slotMachineLevelModel);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(SLOT_MACHINE_SCREEN);
	}

	public void switchToGamesFragment() {
		Fragment f = new GamesFragment();

		showFragment(f, true);

		trackScreen(GAMES_SCREEN);
	}

	public void switchToLearnMoreFragment() {
		Fragment f = new LearnMoreFragment();
		showFragment(f, true);

		trackScreen(LEARN_MORE_SCREEN);
	}

	/**
	 * Empties the back stack first, so this intro screen becomes the only entry.
	 */
	public void switchToIntroPlayClipOrSkipFragment() {
		if (!mActivityResumed) {
			return;
		}

		popBackStack();

		Fragment f = new IntroPlayClipOrSkipFragment();
		showFragment(f, true);

		trackScreen(INTRO_PLAY_CLIP_OR_SKIP_SCREEN);
	}


	/**
	 * Unlike the first intro screen, this one is pushed on top of the current stack without
	 * emptying it.
	 */
	public void switchToIntroStoreSearchFragment() {
		if (!mActivityResumed) {
			return;
		}

		Fragment f = new IntroStoreSearchFragment();
		showFragment(f, true);

		trackScreen(INTRO_STORE_SEARCH_SCREEN);
	}

	public void switchToIntroFavoriteStoresFragment() {
		if (!mActivityResumed) {
			return;
		}

		Fragment f = new IntroFavoritesFragment();
		showFragment(f, true);

		trackScreen(INTRO_FAVORITE_STORES_SCREEN);
	}

	public void switchToIntroLevelsFragment() {
		if (!mActivityResumed) {
			return;
		}

		Fragment f = new IntroLevelsFragment();
		showFragment(f, true);

		trackScreen(INTRO_LEVELS_SCREEN);
	}

	/**
	 * Empties the back stack, so the location screen becomes the only entry;
	 * switchToHotOrNotFragment reaches it when no location is cached.
	 */
	public void switchToGetLocationFragment() {
		if (!mActivityResumed) {
			return;
		}

		popBackStack();

		Fragment f = new GetLocationFragment();
		showFragment(f, true);

		trackScreen(GET_LOCATION_SCREEN);
	}

	
	/**
	 * Logged under the same screen name as the first clip-or-skip intro; GetUserTask opens this
	 * variant when the intro has not been shown.
	 */
	public void switchToIntroPlayClipOrSkip2Fragment() {
		if (!mActivityResumed) {
			return;
		}
		
		popBackStack();
		
		Fragment f = new IntroPlayClipOrSkip2Fragment();
		showFragment(f, true);
		
		trackScreen(INTRO_PLAY_CLIP_OR_SKIP_SCREEN);
	}

	public void switchToIntroLearnAboutPointsFragment() {
		Fragment f = new IntroLearnAboutPointsFragment();
		showFragment(f, true);

		trackScreen(INTRO_LEARN_ABOUT_POINTS_SCREEN);
	}

	public void switchToIntroMorePointsFragment() {
		Fragment f = new IntroMorePointsFragment();
		showFragment(f, true);

		trackScreen(INTRO_MORE_POINTS_SCREEN);
	}

	public void switchToIntroSeePointsFragment() {
		Fragment f = new IntroSeePointsFragment();
		showFragment(f, true);

		trackScreen(INTRO_SEE_POINTS_SCREEN);
	}

	public void switchToLeaderboardFragment() {
		Fragment f = new LeaderboardFragment();
		showFragment(f, true);

		trackScreen(LEADERBOARD_SCREEN);
	}

	public void switchToIntroRedeemCouponsFragment() {
		Fragment f = new IntroRedeemCouponsFragment();
		showFragment(f, true);

		trackScreen(INTRO_REDEEM_COUPONS_SCREEN);
	}

	public void switchToIntroGameTasksFragment() {
		Fragment f = new IntroGameTasksFragment();
		showFragment(f, true);

		trackScreen(INTRO_GAME_TASKS_SCREEN);
	}

	public void switchToIntroReferFriendsFragment() {
		Fragment f = new IntroReferFriendsFragment();
		showFragment(f, true);

		trackScreen(INTRO_REFER_FRIENDS_SCREEN);
	}

	/**
	 * The pop is not forced, so in a blocked app status the stack is kept, while the forced show
	 * still puts the error screen on top.
	 */
	public void switchToNetworkErrorFragment() {
		popBackStack();
		Fragment f = new NetworkErrorFragment();
		// There is no mActivityResumed check here, so while paused the stack may be emptied but
		// showFragment still drops the screen.
		showFragment(f, true, true);
		trackScreen(NETWORK_ERROR_SCREEN);
	}

	public void switchToUserLoggedOutFragment() {
		// Posted to the UI thread so background code can call it. When resumed, it empties the
		// stack and shows the screen even in blocked states; when paused but not destroyed, it
		// finishes; after destroy, it does nothing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mActivityResumed) {
					popBackStack(true);
					Fragment f = new UserLoggedOutFragment();
					showFragment(f, true, true);
					trackScreen(USER_LOGGED_OUT_SCREEN);
				} else if (mActivityRunning) {
					finish();
				}
			}
		});
	}

	public void switchToAccountDisabledFragment() {
		// Same steps as switchToUserLoggedOutFragment, showing the account-disabled screen.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mActivityResumed) {
					popBackStack(true);
					Fragment f = new AccountDisabledFragment();
					showFragment(f, true, true);
					trackScreen(ACCOUNT_DISABLED_SCREEN);
				} else if (mActivityRunning) {
					finish();
				}
			}
		});
	}

	public void switchToAppNeedsUpdatingFragment() {
		// Same steps as switchToUserLoggedOutFragment, showing the app-needs-updating screen.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mActivityResumed) {
					popBackStack(true);
					Fragment f = new AppNeedsUpdatingFragment();
					showFragment(f, true, true);
					trackScreen(APP_NEEDS_UPDATING_SCREEN);
				} else if (mActivityRunning) {
					finish();
				}
			}
		});
	}

	public void switchToRewardsCenterFragment(boolean cameFromPointsSummary) {
		Fragment f = new RewardCenterFragment();

		Bundle arguments = new Bundle();
		arguments.putBoolean("INTENT_PARAM_CAME_FROM_POINTS_SUMMARY", cameFromPointsSummary);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(REWARD_CENTER_SCREEN);
	}

	public void switchToFlyerFragment(OfferModel offerModel) {
		Fragment f = new FlyerFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("INTENT_OFFER_PARAMETER", offerModel);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(FLYER_SCREEN);
	}

	public void switchToCouponFragment(CouponModel couponModel) {
		Fragment f = new CouponFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("INTENT_COUPON_PARAMETER", couponModel);
		f.setArguments(arguments);

		showFragment(f, true);

		trackScreen(COUPON_SCREEN);
	}

	public void switchToSettingsPageOneFragment() {
		showFragment(new SettingsPageOneFragment(), true);
		trackScreen(SETTINGS_PAGE_ONE_SCREEN);
	}

	public void switchToSettingsPageTwoFragment() {
		showFragment(new SettingsPageTwoFragment(), true);
		trackScreen(SETTINGS_PAGE_TWO_SCREEN);
	}

	/**
	 * With one entry left it finishes instead of popping, because popping would undo the first
	 * transaction and leave the container showing whatever came before it.
	 */
	public void goBack() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	public void popBackStack() {
		popBackStack(false);
	}

	/**
	 * A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Pops and commits are queued in
	 * the order they are called, so a replace committed right after a pop lands on an empty stack.
	 * Without force, nothing is popped in app status 209, 211 or 212.
	 */
	public void popBackStack(boolean force) {
		if (force
				|| (CacheManager.getInt("key_app_status") != 209
						&& CacheManager.getInt("key_app_status") != 211 && CacheManager
							.getInt("key_app_status") != 212)) {
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void hideReferButtonFromNavigationFragment() {
		// Forwards to the navigation fragment created in onCreate.
		mMenuFragment.hideReferButton(this);
	}

	public void showReferButtonFromNavigationFragment() {
		mMenuFragment.showReferButton(this);
	}

	public void hideGamesButtonFromNavigationFragment() {
		mMenuFragment.hideGamesButton(this);
	}

	public void showGamesButtonFromNavigationFragment() {
		mMenuFragment.showGamesButton(this);
	}

	@Override
	protected void onDestroy() {
		// The parent is destroyed first, then the static reference and the running flag are
		// cleared.
		super.onDestroy();

		sMainActivityInstance = null;
		mActivityRunning = false;

		if (mGetUserTask != null) {
			// cancel(true) also interrupts the background thread. A cancelled AsyncTask does not
			// run onPostExecute, so no routing happens after destroy.
			mGetUserTask.cancel(true);
		}

		if (mHelper != null) {
			// Releases the billing helper and nulls it, so later results are not forwarded.
			mHelper.dispose();
			mHelper = null;
		}

		MediabrixManager.getMediabrixManager().destroy(this);
		
		Sense360.stop(getApplicationContext());
	}

	public void toggleSlidingMenu() {
		// Opens or closes the menu depending on its current state.
		mSlidingMenu.toggle();
	}

	public void enableSlidingMenu() {
		// Enables or disables touch interception on the sliding menu.
		mSlidingMenu.enableTouchInterception(true);
	}

	public void disableSlidingMenu() {
		mSlidingMenu.enableTouchInterception(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The registered listener is notified after the parent handles the change; the activity
		// itself takes no action per orientation.
		if (mOnOrientationChangeListener != null) {
			mOnOrientationChangeListener.OnOrientationChange(newConfig);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Could have different behavior or UI for landscape as
			// for portrait
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Could have different behavior or UI for portrait as for
			// landscape
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handle the billing result
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded while a helper exists, whatever its request code.
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * While set, it replaces the default Back handling completely; setting it to null brings back
	 * goBack.
	 */
	private OnBackPressedListener mOnBackPressedListener;

	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		mOnBackPressedListener = onBackPressedListener;
	}

	@Override
	public void onBackPressed() {
		if (mOnBackPressedListener != null) {
			mOnBackPressedListener.onBackPressed();
		} else {
			goBack();
		}
	}

	public interface OnOrientationChangeListener {
		public void OnOrientationChange(Configuration newConfig);
	}

	public interface OnBackPressedListener {
		public void onBackPressed();
	}

	public static class TestTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	public class GetUserTask extends AsyncTask<Void, Void, Boolean> {

		private long mTimeStart;
		private boolean mHasEmail;
		private UserModel mUserModel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// nanoTime is monotonic, so the splash time elapsed is not affected by clock changes.
			mTimeStart = System.nanoTime();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			CacheManager.getInt("key_friends_referred");

			// Adds 1 to the launch counter on each run of the task; the true argument is also
			// passed to the putInt and putString calls below.
			CacheManager.increaseInt("key_application_launches",
					1, true);
			// Re-enables the one-time feedback screen for this launch.
			mSwitchingToFeedbackFragmentEnabled = true;

			/**
			 * Register to GCM for push notifications
			 */

			String registrationId = getRegistrationId(MainActivity.this);

			// Registers only when no valid cached ID exists and GCM is available. An IOException
			// leaves the ID empty and stores nothing, so the next launch tries again.
			if (TextUtils.isEmpty(registrationId) && mGcm != null) {

				try {
					registrationId = mGcm
							.register(GCM_PROJECT_NUMBER_SENDER_ID);

					storeRegistrationId(MainActivity.this,
							registrationId);

				} catch (IOException e) {
				}

			}

			String email = CacheManager.getString("key_email");

			// Integer.MIN_VALUE here means no user ID is cached; only then is getRandomID called
			// with true.
			if (CacheManager.getInt("key_userid") == Integer.MIN_VALUE) {
				// registrationId can be empty if GCM is not available
				mUserModel = ServerInterface.getUser(MainActivity.this,
						Utils.getRandomID(true), registrationId);
			} else {
				mUserModel = ServerInterface.getUser(MainActivity.this,
						Utils.getRandomID(false), registrationId);
			}

			boolean result = false;

			// Any error code other than SUCCESS makes the task report failure, and nothing is
			// cached.
			if (mUserModel.errorCode == CommonModel.SUCCESS) {
				result = true;

				// Caches the ID returned by the server, so the next launch takes the other
				// getRandomID branch.
				CacheManager.putInt("key_userid",
						mUserModel.userID, true);

				// mHasEmail is true when an email was already cached or the server returned a
				// non-empty one; that server email is then cached as well.
				if (TextUtils.isEmpty(email)) {
					if (mUserModel.email != null
							&& mUserModel.email.length() != 0) {
						CacheManager.putString("key_email",
								mUserModel.email, true);
						mHasEmail = true;
					} else {
						mHasEmail = false;
					}
				} else {
					mHasEmail = true;
				}

				// Names are written only when non-empty, so an empty server value does not
				// overwrite a cached name.
				if (!TextUtils.isEmpty(mUserModel.firstName)) {
					CacheManager.putString("key_fb_first_name",
							mUserModel.firstName, true);
				}

				if (!TextUtils.isEmpty(mUserModel.lastName)) {
					CacheManager.putString("key_fb_last_name",
							mUserModel.lastName, true);
				}
			} else {
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On failure, a paused activity finishes; a resumed one shows the network error
			// screen.
			if (!result) {
				if (!mActivityResumed) {
					finish();
					return;
				} else {
					switchToNetworkErrorFragment();
				}
			} else {
				// Store preloading starts only after a successful fetch.
				StoresFragment.preLoadStores(MainActivity.this);

				// Converts nanoseconds to milliseconds. Example: a fetch that took 600 ms gives a
				// delay of 1500 - 600 = 900 ms; at 1500 ms or more, routing runs at once.
				int timePassed = (int) ((System.nanoTime() - mTimeStart) / 1e6);

				// A destroyed activity skips the delay and goes to the immediate branch, where
				// mActivityResumed is false and it finishes.
				if (timePassed < MINIMUM_SPLASHSCREEN_TIME_MS
						&& mActivityRunning) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Checked again when the delay ends, because the user may have left
							// the app during the wait.
							if (!mActivityResumed) {
								finish();
							} else {
								// Order of choice: historical alerts, then the middle notification
								// page with an offer, then the middle page with an offer, then the
								// intro if never shown, then the main flow or login depending on
								// mHasEmail.
								if (mHistoricalAlertsAsFirstScreen) {
									switchToHotOrNotFragment();
									switchToHistoricalAlertsFragment(true);
								} else if (mMiddleNotificationPageAsFirstScreen && mParamOffer != null) {
									switchToHotOrNotFragment();
									switchToMiddleNotificationFragment(mParamOffer, mNotificationTime,
											true);

									mParamOffer = null;
								} else if (mMiddlePageAsFirstScreen && mParamOffer != null) {
									switchToHotOrNotFragment();
									switchToMiddleFragment(mParamOffer);

									mParamOffer = null;
								} else {
									// A cached value of 0 means the intro is shown next; any other
									// value goes on to the email check.
									if (CacheManager.getInt("key_intro_shown") == 0) {
										switchToIntroPlayClipOrSkip2Fragment();
									} else {
										if (mHasEmail) {
											switchToHotOrNotFragment();
										} else {
											// Without an email, the back stack is emptied and the
											// login screen becomes the only entry.
											switchToFacebookLoginFragment(true);
										}
									}
								}
							}
						}
					}, MINIMUM_SPLASHSCREEN_TIME_MS - timePassed);
				} else {
					// Same routing as the delayed branch, run at once because the minimum splash
					// time has already passed.
					if (!mActivityResumed) {
						finish();
						return;
					} else {
						if (mHistoricalAlertsAsFirstScreen) {
							switchToHotOrNotFragment();
							switchToHistoricalAlertsFragment(true);
						} else if (mMiddleNotificationPageAsFirstScreen && mParamOffer != null) {
							switchToHotOrNotFragment();
							switchToMiddleNotificationFragment(mParamOffer, mNotificationTime, true);

							mParamOffer = null;
						} else if (mMiddlePageAsFirstScreen && mParamOffer != null) {
							switchToHotOrNotFragment();
							switchToMiddleFragment(mParamOffer);

							mParamOffer = null;
						} else {
							if (CacheManager.getInt("key_intro_shown") == 0) {
								switchToIntroPlayClipOrSkip2Fragment();
							} else {
								if (mHasEmail) {
									switchToHotOrNotFragment();
								} else {
									switchToFacebookLoginFragment(true);
								}
							}
						}
					}
				}
			}

			// Cleared here so onDestroy does not cancel a finished task; a delayed routing
			// runnable may still be pending after this line.
			mGetUserTask = null;
		}
	}
}
