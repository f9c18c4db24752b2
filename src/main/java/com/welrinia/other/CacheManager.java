/*
 * Keeps the app's persisted settings, counters, point buckets, level state, timestamps, penalties
 * and cached coordinates in one Android SharedPreferences file, mirrored in five static in-memory
 * maps split by value type. loadCache must run first: it opens the file, creates the shared editor
 * and fills every map from the key arrays, each with a per-key default. Reads come only from the
 * maps. Each put updates the map at once, but it stages the disk write in the shared editor until
 * commitCache runs or a put asks for a commit. The helper methods on swipes, game plays, levels,
 * locations and login snapshots are all built on these same getters and putters.
 */
package com.welrinia.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.networking.model.PointsSnapshotModel;
import com.welrinia.ui.MainActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state is static and every public method is synchronized on the class, so the maps and the
 * shared editor are only touched under one lock.
 */
public class CacheManager {
	
	/**
	 * Size of the game-play window that registerGamePlay keeps and that minutesUntilNextGamePlay
	 * checks; ten plays whose oldest is under an hour old block further play.
	 */
	public static final int MAX_ALLOWED_GAME_PLAYS_PER_HOUR = 10;
	
	/**
	 * Stays null until loadCache runs, so any load, put or commit made before that throws a
	 * NullPointerException.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * One editor shared by every put; its staged writes reach disk only when commitCache or
	 * clearCache commits them.
	 */
	private static SharedPreferences.Editor mSharedPreferencesEditor;
	
	/**
	 * In-memory mirrors of the stored values, one map per type; a key only has an entry if it is
	 * listed in the matching key array or has been put since the last load.
	 */
	private static final HashMap<String,String> mCachedStrings = new HashMap<String,String>();
	private static final HashMap<String,Integer> mCachedInts = new HashMap<String,Integer>();
	private static final HashMap<String,Long> mCachedLongs = new HashMap<String,Long>();
	private static final HashMap<String,Float> mCachedFloats = new HashMap<String,Float>();
	private static final HashMap<String,Double> mCachedDoubles = new HashMap<String,Double>();
	
	/**
	 * File name passed to getSharedPreferences; every read and write in this class goes to this
	 * one file.
	 */
	private static final String SHARED_PREFERENCES_NAME = "preferences";
	/**
	 * The stored string is what is on disk, so renaming a constant is harmless but changing its
	 * value loses the existing stored entry.
	 */
	public static final String SP_KEY_RANDOM_PK = "key_randompk";
	public static final String SP_KEY_USERID = "key_userid";
	public static final String SP_KEY_EMAIL = "key_email";
	public static final String SP_KEY_FB_FIRST_NAME = "key_fb_first_name";
	public static final String SP_KEY_FB_LAST_NAME = "key_fb_last_name";
	public static final String SP_KEY_FB_GENDER = "key_fb_gender";
	public static final String SP_KEY_FIRST_NAME = "key_first_name";
	public static final String SP_KEY_FACEBOOK_FRIENDS_IDS = "key_facebook_friends_ids";
	public static final String SP_KEY_GAME_CLIFF_JUMP_UNLOCKED = "key_game_cliff_jump_unlocked";
	public static final String SP_KEY_GAME_SKY_JUMP_UNLOCKED = "key_game_sky_jump_unlocked";
	public static final String SP_KEY_GAME_WATER_HOP_UNLOCKED = "key_game_water_hop_unlocked";
	public static final String SP_KEY_REFERRAL_CODE = "key_referral_code";
	public static final String SP_KEY_FRIENDS_REFERRAL_PROMPT_COUNT = "key_friends_referral_prompt_count";
	public static final String SP_KEY_FRIENDS_REFERRED = "key_friends_referred";
	public static final String SP_KEY_RECENT_STORE_SEARCH = "key_recent_store_search";
	public static final String SP_KEY_APP_STATUS = "key_app_status";
	public static final String SP_KEY_APPLICATION_LAUNCHES = "key_application_launches";
	public static final String SP_KEY_LAST_FRIENDS_REFERRAL_ON_APP_LAUNCH_NUMBER = "key_last_friends_referral_on_app_launch_number";
	public static final String SP_KEY_LOGOUT = "key_logout";
	public static final String SP_LAST_TIME_APP_OPEN = "last_time_app_open";
	public static final String SP_KEY_GAME_AD_LAST_SHOWN = "key_game_ad_last_shown";
	public static final String SP_KEY_TAPJOY_POINT_EVENT_SENT = "key_tapjoy_point_event_sent";
	public static final String SP_KEY_INTRO_SHOWN = "key_intro_shown";
	public static final String SP_KEY_SHOULD_GIVE_BIG_DAY_BONUS = "key_should_give_big_day_bonus";
	public static final String SP_KEY_SHOULD_GIVE_SMALL_DAY_BONUS = "key_should_give_small_day_bonus";
	
	/**
	 * These keys mix lower-case and upper-case stored values; only the string value matters to
	 * SharedPreferences.
	 */
	public static final String SP_KEY_SMALL_BONUSES_GIVEN_THIS_DAY = "small_bonuses_given_this_day";
	public static final String SP_GAMES_PLAY_TIMES = "games_play_times";
	public static final String SP_KEY_UPDATED_USER_INFO = "SP_KEY_UPDATED_USER_INFO";
	public static final String SP_KEY_SHOWN_SPONSORED_INFORMATION_DIALOG = "SP_KEY_SHOWN_SPONSORED_INFORMATION_DIALOG";
	public static final String SP_KEY_SHOWN_BUY_INFORMATION_DIALOG = "SP_KEY_SHOWN_BUY_INFORMATION_DIALOG";
	
	/**
	 * String keys for form fields; they are loaded with the other string keys from the array
	 * below.
	 */
	public static final String SPONSORED_FIRST_NAME = "SPONSORED_FIRST_NAME";
	public static final String SPONSORED_LAST_NAME = "SPONSORED_LAST_NAME";
	public static final String SPONSORED_EMAIL = "SPONSORED_EMAIL";
	public static final String SPONSORED_DOB = "SPONSORED_DOB";
	public static final String SPONSORED_ZIPCODE = "SPONSORED_ZIPCODE";
	public static final String SPONSORED_ADDRESS = "SPONSORED_ADDRESS";
	public static final String SPONSORED_ADDRESS2 = "SPONSORED_ADDRESS2";
	public static final String SPONSORED_ADDRESS2_TYPE = "SPONSORED_ADDRESS2_TYPE";
	public static final String SPONSORED_CITY = "SPONSORED_CITY";
	public static final String SPONSORED_STATE = "SPONSORED_STATE";
	public static final String SPONSORED_PHONE = "SPONSORED_PHONE";
	public static final String SPONSORED_GENDER = "SPONSORED_GENDER";
	public static final String SPONSORED_CREDIT_CARD_NUMBER = "SPONSORED_CREDIT_CARD_NUMBER";
	public static final String SPONSORED_CREDIT_CARD_EXPIRATION_MONTH = "SPONSORED_CREDIT_CARD_EXPIRATION_MONTH";
	public static final String SPONSORED_CREDIT_CARD_EXPIRATION_YEAR = "SPONSORED_CREDIT_CARD_EXPIRATION_YEAR";
	public static final String SPONSORED_CREDIT_CARD_CVV = "SPONSORED_CREDIT_CARD_CVV";
	
	/**
	 * String keys for lists of deal ids; they are loaded with an empty-string default like the
	 * other string keys.
	 */
	public static final String NOTIFICATIONS_POINTS_GRANTED_DEALIDS = "NOTIFICATIONS_POINTS_GRANTED_DEALIDS";
	public static final String NOTIFICATIONS_POINTS_GRANTED_PRODUCT_PHOTO_DEALIDS = "NOTIFICATIONS_POINTS_GRANTED_PRODUCT_PHOTO_DEALIDS";
	public static final String NOTIFICATIONS_POINTS_GRANTED_RECEIPT_PHOTO_DEALIDS = "NOTIFICATIONS_POINTS_GRANTED_RECEIPT_PHOTO_DEALIDS";

