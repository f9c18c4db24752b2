package com.welrinia.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.ui.MainActivity;

/**
 * Signs the user up for a sponsored (lead) offer: a dialog with the details the sponsor needs,
 * prefilled from what the user gave before, then the lead goes to the server and the offer's points
 * are credited.
 */
public class SponsoredOfferManager {

	private static final String COUNTRY = "US";

	public interface OnPointsEarnedInterface {
		void onPointsEarned(int points);
	}

	/**
	 * Returns false for a coupon that is not a sponsored lead offer, so the caller shows it itself.
	 * With canSubscribeAutomatically (the user agreed by swiping right) and every detail already
	 * known, the lead is sent without asking.
	 */
	public static boolean showSponsOfferDialog(final MainActivity mainActivity, final CouponModel coupon, String zipCodeHint,
			boolean fromDeck, final OnPointsEarnedInterface listener, boolean canSubscribeAutomatically) {
		if (coupon.sponsoredDeal != 1 || coupon.offerType == CouponModel.SponsOfferType.PURCHASE) return false;

		String firstName = cached(CacheManager.SPONSORED_FIRST_NAME, CacheManager.SP_KEY_FB_FIRST_NAME);
		String lastName = cached(CacheManager.SPONSORED_LAST_NAME, CacheManager.SP_KEY_FB_LAST_NAME);
		String email = cached(CacheManager.SPONSORED_EMAIL, CacheManager.SP_KEY_EMAIL);
		String zipCode = cached(CacheManager.SPONSORED_ZIPCODE, null);
		if (TextUtils.isEmpty(zipCode) && zipCodeHint != null) zipCode = zipCodeHint;
		// A Zulily offer also signs the user up on the sponsor's page, which needs a password of its own.
		final boolean zulily = coupon.offerType == CouponModel.SponsOfferType.ZULILY;

		if (canSubscribeAutomatically && !zulily && !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)
				&& Utils.isValidEmail(email) && !TextUtils.isEmpty(zipCode)) {
			new LeadCompletionTask(mainActivity, coupon, firstName, lastName, email, zipCode, listener).execute();
			return true;
		}

		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) Utils.dpToPx(mainActivity, 16);
		layout.setPadding(padding, padding, padding, 0);
		final EditText firstNameEdit = addEdit(layout, "First name", firstName, InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		final EditText lastNameEdit = addEdit(layout, "Last name", lastName, InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		final EditText emailEdit = addEdit(layout, "Email", email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText zipEdit = addEdit(layout, "Zip code", zipCode, InputType.TYPE_CLASS_NUMBER);
		final EditText passwordEdit = zulily ? addEdit(layout, "Password", null, InputType.TYPE_TEXT_VARIATION_PASSWORD) : null;

		final AlertDialog dialog = new AlertDialog.Builder(mainActivity)
				.setTitle(coupon.storeName)
				.setMessage(coupon.couponTitle)
				.setView(layout)
				.setPositiveButton("Sign up", null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// Set here so that a form with a missing field stays open.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String first = firstNameEdit.getText().toString().trim();
						String last = lastNameEdit.getText().toString().trim();
						String mail = emailEdit.getText().toString().trim();
						String zip = zipEdit.getText().toString().trim();
						if (first.length() == 0) {
							firstNameEdit.setError(mainActivity.getString(R.string.please_enter_your_first_name));
						} else if (last.length() == 0) {
							lastNameEdit.setError(mainActivity.getString(R.string.please_enter_your_last_name));
						} else if (!Utils.isValidEmail(mail)) {
							emailEdit.setError(mainActivity.getString(R.string.please_enter_a_valid_email));
						} else if (zip.length() == 0) {
							zipEdit.setError("Please enter your zip code.");
						} else if (zulily && passwordEdit.length() == 0) {
							passwordEdit.setError("Please enter a password.");
						} else {
							CacheManager.putString(CacheManager.SPONSORED_FIRST_NAME, first);
							CacheManager.putString(CacheManager.SPONSORED_LAST_NAME, last);
							CacheManager.putString(CacheManager.SPONSORED_EMAIL, mail);
							CacheManager.putString(CacheManager.SPONSORED_ZIPCODE, zip, true);
							dialog.dismiss();
							if (zulily) {
								MainActivity.zulilySubscribe(coupon.sponsoredLink, mail, passwordEdit.getText().toString(), first, last);
							}
							new LeadCompletionTask(mainActivity, coupon, first, last, mail, zip, listener).execute();
						}
					}
				});
			}
		});
		dialog.show();
		return true;
	}

	private static String cached(String key, String fallbackKey) {
		String value = CacheManager.getString(key);
		if (TextUtils.isEmpty(value) && fallbackKey != null) value = CacheManager.getString(fallbackKey);
		return value;
	}

	private static EditText addEdit(LinearLayout layout, String hint, String text, int variation) {
		EditText edit = new EditText(layout.getContext());
		edit.setHint(hint);
		edit.setSingleLine(true);
		edit.setInputType(variation == InputType.TYPE_CLASS_NUMBER ? variation : InputType.TYPE_CLASS_TEXT | variation);
		if (text != null) edit.setText(text);
		layout.addView(edit);
		return edit;
	}

	/**
	 * Sends the lead; once the server took it, the offer's points (sponsoredValue × 1000 for an
	 * incentivized offer, as its card shows) are credited and reported.
	 */
	private static class LeadCompletionTask extends AsyncTask<Void, Void, Boolean> {
		private MainActivity mMainActivity;
		private CouponModel mCoupon;
		private String mFirstName, mLastName, mEmail, mZipCode;
		private OnPointsEarnedInterface mListener;
		private Location mLocation;

		LeadCompletionTask(MainActivity mainActivity, CouponModel coupon, String firstName, String lastName, String email,
				String zipCode, OnPointsEarnedInterface listener) {
			mMainActivity = mainActivity;
			mCoupon = coupon;
			mFirstName = firstName;
			mLastName = lastName;
			mEmail = email;
			mZipCode = zipCode;
			mListener = listener;
		}

		@Override
		protected void onPreExecute() {
			mLocation = MainService.getCurrentLocation();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return ServerInterface.pflexLeadCompletion(mMainActivity, mLocation.getLatitude(), mLocation.getLongitude(), mFirstName,
					mLastName, mEmail, COUNTRY, mCoupon.creativeID, mCoupon.offerID, mCoupon.adDealID, mZipCode);
		}

		@Override
		protected void onPostExecute(Boolean completed) {
			if (!completed) {
				Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
				return;
			}
			int points = mCoupon.incentivized == 1 ? (int) (mCoupon.value * 1000.0) : 0;
			PointsManager pointsManager = mMainActivity.getPointsManager();
			pointsManager.logSponsoredOfferCompletion(String.valueOf(mCoupon.offerType), mCoupon.couponTitle, mCoupon.dealID);
			pointsManager.roundFinished(mCoupon, points);
			if (points > 0 && mListener != null) {
				mListener.onPointsEarned(points);
			}
		}
	}
}
