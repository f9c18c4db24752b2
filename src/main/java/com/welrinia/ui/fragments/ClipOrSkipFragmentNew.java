/*
 * Shows a location-based, paged grid of offers with the user's points in the header, and credits
 * points earned from several ad and offer SDKs. onCreate reads one-shot launch flags from the
 * arguments, and onCreateView acts on them. onCreateView also registers SDK listeners, may jump to
 * feedback or referral screens, builds the views and restarts paging from page 1. Scrolling near
 * the end starts GetDealsTask for the next page, and only one load runs at a time. Reward
 * callbacks credit PointsManager, then call handlePointsIncreased, updatePointsInformation and
 * showPointsEarnedDialog in that order. mFragmentRunning stops late callbacks from touching views
 * after onDestroyView.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.minigames.cliffjump.GameActivity;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.FyberInterstitialModel;
import com.welrinia.networking.model.FyberOfferWallModel;
import com.welrinia.networking.model.FyberVideoModel;
import com.welrinia.networking.model.GameCliffJumpModel;
import com.welrinia.networking.model.GameSkyJumpModel;
import com.welrinia.networking.model.GameWaterHopModel;
import com.welrinia.networking.model.MobFoxAdOfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.networking.model.ReferralModel;
import com.welrinia.networking.model.TapjoyOfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.PointsManager;
import com.welrinia.other.SponsoredOfferManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.ClipOrSkipAdapter;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.interstitial.SPInterstitialAdCloseReason;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the orientation listener so MainActivity can ask for a rebuild of the grid; it
 * registers in onCreateView and unregisters in onDestroyView.
 */
public class ClipOrSkipFragmentNew extends Fragment implements MainActivity.OnOrientationChangeListener {

	public static final String INTENT_PARAM_KEY_LAUNCH_TAPJOY = "INTENT_PARAM_KEY_LAUNCH_TAPJOY";
	public static final String INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL = "INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL";
	public static final String INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO = "INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO";
	public static final String INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL = "INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL";
	public static final String INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG = "INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG";
	public static final String INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG_VALUE = "INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG_VALUE";
	/**
	 * Public static flags are shared by every instance of this fragment and can be changed from
	 * any class.
	 */
	public static boolean mMultipliersEnabled = true;
	public static boolean mMopubAdsEnabled = true;
	public static int mMopubAdsFrequency = 10;
	public ClipOrSkipFragmentNew() {
	}

	public void enableSlidingMenu() {
		if (mMainActivity != null) {
			mMainActivity.enableSlidingMenu();
		}
	}

	public void disableSlidingMenu() {
		if (mMainActivity != null) {
			mMainActivity.disableSlidingMenu();
		}
	}

