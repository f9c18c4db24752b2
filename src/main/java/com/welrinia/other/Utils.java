package com.welrinia.other;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;
import com.welrinia.R;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.ui.MainActivity;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Helpers shared by the screens: the image loader, units, number text, error dialogs and the
 * device's random id.
 */
public class Utils {

	private static final String FLURRY_EVENT_SHARE = "share";

	public static Picasso picasso;

	private static final Random sRandom = new SecureRandom();

	public static void initPicasso(Context context) {
		picasso = new Picasso.Builder(context.getApplicationContext()).build();
	}

	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Thousands separated, e.g. 12500 gives "12,500".
	 */
	public static String formatNumber(int number) {
		return NumberFormat.getIntegerInstance(Locale.US).format(number);
	}

	/**
	 * Tells the user why a request failed: the connection (errorCode 1), an unreadable reply
	 * (errorCode 2), the server's own error text, or the HTTP status.
	 */
	public static void showErrorDialog(MainActivity mainActivity, CommonModel model) {
		String message;
		if (model.errorCode == CommonModel.ERROR_NETWORK_PROBLEM) {
			message = "Unable to reach the server. Please check your connection and try again.";
		} else if (model.errorCode == CommonModel.ERROR_PARSING_PROBLEM) {
			message = "The server sent an unexpected reply. Please try again later.";
		} else if (model instanceof StatusModel && !TextUtils.isEmpty(((StatusModel) model).error)) {
			message = ((StatusModel) model).error;
		} else if (model.httpStatusCode != 0 && model.httpStatusCode != CommonModel.HTTP_STATUS_CODE_OK) {
			message = "Server error (" + model.httpStatusCode + "). Please try again later.";
		} else {
			message = mainActivity.getString(R.string.unknown_error_);
		}

		new AlertDialog.Builder(mainActivity)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * The device's id kept under key_randompk. createNew replaces it with a fresh one; otherwise
	 * the stored one is returned, made first if there is none.
	 */
	public static synchronized String getRandomID(boolean createNew) {
		String randomID = CacheManager.getString(CacheManager.SP_KEY_RANDOM_PK);
		if (createNew || TextUtils.isEmpty(randomID)) {
			randomID = UUID.randomUUID().toString();
			CacheManager.putString(CacheManager.SP_KEY_RANDOM_PK, randomID, true);
		}
		return randomID;
	}

	/**
	 * 16 random hex digits.
	 */
	public static String getRandomID16() {
		return String.format(Locale.US, "%016x", sRandom.nextLong());
	}

	public static Random getRandom() {
		return sRandom;
	}

	/**
	 * Text for the share intent, or null when the offer has nothing to tell.
	 */
	public static String getShareMessage(Context context, OfferModel offer) {
		if (offer == null || TextUtils.isEmpty(offer.storeName)) return null;

		String message;
		if (offer instanceof CouponModel && !TextUtils.isEmpty(((CouponModel) offer).couponTitle)) {
			CouponModel coupon = (CouponModel) offer;
			message = coupon.couponTitle + " " + context.getString(R.string.at) + " " + offer.storeName;
			String link = !TextUtils.isEmpty(coupon.couponLink) ? coupon.couponLink : coupon.link;
			if (!TextUtils.isEmpty(link)) message += " " + link;
		} else if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR || offer.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE) {
			message = context.getString(R.string.weekly_ad) + " " + context.getString(R.string.at) + " " + offer.storeName;
		} else {
			message = offer.storeName;
		}
		return message + " - " + context.getString(R.string.app_name);
	}

	public static void createFlurryShareEvent(OfferModel offer) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "" + offer.type);
		params.put("storeName", "" + offer.storeName);
		params.put("chainID", "" + offer.chainID);
		if (offer instanceof CouponModel) params.put("dealID", "" + ((CouponModel) offer).dealID);
		FlurryAgent.logEvent(FLURRY_EVENT_SHARE, params);
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