	/**
	 * Every key in this array is loaded into mCachedStrings by loadAllStrings, with a default of
	 * "" except SP_KEY_EMAIL, which defaults to null; a new string key must be added here or
	 * getString returns null for it until it is first put.
	 */
	private static final String[] CREDENTAIL_STRING_KEYS =
		{
		SP_KEY_RANDOM_PK,
		SP_KEY_EMAIL,
		SP_KEY_FB_FIRST_NAME,
		SP_KEY_FB_LAST_NAME,
		SP_KEY_FIRST_NAME,
		SP_KEY_FACEBOOK_FRIENDS_IDS,
		SP_KEY_FB_GENDER,
		SP_KEY_REFERRAL_CODE,
		SP_KEY_RECENT_STORE_SEARCH,
		SP_LAST_TIME_APP_OPEN,
		SP_GAMES_PLAY_TIMES,
		SPONSORED_FIRST_NAME,
		SPONSORED_LAST_NAME,
		SPONSORED_EMAIL,
		SPONSORED_DOB,
		SPONSORED_ZIPCODE,
		SPONSORED_ADDRESS,
		SPONSORED_ADDRESS2,
		SPONSORED_ADDRESS2_TYPE,
		SPONSORED_CITY,
		SPONSORED_STATE,
		SPONSORED_PHONE,
		SPONSORED_GENDER,
		SPONSORED_CREDIT_CARD_NUMBER,
		SPONSORED_CREDIT_CARD_EXPIRATION_MONTH,
		SPONSORED_CREDIT_CARD_EXPIRATION_YEAR,
		SPONSORED_CREDIT_CARD_CVV,
		
		NOTIFICATIONS_POINTS_GRANTED_DEALIDS,
		NOTIFICATIONS_POINTS_GRANTED_PRODUCT_PHOTO_DEALIDS,
		NOTIFICATIONS_POINTS_GRANTED_RECEIPT_PHOTO_DEALIDS,
		};
	
	/**
	 * Int keys loaded through UTILS_INT_KEYS below.
	 */
	public static final String POINTS_NOTIFICATIONS_OPENED_TODAY = "POINTS_NOTIFICATIONS_OPENED_TODAY";
	public static final String PRODUCT_PHOTOS_TAKEN_TODAY = "PRODUCT_PHOTOS_TAKEN_TODAY";
	public static final String RECEIPT_PHOTOS_TAKEN_TODAY = "RECEIPT_PHOTOS_TAKEN_TODAY";
	public static final String MINDLESS_SWIPING_ONE_DIRECTION_SWIPES_COUNT = "MINDLESS_SWIPING_ONE_DIRECTION_SWIPES_COUNT";
	public static final String LAST_BONUS_ROUND = "LAST_BONUS_ROUND";
	
	/**
	 * Int keys loaded by loadAllInts with default 0, except SP_KEY_APP_STATUS (200),
	 * SP_KEY_LAST_FRIENDS_REFERRAL_ON_APP_LAUNCH_NUMBER and LAST_BONUS_ROUND (-1) and
	 * SP_KEY_USERID (Integer.MIN_VALUE); a key missing here has no map entry, and unboxing its
	 * getInt result throws.
	 */
	private static final String[] UTILS_INT_KEYS =
		{
		SP_KEY_USERID,
		SP_KEY_APPLICATION_LAUNCHES,
		SP_KEY_LAST_FRIENDS_REFERRAL_ON_APP_LAUNCH_NUMBER,
		SP_KEY_FRIENDS_REFERRED,
		SP_KEY_INTRO_SHOWN,
		SP_KEY_TAPJOY_POINT_EVENT_SENT,
		SP_KEY_FRIENDS_REFERRAL_PROMPT_COUNT,
		SP_KEY_GAME_CLIFF_JUMP_UNLOCKED,
		SP_KEY_GAME_SKY_JUMP_UNLOCKED,
		SP_KEY_GAME_WATER_HOP_UNLOCKED,
		SP_KEY_GAME_AD_LAST_SHOWN,
		SP_KEY_APP_STATUS,
		SP_KEY_LOGOUT,
		SP_KEY_SHOULD_GIVE_BIG_DAY_BONUS,
		SP_KEY_SHOULD_GIVE_SMALL_DAY_BONUS,
		SP_KEY_SMALL_BONUSES_GIVEN_THIS_DAY,
		SP_KEY_UPDATED_USER_INFO,
		SP_KEY_SHOWN_SPONSORED_INFORMATION_DIALOG,
		SP_KEY_SHOWN_BUY_INFORMATION_DIALOG,
		POINTS_NOTIFICATIONS_OPENED_TODAY,
		PRODUCT_PHOTOS_TAKEN_TODAY,
		RECEIPT_PHOTOS_TAKEN_TODAY,
		MINDLESS_SWIPING_ONE_DIRECTION_SWIPES_COUNT,
		LAST_BONUS_ROUND
		};
	
	/**
	 * Level state stored by storeAppModel and read back by getCurrentAppModel.
	 */
	public static final String LEVELS_CURRENT_LEVEL = "LEVELS_CURRENT_LEVEL";
	public static final String LEVELS_TOTAL_COUNT = "LEVELS_TOTAL_COUNT";
	public static final String LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN = "LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN";
	public static final String LEVELS_AT_LAST_LEVEL = "LEVELS_AT_LAST_LEVEL";
	
	/**
	 * Progress is kept as a swipe count, not a percentage; the percentage is rebuilt from these
	 * two values when read.
	 */
	public static final String LEVELS_LEVEL_PROGRESS_SWIPES = "LEVELS_LEVEL_PROGRESS_SWIPES";
	public static final String LEVELS_LEVEL_SWIPES_REQUIRED = "LEVELS_LEVEL_SWIPES_REQUIRED";
	
	public static final String LEVELS_POINTS_COIN_STACK = "LEVELS_POINTS_COIN_STACK";
	public static final String LEVELS_POINTS_CART = "LEVELS_POINTS_CART";
	public static final String LEVELS_POINTS_DOLLAR = "LEVELS_POINTS_DOLLAR";
	public static final String LEVELS_POINTS_QUEEN = "LEVELS_POINTS_QUEEN";
	public static final String LEVELS_POINTS_TROPHY = "LEVELS_POINTS_TROPHY";
	public static final String LEVELS_POINTS_CART2 = "LEVELS_POINTS_CART2";
	public static final String LEVELS_POINTS_HEART = "LEVELS_POINTS_HEART";
	public static final String LEVELS_POINTS_REWARDBOX = "LEVELS_POINTS_REWARDBOX";

	public static final String LEVELS_DOUBLE_MULTIPLIER = "LEVELS_DOUBLE_MULTIPLIER";
	public static final String LEVELS_TRIPLE_MULTIPLIER = "LEVELS_TRIPLE_MULTIPLIER";

	public static final String LEVELS_PRIZE = "LEVELS_PRIZE";
	public static final String LEVELS_MACHINE_OUTPUT = "LEVELS_MACHINE_OUTPUT";
	public static final String LEVELS_MAX_PRIZE_THIS_LEVEL = "LEVELS_MAX_PRIZE_THIS_LEVEL";
	public static final String LEVELS_MAX_PRIZE_NEXT_LEVEL = "LEVELS_MAX_PRIZE_NEXT_LEVEL";
	
	/**
	 * Every level int key is loaded with default 0; LEVELS_TOTAL_COUNT and
	 * LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN are read by getCurrentAppModel but are not written
	 * by storeAppModel.
	 */
	private static final String[] LEVELS_INT_KEYS =
		{
		LEVELS_CURRENT_LEVEL,
		LEVELS_TOTAL_COUNT,
		LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN,
		LEVELS_AT_LAST_LEVEL,
		LEVELS_LEVEL_PROGRESS_SWIPES,
		LEVELS_LEVEL_SWIPES_REQUIRED,
		LEVELS_POINTS_COIN_STACK,
		LEVELS_POINTS_CART,
		LEVELS_POINTS_DOLLAR,
		LEVELS_POINTS_QUEEN,
		LEVELS_POINTS_TROPHY,
		LEVELS_POINTS_CART2,
		LEVELS_POINTS_HEART,
		LEVELS_POINTS_REWARDBOX,
		LEVELS_DOUBLE_MULTIPLIER,
		LEVELS_TRIPLE_MULTIPLIER,
		LEVELS_PRIZE,
		LEVELS_MAX_PRIZE_THIS_LEVEL,
		LEVELS_MAX_PRIZE_NEXT_LEVEL
		};
	
