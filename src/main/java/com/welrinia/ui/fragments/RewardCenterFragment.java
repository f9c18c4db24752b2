/*
 * Runs the reward center screen, which shows point totals, three gift card store buttons, a
 * history of past redemptions fetched from the server, and one native ad (MoPub first, Facebook as
 * fallback). onCreateView binds the views, computes the points with recalculatePoints, starts
 * GetUserRewardsTask and wires each store button to showRedeemQuestionDialog. Confirming that
 * dialog runs SendUserRewardTask. On success it adds the redeemed points to the used total,
 * recomputes, shows a confirmation dialog and reloads the history. mFragmentRunning is set in
 * onCreateView and cleared in onDestroyView, and it gates the dialogs and the history reload after
 * a redemption. Both tasks update this fragment's view fields from their UI-thread callbacks.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.networking.model.UserRewardModel;
import com.welrinia.networking.model.UserRewardsModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.PointsManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.AutoHeightImageView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

/**
 * Registers itself with MainActivity for orientation changes and forwards them to
 * layoutOrientationAdjustments, which makes no layout changes.
 */
public class RewardCenterFragment extends Fragment implements MainActivity.OnOrientationChangeListener{

	private View mTargetButton;
	private View mWalmartButton;
	private View mStarbucksButton;
	private View mCupButton;
	/**
	 * Native ad view built the first time onCreateView finds this null. A later onCreateView on
	 * the same instance re-adds it to the new container instead of requesting another ad.
	 */
	private View mAdView;
	
	
	private Button mRefreshNowButton;

	/**
	 * Total points minus used points, set by recalculatePoints. Every store button requires at
	 * least 10000 before it offers a redemption.
	 */
	private int mAvailablePoints;
	private LayoutInflater mLayoutInflater;
	
	private LinearLayout mHistoryLayoutInner;
	private TextView mNoRewardsText;
	private TextView mNetworkErrorText;
	private View mBackButton;
	
	/**
	 * Gift card value in dollars, clamped by recalculatePoints to 5 or 10. It is passed as text to
	 * the redeem dialog.
	 */
	private int mGiftDollarValue;
	
	private AutoHeightImageView mRewardImage;
	
	private FrameLayout mMopubAdContainer;
	private LinearLayout mMopubAdLayout;
	
	private FrameLayout mRewardsLayoutContainer;
	private FrameLayout mRewardsLayout;
	
	private TextView mTargetValueText;
	private TextView mWalmartValueText;
	private TextView mStarbucksValueText;
	
	private TextView mPointsText;
	private TextView mTotalPointsText;
	private TextView mAvailablePointsText;
	private TextView mNextMilestoneText;
	
	/**
	 * Read from the fragment arguments. When true, the cup button goes back instead of opening a
	 * new points summary screen.
	 */
	private boolean mCameFromPointsSummary;
	private ProgressBar mHistoryProgressView;

	private MainActivity mMainActivity;
	/**
	 * True between onCreateView and onDestroyView. Dialogs and the post-redemption history reload
	 * check it so they do not run against a destroyed view.
	 */
	private boolean mFragmentRunning;
	private GetUserRewardsTask mGetUserRewardsTask;
	private SendUserRewardTask mSendUserRewardTask;
	
	public static final String INTENT_PARAM_CAME_FROM_POINTS_SUMMARY = "INTENT_PARAM_CAME_FROM_POINTS_SUMMARY";

