/*
 * Shows a grid of in-store deals for one offer passed in the fragment arguments, and awards points
 * for opening a coupon from a notification and for uploading product or receipt photos of it.
 * onCreate reads the offer and works out, from cached deal ID lists and daily counters, which
 * awards are still open. onCreateView builds the header and either reuses the already loaded
 * OffersModel or starts GetInStoreDealsTask, whose onPostExecute fills the grid and grants the
 * notification award. The public snap methods launch the camera; onActivityResult starts
 * UploadFileTask, which sends and deletes the file, then records the deal and shows a points
 * dialog. mFragmentRunning keeps async callbacks away from a destroyed view, and orientation
 * changes rebuild the grid with a new column count.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.file_uploader.CustomMultiPartEntity;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.MiddleNotificationAdapter;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;
import com.welrinia.ui.views.STGVImageView;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the orientation listener so that MainActivity can ask it to re-lay the grid; it
 * registers itself in onCreateView and unregisters in onDestroyView.
 */
public class MiddleNotificationFragment extends Fragment implements MainActivity.OnOrientationChangeListener {
	/**
	 * Argument key for the OfferModel to show; onCreate and onCreateView read mParamOffer without
	 * a null check, so callers must supply it.
	 */
	public static final String INTENT_OFFER_PARAMETER = "INTENT_OFFER_PARAMETER";
	/**
	 * Matched in onActivityResult to tell the camera result apart from other activity results.
	 */
	private static final int TAKE_PHOTO_REQUEST_CODE = 111;

	private MainActivity mMainActivity;

	/**
	 * Non-null while a deal load is running; the refresh button starts a new load only when this
	 * is null, and onPostExecute clears it.
	 */
	private GetInStoreDealsTask mGetInStoreDealsTask;
	/**
	 * Upload progress dialog, created in UploadFileTask.onPreExecute and dismissed in its
	 * onPostExecute.
	 */
	private ProgressDialog pd;

	private OfferModel mParamOffer;
	/**
	 * Last successfully loaded offers; kept across view destruction so onCreateView can show them
	 * again without a network call.
	 */
	private OffersModel mOffersModel;

	private MiddleNotificationAdapter mAdapter;

	/**
	 * Starts at 2 and is recomputed by layoutOrientationAdjustments before each grid is built.
	 */
	private int mColumnsCount = 2;

	private FrameLayout mSgvLayout;

	private StaggeredGridView mSgv;
	private View mProgressView;
	private View mNetworkErrorView;

	private TextView mStoreNameText;
	private ImageView mStoreLogoImage;
	private TextView mHeaderText;

	private View mBackButton;
	private View mRefreshButton;
	/**
	 * Grid scroll position captured in onDestroyView and replayed once after layout when the view
	 * is rebuilt from cached offers.
	 */
	private int mSavedScrollOffset;

	/**
	 * Absolute path the camera writes to; saved in onSaveInstanceState so it survives recreation
	 * while the camera activity is in front.
	 */
	private String mImageFileName;
	private boolean mFromNotification;
	private long mNotificationTime;
	/**
	 * Captured once in onCreate so every day comparison there uses the same instant.
	 */
	private long mCurrentTime;

	private boolean mEarnedNotificationPoints; // earned points for being on the notification
	private boolean mEarnedProductPoints; // earned points for uploading product photo
	private boolean mEarnedReceiptPoints; // earned points for uploading receipt photo
	/**
	 * Set in onCreate when today's notification quota allows an award; consumed once by
	 * GetInStoreDealsTask.onPostExecute.
	 */
	private boolean mCanEarnPointsForNotification;

	/**
	 * True from onCreateView until onDestroyView; async callbacks and dialogs check it before
	 * touching the UI.
	 */
	private boolean mFragmentRunning;

	/**
	 * Deal IDs that already granted notification, product photo or receipt photo points; loaded
	 * from cached JSON arrays, newest IDs are inserted at index 0 and the whole list is written
	 * back.
	 */
	private ArrayList<Long> notificationDeals = new ArrayList<Long>();
	private ArrayList<Long> notificationProductPhotoDeals = new ArrayList<Long>();
	private ArrayList<Long> notificationReceiptPhotoDeals = new ArrayList<Long>();
	private boolean mUploadProduct; // whether the current upload is product (true) or is receipt (false)

	/**
	 * Daily caps checked in onCreate against the cached per-day counters.
	 */
	static final private int MAX_PRODUCT_PHOTOS_PER_DAY = 4;
	static final private int MAX_RECEIPT_PHOTOS_PER_DAY = 2;
	static final private int MAX_POINTED_NOTIFICATIONS_PER_DAY = 3;