	private MainActivity mMainActivity;
	/**
	 * Each request code tells onActivityResult which launched activity a result belongs to, so the
	 * three values must stay distinct.
	 */
	private static final int OFFERWALL_REQUEST_CODE = 3563;
	private static final int VIDEO_REWARD_REQUEST_CODE = 3564;
	private static final int INTERSTITIAL_REQUEST_CODE = 3565;
	private boolean mLaunchTapjoy = false;
	private boolean mLaunchFyberOfferWall = false;
	private boolean mLaunchAdColonyVideo = false;
	private boolean mLaunchFyberInterstitial = false;
	/**
	 * These are static so a pending earned-points dialog survives the fragment being recreated.
	 * onCreate sets them and onCreateView uses them once.
	 */
	public static boolean mLaunchEarnedPointsDialog = false;
	public static int mEarnedPointsDialogValue = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainActivity, or this cast throws ClassCastException.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity.enableSlidingMenu();
	}

	public void launchBonusRound(BonusBoxesModel bonusBoxesModel) {
		mMainActivity.switchToBoxesSelectionFragment(bonusBoxesModel);
	}

	private void launchReferralScreen(ReferralModel referral) {
		mMainActivity.switchToReferFriendsSelectionFragment();
	}

	/**
	 * Reward callbacks arrive after the SDK screen closes, so the last launched model of each kind
	 * is kept here and passed to roundFinished to attribute the points.
	 */
	private TapjoyOfferModel mLastTapjoyModel;

	private FyberOfferWallModel mLastFyberOfferWallModel;
	private FyberVideoModel mLastFyberVideoModel;
	private FyberInterstitialModel mLastFyberInterstitialModel;

	/**
	 * When set, the next onResume credits 100 points against mLastMobFoxAdOfferModel, shows the
	 * dialog, then clears both fields so the award happens once.
	 */
	private boolean mGivePointsFromMobfox = false;
	private MobFoxAdOfferModel mLastMobFoxAdOfferModel;

	/**
	 * Opens the Tapjoy offer wall if the SDK instance exists, and records the model either way.
	 * The points come later through the viewDidClose notifier registered in onCreateView.
	 */
	private void launchTapjoy(TapjoyOfferModel tapjoy) {
		TapjoyConnect t = TapjoyConnect.getTapjoyConnectInstance();
		if (t != null) {
			t.showOffers();
		}
		mLastTapjoyModel = tapjoy;
	}

	/**
	 * Starts the game activity and counts one game play in CacheManager. The model argument isn't
	 * read.
	 */
	public void launchCliffJumpGame(GameCliffJumpModel game) {
		Intent i = new Intent(mMainActivity, GameActivity.class);
		startActivity(i);
		CacheManager.registerGamePlay();
	}

	public void launchSkyJumpGame(GameSkyJumpModel skyjump) {
		Intent i = new Intent(mMainActivity, com.welrinia.minigames.skyjump.GameActivity.class);
		mMainActivity.startActivity(i);
		CacheManager.registerGamePlay();
	}

	public void launchWaterHopGame(GameWaterHopModel waterhop) {
		Intent i = new Intent(mMainActivity, com.welrinia.minigames.waterhop.GameActivity.class);
		mMainActivity.startActivity(i);
		CacheManager.registerGamePlay();
	}

	private void launchExtremeCouponer() {
		mMainActivity.switchToExtremeCouponerFragment();
	}

	/**
	 * The interstitial's own intent is started for a result; onActivityResult handles it under
	 * INTERSTITIAL_REQUEST_CODE.
	 */
	private void launchFyberInstertitial(FyberInterstitialModel interstitial) {
		startActivityForResult(interstitial.mIntent, INTERSTITIAL_REQUEST_CODE);
		mLastFyberInterstitialModel = interstitial;
	}

	private void launchFyberOfferWall(FyberOfferWallModel interstitial) {

		Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mMainActivity, false);
		startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
		mLastFyberOfferWallModel = interstitial;

	}

	/**
	 * The listener credits a fixed 10 points, but only when the ad was actually shown. It reads
	 * mLastFyberVideoModel when it runs rather than capturing video.
	 */
	private void launchFyberVideo(FyberVideoModel video) {
		video.mAd.withListener(new AdColonyAdListener() {
			@Override
			public void onAdColonyAdStarted(AdColonyAd ad) {
			}

			@Override
			public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
				if (ad.shown() == true) {
					mMainActivity.getPointsManager().roundFinished(mLastFyberVideoModel, 10);
					handlePointsIncreased();
					updatePointsInformation();
					showPointsEarnedDialog(10);
				}
			}
		});
		video.mAd.show();
		mLastFyberVideoModel = video;
	}

	/**
	 * Kept in a field so onDestroyView removes the same listener instance that onCreateView added.
	 */
	private AdColonyV4VCListener mAdColonyV4VCListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only keys that are present override the field defaults, so a missing key leaves its
		// launch flag false.
		Bundle fragmentArgs = getArguments();
		if (fragmentArgs != null) {
			if (fragmentArgs.containsKey(INTENT_PARAM_KEY_LAUNCH_TAPJOY)) {
				mLaunchTapjoy = fragmentArgs.getBoolean(INTENT_PARAM_KEY_LAUNCH_TAPJOY);
			}
			if (fragmentArgs.containsKey(INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL)) {
				mLaunchFyberOfferWall = fragmentArgs.getBoolean(INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL);
			}
			if (fragmentArgs.containsKey(INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO)) {
				mLaunchAdColonyVideo = fragmentArgs.getBoolean(INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO);
			}
			if (fragmentArgs.containsKey(INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL)) {
				mLaunchFyberInterstitial = fragmentArgs.getBoolean(INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL);
			}
			if (fragmentArgs.containsKey(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG)) {
				mLaunchEarnedPointsDialog = fragmentArgs.getBoolean(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG);
			}

			if (fragmentArgs.containsKey(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG)) {
				mEarnedPointsDialogValue = fragmentArgs.getInt(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG_VALUE);
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTERSTITIAL_REQUEST_CODE) {
				// The interstitial model is refreshed after each completed showing, whatever the
				// close reason. The notification only appears when the close reason is a click on
				// the ad.
				ExtraCouponsManager.refreshFyberInterstitial(mMainActivity);
				SPInterstitialAdCloseReason adStatus = (SPInterstitialAdCloseReason)
						data.getSerializableExtra("AD_STATUS");
				if (adStatus.equals(SPInterstitialAdCloseReason.ReasonUserClickedOnAd)) {
					SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
				}
			}
		}

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == VIDEO_REWARD_REQUEST_CODE) {
				String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
				// Coins are only requested when the engagement status is exactly "CLOSE_FINISHED".
				// A positive delta is credited against the last video model.
				if ("CLOSE_FINISHED".equals(engagementResult)) {
					SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
					SponsorPayPublisher.requestNewCoins(mMainActivity, new SPCurrencyServerListener() {

						@Override
						public void onSPCurrencyServerError(SPCurrencyServerErrorResponse errorResponse) {
						}

						@Override
						public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response) {
							int deltaCoins = (int) response.getDeltaOfCoins();
							if (deltaCoins > 0) {
								mMainActivity.getPointsManager().roundFinished(mLastFyberVideoModel, deltaCoins);
								handlePointsIncreased();
								updatePointsInformation();
								showPointsEarnedDialog(deltaCoins);
							}
						}
					});
				}
			}
		}

		// Any result other than RESULT_CANCELED counts here, so custom result codes from the offer
		// wall trigger a coin check too.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == OFFERWALL_REQUEST_CODE) {
				SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
				// The handler is bound to the main looper, so the delayed coin request and its UI
				// updates start on the UI thread 3.5 seconds later.
				Handler handler = new Handler(mMainActivity.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SponsorPayPublisher.requestNewCoins(mMainActivity, new SPCurrencyServerListener() {

							@Override
							public void onSPCurrencyServerError(SPCurrencyServerErrorResponse errorResponse) {
							}

							@Override
							public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response) {
								int deltaCoins = (int) response.getDeltaOfCoins();
								// Only a positive delta is credited. A zero or negative delta from
								// the currency server changes nothing.
								if (deltaCoins > 0) {
									mMainActivity.getPointsManager().roundFinished(mLastFyberOfferWallModel,
											deltaCoins);
									handlePointsIncreased();
									updatePointsInformation();
									showPointsEarnedDialog(deltaCoins);
								}
							}
						});
					}
				}, 3500);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting to the points view defers the refresh until the view's queued work has run. The
		// two runnables execute in the order they were posted.
		mPointsText.post(new Runnable() {
			@Override
			public void run() {
				handlePointsIncreased();
				updatePointsInformation();
			}
		});

		mPointsText.post(new Runnable() {
			@Override
			public void run() {
				if (mGivePointsFromMobfox) {
					mGivePointsFromMobfox = false;
					mMainActivity.getPointsManager().roundFinished(mLastMobFoxAdOfferModel, 100);
					handlePointsIncreased();
					updatePointsInformation();
					showPointsEarnedDialog(100);
					mLastMobFoxAdOfferModel = null;
				}
			}
		});
	}

	private View mMenuButton;
	private View mFavoritesButton;
	private View mCupButton;
	private TextView mPointsText;

	/**
	 * True from onCreateView until onDestroyView. Async tasks, delayed runnables and dialogs check
	 * it before touching views.
	 */
	public boolean mFragmentRunning = false;

	private FrameLayout mSearchLayout;

	private EditText mSearchEdit;
	private StaggeredGridView mSgv;

	private FrameLayout mSgvLayout;
	private ClipOrSkipAdapter mAdapter;

	private View mNetworkErrorView;
	private View mNoDeals;
	private View mRefreshButton;
	private View mProgressView;

	/**
	 * Search radius and page size sent with every getAllDeals request.
	 */
	private static final float DEFAULT_REQUEST_RADIUS = 10.f;
	private static final int DEFAULT_REQUEST_PAGE_SIZE = 30;

	private OffersModel mOffersModel;

	/**
	 * Set by the scroll listener while the grid is within 15 items of its end, and cleared when a
	 * non-empty page arrives.
	 */
	private boolean mLoadMore;

	private GetDealsTask mGetDealsTask;

	/**
	 * Saved in onDestroyView and reapplied once, after the first layout with a nonzero width, when
	 * the view is rebuilt over existing offers.
	 */
	private int mSavedScrollOffset;
	private Random mRandom;

	/**
	 * Set when the server returns an empty page. It stops scroll-triggered loads until
	 * onCreateView resets it.
	 */
	private boolean mNoMorePages;

	/**
	 * Computed by layoutOrientationAdjustments from the screen width and never below 2. It must be
	 * set before rebuildStaggeredGridView and before any adapter is built.
	 */
	private int mColumnsCount = 2;

	/**
	 * Counts non-empty pages appended so far. Requests are 1-based, so the next page asked for is
	 * mPagesLoaded + 1.
	 */
	private int mPagesLoaded = 0;

	/**
	 * Static running total of offers downloaded across every load and every instance. It is passed
	 * to insertExtraCoupons as an offset and only ever grows here.
	 */
	private static int sCouponsDownloaded = 0;

	/**
	 * Null until GetZipCodeTask finishes, and stays null if no postal code is found. It is passed
	 * to SponsoredOfferManager as a hint.
	 */
	public String mZipCodeHint;
	private GetZipCodeTask mGetZipCodeTask;

	/**
	 * Looks up a postal code for the current location on a background thread and stores it in
	 * mZipCodeHint.
	 */
	public class GetZipCodeTask extends AsyncTask<Void, Void, String> {

		private double mLatitude;
		private double mLongitude;
		private Context mContext;

		public GetZipCodeTask(Context context) {
			// The location is read on the constructing thread and must be non-null, or the next
			// line throws.
			Location currentLocation = MainService.getCurrentLocation();
			mLatitude = currentLocation.getLatitude();
			mLongitude = currentLocation.getLongitude();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			List<Address> addresses = new ArrayList<Address>();
			String zip = null;
			if (Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(mContext);
				// Runs at most 20 attempts with a 500 ms pause between failures, so the sleeps
				// alone add up to about 10 seconds. Each attempt first checks isCancelled, which
				// lets cancel(true) in onDestroyView stop the loop.
				for (int i = 0; i < 20; i++)// try up to 20 times until it returns some
				// valid zip code
				{
					if (isCancelled()) {
						return null;
					}
					addresses = null;
					// An IOException leaves addresses null, so that attempt counts as a miss and
					// the loop retries.
					try {
						addresses = geocoder.getFromLocation(mLatitude, mLongitude, 10);
					} catch (IOException e) {
					}

					if (addresses != null && addresses.size() > 0) {
						// Takes the first non-empty postal code among the up to 10 returned
						// addresses.
						for (int m = 0; m < addresses.size(); m++) {
							Address address = addresses.get(m);
							String addressLine = address.getPostalCode();
							if (!TextUtils.isEmpty(addressLine)) {
								zip = addressLine;
								break;
							}
						}
					}

					if (!TextUtils.isEmpty(zip)) {
						return zip;
					} else {
						try {
							Thread.sleep(500l);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			// Reached when no geocoder is present or every attempt failed, in which case zip is
			// null.
			return zip;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread and only if the task wasn't cancelled, per AsyncTask.
			mZipCodeHint = result;
		}
	}

	/**
	 * Downloads the next page of offers and appends it to mOffersModel. mGetDealsTask is
	 * non-null only while a load is in flight; every starter checks it, so at most one runs at a
	 * time.
	 */
	public class GetDealsTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Holds the server response so onPostExecute can append its offers or show its error.
		 */
		private OffersModel mDownloadedOffersModel;
		private Location mLocation;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen spinner only appears when nothing is listed yet, so later pages load
			// without hiding the grid.
			if (mOffersModel == null || mOffersModel.offers.size() == 0) {
				mProgressView.setVisibility(View.VISIBLE);
			}

			mNetworkErrorView.setVisibility(View.GONE);
			mNoDeals.setVisibility(View.GONE);
			// The location is captured on the UI thread before doInBackground uses it.
			mLocation = MainService.getCurrentLocation();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (mOffersModel == null) {
				mOffersModel = new OffersModel();
			}

			Log.d("haha", "loading page: " + (mPagesLoaded + 1));
			// Example: after 2 pages have loaded, this asks for page 3 with 30 offers per page
			// within a radius of 10.
			mDownloadedOffersModel = ServerInterface.getAllDeals(mMainActivity, mLocation.getLatitude(),
					mLocation.getLongitude(), DEFAULT_REQUEST_RADIUS, DEFAULT_REQUEST_PAGE_SIZE, mPagesLoaded + 1);
			// Any error code other than SUCCESS makes the task report false, and the error model
			// is kept for the dialog.
			if (mDownloadedOffersModel.errorCode != CommonModel.SUCCESS) {
				return false;
			}

			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets the next scroll or refresh start a new load.
			mGetDealsTask = null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The field is cleared and the spinner hidden before the running check, so a late
			// result after onDestroyView still frees the slot.
			mGetDealsTask = null;
			mProgressView.setVisibility(View.GONE);
			if (!mFragmentRunning) {
				return;
			}

			if (!result) {
				// The error view only replaces the grid when nothing has been shown yet. Otherwise
				// the list stays and only the dialog appears.
				Utils.showErrorDialog(mMainActivity, mDownloadedOffersModel);
				if (mOffersModel == null || mOffersModel.offers.size() == 0) {
					mNetworkErrorView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mDownloadedOffersModel.offers.size() > 0) {
					mLoadMore = false;
					// Extra coupons are inserted into the page using the running offset before the
					// page is appended. Example: with a first page of 30 offers the offset is 0,
					// then the total becomes 30.
					ExtraCouponsManager.insertExtraCoupons(mMainActivity, mDownloadedOffersModel.offers,
							sCouponsDownloaded);
					sCouponsDownloaded += mDownloadedOffersModel.offers.size();
					mOffersModel.offers.addAll(mDownloadedOffersModel.offers);
					mPagesLoaded++;
					Log.d("haha", "page loaded: " + mPagesLoaded);
					// The adapter is created lazily on the first non-empty page and wraps
					// mOffersModel.offers itself, so later addAll calls followed by
					// notifyDataSetChanged update the grid.
					if (mAdapter == null) {
						mAdapter = new ClipOrSkipAdapter(ClipOrSkipFragmentNew.this, mMainActivity,
								mMainActivity.getApplication(), mSgv, mOffersModel.offers, mColumnsCount);
						mSgv.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
					mSgv.setVisibility(View.VISIBLE);
					if (mOffersModel.offers.size() == 0) {
						mNoDeals.setVisibility(View.VISIBLE);
					}
				} else {
					Log.d("haha", "this is the last page: " + mPagesLoaded);
					// An empty page marks the end of the results. The no-deals view only appears
					// when nothing was ever loaded.
					mNoMorePages = true;
					if (mOffersModel.offers.size() == 0) {
						mNoDeals.setVisibility(View.VISIBLE);
					}
				}

				// Chains another load only when the flag is set and no empty page has been seen.
				if (mLoadMore && !mNoMorePages) {
					mGetDealsTask = new GetDealsTask();
					mGetDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set first because the delayed runnables and dialogs started below check it.
		mFragmentRunning = true;
		mGetZipCodeTask = new GetZipCodeTask(mMainActivity);
		mGetZipCodeTask.execute();
		mAdColonyV4VCListener = new AdColonyV4VCListener() {

			@Override
			public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
			}
		};
		AdColony.addV4VCListener(mAdColonyV4VCListener);

		// When the Tapjoy view closes, the code waits 3.5 seconds and then asks Tapjoy for the
		// user's point total.
		TapjoyConnect t = TapjoyConnect.getTapjoyConnectInstance();
		if (t != null) {
			t.setTapjoyViewNotifier(new TapjoyViewNotifier() {
				@Override
				public void viewWillOpen(int viewType) {
				}

				@Override
				public void viewWillClose(int viewType) {
				}

				@Override
				public void viewDidOpen(int viewType) {
				}

				@Override
				public void viewDidClose(int viewType) {
					Handler handler = new Handler(mMainActivity.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							TapjoyConnect t = TapjoyConnect.getTapjoyConnectInstance();
							if (t != null) {
								t.getTapPoints(new TapjoyNotifier() {

									@Override
									public void getUpdatePointsFailed(String error) {
									}

									@Override
									public void getUpdatePoints(String currencyName, int pointTotal) {

										mMainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {

												// The new earnings are the total minus the cached
												// Tapjoy offset and the special points. Example: 500
												// − 300 − 50 gives 150 points credited.
												int deltaValue = pointTotal
														- CacheManager.getInt("POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET")
														- CacheManager.getInt("POINTS_MANAGER_KEY_SPECIAL_POINTS");
												// Points are only credited when positive and when a
												// Tapjoy launch was recorded in this fragment.
												if (deltaValue > 0 && mLastTapjoyModel != null) {

													mMainActivity.getPointsManager().roundFinished(mLastTapjoyModel,
															deltaValue);
													handlePointsIncreased();
													updatePointsInformation();
													showPointsEarnedDialog(deltaValue);
												}
											}
										});

									}
								});
							}
						}
					}, 3500);
				}
			});
		}

		String userEmail = CacheManager.getString("key_email");
		Integer applicationLaunches = CacheManager.getInt("key_application_launches");
		Integer friendsReferred = CacheManager.getInt("key_friends_referred");
		Integer lastTimeFriendsReferralurlWasSeenOnAppLaunch = CacheManager
				.getInt("key_last_friends_referral_on_app_launch_number");
		Integer friendsReferralPromptCount = CacheManager.getInt("key_friends_referral_prompt_count");

		// Opens the feedback screen on launch counts 0, 3, 6, 9, 12 and 15.
		if (applicationLaunches <= 15) {
			if (applicationLaunches % 3 == 0) {
				mMainActivity.switchToFeedbackFragment(true);
			}
		}

		// The referral prompt needs a telephony device, no friends referred yet, more than one
		// launch and fewer than 3 prompts so far.
		if (mMainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
				&& friendsReferred == 0) {
			if (applicationLaunches > 1 && friendsReferralPromptCount < 3) {
				// A stored value of -1 means the prompt was never shown. Otherwise at least 2
				// launches must have passed: shown at launch 4, it can show again at launch 6,
				// which is then recorded and the prompt count increased.
				if (lastTimeFriendsReferralurlWasSeenOnAppLaunch == -1
						|| (applicationLaunches - lastTimeFriendsReferralurlWasSeenOnAppLaunch >= 2)) {
					CacheManager.putInt("key_last_friends_referral_on_app_launch_number", applicationLaunches);
					CacheManager.increaseInt("key_friends_referral_prompt_count", 1, true);
					mMainActivity.switchToReferFriendsSelectionFragment();
				}
			}
		}

		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.hot_or_not_fragment, container, false);

		mSearchLayout = (FrameLayout) rootView.findViewById(R.id.search_layout);

		mSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToStoresSearchFragment(true);
			}
		});

		mSearchEdit = (EditText) rootView.findViewById(R.id.search_edit);
		mSearchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToStoresSearchFragment(true);
			}
		});
		mMenuButton = rootView.findViewById(R.id.menu_button);
		mFavoritesButton = rootView.findViewById(R.id.favorites_button);
		mCupButton = rootView.findViewById(R.id.cup_button);
		mPointsText = (TextView) rootView.findViewById(R.id.points_text);

		mFavoritesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.switchToFavoritesFragment();
			}
		});

		mCupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.switchToPointsSummaryFragment(false);
			}
		});

		updatePointsInformation();

		// Must run after mSearchLayout is found, because it toggles that view, and before
		// rebuildStaggeredGridView, because it sets mColumnsCount.
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.toggleSlidingMenu();
			}
		});

		mMainActivity.setOnOrientationChangeListener(this);

		// Each launch flag is reset before use so that recreating the view doesn't launch the same
		// offer again.
		if (mLaunchTapjoy) {
			mLaunchTapjoy = false;
			earnMore();
		}

		if (mLaunchFyberOfferWall) {
			mLaunchFyberOfferWall = false;
			FyberOfferWallModel model = ExtraCouponsManager.getFyberOfferWallModel(mMainActivity);
			if (model == null) {
				Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
			} else {
				launchFyberOfferWall(model);
			}
		}
		if (mLaunchAdColonyVideo) {
			mLaunchAdColonyVideo = false;
			FyberVideoModel model = ExtraCouponsManager.getFyberVideoModel(mMainActivity);
			if (model == null) {
				Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
			} else {
				launchFyberVideo(model);
			}
		}

		if (mLaunchFyberInterstitial) {
			mLaunchFyberInterstitial = false;
			Handler handler = new Handler(mMainActivity.getMainLooper());
			// Runs 500 ms later and checks mFragmentRunning again, so the interstitial doesn't
			// start if the view was destroyed in between.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mFragmentRunning) {
						FyberInterstitialModel model = ExtraCouponsManager.getFyberInterstitialModel(mMainActivity);
						if (model == null) {
							Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT)
									.show();
						} else {
							launchFyberInstertitial(model);
						}
					}
				}
			}, 500);
		}

		if (mLaunchEarnedPointsDialog) {
			mLaunchEarnedPointsDialog = false;
			showPointsEarnedDialog(mEarnedPointsDialogValue);
		}

		// The big bonus wins when both flags are set. showDailyPointsEarnedDialog clears whichever
		// flag it handles.
		if (CacheManager.getInt("key_should_give_big_day_bonus") == 1) {
			showDailyPointsEarnedDialog(false);
		} else if (CacheManager.getInt("key_should_give_small_day_bonus") == 1) {
			showDailyPointsEarnedDialog(true);
		}

		mRandom = new Random();
		mNetworkErrorView = rootView.findViewById(R.id.network_error_view);
		mRefreshButton = rootView.findViewById(R.id.network_error_refresh_now_button);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("haha", "refresh button pressed");
				// Refresh is ignored while a load is already in flight.
				if (mGetDealsTask == null) {
					mGetDealsTask = new GetDealsTask();
					mGetDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});

		mNoDeals = rootView.findViewById(R.id.no_favorites);
		mProgressView = rootView.findViewById(R.id.progress_view);
		mSgvLayout = (FrameLayout) rootView.findViewById(R.id.stgv_layout);

		rebuildStaggeredGridView();
		// When returning with offers kept from before, a new adapter is built over the kept list
		// for the new grid, and the saved scroll offset is restored after layout.
		if (mOffersModel != null) {
			mProgressView.setVisibility(View.GONE);
			mAdapter = new ClipOrSkipAdapter(this, mMainActivity, mMainActivity.getApplication(), mSgv,
					mOffersModel.offers, mColumnsCount);
			mSgv.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mSgv.setVisibility(View.VISIBLE);

			mSgv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				boolean globalLayoutHandled = false;

				@Override
				public void onGlobalLayout() {
					if (mFragmentRunning && !globalLayoutHandled) {
						if (mSgv.getWidth() > 0) {
							mSgv.trackMotionScroll(mSavedScrollOffset, true);
							globalLayoutHandled = true;
							mSgv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				}
			});

		}

		// Paging restarts from page 1: any load in flight is cancelled, the list is emptied
		// through the adapter, and the counters are reset before a new GetDealsTask starts.
		if (mGetDealsTask != null) {
			mGetDealsTask.cancel(false);
			mGetDealsTask = null;
		}

		if (mOffersModel != null && mAdapter != null) {
			mOffersModel.offers.clear();
			mAdapter.notifyDataSetChanged();
		}

		mPagesLoaded = 0;
		mNoMorePages = false;
		mLoadMore = false;
		mGetDealsTask = new GetDealsTask();
		mGetDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		return rootView;
	}

	private void updatePointsInformation() {
		if (mFragmentRunning) {
			// Only runs while the view exists, because mPointsText belongs to it.
			mPointsText.setText("" + mMainActivity.getPointsManager().getTotalPointsFormatted());
			PointsManager pointsManager = mMainActivity.getPointsManager();
			int myPoints = pointsManager.getTotalPoints() - pointsManager.getUsedPoints();
			int neededPoints = 10000 - myPoints;
		}
	}

	/**
	 * Opens the Tapjoy offer wall when a Tapjoy model is available, and otherwise shows a toast.
	 */
	private void earnMore() {
		TapjoyOfferModel tapjoyModel = ExtraCouponsManager.getTapjoyModel(mMainActivity);
		if (tapjoyModel == null) {
			Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
		} else {
			launchTapjoy(tapjoyModel);
		}
	}

	/**
	 * Only acts when PointsManager says a milestone screen is due, and chooses the screen by the
	 * cached email.
	 */
	private void handlePointsIncreased() {
		if (mMainActivity.getPointsManager().shouldShowCongratulationScreen()) {
			// round the total down to a multiple of 10000
			int myPoints = mMainActivity.getPointsManager().getTotalPoints() / 10000 * 10000;

			// A null email opens the Facebook congratulations screen and a non-empty email opens
			// the regular one. An empty string opens neither.
			if (CacheManager.getString("key_email") == null) {
				mMainActivity.switchToPointsCongratulationsFacebookFragment(myPoints);
			} else if (CacheManager.getString("key_email").length() > 0) {
				mMainActivity.switchToPointsCongratulationsFragment(myPoints);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mGetZipCodeTask != null) {
			// cancel(true) interrupts the zip task's sleep, and its isCancelled check then ends
			// the loop.
			mGetZipCodeTask.cancel(true);
		}
		mMainActivity.setOnOrientationChangeListener(null);
		mFragmentRunning = false;
		AdColony.removeV4VCListener(mAdColonyV4VCListener);

		if (mSgv != null) {
			mSavedScrollOffset = mSgv.getScrollOffset();
		} else {
			mSavedScrollOffset = 0;
		}

		mFragmentRunning = false;
		if (mGetDealsTask != null) {
			mGetDealsTask.cancel(true);
		}

		for (int i = 0; i < mSgv.getChildCount(); i++) {
			View view = mSgv.getChildAt(i);
			ImageView contentImageView = (ImageView) view.findViewById(R.id.img_content);
			ImageView storeLogoImageView = (ImageView) view.findViewById(R.id.logo_image_view);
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

	private void showPointsEarnedDialog(int points) {
		// Dialogs are skipped once the view is gone.
		if (!mFragmentRunning) {
			return;
		}

		// When PointsManager says no points can be earned, the dialog shows 0 instead of the
		// credited amount.
		if (!mMainActivity.getPointsManager().canEarnPoints()) {
			points = 0;

		}

		final Dialog dialog = new Dialog(mMainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog isn't cancelable, so it closes only through one of its two buttons. "Earn"
		// also opens the Tapjoy offer wall.
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mMainActivity);
		View contentView = inflater.inflate(R.layout.points_earned_dialog, null);
		TextView earnedText = (TextView) contentView.findViewById(R.id.earned_text);
		String earnedString = mMainActivity.getResources().getString(R.string.you_earned);
		// The number replaces a literal "%s" in the string resource; no format call is used.
		earnedString = earnedString.replace("%s", "" + points);
		earnedText.setText(earnedString);

		Button earnButton = (Button) contentView.findViewById(R.id.earn_button);
		Button continueButton = (Button) contentView.findViewById(R.id.continue_button);

		earnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				earnMore();
				dialog.dismiss();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(contentView);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
		dialog.show();
	}

	/**
	 * The flag is cleared and the cache committed before any points are given, so each stored flag
	 * leads to at most one bonus.
	 */
	private void showDailyPointsEarnedDialog(boolean smallBonus) {
		if (!mFragmentRunning) {
			return;
		}


		int points;
		if (smallBonus) {
			// A small bonus is 10 points and adds 1 to the day's small-bonus count; a big bonus is
			// 100 points.
			points = 10;
			CacheManager.putInt("key_should_give_small_day_bonus", 0);
			CacheManager.increaseInt("small_bonuses_given_this_day", 1);
		} else {
			points = 100;
			CacheManager.putInt("key_should_give_big_day_bonus", 0);
		}
		CacheManager.commitCache();

		// When points can't be earned, 0 is still passed to PointsManager and shown.
		if (!mMainActivity.getPointsManager().canEarnPoints()) {
			points = 0;
		}

		if (smallBonus) {
			mMainActivity.getPointsManager().giveSmallDailyBonusPoints(points);
		} else {
			mMainActivity.getPointsManager().giveBigDailyBonusPoints(points);
		}
		handlePointsIncreased();
		updatePointsInformation();
		final Dialog dialog = new Dialog(mMainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mMainActivity);
		View contentView = inflater.inflate(R.layout.points_earned_daily_dialog, null);
		TextView earnedText = (TextView) contentView.findViewById(R.id.earned_text);
		TextView earnedText2 = (TextView) contentView.findViewById(R.id.earned_text2);
		String earnedString = mMainActivity.getResources().getString(R.string.you_earned);
		earnedString = earnedString.replace("%s", "" + points);
		earnedText.setText(earnedString);
		if (smallBonus) {
			earnedText2
					.setText("You can earn 10 bonus points every time you visit the app today (Max 100 points). Good luck!");
		} else {
			earnedText2.setText("You're back! Collect 100 bonus points everyday you open the app!");
		}

		Button earnButton = (Button) contentView.findViewById(R.id.earn_button);
		Button continueButton = (Button) contentView.findViewById(R.id.continue_button);

		earnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				earnMore();
				dialog.dismiss();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(contentView);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
		dialog.show();
	}

	private boolean showSponsOfferDialog(CouponModel coupon, boolean subscribeToMyList) {

		// Sponsored purchase offers with a link open in the in-app browser and log the purchase.
		// All other coupons go to SponsoredOfferManager, whose callback credits points through the
		// usual three steps.
		if (coupon.sponsoredDeal == 1 && coupon.offerType == CouponModel.SponsOfferType.PURCHASE
				&& !TextUtils.isEmpty(coupon.link)) {
			mMainActivity.switchToBrowserFragment(coupon.link);
			mMainActivity.getPointsManager().logWelriNiaPurchaseClipOrSkipPage();
			return true;
		}
		return SponsoredOfferManager.showSponsOfferDialog(mMainActivity, coupon, mZipCodeHint, true,
				new SponsoredOfferManager.OnPointsEarnedInterface() {
					@Override
					public void onPointsEarned(int points) {
						handlePointsIncreased();
						updatePointsInformation();
						showPointsEarnedDialog(points);
					}
				}, subscribeToMyList);
	}

	private void rebuildStaggeredGridView() {
		// Replaces the grid with a new instance each time, so any adapter must be set again
		// afterwards. The grid stays invisible until data is shown.
		mSgvLayout.removeAllViews();
		mSgv = new StaggeredGridView(mMainActivity);
		mSgv.setColumnCount(mColumnsCount);
		mSgv.setDrawSelectorOnTop(false);
		mSgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {

			}
		});
		mSgv.setVisibility(View.INVISIBLE);
		mSgvLayout.addView(mSgv);

		mSgv.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
				ImageView contentImageView = (ImageView) child.findViewById(R.id.img_content);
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

			@Override
			public void onChildViewAdded(View parent, View child) {
			}
		});

		mSgv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first item 10, 6 visible, 30 total gives 31 ≥ 30, so the next page is
				// requested when no load is running and the end hasn't been reached.
				if (firstVisibleItem + 15 + visibleItemCount >= totalItemCount) {
					mLoadMore = true;
					if (!mNoMorePages) {
						if (mGetDealsTask == null) {
							mGetDealsTask = new GetDealsTask();
							mGetDealsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						}
					}
				} else {
					mLoadMore = false;
				}
			}
		});

	}

	/**
	 * Column count is the screen width in dp divided by 160, never below 2. Example: 360 dp gives
	 * 2, and 1280 dp gives 8.
	 */
	private void layoutOrientationAdjustments(Configuration newConfig) {
		DisplayMetrics metrics = mMainActivity.getResources().getDisplayMetrics();
		float screenHeight = metrics.heightPixels / metrics.density;
		float screenWidth = metrics.widthPixels / metrics.density;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mColumnsCount = (int) (screenWidth / 160.f);
			if (mColumnsCount < 2) {
				mColumnsCount = 2;
			}
			// The search bar is hidden in landscape and shown in portrait. Other orientations
			// leave the columns and search bar unchanged.
			mSearchLayout.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mColumnsCount = (int) (screenWidth / 160.f);
			if (mColumnsCount < 2) {
				mColumnsCount = 2;
			}
			mSearchLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnOrientationChange(Configuration newConfig) {
		layoutOrientationAdjustments(newConfig);

		rebuildStaggeredGridView();

		OffersModel oldOffersModel = mOffersModel;
		mOffersModel = new OffersModel();
		mOffersModel.offers.addAll(oldOffersModel.offers);

		mAdapter = new ClipOrSkipAdapter(ClipOrSkipFragmentNew.this, mMainActivity, mMainActivity.getApplication(),
				mSgv, mOffersModel.offers, mColumnsCount);
		mSgv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mSgv.setVisibility(View.VISIBLE);

	}

}