	/**
	 * LEVELS_MACHINE_OUTPUT is loaded with a null default, unlike the string keys in
	 * CREDENTAIL_STRING_KEYS.
	 */
	private static final String[] LEVELS_STRING_KEYS =
		{
		LEVELS_MACHINE_OUTPUT,
		};
	
	/**
	 * Each point source has a points key and usually a round-number key; the points keys feed
	 * getTotalPoints and resetAppState.
	 */
	public static final String POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER = "POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER";
	public static final String POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT = "POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT";
	public static final String POINTS_MANAGER_KEY_BIG_DAILY_BONUS_POINTS = "POINTS_MANAGER_KEY_BIG_DAILY_BONUS_POINTS";
	public static final String POINTS_MANAGER_KEY_BIG_DAILY_BONUS_ROUND_NUMBER = "POINTS_MANAGER_KEY_BIG_DAILY_BONUS_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_BONUS_POINTS = "POINTS_MANAGER_KEY_BONUS_POINTS";
	public static final String POINTS_MANAGER_KEY_BONUS_ROUND_NUMBER = "POINTS_MANAGER_KEY_BONUS_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_FREE_POINTS_COUNT = "POINTS_MANAGER_KEY_FREE_POINTS_COUNT";
	public static final String POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_POINTS = "POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_POINTS";
	public static final String POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_ROUND_NUMBER = "POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_FYBER_OFFER_WALL_POINTS = "POINTS_MANAGER_KEY_FYBER_OFFER_WALL_POINTS";
	public static final String POINTS_MANAGER_KEY_FYBER_OFFER_WALL_ROUND_NUMBER = "POINTS_MANAGER_KEY_FYBER_OFFER_WALL_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_FYBER_VIDEO_POINTS = "POINTS_MANAGER_KEY_FYBER_VIDEO_POINTS";
	public static final String POINTS_MANAGER_KEY_FYBER_VIDEO_ROUND_NUMBER = "POINTS_MANAGER_KEY_FYBER_VIDEO_ROUND_NUMBER";
	/**
	 * The stored values of these two keys do not follow their constant names, so stored data is
	 * found under the older-looking strings; keep the values as they are to keep reading existing
	 * data.
	 */
	public static final String POINTS_MANAGER_KEY_GAME_CART_JUMP_POINTS = "POINTS_MANAGER_KEY_GAMES_POINTS";
	public static final String POINTS_MANAGER_KEY_GAME_CART_JUMP_ROUND_NUMBER = "POINTS_MANAGER_KEY_GAME_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS = "POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS";
	public static final String POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER = "POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS = "POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS";
	public static final String POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER = "POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_LAST_AMOUNT_CONGRATULATIONS = "POINTS_MANAGER_KEY_LAST_AMOUNT_CONGRATULATIONS";
	public static final String POINTS_MANAGER_KEY_LAST_AMOUNT_OF_POINTS_SENT = "POINTS_MANAGER_KEY_LAST_AMOUNT_OF_POINTS_SENT";
	public static final String POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL = "POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL";
	public static final String POINTS_MANAGER_KEY_LOGGED_IN_WITH_FACEBOOK = "POINTS_MANAGER_KEY_LOGGED_IN_WITH_FACEBOOK";
	public static final String POINTS_MANAGER_KEY_MOBFOX_NATIVE_AD_ROUND_NUMBER = "POINTS_MANAGER_KEY_MOBFOX_NATIVE_AD_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_MOBFOX_NATIVE_POINTS = "POINTS_MANAGER_KEY_MOBFOX_NATIVE_POINTS";
	public static final String POINTS_MANAGER_KEY_NEGATIVE_POINTS = "POINTS_MANAGER_KEY_NEGATIVE_POINTS";
	public static final String POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER = "POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_NOTIFICATION_POINTS = "POINTS_MANAGER_KEY_NOTIFICATION_POINTS";
	public static final String POINTS_MANAGER_KEY_NOTIFICATION_ROUND_NUMBER = "POINTS_MANAGER_KEY_NOTIFICATION_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS = "POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS";
	public static final String POINTS_MANAGER_KEY_PRODUCT_PHOTO_ROUND_NUMBER = "POINTS_MANAGER_KEY_PRODUCT_PHOTO_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_PURCHASED_POINTS = "POINTS_MANAGER_KEY_PURCHASED_POINTS";
	public static final String POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS = "POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS";
	public static final String POINTS_MANAGER_KEY_RECEIPT_PHOTO_ROUND_NUMBER = "POINTS_MANAGER_KEY_RECEIPT_PHOTO_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS = "POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS";
	public static final String POINTS_MANAGER_KEY_REFERRER_EARNED_POINTS = "POINTS_MANAGER_KEY_REFERRER_EARNED_POINTS";
	public static final String POINTS_MANAGER_KEY_REFERRER_FRIENDS = "POINTS_MANAGER_KEY_REFERRER_FRIENDS";
	public static final String POINTS_MANAGER_KEY_REFERRER_INSTALLATION_POINTS = "POINTS_MANAGER_KEY_REFERRER_INSTALLATION_POINTS";
	public static final String POINTS_MANAGER_KEY_SLOTMACHINE_POINTS = "POINTS_MANAGER_KEY_SLOTMACHINE_POINTS";
	public static final String POINTS_MANAGER_KEY_SLOTMACHINE_ROUND_NUMBER = "POINTS_MANAGER_KEY_SLOTMACHINE_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_POINTS = "POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_POINTS";
	public static final String POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_ROUND_NUMBER = "POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_POINTS = "POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_POINTS";
	public static final String POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_ROUND_NUMBER = "POINTS_MANAGER_KEY_SPONS_ROUND_NUMBER";
	/**
	 * The Tapjoy offer-wall keys are stored under the "SPECIAL" strings; the same rule holds, and
	 * the constant names can change but the values must not.
	 */
	public static final String POINTS_MANAGER_KEY_TAPJOY_OFFERWALL_ROUND_NUMBER = "POINTS_MANAGER_KEY_SPECIAL_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_TAPJOY_OFFER_WALL_POINTS = "POINTS_MANAGER_KEY_SPECIAL_POINTS";
	public static final String POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET = "POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET";
	public static final String POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT = "POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT";
	public static final String POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_POINTS = "POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_POINTS";
	public static final String POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_ROUND_NUMBER = "POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_POINTS = "POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_POINTS";
	public static final String POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_ROUND_NUMBER = "POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_ROUND_NUMBER";
	public static final String POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS = "POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS";
	public static final String POINTS_MANAGER_KEY_USED_POINTS = "POINTS_MANAGER_KEY_USED_POINTS";
	public static final String POINTS_MANAGER_KEY_VOTING_POINTS = "POINTS_MANAGER_KEY_VOTING_POINTS";
	
