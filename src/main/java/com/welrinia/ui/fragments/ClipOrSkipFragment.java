/*
 * Runs a swipe deck of offers: four recycled card views show the head of the mOffers queue, and a
 * drag past a horizontal threshold, or either vote button, flies the front card off and records an
 * up or down vote. Offers arrive from GetOffersTask and are bound to cards by showOffers;
 * handleVote removes the head, scores it through PointsManager, refreshes the points, level and
 * swipe-penalty displays, and refetches when the queue runs low. Special offer types open games,
 * reward screens or ad-network walls and videos, whose result callbacks credit points later.
 * Nearly every method checks mFragmentRunning, which onDestroyView clears before the card views
 * are released.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.ExtremeCouponerModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.FreePointsModel;
import com.welrinia.networking.model.FyberInterstitialModel;
import com.welrinia.networking.model.FyberOfferWallModel;
import com.welrinia.networking.model.FyberVideoModel;
import com.welrinia.networking.model.GameCliffJumpModel;
import com.welrinia.networking.model.GameSkyJumpModel;
import com.welrinia.networking.model.GameWaterHopModel;
import com.welrinia.networking.model.MobFoxAdOfferModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.NegativeModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.networking.model.ReferralModel;
import com.welrinia.networking.model.TapjoyOfferModel;
import com.welrinia.networking.model.TrialPayEngageOfferModel;
import com.welrinia.networking.model.TrialPayOfferWallModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.MediabrixManager;
import com.welrinia.other.PointsManager;
import com.welrinia.other.SponsoredOfferManager;
import com.welrinia.other.Utils;
import com.welrinia.other.VoteManager;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.RotatedLinearLayout;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers with MainActivity as its orientation listener in onCreateView and unregisters in
 * onDestroyView, so configuration changes reach layoutOrientationAdjustments only while the card
 * views exist.
 */
public class ClipOrSkipFragment extends Fragment implements MainActivity.OnOrientationChangeListener {
	/**
	 * Event name and parameter keys for the analytics event that handleVote logs once per vote.
	 */
	private final static String FLURRY_VOTE_EVENT = "VOTE_EVENT";
	private final static String FLURRY_VOTE_EVENT_DEAL_TYPE = "DEAL_TYPE";
    private final static String FLURRY_VOTE_EVENT_DEAL_ID = "DEAL_ID";
    private final static String FLURRY_VOTE_EVENT_STORE_ID = "STORE_ID";
    private final static String FLURRY_VOTE_EVENT_CHAIN_ID = "CHAIN_ID";
    private final static String FLURRY_VOTE_EVENT_EXPIRATION_DATE = "EXPIRATION_DATE";
    private final static String FLURRY_VOTE_EVENT_VOTE_TYPE = "VOTE_TYPE";
    private final static String FLURRY_VOTE_EVENT_BONUS_ROUND_ID = "BONUS_ROUND_ID";
    
    /**
     * Argument keys read in onCreate; the launch flags make onCreateView open the matching reward
     * screen once, and the earned-points pair asks for a dialog showing the given value.
     */
    public static final String INTENT_PARAM_KEY_LAUNCH_TAPJOY = "INTENT_PARAM_KEY_LAUNCH_TAPJOY";
    public static final String INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL = "INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL";
    public static final String INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO = "INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO";
    public static final String INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL = "INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL";
    public static final String INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG = "INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG";
    public static final String INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG_VALUE = "INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG_VALUE";
    /**
     * Fetch trigger: after a vote or on view creation, a queue shorter than this starts
     * GetOffersTask. For example, with 9 offers left a fetch starts; with 10 the cached ones are
     * shown.
     */
    private static final int MIN_OFFERS_CACHED = 10;
    /**
     * Cap on the undo stack; handleVote drops the oldest entry once a sixth is pushed.
     */
    private static final int MAX_PREVIOUS_OFFERS_CACHED = 5;
    /**
     * Horizontal drag, in dp, that turns a release into a vote; it also normalizes drag distance
     * for the back-card scaling, so a 40 dp drag gives a progress of 0.5 and 80 dp or more gives
     * 1.
     */
    private static final float ESCAPE_THRESHOLD_DP = 80.0f;
    /**
     * Search radius and page size sent with each offer request in GetOffersTask.
     */
    private static final float DEFAULT_REQUEST_RADIUS = 10;
    private static final int DEFAULT_REQUEST_PAGE_SIZE = 30;
    /**
     * Request codes that let onActivityResult tell apart results from the video, offer wall and
     * interstitial activities started here.
     */
    private static final int VIDEO_REWARD_REQUEST_CODE = 3564;
    private static final int OFFERWALL_REQUEST_CODE = 3563;
    private static final int INTERSTITIAL_REQUEST_CODE = 3565;
    
    /**
     * Card views, front first: index 0 is on top and is the only one with a touch listener, index
     * 3 is at the back. At rest their scale is 1.00, 0.96, 0.92 and 0.90 and their vertical offset
     * 0, 0.04, 0.08 and 0.08 of the height, giving a stacked look; every rotation reapplies this
     * ladder.
     */
    private RotatedLinearLayout[] mCouponView = new RotatedLinearLayout[4];
    private FrameLayout mHotOrNotItems;
    /**
     * Server-driven settings overwritten by each GetOffersTask result; being static, they outlive
     * this fragment instance and can be read without a reference to it.
     */
    public static boolean mMultipliersEnabled = true;
    public static boolean mMopubAdsEnabled = true;
    public static int mMopubAdsFrequency = 10;
    public static int mSwipePoints = 1;
    public static int mDoublePoints = 0;
    public static int mLevels = 0;
    public static int mNegativeCoupon = 0;
    /**
     * mDragging is set on a touch down that may move the front card; mTouchUp records whether that
     * touch began in the card's upper half, which picks the sign of the tilt; mCouponDragged turns
     * true once the card moved more than 5 dp, so the release is not treated as a tap;
     * mWaitingForCallback is true from startEscapeAnimation until the escape-finished listener has
     * handled the vote.
     */
    private boolean mFragmentRunning, mDragging, mTouchUp, mCouponDragged, mWaitingForCallback;
    /**
     * Index of the last card slot bound to an offer, -1 when none. handleVote decrements it
     * because the queue and the cards both shift by one, and showOffers binds only the slots after
     * it.
     */
    private int mLastOfferShown = -1;
    /**
     * mLastX and mLastY hold the previous touch point so moves are applied as deltas;
     * mDistanceMoved is the front card's straight-line displacement in pixels; mPixelsPerDp
     * converts it to dp for the threshold.
     */
    private float mLastX, mLastY, mDistanceMoved, mPixelsPerDp;
    private View mMenuButton, mMainLayout, mHotButton, mNotHotButton, mMiddlePageButton, mSearchButton, mFavoritesButton, mCupButton, mGamesButton;
    private GetOffersTask mGetOffersTask;
    /**
     * Queue of offers still to vote on; index 0 is the offer on the front card, index i the one on
     * card i.
     */
    private ArrayList<OfferModel> mOffers = new ArrayList<OfferModel>();
    /**
     * Undo stack of voted offers, newest at index 0; the middle button pops from here.
     */
    private ArrayList<OfferModel> mPreviousOffers = new ArrayList<OfferModel>();
    private ImageView mLevelImage, mMiddlePageButtonImage;
    private TextView mLevelText, mPointsText, mMultiplierText;
    private View mLevelView;
    /**
     * System.nanoTime of the previous vote; Long.MIN_VALUE marks that no vote has happened yet,
     * which handleVote treats as a 750 ms gap.
     */
    private long mLastVoteNanoTimeStamp = Long.MIN_VALUE;
    private FrameLayout mSearchLayout;
    private EditText mSearchEdit;
    private GetZipCodeTask mGetZipCodeTask;
    /**
     * Postal code found by GetZipCodeTask and handed to the sponsored-offer dialog; null until the
     * task finishes, or if none was found.
     */
    private String mZipCodeHint;
    private AlertDialog mTrialPayQuestionDialog;
    private MainActivity mMainActivity;
    private LinearLayout mButtonsContainerLayout;
    /**
     * Consumed in onResume: when the flag is set, 100 points are credited to the stored model and
     * both fields are cleared.
     */
    private MobFoxAdOfferModel mLastMobFoxAdOfferModel;
    private boolean mGivePointsFromMobfox = false;
    /**
     * Models of the last launched reward screens; their result callbacks credit points against the
     * stored model rather than the one on the front card, which has been voted away by then.
     */
    private TapjoyOfferModel mLastTapjoyModel;
    private boolean mLaunchTapjoy;
    /**
     * Direction of the latest escape, true for right (up); set by the drag and button handlers and
     * read when the escape animation finishes.
     */
    private boolean mLastVoteUp;
    /**
     * Non-null while the matching instructions dialog is showing, which stops a second copy from
     * being created; each dismiss listener resets it.
     */
    private Dialog mBuyInstructionsDialog;
    private Dialog mSponsoredInstructionsDialog;
    private MobFoxAdOfferModel mCurrentAdOfferModel;
    private FyberOfferWallModel mLastFyberOfferWallModel;
    private FyberVideoModel mLastFyberVideoModel;
    private AdColonyV4VCListener mAdColonyV4VCListener;
    private FyberInterstitialModel mLastFyberInterstitialModel;
    private boolean mLaunchAdColonyVideo;
    
    /**
     * Shared click listener for the refresh buttons on every card; it starts a fetch.
     */
    private View.OnClickListener mRefreshClickListener;
    
    /**
     * Listeners shared by all four cards, built once in onCreateView: the finished listener
     * processes the vote, the running listeners animate the cards behind the front one.
     */
    private RotatedLinearLayout.OnAnimationFinishedListener mOnEscapeAnimationFinishedListener;
    private RotatedLinearLayout.OnAnimationRunningListener mOnReturnAnimationRunningListener;
    private RotatedLinearLayout.OnAnimationRunningListener mOnEscapeAnimationRunningListener;
    private boolean mLaunchFyberOfferWall;
    private boolean mLaunchFyberInterstitial;
    
    /**
     * Static one-shot request to show the earned-points dialog, set from the arguments and cleared
     * when onCreateView shows it.
     */
    public static boolean mLaunchEarnedPointsDialog;
    public static int mEarnedPointsDialogValue;
    
    Picasso picasso;
    
    /**
     * Touch down on the front card disables the sliding menu so a horizontal drag moves the card
     * instead of opening the menu; touch up re-enables it. Both do nothing before onAttach has
     * stored the activity.
     */
    public void enableSlidingMenu() {
    	if (mMainActivity != null)
    		mMainActivity.enableSlidingMenu();
    }
    
    public void disableSlidingMenu() {
    	if (mMainActivity != null)
    		mMainActivity.disableSlidingMenu();
    }

	/**
	 * Assumes the host is MainActivity; any other host makes the cast throw.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity.enableSlidingMenu();
	}

	/**
	 * Recycles the front card after its offer leaves: it cancels the card's pending image loads,
	 * detaches its touch listener, removes it, shifts cards 1 to 3 forward and re-adds it as the
	 * back card showing a spinner. Then the new front card gets the touch listener and the scale
	 * ladder is reapplied. Only view order changes here; the offer itself is removed by
	 * handleVote, which must follow so showOffers can bind the freed back card.
	 */
	private void rotateCouponViews() {
		RotatedLinearLayout zeroView = mCouponView[0];
		if (!mFragmentRunning) return;
		ImageView imageView;
		ImageView logoView;

        imageView = (ImageView)zeroView.findViewById(R.id.offer_image_view);
        logoView = (ImageView)zeroView.findViewById(R.id.logo_image_view);
    	// Without cancelling, a late image load could land in this view after it has been re-bound
    	// to another offer.
    	Utils.picasso.cancelRequest(imageView);
    	Utils.picasso.cancelRequest(logoView);
    	
		// Detaching before the shift matters: mCouponView[0] still names the leaving card here,
		// and afterwards it names the next one.
		detachCouponOnTouchListener(mCouponView[0]);
		mHotOrNotItems.removeView(zeroView);
		for (int i = 0; i < 3; i++) {
			mCouponView[i] = mCouponView[i + 1];
		}
		
		mCouponView[3] = zeroView;
		
		View progressView = mCouponView[3].findViewById(R.id.progress_view);
		View errorView = mCouponView[3].findViewById(R.id.error_view);
		progressView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		
		// FrameLayout draws children in order, so inserting at index 0 puts this card beneath the
		// other three.
		mHotOrNotItems.addView(zeroView, 0);
		attachCouponOnTouchListener(mCouponView[0]);

		mCouponView[3].setScX(0.9f);
		mCouponView[3].setScY(0.9f);
		mCouponView[3].setTransPercentY(0.08f);

		mCouponView[2].setScX(0.92f);
		mCouponView[2].setScY(0.92f);
		mCouponView[2].setTransPercentY(0.08f);

		mCouponView[1].setScX(0.96f);
		mCouponView[1].setScY(0.96f);
		mCouponView[1].setTransPercentY(0.04f);

		mCouponView[0].setScX(1.00f);
		mCouponView[0].setScY(1.00f);
		mCouponView[0].setTransPercentY(0.00f);
	}
	
	/**
	 * Reverse of rotateCouponViews for the undo button: the back card is moved to the front slot
	 * and appended as the last child, so it draws on top. The card now at index 3 gets a spinner,
	 * and the caller re-binds all slots through showOffers.
	 */
	private void backRotateCouponViews() {
		RotatedLinearLayout bottomView = mCouponView[3];
		if (!mFragmentRunning) return;
		detachCouponOnTouchListener(mCouponView[0]);
		mHotOrNotItems.removeView(bottomView);
		// Shifts cards 0 to 2 back by one slot, overwriting index 3, which was saved in
		// bottomView.
		for (int i = 3; i >= 1; i--) {
			mCouponView[i] = mCouponView[i - 1];
		}
		
		mCouponView[0] = bottomView;
		
		View progressView = mCouponView[3].findViewById(R.id.progress_view);
		View errorView = mCouponView[3].findViewById(R.id.error_view);
		progressView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		
		mHotOrNotItems.addView(bottomView);
		attachCouponOnTouchListener(mCouponView[0]);

		mCouponView[3].setScX(0.9f);
		mCouponView[3].setScY(0.9f);
		mCouponView[3].setTransPercentY(0.08f);

		mCouponView[2].setScX(0.92f);
		mCouponView[2].setScY(0.92f);
		mCouponView[2].setTransPercentY(0.08f);

		mCouponView[1].setScX(0.96f);
		mCouponView[1].setScY(0.96f);
		mCouponView[1].setTransPercentY(0.04f);

		mCouponView[0].setScX(1.00f);
		mCouponView[0].setScY(1.00f);
		mCouponView[0].setTransPercentY(0.00f);
	}
	