	/**
	 * Both return true for non-coupon offers, and for coupons whose award was already granted or
	 * whose daily cap is reached.
	 */
	public boolean earnedProductPoints() { return mEarnedProductPoints; }
	public boolean earnedReceiptPoints() { return mEarnedReceiptPoints; }

	public boolean showInstructions() { return true; }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must be a MainActivity; any other host throws ClassCastException
		// here.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate so the pending upload knows its file and kind after recreation.
		outState.putString("STATE_IMAGE_FILE_NAME", mImageFileName);
		outState.putBoolean("STATE_UPLOAD_PRODUCT", mUploadProduct);
	}

	// Replaces the grid view with a new one that uses the current column count
	private void rebuildStaggeredGridView() {
		mSgvLayout.removeAllViews();
		mSgv = new StaggeredGridView(mMainActivity);
		mSgv.setColumnCount(mColumnsCount);
		mSgv.setDrawSelectorOnTop(false);
		// The listener does nothing, so the grid never loads further pages.
		mSgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
			}
		});
		// Kept invisible until an adapter has been attached.
		mSgv.setVisibility(View.INVISIBLE);
		mSgvLayout.addView(mSgv);

		mSgv.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				// Cancels pending Picasso loads for a removed item and clears its bitmaps, so a
				// late download never lands in a detached view and the images can be freed.
				STGVImageView contentImageView = (STGVImageView) child.findViewById(R.id.img_content);
				ImageView storeLogoImageView = (ImageView) child.findViewById(R.id.logo_image_view);

				if (contentImageView != null) {
					Utils.picasso.cancelRequest(contentImageView);
					contentImageView.setImageBitmap(null);
				}
				if (storeLogoImageView != null) {
					Utils.picasso.cancelRequest(storeLogoImageView);
					storeLogoImageView.setImageBitmap(null);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending photo path and kind saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			mImageFileName = savedInstanceState.getString("STATE_IMAGE_FILE_NAME");
			mUploadProduct = savedInstanceState.getBoolean("STATE_UPLOAD_PRODUCT");
		}

		Bundle b = this.getArguments();
		if (b != null) {
			if (b.containsKey(INTENT_OFFER_PARAMETER))
				mParamOffer = (OfferModel) b.getSerializable(INTENT_OFFER_PARAMETER);
			if (b.containsKey("INTENT_PARAM_NOTIFICATION_TIME"))
				mNotificationTime = b.getLong("INTENT_PARAM_NOTIFICATION_TIME");
			if (b.containsKey("INTENT_PARAM_FROM_NOTIFICATION"))
				mFromNotification = b.getBoolean("INTENT_PARAM_FROM_NOTIFICATION");
		}

		// only coupons give photo points
		if (mParamOffer.type != OfferModel.OFFER_TYPE_COUPON) {
			// Setting both flags makes every later check treat the photo awards as unavailable for
			// non-coupon offers.
			mEarnedProductPoints = true;
			mEarnedReceiptPoints = true;
		} else {
			String sNotificationDealIDs = CacheManager.getString("NOTIFICATIONS_POINTS_GRANTED_DEALIDS");
			String sProductPhotoDealIDs = CacheManager.getString("NOTIFICATIONS_POINTS_GRANTED_PRODUCT_PHOTO_DEALIDS");
			String sReceiptPhotoDealIDs = CacheManager.getString("NOTIFICATIONS_POINTS_GRANTED_RECEIPT_PHOTO_DEALIDS");

			// Missing or empty cache values become an empty JSON array, so each list starts empty
			// rather than failing to parse.
			if (TextUtils.isEmpty(sNotificationDealIDs))
				sNotificationDealIDs = "[]";
			if (TextUtils.isEmpty(sProductPhotoDealIDs))
				sProductPhotoDealIDs = "[]";
			if (TextUtils.isEmpty(sReceiptPhotoDealIDs))
				sReceiptPhotoDealIDs = "[]";

			Log.d("haha", "notificationDealIDs " + sNotificationDealIDs);
			Log.d("haha", "notificationProductPhotoDealIDs " + sProductPhotoDealIDs);
			Log.d("haha", "notificationReceiptPhotoDealIDs " + sReceiptPhotoDealIDs);

			try {
				JSONArray j = new JSONArray(sNotificationDealIDs);
				// Reads at most 1000 IDs per list; on a JSON error the list keeps only the IDs
				// read before the failure.
				for (int i = 0; i < j.length() && i < 1000; i++) {
					notificationDeals.add(j.getLong(i));
				}
			} catch (JSONException e) {
			}

			try {
				JSONArray j = new JSONArray(sProductPhotoDealIDs);
				for (int i = 0; i < j.length() && i < 1000; i++) {
					notificationProductPhotoDeals.add(j.getLong(i));
				}
			} catch (JSONException e) {
			}

			try {
				JSONArray j = new JSONArray(sReceiptPhotoDealIDs);
				for (int i = 0; i < j.length() && i < 1000; i++) {
					notificationReceiptPhotoDeals.add(j.getLong(i));
				}
			} catch (JSONException e) {
			}

			// A dealID already in a list means that photo award was already granted for this
			// coupon.
			if (notificationProductPhotoDeals.contains(((CouponModel) mParamOffer).dealID))
				mEarnedProductPoints = true;
			if (notificationReceiptPhotoDeals.contains(((CouponModel) mParamOffer).dealID))
				mEarnedReceiptPoints = true;

			mCurrentTime = System.currentTimeMillis();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mCurrentTime);
			// today is the day of month, used only by the notification check; todayOfYear is year
			// * 1000 + day of year, so for day 33 of year Y it is Y * 1000 + 33, and since day of
			// year stays below 1000 these keys order correctly across years.
			int today = cal.get(Calendar.DAY_OF_MONTH);
			int todayOfYear = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);

			if (!mEarnedProductPoints) {
				// check how many photos were taken on the last day
				long lastProductPhotoTime = CacheManager.getLong("LAST_PRODUCT_PHOTO_TIME");
				cal.setTimeInMillis(lastProductPhotoTime);
				int lastPhotoDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
				// Four product photos counted on today's key blocks the award, three leave it
				// open; a counter left over from an earlier day is reset to 0 with the time set to
				// the -1 sentinel, so the first photo of a new day starts a fresh count.
				if (lastProductPhotoTime != -1 && lastPhotoDay == todayOfYear && CacheManager.getInt("PRODUCT_PHOTOS_TAKEN_TODAY") >= MAX_PRODUCT_PHOTOS_PER_DAY) {
					mEarnedProductPoints = true;
				} else if (lastProductPhotoTime != -1 && lastPhotoDay < todayOfYear && CacheManager.getInt("PRODUCT_PHOTOS_TAKEN_TODAY") > 0) {
					CacheManager.putInt("PRODUCT_PHOTOS_TAKEN_TODAY", 0);
					CacheManager.putLong("LAST_PRODUCT_PHOTO_TIME", -1);
				}
			}

			if (!mEarnedReceiptPoints) {
				// check how many photos were taken on the last day
				long lastReceiptPhotoTime = CacheManager.getLong("LAST_RECEIPT_PHOTO_TIME");
				cal.setTimeInMillis(lastReceiptPhotoTime);
				int lastPhotoDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
				// Same day rule as for products, with a cap of two receipt photos.
				if (lastReceiptPhotoTime != -1 && lastPhotoDay == todayOfYear && CacheManager.getInt("RECEIPT_PHOTOS_TAKEN_TODAY") >= MAX_RECEIPT_PHOTOS_PER_DAY) {
					mEarnedReceiptPoints = true;
				} else if (lastReceiptPhotoTime != -1 && lastPhotoDay < todayOfYear && CacheManager.getInt("RECEIPT_PHOTOS_TAKEN_TODAY") > 0) {
					CacheManager.putInt("RECEIPT_PHOTOS_TAKEN_TODAY", 0);
					CacheManager.putLong("LAST_RECEIPT_PHOTO_TIME", -1);
				}
			}

			// Persists any counter resets made above.
			CacheManager.commitCache();

			// Only a launch from a notification whose deal has not yet granted notification points
			// can qualify.
			if (mFromNotification && !notificationDeals.contains(((CouponModel) mParamOffer).dealID)) {
				long lastPointsNotificationOpenedTime = CacheManager.getLong("LAST_POINTS_NOTIFICATION_OPENED_TIME");

				cal.setTimeInMillis(mNotificationTime);
				int thisNotificationTimeDay = cal.get(Calendar.DAY_OF_MONTH);

				cal.setTimeInMillis(lastPointsNotificationOpenedTime);
				int lastNotificationTimeDay = cal.get(Calendar.DAY_OF_MONTH);

				boolean sameDayWithThisNotification = false;
				// The notification counts as today's only if it is under 24 hours old and falls on
				// the same day of month; one sent at 23:00 and opened at 01:00 the next day fails
				// the second test.
				if (mCurrentTime - mNotificationTime < 1000L * 60 * 60 * 24 && today == thisNotificationTimeDay)
					sameDayWithThisNotification = true;

				boolean sameDayWithLastNotification = false;
				// The -1 sentinel means no points notification has been opened yet, so the
				// comparison is skipped.
				if (lastPointsNotificationOpenedTime != -1 && mCurrentTime - lastPointsNotificationOpenedTime < 1000L * 60 * 60 * 24 && today == lastNotificationTimeDay)
					sameDayWithLastNotification = true;

				int notificationsOpenedToday = CacheManager.getInt("POINTS_NOTIFICATIONS_OPENED_TODAY");

				// Grants when this notification is from today and either no points notification
				// was opened earlier today, which restarts the count at 1, or fewer than three
				// were, which adds one; with a count of 3 from today nothing is granted.
				if (sameDayWithThisNotification && (!sameDayWithLastNotification || notificationsOpenedToday < MAX_POINTED_NOTIFICATIONS_PER_DAY)) {
					CacheManager.putLong("LAST_POINTS_NOTIFICATION_OPENED_TIME", mCurrentTime);
					if (sameDayWithLastNotification) {
						notificationsOpenedToday++;
					} else {
						notificationsOpenedToday = 1;
					}
					CacheManager.putInt("POINTS_NOTIFICATIONS_OPENED_TODAY", notificationsOpenedToday);
					// Only marks the award as due; the points are given once the deals finish
					// loading.
					mCanEarnPointsForNotification = true;
				}

				CacheManager.commitCache();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Column count must be known before rebuildStaggeredGridView creates the grid.
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
		mFragmentRunning = true;

		View v = inflater.inflate(R.layout.middle_notification_fragment, container, false);

		mStoreLogoImage = (ImageView) v.findViewById(R.id.store_logo_image_view);
		mStoreNameText = (TextView) v.findViewById(R.id.store_name_text_view);
		mHeaderText = (TextView) v.findViewById(R.id.header_text);

		if (mParamOffer.storeName != null) {
			mStoreNameText.setText(mParamOffer.storeName);
		}

		if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON) {
			mHeaderText.setText(R.string.coupon);
		} else {
			mHeaderText.setText(R.string.weekly_ad);
		}

		String imageURL = mParamOffer.storeLogo;
		// The logo is fitted inside a box 50dp tall and three times as wide; at density 2 that is
		// 100 by 300 pixels, and centerInside keeps its aspect ratio.
		int storeLogoHeight = (int) Utils.dpToPx(mMainActivity, 50);
		int storeLogoWidth = storeLogoHeight * 3;
		if (imageURL != null && imageURL.length() > 0) {
			try {
				// On success the logo replaces the store name text; on error, or when load throws
				// IllegalArgumentException, the name stays visible.
				Utils.picasso.load(imageURL).resize(storeLogoWidth, storeLogoHeight).centerInside().into(mStoreLogoImage, new Callback() {
					@Override
					public void onSuccess() {
						mStoreNameText.setVisibility(View.GONE);
						mStoreLogoImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
					}
				});
			} catch (IllegalArgumentException e) {
			}
		}

		mNetworkErrorView = v.findViewById(R.id.network_error_view);
		mRefreshButton = v.findViewById(R.id.network_error_refresh_now_button);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a reload only when no load is already running, so repeated taps cannot
				// run two loads at once.
				if (mGetInStoreDealsTask == null) {
					mGetInStoreDealsTask = new GetInStoreDealsTask();
					mGetInStoreDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});

		mProgressView = v.findViewById(R.id.progress_view);

		mBackButton = v.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});

		mSgvLayout = (FrameLayout) v.findViewById(R.id.stgv_layout);

		rebuildStaggeredGridView();

		// Offers kept from an earlier view are shown straight away, with no network call.
		if (mOffersModel != null) {
			mProgressView.setVisibility(View.GONE);

			mAdapter = new MiddleNotificationAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
			mSgv.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mSgv.setVisibility(View.VISIBLE);

			mSgv.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						// The flag makes the scroll restore run once, on the first layout pass
						// where the grid has a nonzero width.
						boolean globalLayoutHandled = false;

						@Override
						public void onGlobalLayout() {
							if (mFragmentRunning && !globalLayoutHandled && mSgv.getWidth() > 0) {
								mSgv.trackMotionScroll(mSavedScrollOffset, true);
								globalLayoutHandled = true;
							}
						}
					}
			);
		} else {
			// No offers yet, so fetch them; the progress view stays up until the task ends.
			mGetInStoreDealsTask = new GetInStoreDealsTask();
			mGetInStoreDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
		mMainActivity.setOnOrientationChangeListener(this);

		return v;
	}

	/**
	 * Public entry points that start the camera for a product or a receipt photo.
	 */
	public void onSnapProductPhoto() {
		takeNewImage(true);
	}

	public void onSnapReceiptPhoto() {
		takeNewImage(false);
	}

	@SuppressWarnings("deprecation")
	private void showPointsEarnedDialog(String storeName, int points) {
		if (mFragmentRunning) {
			// Only changes the number shown; the caller has already called giveNotificationPoints
			// before this dialog appears.
			if (!mMainActivity.getPointsManager().canEarnPoints())
				points = 0;

			final Dialog d = new Dialog(mMainActivity);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the OK button is the only way to close it.
			d.setCancelable(false);

			View view = LayoutInflater.from(mMainActivity).inflate(R.layout.middle_notification_points_earned_dialog, null);

			TextView text0 = (TextView) view.findViewById(R.id.text0);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);

			// The "1@" placeholder in the string resource is replaced with the formatted number.
			text0.setText(mMainActivity.getResources().getString(R.string.x_points).replace("1@", Utils.formatNumber(points)));

			String productString = mMainActivity.getResources().getString(R.string.snap_a_photo_of_any_product_in);
			productString += " " + storeName + " ";
			productString += mMainActivity.getResources().getString(R.string.and_get) + " ";
			productString += "<b>" + mMainActivity.getResources().getString(R.string.x_points_exclamation).replace("1@", Utils.formatNumber(250)) + "</b>";

			String receiptString = mMainActivity.getResources().getString(R.string.buy) + " ";
			receiptString += "<b>" + mMainActivity.getResources().getString(R.string.anything) + "</b> ";
			receiptString += mMainActivity.getResources().getString(R.string.at) + " ";
			receiptString += storeName + " ";
			receiptString += mMainActivity.getResources().getString(R.string.using_our_coupons_and_get) + " ";
			receiptString += "<b>" + mMainActivity.getResources().getString(R.string.x_points_exclamation).replace("1@", Utils.formatNumber(1000)) + "</b>";

			text1.setText(Html.fromHtml(productString));
			text2.setText(Html.fromHtml(receiptString));

			final Button ok = (Button) view.findViewById(R.id.ok_button);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});

			d.setContentView(view);

			Window dialogWindow = d.getWindow();
			dialogWindow.setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
			d.show();
		}
	}

	// Starts the camera to take a new photo; the result arrives in onActivityResult
	private void takeNewImage(boolean productPhoto) {
		// A random ID gives each capture its own file name.
		String fileName = "ClipOrSkip_image_" + Utils.getRandomID16() + ".jpg";
		if (productPhoto) {
			String toastString = "Snap product photo to get " + Utils.formatNumber(250) + " points";
			Toast.makeText(mMainActivity, toastString, Toast.LENGTH_SHORT).show();
		} else {
			String toastString = "Snap receipt photo to get " + Utils.formatNumber(1000) + " points";
			Toast.makeText(mMainActivity, toastString, Toast.LENGTH_SHORT).show();
		}

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(Environment.getExternalStorageDirectory(), fileName);

		// Path and kind are stored before the camera starts, because onActivityResult reads them
		// from the fields when it builds the upload.
		mImageFileName = f.getAbsolutePath();
		mUploadProduct = productPhoto;
		Uri photoPath = Uri.fromFile(f);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
		// Calling the fragment's startActivityForResult routes the camera result back to this
		// fragment's onActivityResult.
		startActivityForResult(cameraIntent, TAKE_PHOTO_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK capture is uploaded; the title stays empty for non-coupon offers.
		if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String title = "";
			if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON) {
				title = ((CouponModel) mParamOffer).couponTitle;
			}

			UploadFileTask uploadTask = new UploadFileTask(mImageFileName, mUploadProduct, title);
			uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	/**
	 * Uploads one photo; progress is published as (bytes sent, total bytes) pairs, and the Boolean
	 * result tells whether the server reported success.
	 */
	public class UploadFileTask extends AsyncTask<Void, Long, Boolean> {
		private String fileName;
		private boolean uploadProduct;
		private String mTitle;
		/**
		 * Location is read when the task is created, not when it runs; only product uploads send
		 * it.
		 */
		private Location location;

		/**
		 * Set in onPostExecute so that cancelling the dialog afterwards neither shows the toast
		 * nor cancels the task.
		 */
		private boolean finished;
		private StatusModel mStatusModel;

		private ArrayList<Pair<Long, Long>> progressReport;
		long timeStart;

		public UploadFileTask(String fileName, boolean uploadProduct, String title) {
			this.fileName = fileName;
			this.location = MainService.getCurrentLocation();
			this.uploadProduct = uploadProduct;
			mTitle = title;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// When the camera wrote no file, the task is cancelled, so AsyncTask skips
			// onPostExecute and only the toast appears.
			if (!(new File(fileName)).exists()) {
				cancel(false);
				Toast.makeText(mMainActivity, "Unknown error.", Toast.LENGTH_SHORT).show();
			} else {
				pd = new ProgressDialog(getActivity());
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setTitle("Uploading photo. Please wait...");
				pd.setMessage("Transfer speed: -");
				pd.setCancelable(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (!finished) {
							Toast.makeText(mMainActivity, "Upload cancelled!", Toast.LENGTH_SHORT).show();
							// cancel(true) also interrupts the background thread that is running
							// the upload.
							cancel(true);
						}
					}
				});
				pd.show();

				// first is number of bytes uploaded, second is time since start; allows for measuring
				// the upload speed by taking the ( size / time ) of last five seconds
				progressReport = new ArrayList<Pair<Long, Long>>();
				// The (0, 0) seed gives the first speed measurement a starting point.
				progressReport.add(new Pair<Long, Long>(0L, 0L));
			}
		}

		private void removeFile() {
			// The local photo is deleted after every attempt, whether it succeeded or failed.
			File f1 = new File(fileName);
			f1.delete();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// elapsedRealtime is monotonic, so speed figures are unaffected by wall clock changes.
			timeStart = SystemClock.elapsedRealtime();

			if (uploadProduct) {
				// Product photos go to the store photo endpoint with coordinates; receipts use a
				// separate endpoint without them.
				mStatusModel = ServerInterface.sendStorePhoto(mMainActivity, fileName, new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num, long total) {
						UploadFileTask.this.publishProgress(num, total);
					}
				}, ((CouponModel) mParamOffer).dealID, location.getLatitude(), location.getLongitude(), mTitle);

				// mStatusModel is kept on failure so onPostExecute can show its error.
				if (mStatusModel.errorCode != CommonModel.SUCCESS) {
					removeFile();
					return false;
				}

				removeFile();
				return true;
			} else {
				mStatusModel = ServerInterface.sendReceiptPhoto(mMainActivity, fileName, new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num, long total) {
						UploadFileTask.this.publishProgress(num, total);
					}
				}, ((CouponModel) mParamOffer).dealID, mTitle);

				if (mStatusModel.errorCode != CommonModel.SUCCESS) {
					removeFile();
					return false;
				}

				removeFile();
				return true;
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);

			long bytesTransferred = values[0];
			long totalFileSize = values[1];

			long timeSinceBeginning = SystemClock.elapsedRealtime() - timeStart;

			progressReport.add(new Pair<Long, Long>(bytesTransferred, timeSinceBeginning));

			// Example: 300000 of 1200000 bytes gives 25 percent.
			int percentTransferred = (int) ((( (float) bytesTransferred) / totalFileSize) * 100);
			pd.setProgress(percentTransferred);

			// find the latest entry that is more than five seconds old
			int fiveSecondsAgo;
			// Walks back from the sample just added and stops at the newest one more than five
			// seconds old; with samples at 0, 2000, 4000 and 6000 ms and now at 8000, it stops at
			// 2000 and measures over 6 seconds.
			for (fiveSecondsAgo = progressReport.size() - 1; fiveSecondsAgo >= 0; fiveSecondsAgo--) {
				long delta = (timeSinceBeginning - progressReport.get(fiveSecondsAgo).second);
				if ((timeSinceBeginning - progressReport.get(fiveSecondsAgo).second) > 5000) {
					break;
				}
			}

			// no entry is older than five seconds, so measure from the first one
			if (fiveSecondsAgo == -1)
				fiveSecondsAgo = 0;

			// Speed is bytes per second over that window: 600000 bytes in 6000 ms gives 100000
			// B/s, shown as 10 * 100000 / 1024 = 976, divided by 10.0, that is 97.6 kB/s, one
			// decimal kept by the times ten step.
			long timeSpan = timeSinceBeginning - progressReport.get(fiveSecondsAgo).second;
			long dataSpan = bytesTransferred - progressReport.get(fiveSecondsAgo).first;

			// When no time has passed since the baseline, the speed line is left unchanged.
			if (timeSpan > 0) {
				long perSecondSpeed = (long) (dataSpan / (timeSpan / 1000.0));
				String perSecondSpeedStr;
				if (perSecondSpeed < 1024) {
					perSecondSpeedStr = perSecondSpeed + " B/s";
				} else if (perSecondSpeed < 1024 * 1024) {
					perSecondSpeedStr = (10L * perSecondSpeed / 1024 / 10.0f) + " kB/s";
				} else {
					perSecondSpeedStr = (10L * perSecondSpeed / 1024 / 1024 / 10.0f) + " MB/s";
				}
				pd.setMessage("Transfer speed: " + perSecondSpeedStr);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			finished = true;

			if (pd.isShowing())
				pd.dismiss();

			// Once the view is gone it returns here, so nothing is recorded or granted for that
			// upload.
			if (!mFragmentRunning)
				return;

			if (!result) {
				Utils.showErrorDialog(mMainActivity, mStatusModel);
			} else {
				if (uploadProduct) {
					// Recording the deal first makes onCreate treat this award as granted on later
					// visits.
					notificationProductPhotoDeals.add(0, ((CouponModel) mParamOffer).dealID);

					JSONArray j = new JSONArray();
					for (int i = 0; i < notificationProductPhotoDeals.size(); i++) {
						j.put(notificationProductPhotoDeals.get(i));
					}
					CacheManager.putString("NOTIFICATIONS_POINTS_GRANTED_PRODUCT_PHOTO_DEALIDS", j.toString(), true);

					mMainActivity.getPointsManager().giveProductPhotoPoints(250);
					// The time is stamped only when the counter is 0, so it marks the day this
					// count began, which onCreate compares with today.
					if (CacheManager.getInt("PRODUCT_PHOTOS_TAKEN_TODAY") == 0)
						CacheManager.putLong("LAST_PRODUCT_PHOTO_TIME", System.currentTimeMillis());
					CacheManager.increaseInt("PRODUCT_PHOTOS_TAKEN_TODAY", 1, true);

					// The dialog shows 250, or 0 if the points manager says points cannot be
					// earned.
					showPointsEarnedDialog(250);
					mEarnedProductPoints = true;
				} else {
					notificationReceiptPhotoDeals.add(0, ((CouponModel) mParamOffer).dealID);

					JSONArray j = new JSONArray();
					for (int i = 0; i < notificationReceiptPhotoDeals.size(); i++) {
						j.put(notificationReceiptPhotoDeals.get(i));
					}
					CacheManager.putString("NOTIFICATIONS_POINTS_GRANTED_RECEIPT_PHOTO_DEALIDS", j.toString(), true);

					mMainActivity.getPointsManager().giveReceiptPhotoPoints(1000);
					if (CacheManager.getInt("RECEIPT_PHOTOS_TAKEN_TODAY") == 0)
						CacheManager.putLong("LAST_RECEIPT_PHOTO_TIME", System.currentTimeMillis());
					CacheManager.increaseInt("RECEIPT_PHOTOS_TAKEN_TODAY", 1, true);

					showPointsEarnedDialog(1000);
					mEarnedReceiptPoints = true;
				}
				// Notifies the adapter so the grid redraws after the earned flags change.
				refreshAdapter();
			}
		}
	}

	private void refreshAdapter() {
		mAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	private void showPointsEarnedDialog(int points) {
		if (mFragmentRunning) {
			if (!mMainActivity.getPointsManager().canEarnPoints())
				points = 0;

			final Dialog d = new Dialog(mMainActivity);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setCancelable(false);

			View view = LayoutInflater.from(mMainActivity).inflate(R.layout.points_earned_dialog, null);

			TextView earnedText = (TextView) view.findViewById(R.id.earned_text);

			String pointsText = mMainActivity.getResources().getString(R.string.you_earned);
			// "%s" is replaced as plain text, without String.format.
			pointsText = pointsText.replace("%s", "" + points);
			earnedText.setText(pointsText);

			final Button earn = (Button) view.findViewById(R.id.earn_button);
			final Button cont = (Button) view.findViewById(R.id.continue_button);
			cont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});

			earn.setVisibility(View.GONE);

			d.setContentView(view);

			Window dialogWindow = d.getWindow();
			dialogWindow.setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
			d.show();
		}
	}

	/**
	 * Loads the deals for the offer's chain and store; its own mOffersModel hides the fragment's
	 * field of the same name.
	 */
	public class GetInStoreDealsTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Holds the response even on failure so the error dialog can show its status.
		 */
		private OffersModel mOffersModel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressView.setVisibility(View.VISIBLE);
			mNetworkErrorView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(
				Void... params) {

			OffersModel offersModel;

			// Coupons query by dealID, other offers by expiration date, both with the literal
			// "all".
			if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON) {
				offersModel = ServerInterface.getInStoreDealsCoupon(mMainActivity, "all", mParamOffer.chainID, mParamOffer.storeID, ((CouponModel) mParamOffer).dealID);
			} else {
				offersModel = ServerInterface.getInStoreDealsCircular(mMainActivity, "all", mParamOffer.chainID, mParamOffer.storeID, mParamOffer.expirationDate);
			}

			mOffersModel = offersModel;

			if (offersModel.errorCode != CommonModel.SUCCESS) {
				return false;
			} else {
				// The fragment's cached offers are replaced only by a successful response.
				MiddleNotificationFragment.this.mOffersModel = offersModel;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			// The progress view is hidden even when the fragment is no longer running.
			mProgressView.setVisibility(View.GONE);

			if (mFragmentRunning) {
				if (!result) {
					Utils.showErrorDialog(mMainActivity, mOffersModel);
					mNetworkErrorView.setVisibility(View.VISIBLE);
				} else {
					// Reads mSgv at this point, so after an orientation change the adapter goes to
					// the newest grid.
					mAdapter = new MiddleNotificationAdapter(MiddleNotificationFragment.this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
					mSgv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					mSgv.setVisibility(View.VISIBLE);

					// mCanEarnPointsForNotification is set only in the coupon branch of onCreate,
					// and the earned flag limits the award to one per fragment instance even if
					// the refresh button reloads.
					if (mCanEarnPointsForNotification && !mEarnedNotificationPoints) {
						mEarnedNotificationPoints = true;

						// Recording the deal ID makes later launches for the same deal fail the
						// check in onCreate.
						notificationDeals.add(0, ((CouponModel) mParamOffer).dealID);
						JSONArray j = new JSONArray();
						for (int i = 0; i < notificationDeals.size(); i++) {
							j.put(notificationDeals.get(i));
						}
						CacheManager.putString("NOTIFICATIONS_POINTS_GRANTED_DEALIDS", j.toString(), true);

						// give points
						mMainActivity.getPointsManager().giveNotificationPoints(100);

						showPointsEarnedDialog(mParamOffer.storeName, 100);
					}
				}
			}

			// Cleared last so the refresh button can start a new load.
			mGetInStoreDealsTask = null;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mMainActivity.setOnOrientationChangeListener(null);

		if (mSgv != null) {
			// Saved before the flag changes so a rebuilt view can scroll back to it.
			mSavedScrollOffset = mSgv.getScrollOffset();
		} else {
			mSavedScrollOffset = 0;
		}

		// From here on, async callbacks skip their UI work.
		mFragmentRunning = false;

		// Cancels image loads and clears bitmaps for the items still on screen, as the hierarchy
		// listener does for removed ones.
		for (int i = 0; i < mSgv.getChildCount(); i++) {
			View child = mSgv.getChildAt(i);
			STGVImageView contentImageView = (STGVImageView) child.findViewById(R.id.img_content);
			ImageView storeLogoImageView = (ImageView) child.findViewById(R.id.logo_image_view);

			if (contentImageView != null) {
				Utils.picasso.cancelRequest(contentImageView);
				contentImageView.setImageBitmap(null);
			}
			if (storeLogoImageView != null) {
				Utils.picasso.cancelRequest(storeLogoImageView);
				storeLogoImageView.setImageBitmap(null);
			}
		}
	}

	private void layoutOrientationAdjustments(Configuration newConfig) {
		// One column per 160dp of screen width, with at least two; a 411dp wide screen gives 2 and
		// a 731dp one gives 4, and an undefined orientation leaves the count unchanged.
		DisplayMetrics metrics = mMainActivity.getResources().getDisplayMetrics();
		float dpHeight = metrics.heightPixels / metrics.density;
		float dpWidth = metrics.widthPixels / metrics.density;

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mColumnsCount = (int) (dpWidth / 160);
			if (mColumnsCount < 2)
				mColumnsCount = 2;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mColumnsCount = (int) (dpWidth / 160);
			if (mColumnsCount < 2)
				mColumnsCount = 2;
		}
	}

	@Override
	public void OnOrientationChange(Configuration newConfig) {
		// The grid is rebuilt even when no offers are loaded yet, in which case it stays empty and
		// hidden until a running load attaches its adapter.
		layoutOrientationAdjustments(newConfig);

		rebuildStaggeredGridView();

		OffersModel mOldOffersModel = mOffersModel;
		if (mOldOffersModel == null)
			return;
		// A new OffersModel holding the same offers is built, and a fresh adapter is made for the
		// new column count.
		mOffersModel = new OffersModel();
		mOffersModel.offers.addAll(mOldOffersModel.offers);

		mAdapter = new MiddleNotificationAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
		mSgv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mSgv.setVisibility(View.VISIBLE);
	}
}