	/**
	 * All point-manager int keys load with default 0, except
	 * POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET, which defaults to -1.
	 */
	private static final String[] POINTS_MANAGER_INT_KEYS =
		{
		POINTS_MANAGER_KEY_BONUS_ROUND_NUMBER,
		POINTS_MANAGER_KEY_TAPJOY_OFFERWALL_ROUND_NUMBER,
		POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER,
		POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_ROUND_NUMBER,
		POINTS_MANAGER_KEY_FYBER_OFFER_WALL_ROUND_NUMBER,
		POINTS_MANAGER_KEY_FYBER_VIDEO_ROUND_NUMBER,
		POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_ROUND_NUMBER,
		POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_ROUND_NUMBER,
		POINTS_MANAGER_KEY_GAME_CART_JUMP_ROUND_NUMBER,
		POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER,
		POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER,
		POINTS_MANAGER_KEY_BIG_DAILY_BONUS_ROUND_NUMBER,
		POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_ROUND_NUMBER,
		POINTS_MANAGER_KEY_SLOTMACHINE_ROUND_NUMBER,
		POINTS_MANAGER_KEY_NOTIFICATION_ROUND_NUMBER,
		POINTS_MANAGER_KEY_PRODUCT_PHOTO_ROUND_NUMBER,
		POINTS_MANAGER_KEY_RECEIPT_PHOTO_ROUND_NUMBER,
		POINTS_MANAGER_KEY_MOBFOX_NATIVE_AD_ROUND_NUMBER,
		POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_ROUND_NUMBER,
		POINTS_MANAGER_KEY_VOTING_POINTS,
		POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS,
		POINTS_MANAGER_KEY_BONUS_POINTS,
		POINTS_MANAGER_KEY_NEGATIVE_POINTS,
		POINTS_MANAGER_KEY_TAPJOY_OFFER_WALL_POINTS,
		POINTS_MANAGER_KEY_PURCHASED_POINTS,
		POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_POINTS,
		POINTS_MANAGER_KEY_FYBER_OFFER_WALL_POINTS,
		POINTS_MANAGER_KEY_FYBER_VIDEO_POINTS,
		POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_POINTS,
		POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_POINTS,
		POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS,
		POINTS_MANAGER_KEY_REFERRER_INSTALLATION_POINTS,
		POINTS_MANAGER_KEY_REFERRER_EARNED_POINTS,
		POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_POINTS,
		POINTS_MANAGER_KEY_BIG_DAILY_BONUS_POINTS,
		POINTS_MANAGER_KEY_SLOTMACHINE_POINTS,
		POINTS_MANAGER_KEY_NOTIFICATION_POINTS,
		POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS,
		POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS,
		POINTS_MANAGER_KEY_REFERRER_FRIENDS,
		POINTS_MANAGER_KEY_GAME_CART_JUMP_POINTS,
		POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS,
		POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS,
		POINTS_MANAGER_KEY_MOBFOX_NATIVE_POINTS,
		POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_POINTS,
		POINTS_MANAGER_KEY_USED_POINTS,
		POINTS_MANAGER_KEY_LAST_AMOUNT_OF_POINTS_SENT,
		POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT,
		POINTS_MANAGER_KEY_LAST_AMOUNT_CONGRATULATIONS,
		POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET,
		POINTS_MANAGER_KEY_FREE_POINTS_COUNT,
		POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER,
		POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT,
		POINTS_MANAGER_KEY_LOGGED_IN_WITH_FACEBOOK,
		POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL
		};
	
	/**
	 * Millisecond-style timestamps kept as longs; they load with a default of -1, so a negative
	 * value means nothing has been stored yet.
	 */
	public static final String GAME_CART_JUMP_LAST_PLAYED = "GAME_CART_JUMP_LAST_PLAYED";
	public static final String GAME_SKY_JUMP_LAST_PLAYED = "GAME_SKY_JUMP_LAST_PLAYED";
	public static final String GAME_WATER_HOP_LAST_PLAYED = "GAME_WATER_HOP_LAST_PLAYED";
	public static final String LAST_NEARBY_STORE_NOTIFICATION_TIME = "LAST_NEARBY_STORE_NOTIFICATION_TIME";
	public static final String LAST_POINTS_NOTIFICATION_OPENED_TIME = "LAST_POINTS_NOTIFICATION_OPENED_TIME";
	public static final String LAST_PRODUCT_PHOTO_TIME = "LAST_PRODUCT_PHOTO_TIME";
	public static final String LAST_RECEIPT_PHOTO_TIME = "LAST_RECEIPT_PHOTO_TIME";

	/**
	 * Loaded into mCachedLongs by loadAllLongs; a long key must be listed here to have a value
	 * before its first put.
	 */
	private static final String[] LONG_KEYS =
		{
		GAME_CART_JUMP_LAST_PLAYED,
		GAME_SKY_JUMP_LAST_PLAYED,
		GAME_WATER_HOP_LAST_PLAYED,
		LAST_NEARBY_STORE_NOTIFICATION_TIME,
		LAST_POINTS_NOTIFICATION_OPENED_TIME,
		LAST_PRODUCT_PHOTO_TIME,
		LAST_RECEIPT_PHOTO_TIME
		};
	
	/**
	 * Coin probabilities load with a default of 1 and the penalties with 0; see loadAllFloats.
	 */
	public static final String GAME_CART_JUMP_COIN_PROBABILITY = "GAME_CART_JUMP_COIN_PROBABILITY";
	public static final String GAME_SKY_JUMP_COIN_PROBABILITY = "GAME_SKY_JUMP_COIN_PROBABILITY";
	public static final String GAME_WATER_HOP_COIN_PROBABILITY = "GAME_WATER_HOP_COIN_PROBABILITY";

	/**
	 * The three swipe penalties are each kept within 0 to 100 by their increase methods and
	 * averaged by getTotalMindlessSwipesPenalty.
	 */
	public static final String MINDLESS_SWIPING_FAST_PENALTY = "MINDLESS_SWIPING_FAST_PENALTY";
	public static final String MINDLESS_SWIPING_IMPATIENT_PENALTY = "MINDLESS_SWIPING_IMPATIENT_PENALTY";
	public static final String MINDLESS_SWIPING_ONE_DIRECTION_PENALTY = "MINDLESS_SWIPING_ONE_DIRECTION_PENALTY";

	/**
	 * Keys loaded into mCachedFloats by loadAllFloats.
	 */
	private static final String[] FLOAT_KEYS =
		{
		GAME_CART_JUMP_COIN_PROBABILITY,
		GAME_SKY_JUMP_COIN_PROBABILITY,
		GAME_WATER_HOP_COIN_PROBABILITY,
		MINDLESS_SWIPING_FAST_PENALTY,
		MINDLESS_SWIPING_IMPATIENT_PENALTY,
		MINDLESS_SWIPING_ONE_DIRECTION_PENALTY,
		};
	
	/**
	 * Coordinates for the device location and for a zipcode location; an all-zero triple is read
	 * back as no location.
	 */
	public static final String COORDS_LATITUDE = "COORDS_LATITUDE";
	public static final String COORDS_LONGITUDE = "COORDS_LONGITUDE";
	public static final String COORDS_ACCURACY = "COORDS_ACCURACY";
	
	public static final String ZIPCODE_COORDS_LATITUDE = "ZIPCODE_COORDS_LATITUDE";
	public static final String ZIPCODE_COORDS_LONGITUDE = "ZIPCODE_COORDS_LONGITUDE";
	public static final String ZIPCODE_COORDS_ACCURACY = "ZIPCODE_COORDS_ACCURACY";
	
	/**
	 * Loaded by loadAllDoubles with default 0; on disk each value is a long holding the double's
	 * bits, so these keys must not be read with getFloat or getInt on the raw preferences.
	 */
	private static final String[] DOUBLE_KEYS =
		{
		COORDS_LATITUDE,
		COORDS_LONGITUDE,
		COORDS_ACCURACY,
		ZIPCODE_COORDS_LATITUDE,
		ZIPCODE_COORDS_LONGITUDE,
		ZIPCODE_COORDS_ACCURACY,
		};

	
	/**
	 * Opens the single private preferences file; other code can call it to reach the same file
	 * outside the cache, bypassing the maps.
	 */
	public static SharedPreferences getSharedPreferences(Context c) {
		return c.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
	}
	
	/**
	 * Copies each LONG_KEYS value from disk into the map, so getLong returns -1 for a key that was
	 * never stored.
	 */
	private static void loadAllLongs()
	{
		for(int i = 0; i < LONG_KEYS.length; ++i)
		{
			long defaultValue = -1;
			mCachedLongs.put(LONG_KEYS[i], mSharedPreferences.getLong(LONG_KEYS[i], defaultValue));
		}
	}
	
	/**
	 * Copies each FLOAT_KEYS value into the map, using 1 as the default for the three
	 * coin-probability keys and 0 for the penalties.
	 */
	private static void loadAllFloats()
	{
		for(int i = 0; i < FLOAT_KEYS.length; ++i)
		{
			float defaultValue = 0;
			// The == comparison matches because the loop walks an array that holds these same
			// constant string objects.
			if(GAME_CART_JUMP_COIN_PROBABILITY==FLOAT_KEYS[i] ||
					GAME_SKY_JUMP_COIN_PROBABILITY==FLOAT_KEYS[i] ||
					GAME_WATER_HOP_COIN_PROBABILITY==FLOAT_KEYS[i]) {
				defaultValue = 1f;
			}
			mCachedFloats.put(FLOAT_KEYS[i], mSharedPreferences.getFloat(FLOAT_KEYS[i], defaultValue));
		}
	}
	