	public static final String SUPPORT_EMAIL = "support@giftshop.example";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments may be null or lack the key, and in both cases the flag keeps its default of
		// false.
		Bundle b = getArguments();
		if (b != null && b.containsKey(INTENT_PARAM_CAME_FROM_POINTS_SUMMARY))
			mCameFromPointsSummary = b.getBoolean(INTENT_PARAM_CAME_FROM_POINTS_SUMMARY);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Assumes the host is a MainActivity. Every other method reaches the points manager,
		// navigation and resources through this field.
		mMainActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The sliding menu is disabled while this screen is shown.
		mMainActivity.disableSlidingMenu();
	}
	
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    	
    	// Kept so getFacebookAdView can inflate the ad layout outside onCreateView.
    	mLayoutInflater = inflater;
    	
    	mFragmentRunning = true;
    	
        View root = inflater.inflate(R.layout.reward_center_fragment, container, false);
        
        mHistoryLayoutInner = (LinearLayout)root.findViewById(R.id.history_layout_inner);
        
        mRewardsLayoutContainer = (FrameLayout)root.findViewById(R.id.rewards_layout_container);
        mNoRewardsText = (TextView)root.findViewById(R.id.no_rewards_text);
        mNetworkErrorText = (TextView)root.findViewById(R.id.network_error_text);
        mRefreshNowButton = (Button)root.findViewById(R.id.network_error_refresh_now_button);
        
        mHistoryProgressView = (ProgressBar)root.findViewById(R.id.history_progress_view);
        
        // Inflated with attachToRoot false so the container's layout params are applied, then
        // added explicitly.
        mRewardsLayout = (FrameLayout)inflater.inflate(R.layout.rewards_layout, mRewardsLayoutContainer, false);
        mRewardsLayoutContainer.addView(mRewardsLayout);
        
        mTargetButton = mRewardsLayout.findViewById(R.id.target_button);
        mWalmartButton = mRewardsLayout.findViewById(R.id.walmart_button);
        mStarbucksButton = mRewardsLayout.findViewById(R.id.starbucks_button);
        
        mTargetValueText = (TextView)mRewardsLayout.findViewById(R.id.target_value_text);
        mWalmartValueText = (TextView)mRewardsLayout.findViewById(R.id.walmart_value_text);
        mStarbucksValueText = (TextView)mRewardsLayout.findViewById(R.id.starbucks_value_text);
        
        mRewardImage = (AutoHeightImageView)root.findViewById(R.id.reward_image);
        
        mMopubAdContainer = (FrameLayout)root.findViewById(R.id.mopub_ad_cointainer);
        mMopubAdLayout = (LinearLayout)root.findViewById(R.id.mopub_ad_layout);
        
        mCupButton = root.findViewById(R.id.cup_button); // Points summary button
        mCupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back avoids stacking a second points summary on top of the one that opened
				// this screen.
				if (mCameFromPointsSummary)
					mMainActivity.goBack();
				else
					mMainActivity.switchToPointsSummaryFragment(true);
			}
		});
        
        mPointsText = (TextView)root.findViewById(R.id.points_text);
        mPointsText.setText(mMainActivity.getPointsManager().getTotalPointsFormatted() + "");
        
        mTotalPointsText = (TextView)root.findViewById(R.id.total_points_text);
        mAvailablePointsText = (TextView)root.findViewById(R.id.available_points_text);
        mNextMilestoneText = (TextView)root.findViewById(R.id.next_milestone_text);
        
        mBackButton = root.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
        
        // Has to run after the value and total text views above are bound, because it writes into
        // them.
        recalculatePoints();
        
        mMainActivity.setOnOrientationChangeListener(this);
        layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
        
        mRefreshNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created on every tap because an AsyncTask instance can only be
				// executed once.
				mGetUserRewardsTask = new GetUserRewardsTask();
				mGetUserRewardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			}
		});
        
        mGetUserRewardsTask = new GetUserRewardsTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        mGetUserRewardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);

        mTargetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Points are checked before the email. For example, 9999 available points shows
				// the need-more-points toast even without an email. 12000 points with a cached
				// email opens the redeem dialog for the current mGiftDollarValue.
				String email = CacheManager.getString("key_email");
				
				if (mAvailablePoints < 10000)
					Toast.makeText(mMainActivity,
							mMainActivity.getResources().getString(R.string.need_additional_points_to_redeem), Toast.LENGTH_SHORT).show();
				else
					if (TextUtils.isEmpty(email))
						Toast.makeText(mMainActivity,
								mMainActivity.getResources().getString(R.string.no_facebook_login), Toast.LENGTH_SHORT).show();
					else
						showRedeemQuestionDialog(mGiftDollarValue + "", "Target", email);
			}
		});
        
        // Same checks as the Target button; only the store name passed to the dialog differs.
        mWalmartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = CacheManager.getString("key_email");
				if (mAvailablePoints < 10000)
					Toast.makeText(mMainActivity,
							mMainActivity.getResources().getString(R.string.need_additional_points_to_redeem), Toast.LENGTH_SHORT).show();
				else
					if (TextUtils.isEmpty(email))
						Toast.makeText(mMainActivity,
								mMainActivity.getResources().getString(R.string.no_facebook_login), Toast.LENGTH_SHORT).show();
					else
						showRedeemQuestionDialog(mGiftDollarValue + "", "Walmart", email);
			}
		});
        
        // Same checks again, for Starbucks.
        mStarbucksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = CacheManager.getString("key_email");
				if (mAvailablePoints < 10000)
					Toast.makeText(mMainActivity,
							mMainActivity.getResources().getString(R.string.need_additional_points_to_redeem), Toast.LENGTH_SHORT).show();
				else if (TextUtils.isEmpty(email))
					Toast.makeText(mMainActivity,
							mMainActivity.getResources().getString(R.string.no_facebook_login), Toast.LENGTH_SHORT).show();
				else
					showRedeemQuestionDialog(mGiftDollarValue + "", "Starbucks", email);
			}
		});
        
        
        // The container is cleared before adding so it holds at most one ad view. The ad layout
        // only becomes visible when an ad was obtained, and otherwise it keeps its layout-defined
        // visibility.
        if (mAdView == null) {
    		// load mopub first, if not loaded, try FB
    		MopubOfferModel mopubAd = ExtraCouponsManager.getMopubNativeAd(false, true);
    		
    		if (mopubAd != null) {
    			mAdView = getMopubAdView(mopubAd);
    			mMopubAdContainer.removeAllViews();
    			mMopubAdContainer.addView(mAdView);
    			mMopubAdLayout.setVisibility(View.VISIBLE);
    		}
    		else { // try FB
    			FacebookNativeAdModel offerModel = ExtraCouponsManager.getFacebookNativeAd(false, false, false, true, false, false);
    			if (offerModel != null) {
    				mAdView = getFacebookAdView(offerModel);
    				mMopubAdContainer.removeAllViews();
    				mMopubAdContainer.addView(mAdView);
    				mMopubAdLayout.setVisibility(View.VISIBLE);
    			}
    		}
        }
        else { // we have already got the ad - reuse it
        	// The reused view was detached from the old container in onDestroyView. Without that,
        	// adding it here would fail because a view can have only one parent.
        	mMopubAdContainer.removeAllViews();
        	mMopubAdContainer.addView(mAdView);
			mMopubAdLayout.setVisibility(View.VISIBLE);
        }
    		
        return root;
    }

	/**
	 * Applies the same listener to the view and, depth-first, to every descendant, so a tap
	 * anywhere inside the ad reaches one handler.
	 */
	private void setOnClickListener(View parent, View.OnClickListener l) {
		parent.setOnClickListener(l);
		
		if (parent instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)parent).getChildCount(); i++)
				setOnClickListener(((ViewGroup)parent).getChildAt(i), l);
	}

	/**
	 * On a tap, the MoPub response is prepared on the ad view so that performClick runs the SDK's
	 * own click handling, and then it is cleared. The last step reinstalls this forwarding
	 * listener on the whole subtree in case prepare or clear replaced it, so the next tap behaves
	 * the same way.
	 */
	private void attachMopubOnClickListener(final View adView, final MopubOfferModel offerModel) {
		setOnClickListener(adView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				offerModel.nativeResponse.prepare(offerModel.adView);
				offerModel.adView.performClick();
				offerModel.nativeResponse.clear(offerModel.adView);
				attachMopubOnClickListener(adView, offerModel);
			}
		});
		
		// Stops the root ad view from playing a click sound when performClick is triggered on it.
		adView.setSoundEffectsEnabled(false);
	}
	
    private View getMopubAdView(MopubOfferModel offerModel) {
		// The view is created with no parent, filled from the native response, and registered for
		// impression tracking before the click forwarding is attached.
		offerModel.adView = offerModel.nativeAdRenderer.createAdView(mMainActivity, null);
		offerModel.nativeAdRenderer.renderAdView(offerModel.adView, offerModel.nativeResponse);
		ExtraCouponsManager.mopubImpressionTrackerAddView(mMainActivity, offerModel.nativeResponse, offerModel.adView, offerModel);
		
		// Set on click listener to capture mopub's clicks on the button)
		attachMopubOnClickListener(offerModel.adView, offerModel);
		
		return offerModel.adView;
	}
    
    
	/**
	 * Same forwarding pattern as for MoPub. The Facebook ad is registered on the view only for the
	 * duration of the synthetic click, with the click sound muted, and then unregistered. The
	 * listener is then reinstalled on the subtree.
	 */
	private void attachFacebookOnClickListener(final View adView, final FacebookNativeAdModel offerModel) {
		setOnClickListener(adView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						offerModel.mNativeAd.registerViewForInteraction(adView);
						adView.setSoundEffectsEnabled(false);
						adView.performClick();
						adView.setSoundEffectsEnabled(true);
						offerModel.mNativeAd.unregisterView();
						
						attachFacebookOnClickListener(adView, offerModel);
			}
		});
	}
    
    private View getFacebookAdView(final FacebookNativeAdModel offerModel) {
    	// Inflated without a parent, because the caller adds it to the ad container.
    	final View adView = mLayoutInflater.inflate(R.layout.store_list_item_facebook, null);
    	TextView titleText = (TextView)adView.findViewById(R.id.title_text);
    	TextView descriptionText = (TextView)adView.findViewById(R.id.description_text);
    	ImageView imgContent = (ImageView) adView.findViewById(R.id.img_content);
    	final TextView callToAction = (TextView) adView.findViewById(R.id.facebook_ad_call_to_aciton); 
    	
    	titleText.setText(offerModel.mNativeAd.getAdTitle());
    	
    	String adBody = offerModel.mNativeAd.getAdBody();
    	String callToActionText = offerModel.mNativeAd.getAdCallToAction();
    	// With an empty body, the description keeps whatever text the layout defines.
    	if (!TextUtils.isEmpty(adBody))
    		descriptionText.setText(adBody);
    	
    	NativeAd.downloadAndDisplayImage(offerModel.mNativeAd.getAdCoverImage(), imgContent);

    	// The call-to-action label is hidden entirely when the ad supplies no text for it.
    	if (!TextUtils.isEmpty(callToActionText)) {
			callToAction.setText(callToActionText);
			callToAction.setVisibility(View.VISIBLE);
    	} else {
    		callToAction.setVisibility(View.GONE);
    	}
    	
    	// Set on click listener to capture facebook's clicks on the button)
    	adView.postDelayed(new Runnable() {

			@Override
			public void run() {
		    	offerModel.mNativeAd.registerViewForInteraction(adView);
		    	offerModel.mNativeAd.unregisterView();
		    	attachFacebookOnClickListener(adView, offerModel);
			}
		}, 1000);
    	
		return adView;
	}
    
    private void recalculatePoints() {
    	PointsManager pointsManager = mMainActivity.getPointsManager();
    	
    	// Available points can go negative if used points exceed the total, and such values fall
    	// under the 10000 redeem threshold.
    	mAvailablePoints = pointsManager.getTotalPoints() - pointsManager.getUsedPoints();
    	// Integer division counts whole 10000-point blocks at $5 each. For example, 8000 gives 0
    	// and is raised to 5, 12000 gives 5, and 25000 gives 10. 45000 gives 20 and is lowered to
    	// 10. The result is $5 below 20000 points and $10 from 20000 up.
    	mGiftDollarValue = mAvailablePoints / 10000 * 5;
    	
    	if (mGiftDollarValue < 5)
    		mGiftDollarValue = 5;
    	if (mGiftDollarValue > 10)
    		mGiftDollarValue = 10;
    	
    	mTotalPointsText.setText(Utils.formatNumber(pointsManager.getTotalPoints()));
    	mAvailablePointsText.setText(Utils.formatNumber(mAvailablePoints));
    	mNextMilestoneText.setText(Utils.formatNumber(pointsManager.getNextMilestone()));
    	
    	mTargetValueText.setText("" + mGiftDollarValue);
    	mWalmartValueText.setText("" + mGiftDollarValue);
    	mStarbucksValueText.setText("" + mGiftDollarValue);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Tasks that finish after this point skip the dialogs and the history reload.
		mFragmentRunning = false;
		
		// detach the ad view from this fragment's container
		mMopubAdContainer.removeAllViews();
	}

	private void layoutOrientationAdjustments(Configuration config) {
		// nothing to do here...
	}

	/**
	 * Converts the dollar value back to points at 10000 per $5, so $5 costs 10000 and $10 costs
	 * 20000. The dialog is not cancelable, so it can only close through its two buttons.
	 */
	private void showRedeemQuestionDialog(final String dollarValue, final String type, final String email) {
		if (mFragmentRunning) {
			
			
			int int_dollar_value = Integer.parseInt(dollarValue);
			
			final int points = int_dollar_value / 5 * 10000;
			final Dialog dialog = new Dialog(mMainActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog.setCancelable(false);
			
			View root = LayoutInflater.from(mMainActivity).inflate(R.layout.gift_redeem_dialog, null);
			TextView earnedText = (TextView)root.findViewById(R.id.earned_text);
			
			String string = mMainActivity.getResources().getString(R.string.selected_giftcard);
			// Placeholders in the resource string are filled before HTML rendering. @5 becomes two
			// line breaks, and @1 to @4 become the bold dollar amount, store name, user email and
			// support address.
			string = string.replaceAll("@5", "<BR/><BR/>");
			string = string.replace("@1", "<b>$" + dollarValue + "</b>");
			string = string.replace("@2", "<b>" + type + "</b>");
			string = string.replace("@3", "<b>" + email + "</b>");
			string = string.replace("@4", "<b>" + SUPPORT_EMAIL + "</b>");
			
			
			earnedText.setText(Html.fromHtml(string));
			
			final Button okButton = (Button)root.findViewById(R.id.ok_button);
			final Button cancelButton = (Button)root.findViewById(R.id.cancel_button);
			
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog closes before the request starts. The task's constructor shows
					// the progress bar right away on the UI thread, and execute() queues the task
					// on the serial executor.
					dialog.dismiss();
					// send server request
					
					mSendUserRewardTask = new SendUserRewardTask(type, dollarValue, points + "");
					mSendUserRewardTask.execute();
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(root);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
			
			dialog.show();
		}
	}
	
	/**
	 * Plain confirmation shown after a successful redemption, and it is skipped if the view is
	 * gone.
	 */
	private void showGiftcardRedeemedDialog() {
		if (mFragmentRunning) {
			final Dialog dialog = new Dialog(mMainActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog.setCancelable(false);
			
			View root = LayoutInflater.from(mMainActivity).inflate(R.layout.gift_redeemed_dialog, null);
			
			final Button okButton = (Button)root.findViewById(R.id.ok_button);
			
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(root);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
			
			dialog.show();
		}
	}
	
	/**
	 * Loads the redemption history and rebuilds the history list. It is started from onCreateView,
	 * from the refresh button and after a successful redemption.
	 */
	public class GetUserRewardsTask extends AsyncTask<Void, Void, Boolean> {
		private UserRewardsModel mUserRewardsModel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Shows only the progress bar while loading, which hides any earlier empty or error
			// state.
			mHistoryProgressView.setVisibility(View.VISIBLE);
			mNoRewardsText.setVisibility(View.GONE);
			mNetworkErrorText.setVisibility(View.GONE);
			mRefreshNowButton.setVisibility(View.GONE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs the network call off the UI thread and keeps the model for onPostExecute. Only
			// an errorCode equal to CommonModel.SUCCESS counts as success.
			mUserRewardsModel = ServerInterface.getUserRewards(mMainActivity);
			
			if (mUserRewardsModel.errorCode != CommonModel.SUCCESS)
				return false;
			else
				return  true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// On failure the error dialog appears first, and 300 ms later the progress bar is
			// swapped for the network error text and the refresh button.
			if (!success) {
				Utils.showErrorDialog(mMainActivity, mUserRewardsModel);
				mNetworkErrorText.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHistoryProgressView.setVisibility(View.GONE);
						mNetworkErrorText.setVisibility(View.VISIBLE);
						mRefreshNowButton.setVisibility(View.VISIBLE);
					}
				}, 300);
			}
			else {
				mHistoryProgressView.setVisibility(View.GONE);
				// Existing rows are removed first so repeated loads do not duplicate the history.
				mHistoryLayoutInner.removeAllViews();
				
				ArrayList<UserRewardModel> rewards = mUserRewardsModel.rewards;
				LayoutInflater inflater = LayoutInflater.from(mMainActivity);
				
				// An empty reward list shows the no-rewards text instead of rows.
				if (rewards.size() > 0)
					mNoRewardsText.setVisibility(View.GONE);
				else
					mNoRewardsText.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < rewards.size(); i++) {
					UserRewardModel reward = rewards.get(i);
					
					LinearLayout rewardItem = (LinearLayout)inflater.inflate(R.layout.history_reward_item_layout, mHistoryLayoutInner, false);
					TextView pointsCountText = (TextView)rewardItem.findViewById(R.id.points_count_text);
					TextView storeNameText = (TextView)rewardItem.findViewById(R.id.store_name_text);
					TextView dollarValueText = (TextView)rewardItem.findViewById(R.id.dollar_value_text);
					TextView statusText = (TextView)rewardItem.findViewById(R.id.status_text);
					
					// A reward without points shows "---".
					if (TextUtils.isEmpty(reward.points))
						pointsCountText.setText("---");
					else
						pointsCountText.setText(reward.points);
					storeNameText.setText(reward.type);
					dollarValueText.setText(reward.dollarValue);
					statusText.setText(reward.status);
			        
					mHistoryLayoutInner.addView(rewardItem);
				}
			}
		}
	}
	
	/**
	 * Sends one gift card redemption to the server and, on success, records the spent points
	 * locally and refreshes the screen.
	 */
	public class SendUserRewardTask extends AsyncTask<Void, Void, Boolean> {
        private String mType;
        private String mDollarValue;
        private String mPoints;
        
        private StatusModel mStatusModel;


		/**
		 * Touches views in the constructor, so it must be created on the UI thread, as the OK
		 * button handler does.
		 */
		public SendUserRewardTask(String type, String dollarValue, String points) {
            mType = type;
            mDollarValue = dollarValue;
            mPoints = points;
            
            mHistoryProgressView.setVisibility(View.VISIBLE);
   			mNoRewardsText.setVisibility(View.GONE);
   			mNetworkErrorText.setVisibility(View.GONE);
   			mRefreshNowButton.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The strings were built from ints in showRedeemQuestionDialog, so they parse back to
			// the same numbers.
			int dollarValue = Integer.parseInt(mDollarValue);
			int points = Integer.parseInt(mPoints);
			
			mStatusModel = ServerInterface.sendUserReward(mMainActivity, mType, dollarValue, points);
			
            // Both an errorCode of SUCCESS and a responseType of "Success" are required before the
            // used points grow. Any other outcome leaves the local points unchanged.
            if (mStatusModel.errorCode == CommonModel.SUCCESS && "Success".equals(mStatusModel.responseType)) {
               PointsManager pointsManager = mMainActivity.getPointsManager();
               pointsManager.increaseUsedPoints(points);
               
               return true;
            }
            else
               return false;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			if (!success) {
				// Failure is shown the same way as a failed history load, and its refresh button
				// retries loading the history, not the redemption.
				Utils.showErrorDialog(mMainActivity, mStatusModel);
				mNetworkErrorText.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHistoryProgressView.setVisibility(View.GONE);
						mNetworkErrorText.setVisibility(View.VISIBLE);
						mRefreshNowButton.setVisibility(View.VISIBLE);
					}
				}, 300);
			}
			else {
				// Recomputes with the larger used total. For example, 25000 available minus a
				// 20000-point $10 redemption leaves 5000, which shows a $5 value and blocks
				// further redemption.
				recalculatePoints();
				showGiftcardRedeemedDialog();
				
				// History is reloaded only while the view exists, so the new redemption appears in
				// the list.
				if (mFragmentRunning) {
					mGetUserRewardsTask = new GetUserRewardsTask();
					mGetUserRewardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
				}
			}
		}
	}
	
	@Override
	public void OnOrientationChange(Configuration config) {
		layoutOrientationAdjustments(config);
	}
}