	/**
	 * The listener returns false so the same event still reaches mMainLayout's touch listener,
	 * which does the actual drag. On touch down it charges an impatience penalty of 3 when the
	 * front card is still animating, and allows a drag only when an offer is bound and no
	 * animation or pending vote is in progress.
	 */
	private void attachCouponOnTouchListener(RotatedLinearLayout couponView) {
		View offerView = couponView.findViewById(R.id.offer_view);
		offerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mFragmentRunning) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mCouponView[0].isAnimationRunning())
							CacheManager.increaseImpatientPenalty(3.0f);
						mCouponDragged = false;
						disableSlidingMenu();
						if (mLastOfferShown > -1 && !mCouponView[0].isAnimationRunning() && !mWaitingForCallback) {
							mDragging = true;
						}

						// A touch in the upper half tilts the card with the drag, one in the lower
						// half against it, so the card pivots as if held at that point.
						if (event.getY() < v.getHeight() / 2) mTouchUp = true;
						else mTouchUp = false;
					}
				}

				return false;
			}
		});
	}

	private void detachCouponOnTouchListener(RotatedLinearLayout couponView) {
		View offerView = couponView.findViewById(R.id.offer_view);
		offerView.setOnTouchListener(null);
	}

	private void launchBonusRound(BonusBoxesModel boxes) {
		mMainActivity.switchToBoxesSelectionFragment(boxes);
	}
	
	private void launchReferralScreen(ReferralModel referralModel) {
		mMainActivity.switchToReferFriendsSelectionFragment();
	}
	
	/**
	 * The SDK instance may be absent, in which case nothing is shown but the model is still stored
	 * for the point credit in the view-closed callback.
	 */
	private void launchTapjoy(TapjoyOfferModel tapjoy) {
        TapjoyConnect tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
        if (tapjoyConnect != null) {
            tapjoyConnect.showOffers();
        }
		mLastTapjoyModel = tapjoy;
	}
	
	/**
	 * Each game launch is recorded with CacheManager.registerGamePlay after the activity is
	 * started.
	 */
	private void launchCliffJumpGame(GameCliffJumpModel gameCliffJumpModel) {
		Intent i = new Intent(mMainActivity, com.welrinia.minigames.cliffjump.GameActivity.class);
		startActivity(i);
		CacheManager.registerGamePlay();
	}
	
	private void launchSkyJumpGame(GameSkyJumpModel gameSkyJumpModel) {
		Intent i = new Intent(mMainActivity, com.welrinia.minigames.skyjump.GameActivity.class);
		mMainActivity.startActivity(i);
		CacheManager.registerGamePlay();
	}
	
	private void launchWaterHopGame(GameWaterHopModel gameWaterHopModel) {
		Intent i = new Intent(mMainActivity, com.welrinia.minigames.waterhop.GameActivity.class);
		mMainActivity.startActivity(i);
		CacheManager.registerGamePlay();
	}
	
	/**
	 * Activates the multiplier for the given number of swipes, refreshes the multiplier badge and
	 * tells the user in a dialog.
	 */
	private void startFreePointsRound(FreePointsModel freePointsModel) {
		mMainActivity.getPointsManager().activateFreePoints(freePointsModel.multiplier, freePointsModel.swipesLeftAfterActivation);
		showMultiplierText();
		showFreePointsDialog(freePointsModel.multiplier, freePointsModel.swipesLeftAfterActivation);
	}
	
	private void launchExtremeCouponer() {
		mMainActivity.switchToExtremeCouponerFragment();
	}
	
	/**
	 * The interstitial's own prepared intent is started; its result returns to onActivityResult
	 * under INTERSTITIAL_REQUEST_CODE.
	 */
	private void launchFyberInstertitial(FyberInterstitialModel fyberInterstitialModel) {
         startActivityForResult(fyberInterstitialModel.mIntent, INTERSTITIAL_REQUEST_CODE);
         mLastFyberInterstitialModel = fyberInterstitialModel;
	}
	
	/**
	 * Offer-wall points are not credited here; they are requested from the currency server after
	 * the wall closes, in onActivityResult.
	 */
	private void launchFyberOfferWall(FyberOfferWallModel fyberOfferWallModel) {
        Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(mMainActivity, false);
        startActivityForResult(intent, OFFERWALL_REQUEST_CODE);
        mLastFyberOfferWallModel = fyberOfferWallModel;
	}
	
	/**
	 * A shown video credits a flat 10 points against mLastFyberVideoModel, which the listener
	 * reads when it fires, then refreshes the points display and shows the dialog. An attempt that
	 * was not shown credits nothing.
	 */
	private void launchFyberVideo(FyberVideoModel fyberVideoModel) {
	    fyberVideoModel.mAd.withListener(new AdColonyAdListener() {
	        @Override
	        public void onAdColonyAdStarted(AdColonyAd ad) {
	        }

	        @Override
	        public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
	            boolean shown = ad.shown();
	            if (shown) {
	                mMainActivity.getPointsManager().roundFinished(mLastFyberVideoModel, 10);
	                handlePointsIncreased();
	                updatePointsInformation();
	                showPointsEarnedDialog(10);
	            }
	        }
	    });
		fyberVideoModel.mAd.show();
		mLastFyberVideoModel = fyberVideoModel;
	}
	
	/**
	 * Handles a tap on the front card or the middle button. Most special types rotate the deck and
	 * then record an up vote before launching their screen; that order matters because handleVote
	 * removes mOffers.get(0) and re-binds the freed back card. The second handleVote argument
	 * decides whether undo can restore the offer, and only referrals are kept here. Ordinary
	 * coupons do not vote; they open a detail screen unless a sponsor dialog takes over.
	 */
	private void viewOffer(OfferModel offerModel) {
		if (!mFragmentRunning) return;
		
		// Ad offers of this type ignore taps; negative offers fall into the empty branch below, so
		// they can only be swiped.
		if (offerModel.type == OfferModel.OFFER_ADSENSE) return;
		
		if (offerModel.type == OfferModel.OFFER_BONUS_ROUND) {
			rotateCouponViews();
			handleVote(true, false);
			launchBonusRound((BonusBoxesModel)offerModel);
		} else if (offerModel.type == OfferModel.OFFER_NEGATIVE) {
			
		} else if (offerModel.type == OfferModel.OFFER_REFERRAL) {
			rotateCouponViews();
			handleVote(true, true);
			launchReferralScreen((ReferralModel)offerModel);
		} else if (offerModel.type == OfferModel.OFFER_MOPUB) {
            ((MopubOfferModel)offerModel).nativeResponse.prepare(((MopubOfferModel)offerModel).adView);
            ((MopubOfferModel)offerModel).adView.performClick();
            ((MopubOfferModel)offerModel).nativeResponse.clear(((MopubOfferModel)offerModel).adView);
			// The native ad is prepared on its rendered view, clicked programmatically and cleared
			// before the deck rotates.
			rotateCouponViews();
            handleVote(true, false);
		} else if (offerModel.type == OfferModel.OFFER_TAPJOY) {
			rotateCouponViews();
			handleVote(true, false);
			launchTapjoy((TapjoyOfferModel)offerModel);
		} else if (offerModel.type == OfferModel.OFFER_FYBER_INTERSTITIAL) { 
			rotateCouponViews();
			handleVote(true, false);
			launchFyberInstertitial((FyberInterstitialModel)offerModel);
		} else if (offerModel.type == OfferModel.OFFER_FYBER_OFFERWALL) {
			rotateCouponViews();
			handleVote(true, false);
			launchFyberOfferWall((FyberOfferWallModel)offerModel);
		} else if (offerModel.type == OfferModel.OFFER_FYBER_VIDEO) {
			rotateCouponViews();
			handleVote(true, false);
			launchFyberVideo((FyberVideoModel)offerModel);
		} else if (offerModel.type == OfferModel.OFFER_GAME_CLIFF_JUMP) {
			rotateCouponViews();
			handleVote(true, false);
			launchCliffJumpGame((GameCliffJumpModel)offerModel);		
		} else if (offerModel.type == OfferModel.OFFER_GAME_SKY_JUMP) {
    			rotateCouponViews();
    		handleVote(true, false);
    		launchSkyJumpGame((GameSkyJumpModel)offerModel);		
		} else if (offerModel.type == OfferModel.OFFER_GAME_WATER_HOP) {
			rotateCouponViews();
			handleVote(true, false);
			launchWaterHopGame((GameWaterHopModel)offerModel);		
		} else if (offerModel.type == OfferModel.OFFER_FREE_POINTS) {
			// The free-points round is activated before handleVote, so the round is already
			// running when the vote is scored.
			startFreePointsRound((FreePointsModel)offerModel);
			rotateCouponViews();
			handleVote(true, false);
		} else if (offerModel.type == OfferModel.OFFER_FACEBOOK_NATIVE) {
		    ((FacebookNativeAdModel) offerModel).mNativeAd.registerViewForInteraction(mCouponView[0]);
		    // The native ad is registered on the card so the programmatic click counts as an ad
		    // click; sounds are muted because the touch handler already played a click. Afterwards
		    // the SDK's listeners are stripped and the card's own touch listener restored.
		    mCouponView[0].setSoundEffectsEnabled(false);
		    mCouponView[0].performClick();
		    mCouponView[0].setSoundEffectsEnabled(true);
		    ((FacebookNativeAdModel) offerModel).mNativeAd.unregisterView();
		    resetViewAfterFacebookSDKBuggyCode(mCouponView[0], null);
		    rotateCouponViews();
		    handleVote(true, false);
		} else if (offerModel.type == OfferModel.OFFER_EXTREME_COUPONER) {
			// The extreme couponer screen opens without voting or rotating, so the offer stays on
			// the front card.
			launchExtremeCouponer();
		} else if (offerModel.type == OfferModel.OFFER_NORMAL && ((CouponModel)offerModel).spons == 1) {
			// Sponsored coupons of this kind open the coupon screen without a vote.
			mMainActivity.switchToCouponFragment((CouponModel)mOffers.get(0));
		} else if (offerModel.type == OfferModel.OFFER_NORMAL && mFragmentRunning) {
			// When a sponsor dialog or browser page was shown the coupon counts as an up vote and
			// leaves the deck; otherwise the detail screen opens and the coupon stays.
			boolean sponsOfferDialogShown = showSponsOfferDialog((CouponModel)offerModel, false); 
			if (sponsOfferDialogShown) {
				rotateCouponViews();
				handleVote(true, false);
			} else {
				mMainActivity.switchToMiddleNotificationFragment(mOffers.get(0), System.currentTimeMillis(), false);
			}
    	}
	}

	/**
	 * Copies the launch flags from the arguments; onCreateView consumes them later, after the
	 * views exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
        	if (bundle.containsKey(INTENT_PARAM_KEY_LAUNCH_TAPJOY))
        			mLaunchTapjoy = bundle.getBoolean(INTENT_PARAM_KEY_LAUNCH_TAPJOY);
        	if (bundle.containsKey(INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL))
    			mLaunchFyberOfferWall = bundle.getBoolean(INTENT_PARAM_KEY_LAUNCH_FYBER_OFFERWALL);
        	if (bundle.containsKey(INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO))
    			mLaunchAdColonyVideo = bundle.getBoolean(INTENT_PARAM_KEY_LAUNCH_AD_COLONY_VIDEO);
        	if (bundle.containsKey(INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL))
    			mLaunchFyberInterstitial = bundle.getBoolean(INTENT_PARAM_KEY_LAUNCH_FYBER_INTERSTITIAL);
        	if (bundle.containsKey(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG))
    			mLaunchEarnedPointsDialog = bundle.getBoolean(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG);
        	if (bundle.containsKey(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG))
    			mEarnedPointsDialogValue = bundle.getInt(INTENT_PARAM_KEY_SHOW_EARNED_POINTS_DIALOG_VALUE);
        }		
	}
	
	/**
	 * RESULT_OK from the interstitial refreshes the cached interstitial and shows the SDK notice
	 * if the user clicked the ad; RESULT_OK from the video asks the currency server for new coins
	 * when the video was watched to the end. Any result other than cancel from the offer wall asks
	 * the server too. Positive deltas are credited to the last model of that kind, followed by the
	 * congratulation check, the points refresh and the dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTERSTITIAL_REQUEST_CODE: {
                    ExtraCouponsManager.refreshFyberInterstitial(mMainActivity);
                    
                    SPInterstitialAdCloseReason adStatus = (SPInterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
                    if (adStatus.equals(SPInterstitialAdCloseReason.ReasonUserClickedOnAd)) {
                        SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
                    }
                    break;
                }
                case VIDEO_REWARD_REQUEST_CODE: { 
                    String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
                    if ("CLOSE_FINISHED".equals(engagementResult)) {
                        SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
                        SponsorPayPublisher.requestNewCoins(mMainActivity, new SPCurrencyServerListener() {
                            @Override
                            public void onSPCurrencyServerError(final SPCurrencyServerErrorResponse errorResponse) {
                            }

                            @Override
                            public void onSPCurrencyDeltaReceived(final SPCurrencyServerSuccesfulResponse successResponse) {
                                // The delta is truncated to int; zero or negative deltas are
                                // ignored.
                                int points = (int) successResponse.getDeltaOfCoins();
                                if (points > 0) {
                                    mMainActivity.getPointsManager().roundFinished(mLastFyberVideoModel, points);
                                    handlePointsIncreased();
                                    updatePointsInformation();
                                    showPointsEarnedDialog(points);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }
	    if (resultCode != Activity.RESULT_CANCELED) {
    	    switch (requestCode) {
    	        case OFFERWALL_REQUEST_CODE:
    	            SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
    	            // The server query runs 3.5 seconds after the wall closes rather than at once,
    	            // on the main looper so the callbacks can touch the views.
    	            final Handler handler = new Handler(mMainActivity.getMainLooper());
    	            handler.postDelayed(new Runnable() {
    	                @Override
    	                public void run() {
    	                    // This call will result on SPCurrencyServerListener callback methods to be invoked.
    	                    SponsorPayPublisher.requestNewCoins(mMainActivity, new SPCurrencyServerListener() {
    	                        @Override
    	                        public void onSPCurrencyServerError(final SPCurrencyServerErrorResponse errorResponse) {
    	                        }

    	                        @Override
    	                        public void onSPCurrencyDeltaReceived(final SPCurrencyServerSuccesfulResponse successResponse) {
    	                            int points = (int) successResponse.getDeltaOfCoins();
    	                            if (points > 0) {
    	                                mMainActivity.getPointsManager().roundFinished(mLastFyberOfferWallModel, points);
    	                                handlePointsIncreased();
    	                                updatePointsInformation();
    	                                showPointsEarnedDialog(points);
    	                            }
    	                        }
    	                    });
    	                }
    	            }, 3500);
    	            break;
    	    }
    	}
	}
	
	/**
	 * Both runnables are posted to the points view, so they run on the UI thread after the current
	 * message; the first refreshes the display and checks for a congratulation screen, the second
	 * credits a pending 100-point reward.
	 */
	@Override
	public void onResume() {
		super.onResume();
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

	/**
	 * The badge shows the product of the active free-points multiplier and a doubling when double
	 * points are on and swipes earn points. For example, a free-points multiplier of 3 with
	 * doubling on shows "x6", and doubling alone shows "x2". With neither, the badge is hidden.
	 */
	private void showMultiplierText() {
		if (!mMainActivity.getPointsManager().freePointsActivated()
          && (mDoublePoints != 1 || mSwipePoints <= 0)) {
			mMultiplierText.setVisibility(View.GONE);
		} else {
			int mul = 1;
			if (mMainActivity.getPointsManager().freePointsActivated()) mul = mMainActivity.getPointsManager().getFreePointsMultiplier();
			if (mDoublePoints == 1 && mSwipePoints > 0) mul = mul * 2;
			mMultiplierText.setText("x"+mul);
			mMultiplierText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the deck and wires every control. It also starts the postal-code lookup, registers
	 * the reward listeners, may redirect to the feedback or referral screens by launch count,
	 * loads or shows offers, and handles the one-shot launches and daily bonuses passed in.
	 * mFragmentRunning is set first because almost every helper called here returns early without
	 * it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mFragmentRunning = true;
		// Runs the postal-code lookup in the background; onDestroyView cancels it.
		mGetZipCodeTask = new GetZipCodeTask(mMainActivity);
		mGetZipCodeTask.execute();
		// The listener is kept in a field so onDestroyView can remove the same instance.
		mAdColonyV4VCListener = new AdColonyV4VCListener() {
	        @Override
	        public void onAdColonyV4VCReward( AdColonyV4VCReward reward ) {
	        }
	    };
	    AdColony.addV4VCListener( mAdColonyV4VCListener );
		
		TapjoyConnect tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
		if (tapjoyConnect != null) {
			// When the Tapjoy view closes, the point total is fetched 3.5 seconds later and its
			// difference from two stored offsets is credited on the UI thread. For example, a
			// total of 250 with offsets 200 and 0 credits 50; nothing is credited when the result
			// is not positive or no Tapjoy model was launched from here.
			tapjoyConnect.setTapjoyViewNotifier(new TapjoyViewNotifier() {
				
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
					final Handler handler = new Handler(mMainActivity.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
				            TapjoyConnect tapjoyConnect = TapjoyConnect
				                    .getTapjoyConnectInstance();
				            if (tapjoyConnect != null) {
				            	tapjoyConnect.getTapPoints(new TapjoyNotifier() {
				                    @Override
				                    public void getUpdatePoints(String currencyName,
				                            final int pointTotal) {
				                    	mMainActivity.runOnUiThread(new Runnable() {
				                        	@Override
				                        	public void run() {
				                        		int points = pointTotal - CacheManager.getInt("POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET") - CacheManager.getInt("POINTS_MANAGER_KEY_SPECIAL_POINTS");
				                        		if (points > 0 && mLastTapjoyModel != null) {
							                        mMainActivity.getPointsManager().roundFinished(mLastTapjoyModel, points);
							                        handlePointsIncreased();
							                        updatePointsInformation();
							                        showPointsEarnedDialog(points);
				                        		}
				                        	}
				                        });
				                    }
				                    
				                    @Override
				                    public void getUpdatePointsFailed(String error) {
				                    }
				                });
				            }
						}
					}, 3500);
				}
			});
		}
		
		CacheManager.getString("key_email");
		Integer launches = CacheManager.getInt("key_application_launches");
		Integer friendsReferred = CacheManager.getInt("key_friends_referred");
        Integer lastFriendsReferralOnAppLaunchNumber = CacheManager.getInt("key_last_friends_referral_on_app_launch_number");
		Integer friendsReferralPromptCount = CacheManager.getInt("key_friends_referral_prompt_count");
		
		// Opens the feedback screen when the launch count is a multiple of 3 no greater than 15,
		// for example on launches 3, 6, 9, 12 and 15.
		if (launches <= 15 && (launches % 3) == 0) {
			mMainActivity.switchToFeedbackFragment(true);
		}
		
		// Referral prompt rules: only on devices with telephony, when no friend has been referred,
		// after the first launch, at most three times in total, and at least two launches after
		// the previous prompt. For example, a prompt on launch 4 allows the next one on launch 6,
		// not 5. The launch number and count are stored before switching screens.
		if (mMainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
		if (friendsReferred == 0 && launches > 1 && (lastFriendsReferralOnAppLaunchNumber == -1 || launches - lastFriendsReferralOnAppLaunchNumber >= 2)
            && friendsReferralPromptCount < 3) {
		    CacheManager.putInt("key_last_friends_referral_on_app_launch_number", launches);
            CacheManager.increaseInt("key_friends_referral_prompt_count", 1, true);
			mMainActivity.switchToReferFriendsSelectionFragment();
		}
		}
		
		mFragmentRunning = true;
		
		mPixelsPerDp = Utils.dpToPx(mMainActivity, 1f);
		
		View view = inflater.inflate(R.layout.hot_or_not_fragment_old, container, false);

		mLevelImage = (ImageView)view.findViewById(R.id.level_image);
		mLevelText = (TextView)view.findViewById(R.id.level_text);
		mLevelView = view.findViewById(R.id.level_layout);
		mMultiplierText = (TextView) view.findViewById(R.id.multiplier_text);
		
		showMultiplierText();
		
		mSearchLayout = (FrameLayout) view.findViewById(R.id.search_layout);
		mSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToStoresSearchFragment(true);
			}
		});
		mSearchEdit = (EditText) view.findViewById(R.id.search_edit);
		mSearchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToStoresSearchFragment(true);
			}
		});
		
		mMiddlePageButtonImage = (ImageView)view.findViewById(R.id.middle_page_button_image);
		// The middle button shows a search icon when the undo stack is empty and a back icon
		// otherwise; handleVote and the undo branch keep this in step.
		if (mPreviousOffers.size() == 0) mMiddlePageButtonImage.setImageResource(R.drawable.big_search_icon);
		else mMiddlePageButtonImage.setImageResource(R.drawable.big_back_icon);
		
		mMenuButton = view.findViewById(R.id.menu_button);
		mMainLayout = view.findViewById(R.id.main_layout);
		mHotButton = view.findViewById(R.id.hot_button);
		mNotHotButton = view.findViewById(R.id.not_hot_button);
		mMiddlePageButton = view.findViewById(R.id.middle_page_button);
		mSearchButton = view.findViewById(R.id.search_button);
		mFavoritesButton = view.findViewById(R.id.favorites_button);
		mCupButton = view.findViewById(R.id.cup_button);
		mGamesButton = view.findViewById(R.id.games_button);
		mPointsText = (TextView) view.findViewById(R.id.points_text);
		mButtonsContainerLayout = (LinearLayout) view.findViewById(R.id.buttons_container_layout);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToStoresSearchFragment(true);
			}
		});
		mFavoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToFavoritesFragment();
			}
		});
		mGamesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToGamesFragment();
			}
		});
		mCupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToPointsSummaryFragment(false);
			}
		});
		// Ignored while the front card animates or a vote is pending. With an empty undo stack it
		// opens the front offer; otherwise it undoes the last vote: the back card is cleared and
		// brought to the front, the previous offer goes back to the head of the queue, and
		// mLastOfferShown is reset to -1 so showOffers re-binds all four cards.
		mMiddlePageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragmentRunning) {
					if (mCouponView[0].isAnimationRunning() || mWaitingForCallback) {
					}
					else {
						if (mLastOfferShown > -1 && mPreviousOffers.size() == 0) {
							viewOffer(mOffers.get(0));
						} else if (mPreviousOffers.size() > 0) {
							mMainActivity.getPointsManager().handlePreviousOfferButton();
							resetCouponView(3);
							backRotateCouponViews();
							mOffers.add(0, mPreviousOffers.remove(0));
							mLastOfferShown = -1;
							showOffers();
							if (mPreviousOffers.size() == 0) mMiddlePageButtonImage.setImageResource(R.drawable.big_search_icon);
							else mMiddlePageButtonImage.setImageResource(R.drawable.big_back_icon);
						}
					}
				}
			}
		});
		
		mHotOrNotItems = (FrameLayout) view.findViewById(R.id.hot_or_not_items);
		// Notifies each card when it is added to the deck; the cast assumes only
		// RotatedLinearLayout children are ever added.
		mHotOrNotItems.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				((RotatedLinearLayout)child).onAttachedToParent();
			}
		});
		
        // Runs when the front card has left the screen. The head offer is read before rotating the
        // deck, then handled by type and by mLastVoteUp; the second handleVote argument says
        // whether undo can bring it back, which holds for down votes except negative cards and
        // fails for up votes that launch a screen. mWaitingForCallback is cleared only at the end,
        // so taps and drags stay blocked while the vote is processed.
        mOnEscapeAnimationFinishedListener = new RotatedLinearLayout.OnAnimationFinishedListener() {
            @Override
            public void OnAnimationFinished(RotatedLinearLayout rll) {
            	if (!mFragmentRunning) mWaitingForCallback = false;
            	else {
                    
                	OfferModel offerModel = mOffers.get(0);
        	        rotateCouponViews();

    	        	if (offerModel.type == OfferModel.OFFER_BONUS_ROUND) {
    	        		if (mLastVoteUp) {
    	        			handleVote(mLastVoteUp, false);
                    		launchBonusRound((BonusBoxesModel)offerModel);
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    	        	} else if (offerModel.type == OfferModel.OFFER_NEGATIVE) {
    	        		if (mLastVoteUp) {
    	        			// The arrow on a negative card names the direction to swipe: with a
    	        			// left arrow, swiping right is wrong and swiping left is correct, and
    	        			// the reverse for a right arrow. A wrong swipe adds negative points
    	        			// and shows a dialog; negative cards are never put on the undo stack.
    	        			if (((NegativeModel)offerModel).directionLeft) {
    	        				CacheManager.addNegativePoints();
    	        				mMainActivity.getPointsManager().trackNegativeCouponWrongVote();
    	        				showNegativePointsDialog();
    	        			} else {
    	        				mMainActivity.getPointsManager().trackNegativeCouponCorrectVote();
    	        			}
    	        			handleVote(mLastVoteUp, false);
    	        		} else {
    	        			if (((NegativeModel)offerModel).directionLeft) {
    	        				mMainActivity.getPointsManager().trackNegativeCouponCorrectVote();
    	        			} else {
    	        				CacheManager.addNegativePoints();
    	        				mMainActivity.getPointsManager().trackNegativeCouponWrongVote();
                				showNegativePointsDialog();
    	        			}
    	        			handleVote(mLastVoteUp, false);
    	        		}
    	        	} else if (offerModel.type == OfferModel.OFFER_REFERRAL) {
    	        		if (mLastVoteUp) {
    	        			handleVote(mLastVoteUp, true);
                    		launchReferralScreen((ReferralModel)offerModel);
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    	        	} else if (offerModel.type == OfferModel.OFFER_TAPJOY) {
    	        		handleVote(mLastVoteUp, true);
    	        	} else if (offerModel.type == OfferModel.OFFER_FYBER_INTERSTITIAL) {
    	        		handleVote(mLastVoteUp, true);
    	        	} else if (offerModel.type == OfferModel.OFFER_FYBER_OFFERWALL) {
    	        		handleVote(mLastVoteUp, true);
    	        	} else if (offerModel.type == OfferModel.OFFER_FYBER_VIDEO) {
    	        		if (mLastVoteUp) {
    	        			handleVote(mLastVoteUp, false);
    	        			launchFyberVideo((FyberVideoModel) offerModel);
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    	        	} else if (offerModel.type == OfferModel.OFFER_EXTREME_COUPONER) {
    	        		if (mLastVoteUp) {
    	        			handleVote(mLastVoteUp, false);
    	        			launchExtremeCouponer();
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    	        	} else if (offerModel.type == OfferModel.OFFER_GAME_CLIFF_JUMP) {
    	        		if (mLastVoteUp) {
    	        			handleVote(mLastVoteUp, false);
    	        				launchCliffJumpGame((GameCliffJumpModel) offerModel);
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    	        	} else if (offerModel.type == OfferModel.OFFER_GAME_SKY_JUMP) {
    	        		if (mLastVoteUp) {
    	        			handleVote(mLastVoteUp, false);
    	        			launchSkyJumpGame((GameSkyJumpModel) offerModel);
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    	        	} else if (offerModel.type == OfferModel.OFFER_GAME_WATER_HOP) {
    	        		if (mLastVoteUp) {
    	        			handleVote(mLastVoteUp, false);
    	        			launchWaterHopGame((GameWaterHopModel) offerModel);
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    		        } else if (offerModel.type == OfferModel.OFFER_FREE_POINTS) {
    		        	if (mLastVoteUp) {
    		        		startFreePointsRound((FreePointsModel)offerModel);
    		        		handleVote(mLastVoteUp, false);
    		        	} else {
                			handleVote(mLastVoteUp, true);
    		        	}
    		        } else if (offerModel.type == OfferModel.OFFER_FACEBOOK_NATIVE) {
    		        	if (mLastVoteUp) {
    		        		handleVote(mLastVoteUp, true);
    		        	} else {
    	        			handleVote(mLastVoteUp, true);
    		        	}
    		        } else if (offerModel.type == OfferModel.OFFER_ADSENSE) {
    		        	if (mLastVoteUp) {
    		        		handleVote(mLastVoteUp, false);
    		        	} else {
    	        			handleVote(mLastVoteUp, true);
    		        	}
    		        } else if (offerModel.type == OfferModel.OFFER_MOPUB) {
                        handleVote(mLastVoteUp, true);
                    } else if (offerModel.type == OfferModel.OFFER_NORMAL) {
    	        		if (mLastVoteUp) {
    	        			boolean sponsoredDialogShown = false;
    	        			// Purchase offers skip the dialog; other coupons swiped right try the
    	        			// sponsor dialog, and a coupon that showed one is kept off the undo
    	        			// stack.
    	        			if (mFragmentRunning && ((CouponModel)offerModel).offerType != CouponModel.SponsOfferType.PURCHASE) {
    	        				sponsoredDialogShown = showSponsOfferDialog((CouponModel)offerModel, true);
    	        			} 
    	        			
    	        			if (sponsoredDialogShown) {
    	        				handleVote(mLastVoteUp, false);
    	        			} else {
        	        			handleVote(mLastVoteUp, true);
    	        			}
    	        		} else {
    	        			handleVote(mLastVoteUp, true);
    	        		}
    	        	}

                    mWaitingForCallback = false;
            	}
            }
        };       
        
        // While the front card springs back, cards 1 to 3 ease from their drag-time scale toward
        // the rest ladder, the extra term shrinking as t nears 1. For example, after a 40 dp drag
        // (progress 0.5), card 1 is at scale 0.98 for t = 0 and 0.97 for t = 0.5.
        mOnReturnAnimationRunningListener = new RotatedLinearLayout.OnAnimationRunningListener() {
            @Override
            public void onAnimationRunning(RotatedLinearLayout rotatedLinearLayout, float t) {
            	if (mFragmentRunning) {
            		// Same normalization as the move handler: dp moved over the threshold, capped
            		// at 1.
            		float pixelsOverEscape = (float) (((mDistanceMoved) * (1/mPixelsPerDp)) / ESCAPE_THRESHOLD_DP);
            		if (pixelsOverEscape > 1) pixelsOverEscape = 1;

                    mCouponView[1].setScX(0.96f + (0.04f * (1.0f - t) * pixelsOverEscape));
                    mCouponView[1].setScY(0.96f + (0.04f * (1.0f - t) * pixelsOverEscape));
                    mCouponView[1].setTransPercentY(0.04f - (0.04f * (1.0f - t) * pixelsOverEscape));

                    mCouponView[2].setScX(0.92f + (0.04f * (1.0f - t) * pixelsOverEscape));
                    mCouponView[2].setScY(0.92f + (0.04f * (1.0f - t) * pixelsOverEscape));
                    mCouponView[2].setTransPercentY(0.08f - (0.04f * (1.0f - t) * pixelsOverEscape));

                    mCouponView[3].setScX(0.90f + (0.02f * (1.0f - t) * pixelsOverEscape));
                    mCouponView[3].setScY(0.90f + (0.02f * (1.0f - t) * pixelsOverEscape));
            	}
            }
        };
        
        // While the front card flies off, the progress is blended toward 1 as p + t·(1 − p), so
        // the cards behind finish in the next slot up. For example, p = 0.5 at t = 0.5 gives 0.75,
        // making card 1 scale 0.99 with offset 0.01.
        mOnEscapeAnimationRunningListener = new RotatedLinearLayout.OnAnimationRunningListener() {
            @Override
            public void onAnimationRunning(RotatedLinearLayout rotatedLinearLayout, float t) {
            	if (mFragmentRunning) {
            		float pixelsOverEscape = (float) (((mDistanceMoved) * (1/mPixelsPerDp)) / ESCAPE_THRESHOLD_DP);
            		if (pixelsOverEscape > 1) pixelsOverEscape = 1;

            		pixelsOverEscape = pixelsOverEscape + (t * (1.0f - pixelsOverEscape));
                    
                    mCouponView[1].setScX(0.96f + (0.04f * pixelsOverEscape));
                    mCouponView[1].setScY(0.96f + (0.04f * pixelsOverEscape));
                    mCouponView[1].setTransPercentY(0.04f - (0.04f * pixelsOverEscape));

                    mCouponView[2].setScX(0.92f + (0.04f * pixelsOverEscape));
                    mCouponView[2].setScY(0.92f + (0.04f * pixelsOverEscape));
                    mCouponView[2].setTransPercentY(0.08f - (0.04f * pixelsOverEscape));

                    mCouponView[3].setScX(0.90f + (0.02f * pixelsOverEscape));
                    mCouponView[3].setScY(0.90f + (0.02f * pixelsOverEscape));
            	}
            }
        };
        
        mRefreshClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOffers();
			}
		};

		// Four identical cards are inflated with their rest scale and offset and the shared
		// listeners; the front card keeps its default scale of 1.
		mCouponView[3] = (RotatedLinearLayout)inflater.inflate(R.layout.hot_or_not_item, mHotOrNotItems, false);
        mCouponView[3].setScX(0.90f);
        mCouponView[3].setScY(0.90f);
        mCouponView[3].setTransPercentY(0.08f);
        mCouponView[3].setOnEscapeAnimationFinishedListener(mOnEscapeAnimationFinishedListener);
        mCouponView[3].setOnReturnAnimationRunningListener(mOnReturnAnimationRunningListener);
        mCouponView[3].setOnEscapeAnimationRunningListener(mOnEscapeAnimationRunningListener);
        mCouponView[3].findViewById(R.id.refresh_now_button).setOnClickListener(mRefreshClickListener);
        mCouponView[3].findViewById(R.id.network_error_refresh_now_button).setOnClickListener(mRefreshClickListener);

		mCouponView[2] = (RotatedLinearLayout)inflater.inflate(R.layout.hot_or_not_item, mHotOrNotItems, false);
        mCouponView[2].setScX(0.92f);
        mCouponView[2].setScY(0.92f);
        mCouponView[2].setTransPercentY(0.08f);
        mCouponView[2].setOnEscapeAnimationFinishedListener(mOnEscapeAnimationFinishedListener);
        mCouponView[2].setOnReturnAnimationRunningListener(mOnReturnAnimationRunningListener);
        mCouponView[2].setOnEscapeAnimationRunningListener(mOnEscapeAnimationRunningListener);
        mCouponView[2].findViewById(R.id.refresh_now_button).setOnClickListener(mRefreshClickListener);
        mCouponView[2].findViewById(R.id.network_error_refresh_now_button).setOnClickListener(mRefreshClickListener);
        
		mCouponView[1] = (RotatedLinearLayout)inflater.inflate(R.layout.hot_or_not_item, mHotOrNotItems, false);
        mCouponView[1].setScX(0.96f);
        mCouponView[1].setScY(0.96f);
        mCouponView[1].setTransPercentY(0.04f);
        mCouponView[1].setOnEscapeAnimationFinishedListener(mOnEscapeAnimationFinishedListener);
        mCouponView[1].setOnReturnAnimationRunningListener(mOnReturnAnimationRunningListener);
        mCouponView[1].setOnEscapeAnimationRunningListener(mOnEscapeAnimationRunningListener);
        mCouponView[1].findViewById(R.id.refresh_now_button).setOnClickListener(mRefreshClickListener);
        mCouponView[1].findViewById(R.id.network_error_refresh_now_button).setOnClickListener(mRefreshClickListener);
        
		mCouponView[0] = (RotatedLinearLayout)inflater.inflate(R.layout.hot_or_not_item, mHotOrNotItems, false);
        mCouponView[0].setOnEscapeAnimationFinishedListener(mOnEscapeAnimationFinishedListener);
        mCouponView[0].setOnReturnAnimationRunningListener(mOnReturnAnimationRunningListener);
        mCouponView[0].setOnEscapeAnimationRunningListener(mOnEscapeAnimationRunningListener);
        mCouponView[0].findViewById(R.id.refresh_now_button).setOnClickListener(mRefreshClickListener);
        mCouponView[0].findViewById(R.id.network_error_refresh_now_button).setOnClickListener(mRefreshClickListener);

		updatePointsInformation();
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());

		// Added back to front so mCouponView[0] is the last child and draws on top.
		mHotOrNotItems.addView(mCouponView[3]);
		mHotOrNotItems.addView(mCouponView[2]);
		mHotOrNotItems.addView(mCouponView[1]);
		mHotOrNotItems.addView(mCouponView[0]);
		attachCouponOnTouchListener(mCouponView[0]);

		// Receives every touch on the main layout, including those the front card passes on. Down
		// stores the start point; move drags the card if a drag was allowed; up decides between
		// vote, spring-back and tap. It consumes all events while the fragment runs.
		mMainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mFragmentRunning) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mLastX = event.getX();
						mLastY = event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// The card moves by the delta since the previous event, and the new total
						// displacement drives the back-card scaling. For example, 60 dp of
						// movement gives progress 0.75 and card 2 scale 0.95.
						if (mDragging) {
							mCouponView[0].moveTransX(event.getX() - mLastX);
							mCouponView[0].moveTransY(event.getY() - mLastY);

							mDistanceMoved = (float) Math.sqrt(mCouponView[0].getTransX() * mCouponView[0].getTransX() + mCouponView[0].getTransY() * mCouponView[0].getTransY());
							
							// Movement under 5 dp still counts as a tap when the finger lifts.
							if (!mCouponDragged && mDistanceMoved > Utils.dpToPx(mMainActivity, 5f)) {
								mCouponDragged = true;
							}

	                		float pixelsOverEscape = (float) (((mDistanceMoved) * (1/mPixelsPerDp)) / ESCAPE_THRESHOLD_DP);
	                		if (pixelsOverEscape > 1) pixelsOverEscape = 1;

	                		mCouponView[1].setScX(0.96f + (0.04f * pixelsOverEscape) );
	                		mCouponView[1].setScY(0.96f + (0.04f * pixelsOverEscape) );
	                		mCouponView[1].setTransPercentY(0.04f - (0.04f * pixelsOverEscape) );

	                		mCouponView[2].setScX(0.92f + (0.04f * pixelsOverEscape) );
	                		mCouponView[2].setScY(0.92f + (0.04f * pixelsOverEscape) );
	                		mCouponView[2].setTransPercentY(0.08f - (0.04f * pixelsOverEscape) );

	                		mCouponView[3].setScX(0.90f + (0.02f * pixelsOverEscape) );
	                		mCouponView[3].setScY(0.90f + (0.02f * pixelsOverEscape) );

							mLastX = event.getX();
							mLastY = event.getY();

							// Tilt is 20 times the horizontal offset as a fraction of card width;
							// for example, an offset of half the width gives 10.
							if (mTouchUp)
								mCouponView[0].setRot(mCouponView[0].getTransX() / mCouponView[0].getWidth() * 20.0f);
							else
								mCouponView[0].setRot(-mCouponView[0].getTransX() / mCouponView[0].getWidth() * 20.0f);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Past −80 dp the card escapes left as a down vote, past +80 dp right as
						// an up vote; otherwise it springs back. Only the horizontal offset
						// decides, however far the card moved vertically.
						if (mDragging) {
							if (mCouponView[0].getTransX() * (1/mPixelsPerDp) < -ESCAPE_THRESHOLD_DP){
								startEscapeAnimation(true, false);
								mLastVoteUp = false;
							}
							else if (mCouponView[0].getTransX() * (1/mPixelsPerDp) > ESCAPE_THRESHOLD_DP) {
								startEscapeAnimation(false, false);
								mLastVoteUp = true;
							}
							else {
								mCouponView[0].startReturnAnimation();
							}
							mDragging = false;
							
							// A release that never passed 5 dp is a tap: it clicks and opens the
							// front offer as well as starting the spring-back.
							if (!mCouponDragged && mOffers.size() > 0) {
								mCouponView[0].playSoundEffect(SoundEffectConstants.CLICK);
								viewOffer(mOffers.get(0));
							}
						}	

						enableSlidingMenu();
					}
					return true;
				}
				return false;
			}
		});

		// The vote buttons charge an impatience penalty when pressed mid-animation and otherwise
		// fly the card off with rotation; mDistanceMoved is zeroed so the back cards animate from
		// rest.
		mHotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragmentRunning) {
					if (mCouponView[0].isAnimationRunning()) {
						CacheManager.increaseImpatientPenalty(3.0f);
					}
					
					if (mLastOfferShown > -1) {
						if (mCouponView[0].isAnimationRunning() || mWaitingForCallback) {
						} else {
							mDistanceMoved = 0;
							startEscapeAnimation(false, true);
							mLastVoteUp = true;
						}
					}
				}
			}
		});

		mNotHotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragmentRunning) {
					if (mCouponView[0].isAnimationRunning()) {
						CacheManager.increaseImpatientPenalty(3.0f);
					}
					if (mLastOfferShown > -1) {
						if (mCouponView[0].isAnimationRunning() || mWaitingForCallback) {
						} else {
							mDistanceMoved = 0;
							startEscapeAnimation(true, true);
							mLastVoteUp = false;
						}
					}
				}
			}
		});
		
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.toggleSlidingMenu();
			}
		});
        
		// A kept fragment instance may still hold offers from a previous view; ten or more are
		// shown at once, fewer trigger a fetch.
		if (mOffers.size() < MIN_OFFERS_CACHED) {
			getOffers();
		} else {
			showOffers();
		}
		
		// Registers for orientation changes; onDestroyView removes the registration.
		mMainActivity.setOnOrientationChangeListener(this);
		
		// Each one-shot flag is cleared before acting, so a later onCreateView on the same
		// instance does not launch again; a missing model shows a toast instead.
		if (mLaunchTapjoy)
		{
			mLaunchTapjoy = false;
			earnMore();
		}
		
		if (mLaunchFyberOfferWall) {
		    mLaunchFyberOfferWall = false;
		    FyberOfferWallModel fyberOfferWallModel = ExtraCouponsManager.getFyberOfferWallModel(mMainActivity);
		    if (fyberOfferWallModel == null) {
		    	Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
		    } else {
	    		launchFyberOfferWall(fyberOfferWallModel);
		    }
		}
		
		if (mLaunchAdColonyVideo) {
		    mLaunchAdColonyVideo = false;
		    FyberVideoModel adColonyModel = ExtraCouponsManager.getFyberVideoModel(mMainActivity);
		    if (adColonyModel == null) {
		    	Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
		    } else {
	    		launchFyberVideo(adColonyModel);
		    }
		}
		
		// The interstitial is delayed by 500 ms and skipped if the view has been destroyed
		// meanwhile.
		if (mLaunchFyberInterstitial) {
		    mLaunchFyberInterstitial = false;
		    final Handler handler = new Handler(mMainActivity.getMainLooper());
		    handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mFragmentRunning) return;
                    FyberInterstitialModel fyberInterstitialModel = ExtraCouponsManager.getFyberInterstitialModel(mMainActivity);
                    if (fyberInterstitialModel == null) {
                    	Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
                    } else {
                		launchFyberInstertitial(fyberInterstitialModel);
                    }
                }
		    }, 500);
		}
		
		// Shows the earned-points dialog requested through the arguments once, then clears the
		// static request.
		if (mLaunchEarnedPointsDialog) {
			mLaunchEarnedPointsDialog = false;
			showPointsEarnedDialog(mEarnedPointsDialogValue);
		}
		
		// A pending big daily bonus takes precedence; the small one is shown only when no big one
		// is pending.
		if (CacheManager.getInt("key_should_give_big_day_bonus") == 1) {
			showDailyPointsEarnedDialog(false);
		} else if (CacheManager.getInt("key_should_give_small_day_bonus") == 1) {
			showDailyPointsEarnedDialog(true);
		}
		
		// Draws the level ring from the stored progress without adding a swipe.
		updateLevelIndicator(false);
		
		updateMindlessSwipeDetectorUI(view);
		Button swipingButton = (Button)view.findViewById(R.id.swiping_button);
		// Resets all stored swipe penalties to zero and redraws their display.
		swipingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheManager.putFloat("MINDLESS_SWIPING_FAST_PENALTY", 0.0f);
				CacheManager.putFloat("MINDLESS_SWIPING_IMPATIENT_PENALTY", 0.0f);
				CacheManager.putFloat("MINDLESS_SWIPING_ONE_DIRECTION_PENALTY", 0.0f);
				CacheManager.putInt("MINDLESS_SWIPING_ONE_DIRECTION_SWIPES_COUNT", 0);

				updateMindlessSwipeDetectorUI(getView().getRootView());
			}
		});
        
		return view;
	}
	
	/**
	 * Draws the level ring in a 35 dp square: a filled outer disk, a pie slice from the top (270
	 * degrees, measured clockwise from 3 o'clock) sweeping 3.6 degrees per percent, and a smaller
	 * inner disk, so only a ring of width size/8 shows the progress. For example, 30 of 120 swipes
	 * is 25 percent, a 90 degree sweep. The percentage is clamped to 0 to 100, so a positive
	 * progress over a maximum of 0, an infinite ratio, draws a full ring.
	 */
	private Bitmap getLevelProgressBitmap(Context context, int progress, int maxProgress) {
		int sizeDp = 35;
		int size = (int) Utils.dpToPx(context, sizeDp);
		float progressNormalized = (float)(progress * 100) / (float)maxProgress;
		if (progressNormalized < 0) progressNormalized = 0;
		if (progressNormalized > 100) progressNormalized = 100;
		
		Bitmap levelProgressBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(levelProgressBmp);
	    c.drawColor(0, PorterDuff.Mode.CLEAR);
	    RectF outerOvalRect = new RectF(1, 1, size - 1, size - 1);
	    int offset = (size / 8);
	    RectF innerOvalRect = new RectF(offset + 1, offset + 1, size - 1 - offset, size - 1 - offset);
	    
	    Paint paint = new Paint();
	    
	    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    
	    paint.setColor(0xD0000000);
	    c.drawOval(outerOvalRect, paint);
	    
	    paint.setColor(0xF0FFFF00);
	    c.drawArc(outerOvalRect, 270, 3.6f * progressNormalized, true, paint);
	    
	    paint.setColor(0xFF0A85BE);
	    c.drawOval(innerOvalRect, paint);
	    
	    return levelProgressBmp;
	}
	
	/**
	 * Does nothing when levels are off. When more is true, one swipe is added to the progress,
	 * capped at the requirement. A reward ad is requested when fewer than 40 swipes remain and the
	 * last-level congratulation has not been shown; reaching the requirement on a positive level
	 * opens the congratulation screen, except at the last level once its congratulation was shown.
	 */
	private void updateLevelIndicator(boolean more) {
		if (ClipOrSkipFragment.mLevels == 0) return;
		
		if (CacheManager.getInt("LEVELS_CURRENT_LEVEL") <= 0) {
			mLevelView.setVisibility(View.GONE);
		} else {
			mLevelView.setVisibility(View.VISIBLE);
		}
		if (more && CacheManager.getInt("LEVELS_LEVEL_PROGRESS_SWIPES") < 
			CacheManager.getInt("LEVELS_LEVEL_SWIPES_REQUIRED")) {
			CacheManager.increaseInt("LEVELS_LEVEL_PROGRESS_SWIPES", 1);
		}

		mLevelImage.setImageBitmap(getLevelProgressBitmap(mMainActivity, 
				CacheManager.getInt("LEVELS_LEVEL_PROGRESS_SWIPES"),
				CacheManager.getInt("LEVELS_LEVEL_SWIPES_REQUIRED")));
		mLevelText.setText("" + CacheManager.getInt("LEVELS_CURRENT_LEVEL"));
		
		if (CacheManager.getInt("LEVELS_LEVEL_SWIPES_REQUIRED") - 
		        CacheManager.getInt("LEVELS_LEVEL_PROGRESS_SWIPES") < 40
				&& CacheManager.getInt("LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN") == 0) {
			MediabrixManager.getMediabrixManager().requestMediaBrixRewardAd(mMainActivity);
		}
		
		if (CacheManager.getInt("LEVELS_CURRENT_LEVEL") > 0
				&& CacheManager.getInt("LEVELS_LEVEL_PROGRESS_SWIPES") >= CacheManager.getInt("LEVELS_LEVEL_SWIPES_REQUIRED")
				&& (CacheManager.getInt("LEVELS_AT_LAST_LEVEL") == 0 || CacheManager.getInt("LEVELS_LAST_LEVEL_CONGRATULATIONS_SHOWN") == 0)) {
			mMainActivity.switchToLevelCongratulationsFragment();
		}
	}
	
	/**
	 * The remaining figure is 10000 minus the unspent points, floored at 0; for example, a total
	 * of 12500 with 5000 used leaves 7500 unspent and shows 2500. The same text is set on every
	 * existing card.
	 */
	private void updatePointsInformation() {
		if (!mFragmentRunning) return;
		
		mPointsText.setText(""+mMainActivity.getPointsManager().getTotalPointsFormatted());
		
		PointsManager pointsManager = mMainActivity.getPointsManager();
		int totalPoints = pointsManager.getTotalPoints();
		int remainingPoints = 10000 - (totalPoints - pointsManager.getUsedPoints());
		if (remainingPoints < 0)
			remainingPoints = 0;
		
		String totalPointsText = mMainActivity.getResources().getString(R.string.coupon_total_points_text);
		totalPointsText = totalPointsText.replace("@1", Utils.formatNumber(totalPoints));
		totalPointsText = totalPointsText.replace("@2", Utils.formatNumber(remainingPoints));
		
		for (int i = 0; i < mCouponView.length; i++) {
			if (mCouponView[i] == null) continue;
			TextView totalPointsTextView = (TextView)mCouponView[i].findViewById(R.id.total_points_text);
			
			totalPointsTextView.setText(totalPointsText);
		}
	}
	
	/**
	 * Opens the Tapjoy offers, or shows a toast when no model is available.
	 */
	private void earnMore() {
		TapjoyOfferModel tapjoy = ExtraCouponsManager.getTapjoyModel(mMainActivity);
		if (tapjoy == null) {
	    	Toast.makeText(mMainActivity, R.string.unable_to_launch_the_offer_, Toast.LENGTH_SHORT).show();
	    } else {
				launchTapjoy(tapjoy);
		}		
	}
	
	/**
	 * The total is rounded down to a multiple of 10000 for the screen, for example 23450 to 20000.
	 * Without a stored email the social variant opens; a non-empty email opens the plain one; an
	 * empty email opens neither.
	 */
	private void handlePointsIncreased() {
		if (mMainActivity.getPointsManager().shouldShowCongratulationScreen()) {
			int points = mMainActivity.getPointsManager().getTotalPoints();
			int goal = 10000;
			points = (points / goal) * goal;
			
			if (CacheManager.getString("key_email") == null) {
				mMainActivity.switchToPointsCongratulationsFacebookFragment(points);
			} else {
				if (CacheManager.getString("key_email").length() > 0) 
					mMainActivity.switchToPointsCongratulationsFragment(points);
			}
		}
	}
	
	/**
	 * mWaitingForCallback blocks drags, the vote buttons and the middle button until the
	 * escape-finished listener has handled the vote.
	 */
	public void startEscapeAnimation(boolean directionLeft, boolean withRotation) {
		if (mFragmentRunning) {
		    mCouponView[0].startEscapeAnimation(directionLeft, withRotation);
		    mWaitingForCallback = true;
		}
	}
	
	/**
	 * mFragmentRunning is cleared before the cards are released, so pending callbacks return
	 * early; each card's image loads are cancelled, images and ad views cleared, and the card
	 * killed and nulled, leaving the array empty until the next onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (mTrialPayQuestionDialog != null) mTrialPayQuestionDialog.dismiss();
		
		if (mGetZipCodeTask != null) mGetZipCodeTask.cancel(true);
		
		mMainActivity.setOnOrientationChangeListener(null);
		mFragmentRunning = false;
		mWaitingForCallback = false;
		
		mLastOfferShown = -1;
		
		for (int i = 0; i < 4; i++) {
			ImageView imageView;
			ImageView logoView;
			ImageView bonusImageView;
			FrameLayout offerImageView;
			ImageView facebookAdImageView;

            imageView = (ImageView)mCouponView[i].findViewById(R.id.offer_image_view);
            logoView = (ImageView)mCouponView[i].findViewById(R.id.logo_image_view);
            bonusImageView = (ImageView)mCouponView[i].findViewById(R.id.bonus_image_view);
            offerImageView = (FrameLayout)mCouponView[i].findViewById(R.id.offer_ad_layout);
            facebookAdImageView = (ImageView)mCouponView[i].findViewById(R.id.facebook_ad_image_view);
        	Utils.picasso.cancelRequest(imageView);
        	Utils.picasso.cancelRequest(logoView);
        	imageView.setImageBitmap(null);
        	logoView.setImageBitmap(null);
        	bonusImageView.setImageBitmap(null);
        	facebookAdImageView.setImageBitmap(null);
        	offerImageView.removeAllViews();
        	
        	mCouponView[i].killView();
	    	mCouponView[i] = null;
		}
		
		AdColony.removeV4VCListener(mAdColonyV4VCListener);
	}
	
	/**
	 * Any previous layout listener is kept in the container's tag so it can be removed before a
	 * new binding. With addGlobalListener, each layout checks the container: above 100 dp on both
	 * sides the image is fixed to 100 dp square, otherwise it fills the container; for example, a
	 * 300 by 200 dp area gets a 100 dp image. Without it, the image fills the container.
	 */
	private void setImageResizeGlobalListener(final FrameLayout offerImageLayout, final ImageView offerImageView, boolean addGlobalListener) {
        ViewTreeObserver.OnGlobalLayoutListener oldLayoutListener = (ViewTreeObserver.OnGlobalLayoutListener) offerImageLayout.getTag();
        if (oldLayoutListener != null) offerImageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(oldLayoutListener);
        
        if (addGlobalListener) {
	    	ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	            	float pxPerDp = Utils.dpToPx(mMainActivity, 1);
	            	int heightPx = offerImageLayout.getHeight();
	            	int widthPx = offerImageLayout.getWidth();
	            	int heightDp = (int) (heightPx / pxPerDp);
	            	int widthDp = (int) (widthPx / pxPerDp);
	            	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)offerImageView.getLayoutParams();
	            	boolean resize = heightDp > 100 && widthDp > 100;
	            	if (resize) {
	        			params.width = (int) Utils.dpToPx(mMainActivity, 100);
	        			params.height = (int) Utils.dpToPx(mMainActivity, 100);
	        			offerImageView.setLayoutParams(params);
	            	} else {
	        			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
	        			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
	        			offerImageView.setLayoutParams(params);
	            	}
	            }
	        };
	        offerImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	        offerImageLayout.setTag(listener);
        } else {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)offerImageView.getLayoutParams();
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			offerImageView.setLayoutParams(params);
        }
	}
	
	/**
	 * Recursively clears click, touch and focus handling on the view and all descendants, then
	 * restores the refresh buttons' listener and, for the front card, its drag listener, so the
	 * card behaves as before the ad SDK registered on it.
	 */
	private void resetViewAfterFacebookSDKBuggyCode(View view, View.OnClickListener onClickListener) {
		view.setOnClickListener(onClickListener);
		view.setOnTouchListener(null);
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		
		if (view instanceof ViewGroup) {
			ViewGroup v = (ViewGroup)view;
			for (int i = 0; i < v.getChildCount(); i++) {
				View child = v.getChildAt(i);
				resetViewAfterFacebookSDKBuggyCode(child, onClickListener);
			}
		}
		
		View refreshNowButton = view.findViewById(R.id.refresh_now_button);
		View networkErrorNowButton = view.findViewById(R.id.network_error_refresh_now_button);
		
		if (refreshNowButton != null) {
			refreshNowButton.setClickable(true);
			refreshNowButton.setOnClickListener(mRefreshClickListener);
		}
		
		if (networkErrorNowButton != null) {
			networkErrorNowButton.setClickable(true);
			networkErrorNowButton.setOnClickListener(mRefreshClickListener);
		}
		
		if (view == mCouponView[0]) {
			attachCouponOnTouchListener(mCouponView[0]);
		}
	}
	
	/**
	 * Binds offers to card slots after mLastOfferShown, leaving already bound cards alone because
	 * rotation carried them along; for example, after a vote only slot 3 is bound, after an undo
	 * all four. A sponsored offer on the front card first shows the matching instructions dialog.
	 * Extra coupons are inserted into the queue before binding. When nothing is bound and no fetch
	 * is running, the front card shows the exhausted layout.
	 */
	private void showOffers() {
		if (!mFragmentRunning) return;
		if (mOffers.size() > 0) {
		    OfferModel offerModel = mOffers.get(0);
	        if (offerModel.type == OfferModel.OFFER_NORMAL && ((CouponModel)offerModel).sponsoredDeal == 1) {
	            offerModel = ((CouponModel)offerModel);
	            if (((CouponModel)offerModel).offerType == CouponModel.SponsOfferType.PURCHASE) {
	              showBuyInstructionsDialog();
	            } else {
	              showSponsoredDialogInstructionsDialog();
	            }
	        }
		}       
		ExtraCouponsManager.insertExtraCoupons(mMainActivity, mOffers, CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"));
		for (int i = (mLastOfferShown + 1); i < 4; i++) {
			TextView storeNameTextView = (TextView)mCouponView[i].findViewById(R.id.store_name_text_view);
			ImageView offerImageView = (ImageView)mCouponView[i].findViewById(R.id.offer_image_view);
			final FrameLayout offerImageLayout = (FrameLayout)mCouponView[i].findViewById(R.id.offer_image_layout);
			setImageResizeGlobalListener(offerImageLayout, offerImageView, false);
			ImageView logoImageView = (ImageView)mCouponView[i].findViewById(R.id.logo_image_view);
			TextView descriptionText = (TextView)mCouponView[i].findViewById(R.id.description_text);
			final View progressView = mCouponView[i].findViewById(R.id.progress_view);
			final View errorView = mCouponView[i].findViewById(R.id.error_view);
			View facebookNativeAdLayout = mCouponView[i].findViewById(R.id.facebook_native_ad_layout);
			View bonusLayout = mCouponView[i].findViewById(R.id.bonus_layout);
			View regularOfferLayout = mCouponView[i].findViewById(R.id.regular_offer_layout);
		    TextView text1View = (TextView) mCouponView[i].findViewById(R.id.text1);
            TextView text2View = (TextView) mCouponView[i].findViewById(R.id.text2);
            ImageView bonusImageView = (ImageView) mCouponView[i].findViewById(R.id.bonus_image_view);
            ImageView pointsOverlay = (ImageView) mCouponView[i].findViewById(R.id.points_overlay);
            TextView facebookAdTitle = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_title);
            TextView facebookAdBody = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_body);
            TextView facebookAdCallToAction = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_call_to_aciton);
            ImageView facebookAdImageView = (ImageView) mCouponView[i].findViewById(R.id.facebook_ad_image_view);
            FrameLayout offerAdLayout = (FrameLayout) mCouponView[i].findViewById(R.id.offer_ad_layout);
            LinearLayout sponsLayout = (LinearLayout)mCouponView[i].findViewById(R.id.spons_layout);
            TextView sponsPolicyText = (TextView)mCouponView[i].findViewById(R.id.spons_policy_text);
            TextView sponsSwipeRightText = (TextView)mCouponView[i].findViewById(R.id.spons_swipe_right_text);
            ImageView sponsSwipeRightImage = (ImageView)mCouponView[i].findViewById(R.id.spons_swipe_right_image);
            TextView sponsEarnPtsText = (TextView)mCouponView[i].findViewById(R.id.spons_earn_pts_text);
		    LinearLayout purchaseLayout = (LinearLayout)mCouponView[i].findViewById(R.id.purchase_layout);
		    TextView originalPrice = (TextView)mCouponView[i].findViewById(R.id.original_price_text);
	        TextView salePrice = (TextView)mCouponView[i].findViewById(R.id.sale_price_text);
	        TextView shippingPrice = (TextView)mCouponView[i].findViewById(R.id.shipping_text);
	        TextView sponsoredDescriptionText = (TextView)mCouponView[i].findViewById(R.id.sponsored_description_text);

			resetCouponView(i);

			offerImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	            	offerImageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            }
	        });

			// Slots beyond the end of the queue stay reset and blank.
			if (i < mOffers.size()) {
			    boolean loaded = false;
				OfferModel offerModel = mOffers.get(i);
                // The ad view is rendered anew on every binding and registered for impression
                // tracking before it is added to the card.
                if (offerModel.type == OfferModel.OFFER_MOPUB) {
                  facebookNativeAdLayout.setVisibility(View.GONE);
                  bonusLayout.setVisibility(View.GONE);
                  regularOfferLayout.setVisibility(View.GONE);
                  offerAdLayout.setVisibility(View.VISIBLE);
                  
                  ((MopubOfferModel)offerModel).adView = ((MopubOfferModel)offerModel).nativeAdRenderer.createAdView(mMainActivity, null);  
                  ((MopubOfferModel)offerModel).nativeAdRenderer.renderAdView(((MopubOfferModel)offerModel).adView, ((MopubOfferModel)offerModel).nativeResponse);
                  ExtraCouponsManager.mopubImpressionTrackerAddView(mMainActivity, ((MopubOfferModel)offerModel).nativeResponse, ((MopubOfferModel)offerModel).adView, (MopubOfferModel)offerModel);
                  offerAdLayout.addView(((MopubOfferModel)offerModel).adView);
                  
                  layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
                } else if (offerModel.type == OfferModel.OFFER_ADSENSE) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
                    bonusLayout.setVisibility(View.GONE);
                    regularOfferLayout.setVisibility(View.GONE);
					offerAdLayout.setVisibility(View.VISIBLE);
                    // The ad view is added disabled, so it does not take the touches that drag the
                    // card.
                    offerAdLayout.addView(((MobFoxAdOfferModel)offerModel).adView);
                    ((MobFoxAdOfferModel)offerModel).adView.setEnabled(false);
					layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
				} else if (offerModel.type == OfferModel.OFFER_BONUS_ROUND) {
	                facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.big_bonus_box);
					String s = mMainActivity.getResources().getString(R.string.bonus_round_description);
					// The %s placeholder gets the card index plus the stored total vote count.
					s = s.replace("%s", Utils.formatNumber(i + CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT")));
					((BonusBoxesModel) offerModel).text2 = s;
					
			        if (((BonusBoxesModel) offerModel).text1 != null) {
			            text1View.setText(((BonusBoxesModel) offerModel).text1);
			        }
			        if (((BonusBoxesModel) offerModel).text2 != null) {
			            text2View.setText(((BonusBoxesModel) offerModel).text2);
			        }
				} else if (offerModel.type == OfferModel.OFFER_NEGATIVE) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					if (((NegativeModel)offerModel).directionLeft)
						bonusImageView.setImageResource(R.drawable.negative_arrow_left);
					else
						bonusImageView.setImageResource(R.drawable.negative_arrow_right);
					
			        if (((NegativeModel) offerModel).text1 != null) {
			            text1View.setText(((NegativeModel) offerModel).text1);
			        }
			        if (((NegativeModel) offerModel).text2 != null) {
			            text2View.setText(((NegativeModel) offerModel).text2);
			        }
				} else if (offerModel.type == OfferModel.OFFER_REFERRAL) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.people);
					
					if (((ReferralModel) offerModel).text1 != null) {
						text1View.setText(((ReferralModel) offerModel).text1);
					}
					if (((ReferralModel) offerModel).text2 != null) {
						text2View.setText(((ReferralModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_TAPJOY) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.special_offer_image);
					
					if (((TapjoyOfferModel) offerModel).text1 != null) {
						text1View.setText(((TapjoyOfferModel) offerModel).text1);
					}
					if (((TapjoyOfferModel) offerModel).text2 != null) {
						text2View.setText(((TapjoyOfferModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_GAME_CLIFF_JUMP) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.cliff_jump_coupon);
					
					if (((GameCliffJumpModel) offerModel).text1 != null) {
						text1View.setText(((GameCliffJumpModel) offerModel).text1);
					}
					if (((GameCliffJumpModel) offerModel).text2 != null) {
						text2View.setText(((GameCliffJumpModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_GAME_SKY_JUMP) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.sky_jump_coupon);
					
					if (((GameSkyJumpModel) offerModel).text1 != null) {
						text1View.setText(((GameSkyJumpModel) offerModel).text1);
					}
					if (((GameSkyJumpModel) offerModel).text2 != null) {
						text2View.setText(((GameSkyJumpModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_GAME_WATER_HOP) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.water_hop_coupon);
					
					if (((GameWaterHopModel) offerModel).text1 != null) {
						text1View.setText(((GameWaterHopModel) offerModel).text1);
					}
					if (((GameWaterHopModel) offerModel).text2 != null) {
						text2View.setText(((GameWaterHopModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_EXTREME_COUPONER) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.points_extreme_couponer);
					
					if (((ExtremeCouponerModel) offerModel).text1 != null) {
						text1View.setText(((ExtremeCouponerModel) offerModel).text1);
					}
					if (((ExtremeCouponerModel) offerModel).text2 != null) {
						text2View.setText(((ExtremeCouponerModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_FYBER_INTERSTITIAL) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.fyber1);
					
					if (((FyberInterstitialModel) offerModel).text1 != null) {
						text1View.setText(((FyberInterstitialModel) offerModel).text1);
					}
					if (((FyberInterstitialModel) offerModel).text2 != null) {
						text2View.setText(((FyberInterstitialModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_FYBER_OFFERWALL) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.fyber2);
					
					if (((FyberOfferWallModel) offerModel).text1 != null) {
						text1View.setText(((FyberOfferWallModel) offerModel).text1);
					}
					if (((FyberOfferWallModel) offerModel).text2 != null) {
						text2View.setText(((FyberOfferWallModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_FYBER_VIDEO) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.fyber3);
					
					if (((FyberVideoModel) offerModel).text1 != null) {
						text1View.setText(((FyberVideoModel) offerModel).text1);
					}
					if (((FyberVideoModel) offerModel).text2 != null) {
						text2View.setText(((FyberVideoModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_TRIALPAY_ENGAGE) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.trialpay);
					
					if (((TrialPayEngageOfferModel) offerModel).text1 != null) {
						text1View.setText(((TrialPayEngageOfferModel) offerModel).text1);
					}
					if (((TrialPayEngageOfferModel) offerModel).text2 != null) {
						text2View.setText(((TrialPayEngageOfferModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_TRIALPAY_OFFERWALL) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
						bonusImageView.setImageResource(R.drawable.trialpay);
					
					if (((TrialPayOfferWallModel) offerModel).text1 != null) {
						text1View.setText(((TrialPayOfferWallModel) offerModel).text1);
					}
					if (((TrialPayOfferWallModel) offerModel).text2 != null) {
						text2View.setText(((TrialPayOfferWallModel) offerModel).text2);
					}
				} else if (offerModel.type == OfferModel.OFFER_FACEBOOK_NATIVE) {
				    facebookNativeAdLayout.setVisibility(View.VISIBLE);
					bonusLayout.setVisibility(View.GONE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					// Title, body, cover image and call-to-action come from the native ad; the
					// action label is hidden when it has no text. The register, unregister and
					// reset sequence below leaves the card free of the SDK's listeners.
					facebookAdTitle.setText(((FacebookNativeAdModel)offerModel).mNativeAd.getAdTitle());
					String bodyText = ((FacebookNativeAdModel)offerModel).mNativeAd.getAdBody();
                    String action = ((FacebookNativeAdModel)offerModel).mNativeAd.getAdCallToAction();
					if (!TextUtils.isEmpty(bodyText))
					    facebookAdBody.setText(bodyText);
					    
					NativeAd.downloadAndDisplayImage(((FacebookNativeAdModel)offerModel).mNativeAd.getAdCoverImage(), facebookAdImageView);
					
					if (!TextUtils.isEmpty(action)) {
					    facebookAdCallToAction.setText(action);
					    facebookAdCallToAction.setVisibility(View.VISIBLE);
					} else {
					    facebookAdCallToAction.setVisibility(View.GONE);
					}
					
					((FacebookNativeAdModel)offerModel).mNativeAd.registerViewForInteraction(mCouponView[i]);
					
					((FacebookNativeAdModel)offerModel).mNativeAd.unregisterView();
		    	    resetViewAfterFacebookSDKBuggyCode(mCouponView[i], null);
				} else if (offerModel.type == OfferModel.OFFER_FREE_POINTS) {
                    facebookNativeAdLayout.setVisibility(View.GONE);
					bonusLayout.setVisibility(View.VISIBLE);
                    regularOfferLayout.setVisibility(View.GONE);
                    offerAdLayout.setVisibility(View.GONE);
					bonusImageView.setImageResource(R.drawable.free_points_medal);
					
					if (((FreePointsModel) offerModel).text1 != null) {
						text1View.setText(((FreePointsModel) offerModel).text1);
					}
					if (((FreePointsModel) offerModel).text2 != null) {
						text2View.setText(((FreePointsModel) offerModel).text2);
					}
				} else {
				    // Reached for plain coupons and any other type not listed above; the casts
				    // assume such offers are CouponModel. SPONS_VALUE is value times 1000,
				    // truncated, so 0.25 gives 250 points in the earn label.
				    final boolean SPONS_DEAL = offerModel.type == OfferModel.OFFER_NORMAL && ((CouponModel)offerModel).sponsoredDeal == 1;
                    final int SPONS_INCENTIVIZED = ((CouponModel)offerModel).incentivized;
                    final int SPONS_VALUE = (int)(((CouponModel)offerModel).value * 1000.0);
                    
                    facebookNativeAdLayout.setVisibility(View.GONE);
                    bonusLayout.setVisibility(View.GONE);
                    regularOfferLayout.setVisibility(View.VISIBLE);
                    offerAdLayout.setVisibility(View.GONE);
                    
                    if (SPONS_DEAL) {
                        CouponModel couponModel = (CouponModel)offerModel;
                        sponsLayout.setVisibility(View.VISIBLE);
                        
                        // Purchase offers show prices with the original struck through and no
                        // swipe hint; an empty shipping price reads as free shipping, and an empty
                        // description hides its line.
                        if (couponModel.offerType == CouponModel.SponsOfferType.PURCHASE) {
                            sponsSwipeRightText.setVisibility(View.GONE);
                            sponsSwipeRightImage.setVisibility(View.GONE);
                            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            purchaseLayout.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(couponModel.originalPrice)) {
                                originalPrice.setVisibility(View.GONE);
                            } else {
                                originalPrice.setVisibility(View.VISIBLE);
                                originalPrice.setText("$" + couponModel.originalPrice);
                            }
                            salePrice.setText("$" + couponModel.salePrice);
                            if (TextUtils.isEmpty(couponModel.shippingPrice)) {
                                shippingPrice.setText("FREE SHIPPING");
                            } else {
                                shippingPrice.setText("$" + couponModel.shippingPrice + " Shipping");
                            }
                            if (TextUtils.isEmpty(couponModel.description)) {
                                sponsoredDescriptionText.setVisibility(View.GONE);
                            } else {
                                sponsoredDescriptionText.setText(couponModel.description);
                            }
                        } else {
                            sponsSwipeRightText.setVisibility(View.VISIBLE);
                            sponsSwipeRightImage.setVisibility(View.VISIBLE);
                            sponsPolicyText.setVisibility(View.VISIBLE);
                            sponsSwipeRightText.setText(R.string.swipe_right_to_sign_up);
                            sponsSwipeRightImage.setImageResource(R.drawable.green_arrow);
                            String privacyPolicyLink = "Privacy";
                            String dataUseLink = "Data";
                            // A policy link is made clickable only when its URL starts with
                            // "http"; otherwise the plain word is shown.
                            privacyPolicyLink = TextUtils.isEmpty(couponModel.privacyPolicyURL) || !couponModel.privacyPolicyURL.startsWith("http")
                                                          ? privacyPolicyLink : "<a href=\"" + couponModel.privacyPolicyURL + "\">" + privacyPolicyLink + "</a>";
                            dataUseLink = TextUtils.isEmpty(couponModel.dataUseURL) || !couponModel.dataUseURL.startsWith("http")
                                                ? dataUseLink : "<a href=\"" + couponModel.dataUseURL + "\">" + dataUseLink + "</a>";
                            sponsPolicyText.setText(Html.fromHtml("*By swiping right you agree to the " + privacyPolicyLink + " &amp; " + dataUseLink + " Policy and Coupon Queen terms and conditions")); 
                            sponsPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
                            sponsPolicyText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    }
                    if (SPONS_INCENTIVIZED == 1) {
                        sponsEarnPtsText.setVisibility(View.VISIBLE);
                        String points1 = getResources().getString(R.string.earn_1_pts);
                        String points2 = Utils.formatNumber(SPONS_VALUE);
                        points1 = points1.replace("@1", points2);
                        sponsEarnPtsText.setText(points1);
                    } else {
                        sponsEarnPtsText.setVisibility(View.GONE);
                    }
                    
					String imageURL = null;
					
					// The offer image is preferred; a logo path is used only when no image URL
					// exists, and then gets the 100 dp sizing listener.
					if (!TextUtils.isEmpty(offerModel.imageURL)) {
						imageURL = offerModel.imageURL;
					} else if (!TextUtils.isEmpty(((CouponModel)offerModel).logoPath)) {
						imageURL = ((CouponModel)offerModel).logoPath;
						setImageResizeGlobalListener(offerImageLayout, offerImageView, true);
					}
					
					if (imageURL != null && imageURL.length() > 0) {
						progressView.setVisibility(View.VISIBLE);
						errorView.setVisibility(View.GONE);
						// The image target box is 80 percent of the shorter screen side in both
						// directions. An IllegalArgumentException from the load leaves loaded
						// false, so the error view shows.
						try {
						final int widthPx, heightPx;
						
						DisplayMetrics dm = mMainActivity.getResources().getDisplayMetrics();
						int someDistance = Math.min(dm.heightPixels, dm.widthPixels);
						widthPx = (int) (someDistance * 0.80);
						heightPx = (int) (someDistance * 0.80);
			            Utils.picasso
			            .load(imageURL)
			            .transform(new HotOrNotImageTransformation(widthPx, heightPx))
			            .into(offerImageView, new Callback() {
							@Override
							public void onSuccess() {
		            			progressView.setVisibility(View.GONE);
	            				errorView.setVisibility(View.GONE);
							}
							
							@Override
							public void onError() {
		            			progressView.setVisibility(View.GONE);
	            				errorView.setVisibility(View.VISIBLE);
							}
						});
			            loaded = true;
						} catch (IllegalArgumentException e) {	
						}
					} 
					if (!loaded) {
		    			progressView.setVisibility(View.GONE);
	    				errorView.setVisibility(View.VISIBLE);
					}
					
					if (offerModel.storeName != null) {
						storeNameTextView.setText(offerModel.storeName);
					}
					
					// The store logo is resized to fit within 80 by 30 percent of the shorter
					// screen side; once it loads, it replaces the store name text.
					if (offerModel.storeLogo != null && offerModel.storeLogo.length() > 0) {
						try {

						DisplayMetrics dm = mMainActivity.getResources().getDisplayMetrics();
						int someDistance = Math.min(dm.heightPixels, dm.widthPixels);
						int widthPx = (int) (someDistance * 0.8);
						int heightPx = (int) (someDistance * 0.3);
			        Utils.picasso.load(offerModel.storeLogo).resize(widthPx, heightPx).centerInside().into(logoImageView, new Callback() {
							@Override
							public void onSuccess() {
								storeNameTextView.setVisibility(View.GONE);
								logoImageView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onError() {
							}
						});
						} catch (IllegalArgumentException e) {
						}
					}

					// Plain coupons show their title; other types reaching this branch show the
					// weekly ad label.
					if (offerModel.type == OfferModel.OFFER_NORMAL) {
						if (((CouponModel)offerModel).couponTitle != null) {
							descriptionText.setText(((CouponModel)offerModel).couponTitle);
						}
						if (!TextUtils.isEmpty(((CouponModel)offerModel).adDealID)) {
								descriptionText.setText(descriptionText.getText().toString());
						}
					} else {
						descriptionText.setText(R.string.weekly_ad);
					}
				}
				
				// Records the furthest slot bound so far; later calls bind only slots after it.
				mLastOfferShown = i;
			}
		}
			
		if (mLastOfferShown == -1 && mGetOffersTask == null) {
			showCouponsExhaustedLayout();
		}
	}
	
	/**
	 * Cuts overly tall images to at most 1.7 times their width, keeping the top, and scales
	 * uniformly by the smaller of the two target ratios so the result fits the box. For example,
	 * 400 by 1000 pixels into 640 by 640 is cropped to 400 by 680 and scaled by 0.64 to 256 by
	 * 435. The input is recycled when a new bitmap was made, and key separates cached results by
	 * target size.
	 */
	private class HotOrNotImageTransformation implements Transformation {
		
		private int mWidth;
		private int mHeight;
		
		public HotOrNotImageTransformation(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		@Override
		public Bitmap transform(Bitmap bitmap) {
			int inWidth = bitmap.getWidth();
			int inHeight = bitmap.getHeight();
			int drawWidth = inWidth;
			int drawHeight = inHeight;
			if (drawHeight > drawWidth * 1.7) {
				drawHeight = (int) (drawWidth * 1.7);
			}
			int drawX = 0;
			int drawY = 0;
			Matrix m = new Matrix();

			float widthRatio = (float)mWidth / inWidth;
			float heightRatio = (float)mHeight / inHeight;
			float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
			m.preScale(ratio, ratio);
			
			Bitmap newResult = Bitmap.createBitmap(bitmap, drawX, drawY,
					drawWidth, drawHeight, m, true);

			if (newResult != bitmap) {
				bitmap.recycle();
				bitmap = newResult;
			}
			
			return bitmap;
		}

		@Override
		public String key() {
			return "hn_transform_" + mWidth + "x" + mHeight;
		}
	}
	
	/**
	 * Penalties are truncated to two decimals for display, for example 3.14159 shows as 3.14.
	 */
	private void updateMindlessSwipeDetectorUI(View view) {
		TextView fastSwipes = (TextView)view.findViewById(R.id.fast_swipes);
		TextView impatientSwipes = (TextView)view.findViewById(R.id.impatient_swipes);
		TextView oneDirectionSwipes = (TextView)view.findViewById(R.id.one_direction_swipes);
		TextView totalSwipes = (TextView)view.findViewById(R.id.total_swipes);
		
		float fast = CacheManager.getFloat("MINDLESS_SWIPING_FAST_PENALTY");
		float impatient = CacheManager.getFloat("MINDLESS_SWIPING_IMPATIENT_PENALTY");
		float oneDirection = CacheManager.getFloat("MINDLESS_SWIPING_ONE_DIRECTION_PENALTY");
		
		fastSwipes.setText("Fast swipes penalty: " + ((int)(fast * 100.0f)) / 100.0f + "%");
		impatientSwipes.setText("Impatient swipes penalty: " + ((int)(impatient * 100.0f)) / 100.0f + "%");
		oneDirectionSwipes.setText("One direction swipes penalty: " + ((int)(oneDirection * 100.0f)) / 100.0f + "%");
		
		float total = CacheManager.getTotalMindlessSwipesPenalty();
		totalSwipes.setText("Total penalty: " + ((int)(total * 100.0f)) / 100.0f + "%");
	}
	
	/**
	 * Consumes the head of the queue as a vote, so callers rotate the cards first. It updates the
	 * speed penalties, scores the vote, may show an interstitial, refreshes the displays,
	 * maintains the undo stack, logs the event, reports plain offers to the server, re-binds the
	 * freed card and refetches when the queue is short. It also starts an impression report for a
	 * new front coupon that has an ad deal id.
	 */
	private void handleVote(boolean voteUp, boolean addToPreviousOffers) {
	    if (!mFragmentRunning) return;
		long cachedNanoTimestamp = System.nanoTime();
		// Nanoseconds to milliseconds; the first vote is treated as exactly 750 ms after the last.
		long timeMillis = (cachedNanoTimestamp - mLastVoteNanoTimeStamp) / 1000 / 1000;
		if (mLastVoteNanoTimeStamp == Long.MIN_VALUE)
			timeMillis = 750;
		mLastVoteNanoTimeStamp = cachedNanoTimestamp;

		// votes closer than 750 ms apart raise the fast-swipe penalty
		if (timeMillis < 750) {
			// A gap under 750 ms adds 3 × (750 − gap) / 800; for example 350 ms adds 1.5 and 0 ms
			// about 2.81. Slower votes subtract 0.75, and every vote also subtracts 0.75 from the
			// impatience penalty.
			float diff = (750 - timeMillis) / 800.0f;
			float penalty = 3.0f * diff;
			CacheManager.increaseFastPenalty(penalty);
		} else {
			CacheManager.increaseFastPenalty(-0.75f);
		}
		
		CacheManager.increaseImpatientPenalty(-0.75f);

		if (mPreviousOffers.size() != 0) {
		    updateLevelIndicator(false);
		}
		// Both the queue and the bound slots shift down by one.
		mLastOfferShown--;
		OfferModel offerModel = mOffers.remove(0);
		boolean pointsEarned = false;
		if (voteUp) {
			pointsEarned = mMainActivity.getPointsManager().handleVoteUp(offerModel);
			handlePointsIncreased();
			
			CacheManager.swipeDirection(1);
		} else {
			pointsEarned = mMainActivity.getPointsManager().handleVoteDown(offerModel);
			handlePointsIncreased();
			
			CacheManager.swipeDirection(-1);
		}
		
		// In limited access mode an interstitial is shown whenever the stored total vote count is
		// a multiple of 10.
		if (mMainActivity.getPointsManager().isLimitedAccessMode()) {
			int totalVotesCount = CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT");
			if ((totalVotesCount % 10) == 0) {
				FyberInterstitialModel ad = ExtraCouponsManager.getFyberInterstitialModel(mMainActivity);
				if (ad != null) launchFyberInstertitial(ad);
			}
		}

		updateMindlessSwipeDetectorUI(getView().getRootView());
		// Level progress grows only when the points manager reports points earned for this vote.
		updateLevelIndicator(pointsEarned);
		showMultiplierText();
		updatePointsInformation();
		
		// The undo stack takes the newest at the front and is trimmed to five by dropping the
		// oldest.
		if (addToPreviousOffers) {
			mPreviousOffers.add(0, offerModel);
		}
		
		if (mPreviousOffers.size() > MAX_PREVIOUS_OFFERS_CACHED) {
			mPreviousOffers.remove(mPreviousOffers.size() - 1);
		}
		
        // Track vote event
        Map<String,String> eventParams = new HashMap<String,String>();
        // Coupons and weekly ads send their ids, bonus rounds their round number; other types send
        // only the vote direction.
        if (offerModel.type == OfferModel.OFFER_NORMAL) {
        	eventParams.put(FLURRY_VOTE_EVENT_DEAL_TYPE, "Coupon");
            eventParams.put(FLURRY_VOTE_EVENT_DEAL_ID, "" + ((CouponModel)offerModel).dealID);
            eventParams.put(FLURRY_VOTE_EVENT_STORE_ID, offerModel.storeID);
            eventParams.put(FLURRY_VOTE_EVENT_CHAIN_ID, "" + offerModel.chainID);
            eventParams.put(FLURRY_VOTE_EVENT_EXPIRATION_DATE, offerModel.expirationDate);
            eventParams.put(FLURRY_VOTE_EVENT_BONUS_ROUND_ID, "-");
        } else if (offerModel.type == OfferModel.OFFER_AD) {
        	eventParams.put(FLURRY_VOTE_EVENT_DEAL_TYPE, "Weekly Ad");
            eventParams.put(FLURRY_VOTE_EVENT_DEAL_ID, "-");
            eventParams.put(FLURRY_VOTE_EVENT_STORE_ID, offerModel.storeID);
            eventParams.put(FLURRY_VOTE_EVENT_CHAIN_ID, "" + offerModel.chainID);
            eventParams.put(FLURRY_VOTE_EVENT_EXPIRATION_DATE, offerModel.expirationDate);
            eventParams.put(FLURRY_VOTE_EVENT_BONUS_ROUND_ID, "-");
        } else if (offerModel.type == OfferModel.OFFER_BONUS_ROUND) {
        	eventParams.put(FLURRY_VOTE_EVENT_DEAL_TYPE, "Bonus Round");
            eventParams.put(FLURRY_VOTE_EVENT_DEAL_ID, "-");
            eventParams.put(FLURRY_VOTE_EVENT_STORE_ID, "-");
            eventParams.put(FLURRY_VOTE_EVENT_CHAIN_ID, "-");
            eventParams.put(FLURRY_VOTE_EVENT_EXPIRATION_DATE, "-");
            eventParams.put(FLURRY_VOTE_EVENT_BONUS_ROUND_ID, "" + ((BonusBoxesModel)offerModel).bonusRoundNumber);
        }
        
        if (voteUp) {
            eventParams.put(FLURRY_VOTE_EVENT_VOTE_TYPE, "up");
        } else {
        	eventParams.put(FLURRY_VOTE_EVENT_VOTE_TYPE, "down");
        }
        
        FlurryAgent.logEvent(FLURRY_VOTE_EVENT, eventParams, false);
        
        // Only offers of types outside this list, such as plain coupons and weekly ads, are
        // reported to the vote server.
        if (!(offerModel.type == OfferModel.OFFER_BONUS_ROUND
                || offerModel.type == OfferModel.OFFER_TAPJOY
                || offerModel.type == OfferModel.OFFER_GAME_CLIFF_JUMP
                || offerModel.type == OfferModel.OFFER_GAME_SKY_JUMP
                || offerModel.type == OfferModel.OFFER_GAME_WATER_HOP
                || offerModel.type == OfferModel.OFFER_FYBER_INTERSTITIAL
                || offerModel.type == OfferModel.OFFER_FYBER_OFFERWALL
                || offerModel.type == OfferModel.OFFER_FYBER_VIDEO
                || offerModel.type == OfferModel.OFFER_EXTREME_COUPONER
                || offerModel.type == OfferModel.OFFER_TRIALPAY_ENGAGE
                || offerModel.type == OfferModel.OFFER_TRIALPAY_OFFERWALL
                || offerModel.type == OfferModel.OFFER_FACEBOOK_NATIVE
                || offerModel.type == OfferModel.OFFER_ADSENSE
                || offerModel.type == OfferModel.OFFER_MOPUB
                || offerModel.type == OfferModel.OFFER_FREE_POINTS
                || offerModel.type == OfferModel.OFFER_NEGATIVE
                || offerModel.type == OfferModel.OFFER_REFERRAL)) {
            VoteManager.sendVoteOfferModel(mMainActivity, offerModel, voteUp ? 1 : -1);
        }

		// Binds the freed back card; the fetch follows when fewer than ten offers remain.
		showOffers();
		if (mOffers.size() < MIN_OFFERS_CACHED) {
			getOffers();
		}
		
		if (mPreviousOffers.size() == 0) mMiddlePageButtonImage.setImageResource(R.drawable.big_search_icon);
		else mMiddlePageButtonImage.setImageResource(R.drawable.big_back_icon);
		
		// An impression is reported for the coupon now on the front card when it carries an ad
		// deal id.
		if (mOffers.size() > 0 && mOffers.get(0).type == OfferModel.OFFER_NORMAL
				&& !TextUtils.isEmpty(((CouponModel)mOffers.get(0)).adDealID)) {
			CouponModel couponModel = ((CouponModel)mOffers.get(0));
			PflexImpressionTask pflexImpressionTask = new PflexImpressionTask(mMainActivity, couponModel);
			pflexImpressionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * With no card bound, all four cards show a spinner. Only one fetch runs at a time: the task
	 * field is non-null while one is in flight and cleared when it finishes or is cancelled.
	 */
	private void getOffers() {
		if (!mFragmentRunning) return;
		
		if (mLastOfferShown == -1) {
			for (int i = 0; i < mCouponView.length; i++) {
				showProgressView(i);
			}
		}
		if (mGetOffersTask == null) {
			mGetOffersTask = new GetOffersTask();
			mGetOffersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}
	
	/**
	 * Fetches the next page of offers for the current location and appends it to the queue.
	 */
	public class GetOffersTask extends AsyncTask<Void, Void, Boolean> {
		private Location mLocation;
	    private OffersModel mOffersModel;
	    private ArrayList<OfferModel> mDownloadedOffer;
	    
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Location is captured and the current queue copied on the UI thread; the copy is sent
			// with the request. Extra coupons are inserted into the live queue after the copy is
			// taken, so they are not part of what is sent.
			mLocation = MainService.getCurrentLocation();
			mDownloadedOffer = new ArrayList<OfferModel>();
			mDownloadedOffer.addAll(mOffers);
			ExtraCouponsManager.insertExtraCoupons(mMainActivity, mOffers, CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// A result whose error code differs from SUCCESS reports false.
			mOffersModel = ServerInterface.getClipOrSkip(mMainActivity, mLocation.getLatitude(), mLocation.getLongitude(), DEFAULT_REQUEST_RADIUS, DEFAULT_REQUEST_PAGE_SIZE, mDownloadedOffer);
			if (mOffersModel.errorCode != CommonModel.SUCCESS) {
				return false;
			} else {
				return true;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetOffersTask = null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Clears the in-flight marker, then stores the server settings whether or not the
			// request succeeded; only afterwards does it stop if the view is gone. A failure shows
			// the error dialog and, with nothing bound, the network error card; a success appends
			// the offers and binds them.
			mGetOffersTask = null;
		    mMultipliersEnabled = mOffersModel.multipliersEnabled == 1; 
		    mMopubAdsEnabled = mOffersModel.mopubAdsEnabled == 1;
            mMopubAdsFrequency = mOffersModel.nativePosition;
            mSwipePoints = mOffersModel.swipePoints;
            mDoublePoints = mOffersModel.doublePoints;
            mLevels = mOffersModel.levels;
            mNegativeCoupon = mOffersModel.negativeCoupon;
			showMultiplierText();
			if (!mFragmentRunning) return;
			if (!result) {
				Utils.showErrorDialog(mMainActivity, mOffersModel);
		    	if (mLastOfferShown == -1) {
		    		showNetworkError();
		    	}
			} else {
				updateLevelIndicator(false);
				for (int i = 0; i < mOffersModel.offers.size(); i++) {
					OfferModel tempOfferModel = mOffersModel.offers.get(i);
					mOffers.add(tempOfferModel);
				}
				showOffers();
			}
		}
		
	}
	
	/**
	 * Clears images, texts, ad views and overlays of one card and hides every state view,
	 * including the spinner, so showOffers starts each binding from a blank card.
	 */
	private void resetCouponView(int i) {
		if (!mFragmentRunning) return;
		TextView text1View = (TextView)mCouponView[i].findViewById(R.id.text1);
		TextView text2View = (TextView)mCouponView[i].findViewById(R.id.text2);
		ImageView bonusImageView = (ImageView)mCouponView[i].findViewById(R.id.bonus_image_view);
		TextView facebookAdTitle = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_title);
		TextView facebookAdBody = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_body);
		ImageView facebookAdImageView = (ImageView) mCouponView[i].findViewById(R.id.facebook_ad_image_view);
		TextView facebookAdCallToAction = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_call_to_aciton);
		View couponsExhaustedView = mCouponView[i].findViewById(R.id.coupons_exhausted_view);
		View progressView = mCouponView[i].findViewById(R.id.progress_view);
		View errorView = mCouponView[i].findViewById(R.id.error_view);
		View networkErrorView = mCouponView[i].findViewById(R.id.network_error_view);
        LinearLayout sponsLayout = (LinearLayout)mCouponView[i].findViewById(R.id.spons_layout);
        TextView sponsPolicyText = (TextView)mCouponView[i].findViewById(R.id.spons_policy_text);
        ImageView offerImageView = (ImageView)mCouponView[i].findViewById(R.id.offer_image_view);
		ImageView logoImageView = (ImageView)mCouponView[i].findViewById(R.id.logo_image_view);
		TextView storeNameTextView = (TextView)mCouponView[i].findViewById(R.id.store_name_text_view);
		TextView descriptionText = (TextView)mCouponView[i].findViewById(R.id.description_text);
		ImageView pointsOverlay = (ImageView) mCouponView[i].findViewById(R.id.points_overlay);
		FrameLayout offerAdLayout = (FrameLayout) mCouponView[i].findViewById(R.id.offer_ad_layout);
		View facebookNativeAdLayout = mCouponView[i].findViewById(R.id.facebook_native_ad_layout);
		View bonusLayout = mCouponView[i].findViewById(R.id.bonus_layout);
		View regularOfferLayout = mCouponView[i].findViewById(R.id.regular_offer_layout);
		LinearLayout purchaseLayout = (LinearLayout)mCouponView[i].findViewById(R.id.purchase_layout);
		
		offerImageView.setVisibility(View.VISIBLE);
		offerImageView.setImageBitmap(null);
		logoImageView.setImageBitmap(null);
		storeNameTextView.setText("");
		descriptionText.setText("");
		storeNameTextView.setVisibility(View.VISIBLE);
        pointsOverlay.setVisibility(View.GONE);
		logoImageView.setVisibility(View.GONE);
		
	    text1View.setText("");
	    text2View.setText("");
	    bonusImageView.setImageBitmap(null);
	    
		couponsExhaustedView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.GONE);
        sponsLayout.setVisibility(View.GONE);
        sponsPolicyText.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		
		facebookAdTitle.setText("");
		facebookAdBody.setText("");
		facebookAdCallToAction.setText("");
		facebookAdImageView.setImageBitmap(null);
		purchaseLayout.setVisibility(View.GONE);
		
        offerAdLayout.removeAllViews();
	}
	
	/**
	 * Switches the front card to the network-error state with the regular layout visible and the
	 * offer image hidden.
	 */
	private void showNetworkError() {
		if (!mFragmentRunning) return;
		View couponsExhaustedView = mCouponView[0].findViewById(R.id.coupons_exhausted_view);
		View progressView = mCouponView[0].findViewById(R.id.progress_view);
		View errorView = mCouponView[0].findViewById(R.id.error_view);
		View networkErrorView = mCouponView[0].findViewById(R.id.network_error_view);
		View offerImageView = mCouponView[0].findViewById(R.id.offer_image_view);
		FrameLayout offerAdLayout = (FrameLayout) mCouponView[0].findViewById(R.id.offer_ad_layout);
		View facebookNativeAdLayout = mCouponView[0].findViewById(R.id.facebook_native_ad_layout);
		View bonusLayout = mCouponView[0].findViewById(R.id.bonus_layout);
		View regularOfferLayout = mCouponView[0].findViewById(R.id.regular_offer_layout);
		LinearLayout purchaseLayout = (LinearLayout)mCouponView[0].findViewById(R.id.purchase_layout);
		
        bonusLayout.setVisibility(View.GONE);
        facebookNativeAdLayout.setVisibility(View.GONE);
        offerAdLayout.setVisibility(View.GONE);
        regularOfferLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.GONE);
        
		errorView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		couponsExhaustedView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.VISIBLE);
		offerImageView.setVisibility(View.GONE);
	}
	
	/**
	 * Switches the front card to the exhausted state, used when no offer could be bound and no
	 * fetch is running.
	 */
	private void showCouponsExhaustedLayout() {
		if (!mFragmentRunning) return;
		View couponsExhaustedView = mCouponView[0].findViewById(R.id.coupons_exhausted_view);
		View progressView = mCouponView[0].findViewById(R.id.progress_view);
		View errorView = mCouponView[0].findViewById(R.id.error_view);
		View networkErrorView = mCouponView[0].findViewById(R.id.network_error_view);
		View offerImageView = mCouponView[0].findViewById(R.id.offer_image_view);
		LinearLayout purchaseLayout = (LinearLayout)mCouponView[0].findViewById(R.id.purchase_layout);
		View facebookNativeAdLayout = mCouponView[0].findViewById(R.id.facebook_native_ad_layout);
        View bonusLayout = mCouponView[0].findViewById(R.id.bonus_layout);
        View regularOfferLayout = mCouponView[0].findViewById(R.id.regular_offer_layout);
        FrameLayout offerAdLayout = (FrameLayout) mCouponView[0].findViewById(R.id.offer_ad_layout);
        
        facebookNativeAdLayout.setVisibility(View.GONE);
        offerAdLayout.setVisibility(View.GONE);
        bonusLayout.setVisibility(View.GONE);
        regularOfferLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.GONE);
        
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		couponsExhaustedView.setVisibility(View.VISIBLE);
		networkErrorView.setVisibility(View.GONE);
		offerImageView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the spinner on one card; the offer image is made invisible rather than gone, so it
	 * keeps its space.
	 */
	private void showProgressView(int i) {
		if (!mFragmentRunning) return;
		View progressView = mCouponView[i].findViewById(R.id.progress_view);
		View errorView = mCouponView[i].findViewById(R.id.error_view);
		View couponsExhaustedView = mCouponView[i].findViewById(R.id.coupons_exhausted_view);
		View networkErrorView = mCouponView[i].findViewById(R.id.network_error_view);
		View offerImageView = mCouponView[i].findViewById(R.id.offer_image_view);
		LinearLayout purchaseLayout = (LinearLayout)mCouponView[i].findViewById(R.id.purchase_layout);
		View facebookNativeAdLayout = mCouponView[i].findViewById(R.id.facebook_native_ad_layout);
        View bonusLayout = mCouponView[i].findViewById(R.id.bonus_layout);
        View regularOfferLayout = mCouponView[i].findViewById(R.id.regular_offer_layout);
        FrameLayout offerAdLayout = (FrameLayout) mCouponView[i].findViewById(R.id.offer_ad_layout);
        
        facebookNativeAdLayout.setVisibility(View.GONE);
        offerAdLayout.setVisibility(View.GONE);
        bonusLayout.setVisibility(View.GONE);
        regularOfferLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.GONE);
        
		progressView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		couponsExhaustedView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.GONE);
		offerImageView.setVisibility(View.INVISIBLE);
	}
	
	private void showFreePointsDialog(int multiplier, int left) {
		if (!mFragmentRunning) return;
		final Dialog dialog = new Dialog(mMainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(mMainActivity);
		View contentView = inflater.inflate(R.layout.free_points_dialog, null);	
		TextView infoText = (TextView)contentView.findViewById(R.id.info_text);
		
		String s = mMainActivity.getString(R.string.free_points_dialog_text);
		s = s.replace("@1", "" + multiplier);
		s = s.replace("@2", "" + left);
		infoText.setText(s);
		
		Button okButton = (Button)contentView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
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
	 * Reuses the points-earned layout with the earn button hidden; only the continue button closes
	 * it.
	 */
	private void showNegativePointsDialog() {
		if (!mFragmentRunning) return;
		final Dialog dialog = new Dialog(mMainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mMainActivity);
		View contentView = inflater.inflate(R.layout.points_earned_dialog, null);	
		TextView earnedText = (TextView)contentView.findViewById(R.id.earned_text);
		String s = "Oops, wrong way. You lost 120 points. Level progress reset to 0.";
		earnedText.setText(s);
		
		Button earnButton = (Button)contentView.findViewById(R.id.earn_button);
		Button continueButton = (Button)contentView.findViewById(R.id.continue_button);
		
		earnButton.setVisibility(View.GONE);
		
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
	 * Once OK has stored its flag, later calls return early; the field stops a second copy while
	 * one is open, and dismissing clears it.
	 */
	private void showSponsoredDialogInstructionsDialog() {
		if (!mFragmentRunning || mSponsoredInstructionsDialog != null || CacheManager.getInt("SP_KEY_SHOWN_SPONSORED_INFORMATION_DIALOG") == 1) return;
		mSponsoredInstructionsDialog = new Dialog(mMainActivity);
		mSponsoredInstructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSponsoredInstructionsDialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mMainActivity);
		View contentView = inflater.inflate(R.layout.sponsored_instructions_dialog, null);	
		Button okButton = (Button)contentView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSponsoredInstructionsDialog.dismiss();
				CacheManager.putInt("SP_KEY_SHOWN_SPONSORED_INFORMATION_DIALOG", 1);
			}
		});
		
		mSponsoredInstructionsDialog.setContentView(contentView);
		mSponsoredInstructionsDialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
		mSponsoredInstructionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mSponsoredInstructionsDialog = null;
            }
		});
		mSponsoredInstructionsDialog.show();
	}
	

	/**
	 * Same show-once scheme as the sponsored instructions, with its own stored flag.
	 */
	private void showBuyInstructionsDialog() {
		if (!mFragmentRunning || mBuyInstructionsDialog != null || CacheManager.getInt("SP_KEY_SHOWN_BUY_INFORMATION_DIALOG") == 1) return;
		mBuyInstructionsDialog = new Dialog(mMainActivity);
		mBuyInstructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mBuyInstructionsDialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mMainActivity);
		View contentView = inflater.inflate(R.layout.buy_instructions_dialog, null);	
		Button okButton = (Button)contentView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBuyInstructionsDialog.dismiss();
				CacheManager.putInt("SP_KEY_SHOWN_BUY_INFORMATION_DIALOG", 1);
			}
		});
		
		mBuyInstructionsDialog.setContentView(contentView);
		mBuyInstructionsDialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
		mBuyInstructionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBuyInstructionsDialog = null;
            }
		});
		mBuyInstructionsDialog.show();
	}
	
	/**
	 * When the points manager says points cannot be earned, the dialog shows 0. The earn button
	 * opens Tapjoy before closing.
	 */
	private void showPointsEarnedDialog(int points) {
		if (!mFragmentRunning) return;
		if (!mMainActivity.getPointsManager().canEarnPoints()) points = 0;

		final Dialog dialog = new Dialog(mMainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mMainActivity);
		View contentView = inflater.inflate(R.layout.points_earned_dialog, null);	
		TextView earnedText = (TextView)contentView.findViewById(R.id.earned_text);
		String s = mMainActivity.getResources().getString(R.string.you_earned);
		s = s.replace("%s", "" + points);
		earnedText.setText(s);
		
		Button earnButton = (Button)contentView.findViewById(R.id.earn_button);
		Button continueButton = (Button)contentView.findViewById(R.id.continue_button);
		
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
	 * Awards 100 points for the big bonus or 10 for the small one, 0 when earning is blocked. The
	 * pending flag is cleared and the cache committed before the award, so a later onCreateView
	 * does not award the same bonus again; small bonuses also raise a per-day counter.
	 */
	private void showDailyPointsEarnedDialog(boolean smallBonus) {
		if (!mFragmentRunning) return;
		int points = 100;
		if (smallBonus) {
			points = 10;
		    CacheManager.putInt("key_should_give_small_day_bonus", 0);
		    CacheManager.increaseInt("small_bonuses_given_this_day", 1);
		} else {
		    CacheManager.putInt("key_should_give_big_day_bonus", 0);
		}
	    CacheManager.commitCache();
		if (!mMainActivity.getPointsManager().canEarnPoints()) points = 0;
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
		TextView earnedText = (TextView)contentView.findViewById(R.id.earned_text);
		TextView earnedText2 = (TextView)contentView.findViewById(R.id.earned_text2);
		String s = mMainActivity.getResources().getString(R.string.you_earned);
		s = s.replace("%s", "" + points);
		earnedText.setText(s);
		if (smallBonus) {
		    earnedText2.setText("You can earn 10 bonus points every time you visit the app today (Max 100 points). Good luck!");
		} else {
		    earnedText2.setText("You're back! Collect 100 bonus points everyday you open the app!");
		}		
		
		
		Button earnButton = (Button)contentView.findViewById(R.id.earn_button);
		Button continueButton = (Button)contentView.findViewById(R.id.continue_button);
		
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
	 * Returns whether something took over the swipe. Purchase offers with a link, and offers from
	 * one provider with a sponsored link, open in the browser screen and count as shown;
	 * everything else is delegated to SponsoredOfferManager with the postal code hint and a
	 * callback that refreshes points and shows the earned dialog.
	 */
	private boolean showSponsOfferDialog(CouponModel couponModel, boolean canSubscribeAutomatically) {
		boolean showingDialog = true;
		if (couponModel.sponsoredDeal == 1 && couponModel.offerType == CouponModel.SponsOfferType.PURCHASE
		        && !TextUtils.isEmpty(couponModel.link)) {
		    mMainActivity.switchToBrowserFragment(couponModel.link);
            mMainActivity.getPointsManager().logWelriNiaPurchaseClipOrSkipPage();
		} else if (couponModel.sponsoredDeal == 1 && TextUtils.equals(couponModel.provider, "mysavings") && !TextUtils.isEmpty(couponModel.sponsoredLink)) {
            mMainActivity.switchToBrowserFragment(couponModel.sponsoredLink);
            mMainActivity.getPointsManager().logWelriNiaPurchaseFavoritesPage();
        } else {
		    showingDialog = SponsoredOfferManager.showSponsOfferDialog(mMainActivity, couponModel, mZipCodeHint, true, new SponsoredOfferManager.OnPointsEarnedInterface() {
                @Override
                public void onPointsEarned(int points) {
                    handlePointsIncreased();
                    updatePointsInformation();
                    showPointsEarnedDialog(points);
                }
            }, canSubscribeAutomatically);
		}
		
		return showingDialog;
	}
	
	/**
	 * Resizes every card for the orientation: landscape uses roughly half the text and image
	 * sizes, hides the search bar and pads each card by a third of the screen width per side, so a
	 * 1920 pixel wide screen gets 640 pixels on each side. The buttons' weight is set to 30 in
	 * landscape and 4 in portrait; other orientation values change nothing.
	 */
	private void layoutOrientationAdjustments(Configuration newConfig) {
		if (!mFragmentRunning) return;
		DisplayMetrics dm = mMainActivity.getResources().getDisplayMetrics();

		float deviceScreenHeightPx;
		float deviceScreenWidthPx;
		deviceScreenHeightPx = dm.heightPixels;
		deviceScreenWidthPx = dm.widthPixels;
		
		for (int i = 0; i < mCouponView.length; i++) {
			TextView storeNameTextView = (TextView)mCouponView[i].findViewById(R.id.store_name_text_view);
			ImageView logoImageView = (ImageView)mCouponView[i].findViewById(R.id.logo_image_view);

			FrameLayout logoLayout = (FrameLayout) mCouponView[i].findViewById(R.id.logo_layout);
			
			TextView descriptionText = (TextView)mCouponView[i].findViewById(R.id.description_text);
			
			TextView congratulationsText = (TextView)mCouponView[i].findViewById(R.id.congratulations_text);
			TextView congratulationsText2 = (TextView)mCouponView[i].findViewById(R.id.congratulations_text2);
			Button refreshNowButton = (Button)mCouponView[i].findViewById(R.id.refresh_now_button);
			TextView networkErrorText = (TextView)mCouponView[i].findViewById(R.id.network_error_text);
			Button networkErrorRefreshNowButton = (Button)mCouponView[i].findViewById(R.id.network_error_refresh_now_button);
		    TextView text1View = (TextView) mCouponView[i].findViewById(R.id.text1);
            TextView text2View = (TextView) mCouponView[i].findViewById(R.id.text2);
            TextView adHheadlineView = (TextView) mCouponView[i].findViewById(R.id.headlineView);
            TextView adDescriptionView = (TextView) mCouponView[i].findViewById(R.id.descriptionView);
			LinearLayout sponsLayout = (LinearLayout)mCouponView[i].findViewById(R.id.spons_layout);
			ImageView sponsSwipeRightImage = (ImageView)mCouponView[i].findViewById(R.id.spons_swipe_right_image);
			TextView sponsSwipeRightText = (TextView)mCouponView[i].findViewById(R.id.spons_swipe_right_text);
			TextView sponsEarnPtsText = (TextView)mCouponView[i].findViewById(R.id.spons_earn_pts_text);
			ImageView pointsOverlay = (ImageView)mCouponView[i].findViewById(R.id.points_overlay);
			TextView facebookAdTitle = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_title);
			TextView facebookAdBody = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_body);
			TextView facebookAdCallToAction = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_call_to_aciton);
			TextView facebookAdSponsoredText = (TextView) mCouponView[i].findViewById(R.id.facebook_ad_sponsored);
			TextView mTotalPointsText = (TextView) mCouponView[i].findViewById(R.id.total_points_text);
            TextView mopubSponsoredText = (TextView) mCouponView[i].findViewById(R.id.mopub_sponsored_text);
            TextView mSponsPolicyText = (TextView) mCouponView[i].findViewById(R.id.spons_policy_text);
            TextView originalPrice = (TextView)mCouponView[i].findViewById(R.id.original_price_text);
            TextView salePrice = (TextView)mCouponView[i].findViewById(R.id.sale_price_text);
            TextView shippingPrice = (TextView)mCouponView[i].findViewById(R.id.shipping_text);
            TextView sponsoredDescription = (TextView)mCouponView[i].findViewById(R.id.sponsored_description_text);
            LinearLayout purchaseLayout = (LinearLayout)mCouponView[i].findViewById(R.id.purchase_layout);
			
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mopubSponsoredText != null) mopubSponsoredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
				mSearchLayout.setVisibility(View.GONE);
				storeNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				logoImageView.getLayoutParams().height = (int) Utils.dpToPx(mMainActivity, 25);
				logoLayout.getLayoutParams().height = (int) Utils.dpToPx(mMainActivity, 33);
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				mCouponView[i].setPadding((int) (deviceScreenWidthPx / 3), 0, (int) (deviceScreenWidthPx / 3), 0);
				if (adHheadlineView != null)
					adHheadlineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				if (adDescriptionView != null)
					adDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

				congratulationsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				congratulationsText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				refreshNowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
				refreshNowButton.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 20);
				refreshNowButton.getLayoutParams().width = (int)Utils.dpToPx(mMainActivity, 70);
				networkErrorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				networkErrorRefreshNowButton.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 20);
				networkErrorRefreshNowButton.getLayoutParams().width = (int)Utils.dpToPx(mMainActivity, 70);
				networkErrorRefreshNowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
				text1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
				text2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
				facebookAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
				facebookAdBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				facebookAdCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
				facebookAdSponsoredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
				pointsOverlay.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 32);
				pointsOverlay.getLayoutParams().width = (int)Utils.dpToPx(mMainActivity, 32);
				mTotalPointsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
				sponsSwipeRightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				sponsEarnPtsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				sponsSwipeRightImage.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 22);
				mSponsPolicyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
				mSponsPolicyText.setPadding(0, 0, 0, (int)Utils.dpToPx(mMainActivity, 7));
				
				originalPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
				salePrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
				shippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
				sponsoredDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5);
				descriptionText.setPadding(0, (int) Utils.dpToPx(mMainActivity, 8), 0, (int) Utils.dpToPx(mMainActivity, 8));
				((LinearLayout.LayoutParams)purchaseLayout.getLayoutParams()).topMargin = (int) Utils.dpToPx(mMainActivity, -5);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mopubSponsoredText != null) mopubSponsoredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				mSearchLayout.setVisibility(View.VISIBLE);
				storeNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				logoImageView.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 50);
				logoLayout.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 66);
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				mCouponView[i].setPadding(0, 0, 0, 0);
				if (adHheadlineView != null)
					adHheadlineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				if (adDescriptionView != null)
					adDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				congratulationsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				congratulationsText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				refreshNowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				refreshNowButton.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 40);
				refreshNowButton.getLayoutParams().width = (int)Utils.dpToPx(mMainActivity, 140);
				networkErrorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				networkErrorRefreshNowButton.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 40);
				networkErrorRefreshNowButton.getLayoutParams().width = (int)Utils.dpToPx(mMainActivity, 140);
				networkErrorRefreshNowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				facebookAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
				facebookAdBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
				facebookAdCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				facebookAdSponsoredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				text1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
				text2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
				pointsOverlay.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 65);
				pointsOverlay.getLayoutParams().width = (int)Utils.dpToPx(mMainActivity, 65);
				mTotalPointsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				sponsSwipeRightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				sponsEarnPtsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				sponsSwipeRightImage.getLayoutParams().height = (int)Utils.dpToPx(mMainActivity, 44);
				mSponsPolicyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				mSponsPolicyText.setPadding(0, 0, 0, (int)Utils.dpToPx(mMainActivity, 15));
				
				originalPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				salePrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				shippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				sponsoredDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				descriptionText.setPadding(0, (int) Utils.dpToPx(mMainActivity, 15), 0, (int) Utils.dpToPx(mMainActivity, 15));
				((LinearLayout.LayoutParams)purchaseLayout.getLayoutParams()).topMargin = (int) Utils.dpToPx(mMainActivity, -10);
			}
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout.LayoutParams)mButtonsContainerLayout.getLayoutParams()).weight = 30.0f;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			((LinearLayout.LayoutParams)mButtonsContainerLayout.getLayoutParams()).weight = 4.0f;
		}
	}

	@Override
	public void OnOrientationChange(Configuration newConfig) {
		layoutOrientationAdjustments(newConfig);
	}
	
	/**
	 * Looks up a postal code for the location read when the task is created. Each of up to 20
	 * attempts asks the geocoder for up to 10 addresses and takes the first non-empty postal code;
	 * attempts are 500 ms apart and stop on cancellation, which returns null. An IOException
	 * counts as an empty attempt, and without a geocoder the result is null.
	 */
	public class GetZipCodeTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private double mLatitude;
		private double mLongitude;

		public GetZipCodeTask(Context context) {
			Location location = MainService.getCurrentLocation();
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... dummy) {
			List<Address> addresses = new ArrayList<Address>();
			String zipCode = null;
			if (Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(mContext);

				for (int i = 0; i < 20; i++) {
					if (isCancelled()) return null;
					addresses = null;
					try {
						addresses = geocoder.getFromLocation(mLatitude, mLongitude, 10);
					} catch (IOException e1) {
					}

					if (addresses != null && addresses.size() > 0) {
						for (int j = 0; j < addresses.size(); j++) {
							Address address = (Address) addresses.get(j);
							String tempZipCode = address.getPostalCode();
							if (!TextUtils.isEmpty(tempZipCode)) {
								zipCode = tempZipCode;
								break;
							}
						}
					}
					
					if (!TextUtils.isEmpty(zipCode)) return zipCode;
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
			
			return zipCode;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, the same thread that reads the hint when a sponsor dialog
			// opens.
			mZipCodeHint = result;
		}
	}
	
	/**
	 * Reports an impression with the coupon's placement, offer and creative ids; the result is
	 * ignored.
	 */
	private static class PflexImpressionTask extends AsyncTask<Void, Void, Boolean> {
		private CouponModel mCouponModel;
		private Context mContext;
		
		public PflexImpressionTask(Context context, CouponModel couponModel) {
			mCouponModel = couponModel;
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return ServerInterface.pflexImpression(mContext, mCouponModel.placementID, mCouponModel.offerID, mCouponModel.creativeID);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
		}
	}
	
	/**
	 * Sends a lead completion with the given contact fields, the coupon's ids and the location
	 * read in onPreExecute on the calling thread; the result is ignored.
	 */
	private static class PflexLeadCompletionTask extends AsyncTask<Void, Void, Boolean> {
		private CouponModel mCouponModel;
		private Context mContext;
		private String mFirstName;
		private String mLastName;
		private String mEmail;
		private String mCountry;
		private String mPostalCode;
		private Location mLocation;
		
		public PflexLeadCompletionTask(Context context, String firstName, String lastName, String email, String country, String postalCode, CouponModel couponModel) {
			mCouponModel = couponModel;
			mContext = context;
			mFirstName = firstName;
			mLastName = lastName;
			mEmail = email;
			mCountry = country;
			mPostalCode = postalCode;
		}
	
		@Override
		protected void onPreExecute() {
			mLocation = MainService.getCurrentLocation();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return ServerInterface.pflexLeadCompletion(mContext, mLocation.getLatitude(), mLocation.getLongitude(), mFirstName, mLastName, mEmail, mCountry, mCouponModel.creativeID, mCouponModel.offerID, mCouponModel.adDealID, mPostalCode);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
		}
	}
}