	// doubles are stored as their raw long bits
	private static SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
		// Writes the double as the long holding its bits, under the same key; reading the key back
		// needs getDouble below, not getLong.
		return edit.putLong(key, Double.doubleToRawLongBits(value));
	}
	
	/**
	 * Reads the long under key and turns its bits back into a double; the default is converted to
	 * bits first, so a missing key returns defaultValue unchanged.
	 */
	private static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
		return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
	}
	
	/**
	 * Fills mCachedDoubles from disk through getDouble, so each never-stored coordinate reads as
	 * 0.
	 */
	private static void loadAllDoubles()
	{
		for(int i = 0; i < DOUBLE_KEYS.length; ++i)
		{
			double defaultValue = 0;
			mCachedDoubles.put(DOUBLE_KEYS[i], getDouble(mSharedPreferences, DOUBLE_KEYS[i], defaultValue));
		}
	}
	
	/**
	 * Loads both string key groups; a missing key gives "" for the CREDENTAIL_STRING_KEYS entries,
	 * except SP_KEY_EMAIL, which gives null, and null for LEVELS_MACHINE_OUTPUT.
	 */
	private static void loadAllStrings()
	{
		for(int i = 0; i < CREDENTAIL_STRING_KEYS.length; ++i)
		{
			// SP_KEY_EMAIL alone keeps a null default, so callers can tell "no email stored" from
			// an empty string.
			String defaultValue = SP_KEY_EMAIL.equals(CREDENTAIL_STRING_KEYS[i]) ? null: "";
			mCachedStrings.put(CREDENTAIL_STRING_KEYS[i], mSharedPreferences.getString(CREDENTAIL_STRING_KEYS[i], defaultValue));
		}
		for(int i = 0; i < LEVELS_STRING_KEYS.length; ++i)
		{
			String defaultValue = null;
			mCachedStrings.put(LEVELS_STRING_KEYS[i], mSharedPreferences.getString(LEVELS_STRING_KEYS[i], defaultValue));
		}
	}
	
	
	/**
	 * Loads the three int key groups in turn; each key gets its own default, so getInt for any
	 * listed key returns a non-null value after loading.
	 */
	private static void loadAllInts()
	{
		for(int i = 0; i < UTILS_INT_KEYS.length; ++i)
		{
			int defaultValue = 0;
			// SP_KEY_APP_STATUS falls back to 200, the same value resetAppState writes;
			// SP_KEY_USERID falls back to Integer.MIN_VALUE, so no stored id reads as that value
			// and not as 0.
			if(SP_KEY_APP_STATUS.equals(UTILS_INT_KEYS[i]))
				defaultValue = 200;
			else if(SP_KEY_LAST_FRIENDS_REFERRAL_ON_APP_LAUNCH_NUMBER.equals(UTILS_INT_KEYS[i]))
				defaultValue = -1;
			else if(SP_KEY_USERID.equals(UTILS_INT_KEYS[i]))
				defaultValue = Integer.MIN_VALUE;
			else if(LAST_BONUS_ROUND.equals(UTILS_INT_KEYS[i]))
				defaultValue = -1;
			mCachedInts.put(UTILS_INT_KEYS[i], mSharedPreferences.getInt(UTILS_INT_KEYS[i], defaultValue));
		}
		
		for(int i = 0; i < POINTS_MANAGER_INT_KEYS.length; ++i)
		{
			int defaultValue = 0;
			// Both the free-points branch and the final else give 0, so only
			// POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET differs, with -1.
			if(POINTS_MANAGER_KEY_FREE_POINTS_COUNT.equals(POINTS_MANAGER_INT_KEYS[i]))
			{
				defaultValue = 0;
			}
			else if(POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET.equals(POINTS_MANAGER_INT_KEYS[i]))
				defaultValue = -1;
			else defaultValue = 0;
			mCachedInts.put(POINTS_MANAGER_INT_KEYS[i], mSharedPreferences.getInt(POINTS_MANAGER_INT_KEYS[i], defaultValue));
		}
		
		for(int i = 0; i < LEVELS_INT_KEYS.length; ++i)
		{
			int defaultValue = 0;
			// Every level key defaults to 0; getCurrentAppModel treats a zero swipes-required
			// value as a finished level.
			mCachedInts.put(LEVELS_INT_KEYS[i], mSharedPreferences.getInt(LEVELS_INT_KEYS[i], defaultValue));
		}
	}
	
	/**
	 * Adds by to the fast-swipe penalty and clamps it to 0 to 100; a negative by lowers it. For
	 * example 98 plus 5 stores 100. The new value is only staged, not committed.
	 */
	public static synchronized void increaseFastPenalty(float by) {
		float currentPenalty = getFloat(MINDLESS_SWIPING_FAST_PENALTY);
		currentPenalty += by;
		// The clamps keep each penalty in range, so the average in getTotalMindlessSwipesPenalty
		// also stays within 0 to 100.
		if (currentPenalty > 100) currentPenalty = 100;
		if (currentPenalty < 0) currentPenalty = 0;
		putFloat(MINDLESS_SWIPING_FAST_PENALTY, currentPenalty);
	}
	
	/**
	 * Same clamped update as increaseFastPenalty, applied to the impatient-swipe penalty.
	 */
	public static synchronized void increaseImpatientPenalty(float by) {
		float currentPenalty = getFloat(MINDLESS_SWIPING_IMPATIENT_PENALTY);
		currentPenalty += by;
		if (currentPenalty > 100) currentPenalty = 100;
		if (currentPenalty < 0) currentPenalty = 0;
		putFloat(MINDLESS_SWIPING_IMPATIENT_PENALTY, currentPenalty);
	}
	
	/**
	 * Same clamped update for the one-direction penalty; swipeDirection calls it with +1.5 or -1.5
	 * after every swipe.
	 */
	public static synchronized void increaseSwipingOneDirectionPenalty(float by) {
		float currentPenalty = getFloat(MINDLESS_SWIPING_ONE_DIRECTION_PENALTY);
		currentPenalty += by;
		if (currentPenalty > 100) currentPenalty = 100;
		if (currentPenalty < 0) currentPenalty = 0;
		putFloat(MINDLESS_SWIPING_ONE_DIRECTION_PENALTY, currentPenalty);
	}
	
	/**
	 * Sums the 24 point buckets straight from the int cache; the negative bucket holds values at
	 * or below zero, so it subtracts. Used, unreported-voting, referrer-friends and round-number
	 * keys are not part of the sum. Each getInt result is unboxed, so loadCache must have run
	 * first.
	 */
	public static synchronized int getTotalPoints() {
		return getInt(POINTS_MANAGER_KEY_VOTING_POINTS)
				+getInt(POINTS_MANAGER_KEY_BONUS_POINTS)
				+getInt(POINTS_MANAGER_KEY_TAPJOY_OFFER_WALL_POINTS)
				+getInt(POINTS_MANAGER_KEY_PURCHASED_POINTS)
				+getInt(POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_POINTS)
				+getInt(POINTS_MANAGER_KEY_FYBER_OFFER_WALL_POINTS)
				+getInt(POINTS_MANAGER_KEY_FYBER_VIDEO_POINTS)
				+getInt(POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_POINTS)
				+getInt(POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_POINTS)
				+getInt(POINTS_MANAGER_KEY_GAME_CART_JUMP_POINTS)
				+getInt(POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS)
				+getInt(POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS)
				+getInt(POINTS_MANAGER_KEY_MOBFOX_NATIVE_POINTS)
				+getInt(POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_POINTS)
				+getInt(POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS)
				+getInt(POINTS_MANAGER_KEY_REFERRER_INSTALLATION_POINTS)
				+getInt(POINTS_MANAGER_KEY_REFERRER_EARNED_POINTS)
				+getInt(POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_POINTS)
				+getInt(POINTS_MANAGER_KEY_BIG_DAILY_BONUS_POINTS)
				+getInt(POINTS_MANAGER_KEY_SLOTMACHINE_POINTS)
				+getInt(POINTS_MANAGER_KEY_NEGATIVE_POINTS)
				+getInt(POINTS_MANAGER_KEY_NOTIFICATION_POINTS)
				+getInt(POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS)
				+getInt(POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS)
				;
	}
	
	/**
	 * Resets the level's swipe progress and takes up to 120 points from the total through the
	 * negative bucket, returning the change. With a total of 500 it returns -120. With a total of
	 * 80 it returns -80, and the total drops to 0.
	 */
	public static synchronized int addNegativePoints() {
		int totalPoints = getTotalPoints();
		// This write is staged without a commit; the committed increaseInt below persists it
		// together with the negative-points change.
		putInt(LEVELS_LEVEL_PROGRESS_SWIPES, 0, false);
		int added = -120;
		// The deduction is capped at the current total, so it never takes the sum below zero when
		// the total starts at zero or more; a total already below zero makes -totalPoints positive
		// instead.
		if(totalPoints>=120) increaseInt(POINTS_MANAGER_KEY_NEGATIVE_POINTS, -120, true);
		else {
			added = -totalPoints;
			increaseInt(POINTS_MANAGER_KEY_NEGATIVE_POINTS, -totalPoints, true);
		}
		return added;
	}
	
	/**
	 * Keeps a signed run length of same-direction swipes, positive for one sign of direction and
	 * negative for the other, and updates the one-direction penalty from it after every call.
	 */
	public static synchronized void swipeDirection(int direction) {
		int count = getInt(MINDLESS_SWIPING_ONE_DIRECTION_SWIPES_COUNT);
		// A swipe against the current run's sign first clears the run; for example, with a count
		// of 7, direction -1 gives 0 then -1.
		if(count>0 && direction<0) count = 0;
		if(count<0 && direction>0) count = 0;
		count += direction;
		putInt(MINDLESS_SWIPING_ONE_DIRECTION_SWIPES_COUNT, count);
		
		// Runs shorter than ten in either direction lower the penalty by 1.5; at 10 or -10 and
		// beyond, each further swipe raises it by 1.5. For example, a count of 9 plus direction 1
		// becomes 10, so the penalty rises.
		if(count<10 && count>-10) {
			CacheManager.increaseSwipingOneDirectionPenalty(-1.5f);
		} else {
			CacheManager.increaseSwipingOneDirectionPenalty(1.5f);
		}
	}
	
	/**
	 * Returns how many whole minutes remain before another game may start, or 0 if play is allowed
	 * now. It reads the stored JSON list of play times that registerGamePlay keeps, oldest first,
	 * and only blocks when ten plays are stored.
	 */
	public static synchronized int minutesUntilNextGamePlay() {
		int wait = 0;
		String gamesPlayTimes = getString(SP_GAMES_PLAY_TIMES);
		JSONArray gamesPlayTimesJSON;
		try {
			// An empty stored string or malformed JSON throws here, and the fallback empty array
			// means no plays are recorded, so the wait stays 0.
			gamesPlayTimesJSON = new JSONArray(gamesPlayTimes);
		}
		catch (JSONException e) {
			gamesPlayTimesJSON = new JSONArray();
		}
		long currentTime = System.currentTimeMillis();
		// Fewer than ten stored plays never block; registerGamePlay trims the list to ten, so
		// index 0 is the oldest of the last ten.
		if(gamesPlayTimesJSON.length()>=MAX_ALLOWED_GAME_PLAYS_PER_HOUR) {
			try {
				// Seconds since the oldest play; blocking applies only while it is at most 3600,
				// which also holds when the oldest time is in the future.
				if((currentTime-gamesPlayTimesJSON.getLong(0))/1000 <= 60*60) {
					// A stored time later than the current clock empties the play list and commits
					// it, and the method still returns 0.
					if(currentTime<gamesPlayTimesJSON.getLong(0)) {
						putString(SP_GAMES_PLAY_TIMES, "", true);
					} else {
						// Remaining minutes are 60 minus the elapsed whole minutes; for example,
						// an oldest play 1200 seconds ago gives 60 - 20 = 40.
						wait=60-(int)(((currentTime-gamesPlayTimesJSON.getLong(0))/1000)/60);
						// At exactly 3600 seconds the formula gives 0, so the floor of 1 keeps a
						// blocked result from ever reading as "play now".
						if(wait<=0) wait = 1;
					}
				}
			}
			catch(JSONException e) {
				putString(SP_GAMES_PLAY_TIMES, "", true);
			}
		}
		return wait;
	}
	
	/**
	 * Writes the server level model into the level int keys and the machine-output string. Every
	 * put is staged only, so the caller must commit for the values to survive a restart.
	 */
	public static synchronized void storeAppModel(Context context, final AppLevelModel appLevelModel) {
		putInt(LEVELS_CURRENT_LEVEL, appLevelModel.currentLevel);
		
		putInt(LEVELS_AT_LAST_LEVEL, appLevelModel.atLastLevel);

		putInt(LEVELS_LEVEL_SWIPES_REQUIRED, appLevelModel.swipesRequired);
		
		// Converts the percentage to a swipe count and truncates toward zero; for example, 45.5
		// percent of 200 required swipes gives 91.
		int progress = (int) (appLevelModel.completedSwipesPercent*appLevelModel.swipesRequired/100f);
		// don't set progress < swipesGranted
		if(progress < appLevelModel.swipesGranted) {
			// With 100 swipes granted, the 91 computed above would become 100.
			progress = appLevelModel.swipesGranted;
		}
		putInt(LEVELS_LEVEL_PROGRESS_SWIPES, progress);
		putInt(LEVELS_POINTS_COIN_STACK, appLevelModel.coinStackPoints);
		putInt(LEVELS_POINTS_CART, appLevelModel.cartPoints);
		putInt(LEVELS_POINTS_DOLLAR, appLevelModel.dollarPoints);
		putInt(LEVELS_POINTS_QUEEN, appLevelModel.queenPoints);
		putInt(LEVELS_POINTS_TROPHY, appLevelModel.trophyPoints);
		putInt(LEVELS_POINTS_CART2, appLevelModel.cart2Points);
		putInt(LEVELS_POINTS_HEART, appLevelModel.heartPoints);
		putInt(LEVELS_POINTS_REWARDBOX, appLevelModel.rewardBoxPoints);

		putInt(LEVELS_DOUBLE_MULTIPLIER, appLevelModel.doubleMultiplier);
		putInt(LEVELS_TRIPLE_MULTIPLIER, appLevelModel.tripleMultiplier);

		putInt(LEVELS_PRIZE, appLevelModel.prize);
		// This string goes into mCachedStrings even though it is not in CREDENTAIL_STRING_KEYS,
		// because LEVELS_STRING_KEYS is loaded too.
		putString(LEVELS_MACHINE_OUTPUT, appLevelModel.machineOutput);
		putInt(LEVELS_MAX_PRIZE_THIS_LEVEL, appLevelModel.maxPrizeThisLevel);
		putInt(LEVELS_MAX_PRIZE_NEXT_LEVEL, appLevelModel.maxPrizeNextLevel);
	}
	
	/**
	 * Builds a level model purely from cached values, turning stored swipe counts back into a
	 * percentage; the context argument is not read.
	 */
	public static synchronized AppLevelModel getCurrentAppModel(Context context) {
		AppLevelModel appLevelModel = new AppLevelModel();
		appLevelModel.currentLevel = getInt(LEVELS_CURRENT_LEVEL);
		
		appLevelModel.atLastLevel = getInt(LEVELS_AT_LAST_LEVEL);
		
		// Rebuilds the percentage as progress * 100 / required; for example, 91 of 200 gives 45.5,
		// matching what storeAppModel received before truncation.
		if(getInt(LEVELS_LEVEL_SWIPES_REQUIRED) != 0) {
			appLevelModel.completedSwipesPercent = (float)getInt(LEVELS_LEVEL_PROGRESS_SWIPES)*100f/getInt(LEVELS_LEVEL_SWIPES_REQUIRED);
		}
		else {
			// Zero required swipes, which is also the load default, is reported as a fully
			// completed level and avoids dividing by zero.
			appLevelModel.completedSwipesPercent = 100f;
		}
		appLevelModel.coinStackPoints = getInt(LEVELS_POINTS_COIN_STACK);
		appLevelModel.cartPoints = getInt(LEVELS_POINTS_CART);
		appLevelModel.dollarPoints = getInt(LEVELS_POINTS_DOLLAR);
		appLevelModel.queenPoints = getInt(LEVELS_POINTS_QUEEN);
		appLevelModel.trophyPoints = getInt(LEVELS_POINTS_TROPHY);
		appLevelModel.cart2Points = getInt(LEVELS_POINTS_CART2);
		appLevelModel.heartPoints = getInt(LEVELS_POINTS_HEART);
		appLevelModel.rewardBoxPoints = getInt(LEVELS_POINTS_REWARDBOX);

		appLevelModel.doubleMultiplier = getInt(LEVELS_DOUBLE_MULTIPLIER);
		appLevelModel.tripleMultiplier = getInt(LEVELS_TRIPLE_MULTIPLIER);

		appLevelModel.prize = getInt(LEVELS_PRIZE);
		appLevelModel.machineOutput = getString(LEVELS_MACHINE_OUTPUT);
		appLevelModel.maxPrizeThisLevel = getInt(LEVELS_MAX_PRIZE_THIS_LEVEL);
		appLevelModel.maxPrizeNextLevel = getInt(LEVELS_MAX_PRIZE_NEXT_LEVEL);
		
		// These two values come from keys that storeAppModel never writes, so they reflect
		// whatever other code last put, or 0.
		appLevelModel.totalLevelsCount = getInt(LEVELS_TOTAL_COUNT);
		appLevelModel.shownCongratulationsForLastLevel = getInt(LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN);
		return appLevelModel;
	}
	
	/**
	 * Appends the current time to the stored play list and keeps only the ten most recent entries,
	 * committing at once so minutesUntilNextGamePlay sees it even after a restart.
	 */
	public static synchronized void registerGamePlay() {
		String gamesPlayTimes = getString(SP_GAMES_PLAY_TIMES);
		JSONArray gamesPlayTimesJSON;
		try {
			gamesPlayTimesJSON = new JSONArray(gamesPlayTimes);
		}
		catch (JSONException e) {
			gamesPlayTimesJSON = new JSONArray();
		}
		// New times go at the end, keeping the list oldest first, which minutesUntilNextGamePlay
		// relies on when it reads index 0.
		gamesPlayTimesJSON.put(System.currentTimeMillis());
		if(gamesPlayTimesJSON.length()>MAX_ALLOWED_GAME_PLAYS_PER_HOUR) {
			JSONArray gamesPlayTimesJSONTrimmed = new JSONArray();
			// Copies the last ten entries; with 11 entries, i runs from 1 to 10 and drops only the
			// oldest.
			for(int i=gamesPlayTimesJSON.length() - MAX_ALLOWED_GAME_PLAYS_PER_HOUR; i < gamesPlayTimesJSON.length(); i++) {
				try {
					// A non-numeric entry is skipped, so the trimmed list can hold fewer than ten
					// times.
					gamesPlayTimesJSONTrimmed.put(gamesPlayTimesJSON.getLong(i));
				}
				catch(JSONException e) {
					
				}
			}
			gamesPlayTimesJSON = gamesPlayTimesJSONTrimmed;
		}
		// The committed put also flushes every other edit staged in the shared editor.
		putString(SP_GAMES_PLAY_TIMES, gamesPlayTimesJSON.toString(), true);
	}
	
	/**
	 * Averages the three penalties by dividing each by 3; for example, 30, 60 and 90 give 10 + 20
	 * + 30 = 60.
	 */
	public static synchronized float getTotalMindlessSwipesPenalty() {
		float totalMindlessSwipesPenalty = getFloat(MINDLESS_SWIPING_FAST_PENALTY)/3f+getFloat(MINDLESS_SWIPING_IMPATIENT_PENALTY)/3f+getFloat(MINDLESS_SWIPING_ONE_DIRECTION_PENALTY)/3f;
		if(totalMindlessSwipesPenalty > 100) totalMindlessSwipesPenalty = 100;
		if(totalMindlessSwipesPenalty < 0) totalMindlessSwipesPenalty = 0;
		return totalMindlessSwipesPenalty;
	}
	
	/**
	 * Returns the stored zipcode coordinates as a GPS-provider Location, or null when latitude,
	 * longitude and accuracy are all 0, which is the load default.
	 */
	public static synchronized Location getCachedZipcodeLocation() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(getDouble(ZIPCODE_COORDS_LATITUDE));
		location.setLongitude(getDouble(ZIPCODE_COORDS_LONGITUDE));
		// The double goes through an unboxed double before narrowing to the float that setAccuracy
		// takes.
		location.setAccuracy((float) (double)getDouble(ZIPCODE_COORDS_ACCURACY));
		// All three values must be zero to count as missing; setCachedZipcodeLocation always
		// stores an accuracy of 16000, so a stored zipcode at 0,0 still returns a Location.
		if (location.getLatitude() == 0
				&& location.getLongitude() == 0
				&& location.getAccuracy() == 0)
			location = null;
		return location;
	}
	
	/**
	 * Stores a zipcode position with a fixed accuracy of 16000; the last put commits, which
	 * persists all three values and any other staged edits.
	 */
	public static synchronized void setCachedZipcodeLocation(double zipcodeLatitude, double zipcodeLongitude) {
		putDouble(ZIPCODE_COORDS_LATITUDE, zipcodeLatitude);
		putDouble(ZIPCODE_COORDS_LONGITUDE, zipcodeLongitude);
		putDouble(ZIPCODE_COORDS_ACCURACY, 16000, true);
	}
	
	/**
	 * Same rebuild as getCachedZipcodeLocation, but from the device-location keys; an all-zero
	 * triple gives null and is logged at debug level.
	 */
	public static synchronized Location getCachedLocation() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(getDouble(COORDS_LATITUDE));
		location.setLongitude(getDouble(COORDS_LONGITUDE));
		location.setAccuracy((float) (double)getDouble(COORDS_ACCURACY));
		
		if (location.getLatitude() == 0
				&& location.getLongitude() == 0
				&& location.getAccuracy() == 0)
			location = null;
		
		if(location != null)
			Log.d("haha", "getCachedLocation returning some location");
		else Log.d("haha", "getCachedLocation returning null location");
		
		return location;
	}
	
	/**
	 * Stores a device position; only the accuracy put commits, and that single commit writes all
	 * three values together.
	 */
	public static synchronized void setCachedLocation(double latitude, double longitude, double accuracy) {
		Log.d("haha", "setCachedLocation ");
		putDouble(COORDS_LATITUDE, latitude);
		putDouble(COORDS_LONGITUDE, longitude);
		putDouble(COORDS_ACCURACY, accuracy, true);
	}
	
	
	/**
	 * Must run before any other method of this class: it binds the preferences file and a fresh
	 * editor, then fills all five maps with stored values or defaults.
	 */
	public static synchronized void loadCache(final Context context) {
		mSharedPreferences = CacheManager.getSharedPreferences(context);
		// Calling loadCache again replaces the shared editor, so any edit staged on the old editor
		// and not yet committed is not carried over.
		mSharedPreferencesEditor = mSharedPreferences.edit();
		// The load order does not matter, since each loader touches only its own map.
		loadAllStrings();
		loadAllInts();
		loadAllLongs();
		loadAllFloats();
		loadAllDoubles();
	}
	
	/**
	 * Every getter returns the boxed map value, or null for a key that was never loaded or put;
	 * callers that unbox, such as increaseInt and getTotalPoints, throw on such a key.
	 */
	public static synchronized Long getLong(String key)
	{
		return mCachedLongs.get(key);
	}
	
	public static synchronized Float getFloat(String key)
	{
		return mCachedFloats.get(key);
	}
	
	public static synchronized Double getDouble(String key)
	{
		return mCachedDoubles.get(key);
	}
	
	public static synchronized String getString(String key)
	{
		return mCachedStrings.get(key);
	}
	
	public static synchronized Integer getInt(String key)
	{
		return mCachedInts.get(key);
	}
	
	/**
	 * Updates the cache and stages the write without committing it.
	 */
	public static synchronized void putString(final String key, final String value)
	{
		putString(key, value, false);
	}
	/**
	 * Adds increaseBy to the cached value without committing; the key must already have an int
	 * entry, or unboxing null throws.
	 */
	public static synchronized void increaseInt(final String key, final int increaseBy)
	{
		putInt(key, getInt(key)+increaseBy, false);
	}
	/**
	 * The map is updated before the editor, so reads see the new value at once even if it is never
	 * committed.
	 */
	public static synchronized void putString(final String key, final String value, final boolean commit)
	{
		mCachedStrings.put(key, value);
		mSharedPreferencesEditor.putString(key, value);
		if(commit)
		{
			// A commit here persists every staged edit of every type, not only this key.
			commitCache();
		}
	}
	/**
	 * Staged int write; it becomes permanent on the next commit of any kind.
	 */
	public static synchronized void putInt(final String key, final int value)
	{
		putInt(key, value, false);
	}
	/**
	 * Committing variant of increaseInt; addNegativePoints uses it to persist its staged writes
	 * together.
	 */
	public static synchronized void increaseInt(final String key, final int increaseBy, final boolean commit)
	{
		putInt(key, getInt(key)+increaseBy, commit);
	}
	/**
	 * Same pattern as the string put: map first, then editor, then an optional full commit.
	 */
	public static synchronized void putInt(final String key, final int value, final boolean commit)
	{
		mCachedInts.put(key, value);
		mSharedPreferencesEditor.putInt(key, value);
		
		if(commit)
		{
			commitCache();
		}
	}
	/**
	 * Staged long write, used for the timestamp keys in LONG_KEYS.
	 */
	public static synchronized void putLong(final String key, final long value)
	{
		putLong(key, value, false);
	}
	public static synchronized void putLong(final String key, final long value, final boolean commit)
	{
		mCachedLongs.put(key, value);
		mSharedPreferencesEditor.putLong(key, value);
		
		if(commit)
		{
			commitCache();
		}
	}
	/**
	 * Staged float write; the penalty increase methods call this without a commit.
	 */
	public static synchronized void putFloat(final String key, final float value)
	{
		putFloat(key, value, false);
	}
	public static synchronized void putFloat(final String key, final float value, final boolean commit)
	{
		mCachedFloats.put(key, value);
		mSharedPreferencesEditor.putFloat(key, value);
		
		if(commit)
		{
			commitCache();
		}
	}
	public static synchronized void putDouble(final String key, final double value)
	{
		putDouble(key, value, false);
	}
	/**
	 * Caches the double as is and stages it on disk as its long bits through the private putDouble
	 * helper.
	 */
	public static synchronized void putDouble(final String key, final double value, final boolean commit)
	{
		mCachedDoubles.put(key, value);
		putDouble(mSharedPreferencesEditor, key, value);
		
		if(commit)
		{
			commitCache();
		}
	}
	/**
	 * Writes every staged edit to disk synchronously, then starts a new editor for later puts.
	 */
	public static synchronized void commitCache()
	{
		// The boolean result of commit is not checked, so a failed disk write still leaves the
		// maps holding the new values.
		mSharedPreferencesEditor.commit();
		// The fresh editor keeps the next round of staged writes separate from what was just
		// committed.
		mSharedPreferencesEditor = mSharedPreferences.edit();
	}
	/**
	 * Erases the whole preferences file, then reloads every map so all listed keys go back to
	 * their defaults.
	 */
	public static synchronized void clearCache()
	{
		// SharedPreferences applies clear before the editor's other edits on commit, so any puts
		// still staged in this editor are written after the wipe and survive it.
		mSharedPreferencesEditor.clear();
		mSharedPreferencesEditor.commit();
		// Clearing the maps first drops keys that were only put and are not in any key array, so
		// they read as null afterwards.
		mCachedStrings.clear();
		mCachedInts.clear();
		mCachedLongs.clear();
		mCachedFloats.clear();
		mCachedDoubles.clear();
		// Reloading from the emptied file restores the default values, so getters on listed keys
		// stay non-null after the clear.
		loadAllStrings();
		loadAllInts();
		loadAllLongs();
		loadAllFloats();
		loadAllDoubles();
	}
	/**
	 * Rebuilds point state from a login response. It relocks the games, sets the app status to 200
	 * and copies each point snapshot into its bucket and round-number keys. It then records the
	 * rounded total as the last amount sent and congratulated, and commits everything in one
	 * write. Buckets with no matching snapshot keep their previous values.
	 */
	public static synchronized void resetAppState(MainActivity mainActivity, LoginModel loginModel) {
		// Reset all games unlockments.
		CacheManager.putInt(CacheManager.SP_KEY_GAME_CLIFF_JUMP_UNLOCKED, 0);
		CacheManager.putInt(CacheManager.SP_KEY_GAME_SKY_JUMP_UNLOCKED, 0);
		CacheManager.putInt(CacheManager.SP_KEY_GAME_WATER_HOP_UNLOCKED, 0);
		
		// 200 matches the default loadAllInts gives this key.
		CacheManager.putInt(CacheManager.SP_KEY_APP_STATUS, 200);
		int votingPoints = 0;
		// Snapshots are applied in list order, so a later entry with the same category and
		// provider overwrites an earlier one.
		for(int i=0; i<loginModel.pointsSnapshotModelArray.size(); i++) {
			PointsSnapshotModel pointsSnapshotModel = loginModel.pointsSnapshotModelArray.get(i);
			// Entries with a null category or provider are skipped entirely.
			if(pointsSnapshotModel.category != null && pointsSnapshotModel.provider !=null) {
				// Each branch matches both category and provider, and the first match wins; an
				// unknown combination, such as an offerwall with another provider, is ignored.
				if(pointsSnapshotModel.category.equals("installation") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS, pointsSnapshotModel.points);
				} else if(pointsSnapshotModel.category.equals("voting") && pointsSnapshotModel.provider.equals("none")) {
					votingPoints = pointsSnapshotModel.points;
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_VOTING_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("unreportedVoting")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS, pointsSnapshotModel.points);
				} else if(pointsSnapshotModel.category.equals("bonus") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_BONUS_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_BONUS_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("offerwall") && pointsSnapshotModel.provider.equals("tapjoy")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_TAPJOY_OFFER_WALL_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_TAPJOY_OFFERWALL_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("offerwall") && pointsSnapshotModel.provider.equals("fyber")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_FYBER_OFFER_WALL_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_FYBER_OFFER_WALL_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("offerwall") && pointsSnapshotModel.provider.equals("trialpay")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("purchased") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_PURCHASED_POINTS, pointsSnapshotModel.points);
				} else if(pointsSnapshotModel.category.equals("interstitial") && pointsSnapshotModel.provider.equals("fyber")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("video") && pointsSnapshotModel.provider.equals("fyber")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_FYBER_VIDEO_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_FYBER_VIDEO_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("cart_jump") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_GAME_CART_JUMP_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_GAME_CART_JUMP_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("sky_jump") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("water_hop") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("native") && pointsSnapshotModel.provider.equals("mobfox")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_MOBFOX_NATIVE_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_MOBFOX_NATIVE_AD_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("leadIncentivized") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("used") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_USED_POINTS, pointsSnapshotModel.points);
				} else if(pointsSnapshotModel.category.equals("appopendaily") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_BIG_DAILY_BONUS_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_BIG_DAILY_BONUS_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("appopenintraday") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("slotmachine") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_SLOTMACHINE_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_SLOTMACHINE_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("negativeCoupon") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_NEGATIVE_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("openPushProximity") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_NOTIFICATION_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_NOTIFICATION_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("sendStorePhoto") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_PRODUCT_PHOTO_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				} else if(pointsSnapshotModel.category.equals("sendReceiptPicture") && pointsSnapshotModel.provider.equals("none")) {
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS, pointsSnapshotModel.points);
					CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_RECEIPT_PHOTO_ROUND_NUMBER, pointsSnapshotModel.roundNumber);
				}
			}
				
		}
		// Rounds the points manager's total down to a multiple of 10000; for example, 23456 gives
		// 20000, and any total under 10000 gives 0.
		final int pointsSent = (mainActivity.getPointsManager().getTotalPoints()/10000)*10000;
		CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_LAST_AMOUNT_OF_POINTS_SENT, pointsSent);
		CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_LAST_AMOUNT_CONGRATULATIONS, pointsSent);
		// Only voting points above 15 from the snapshot clear the free-points state; with no
		// voting snapshot the count stays 0, so that state is kept.
		if(votingPoints > 15) {
			// reset all free points related stuff
			CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_FREE_POINTS_COUNT, 0);
			CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER, 0);
			CacheManager.putInt(CacheManager.POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT, 0);
		}
		// This single commit persists every put above, plus anything else already staged in the
		// shared editor.
		CacheManager.commitCache();
	}
}
