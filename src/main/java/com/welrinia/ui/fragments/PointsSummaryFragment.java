/*
 * Builds a points summary screen that reads totals from the activity's PointsManager, wires each
 * earning button to a navigation call on MainActivity, and fills a container with one native ad.
 * onCreate reads the arguments and onAttach stores the activity before onCreateView uses both, so
 * the host must be a MainActivity. The ad view is kept in a field when the view is rebuilt, and
 * onDestroyView detaches it from the container so the next onCreateView can add it again. Ad
 * clicks go through a listener set on every view in the ad's tree, which is set again after each
 * click.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.other.PointsManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.facebook.ads.NativeAd;

/**
 * Shows a summary of points the user got until now.
 */
public class PointsSummaryFragment extends Fragment {

	/**
	 * Argument key for a boolean; when true, the rewards button goes back instead of opening a new
	 * rewards center screen.
	 */
	public static final String INTENT_PARAM_CAME_FROM_REWARDS_CENTER = "INTENT_PARAM_CAME_FROM_REWARDS_CENTER";
	
	private Button mSilverOffersButton, mGoldOffersButton, mWatchVideoButton, mViewAdButton, mPlayGameButton, mReferFriendButton, mBuyPointsButton, mVisitRewardsButton, mSponsoredOfferButton;
	private TextView mPointsText, mTotalPointsText, mNextGiftCardText, mAdditionalPointsText;
	private MainActivity mMainActivity;
	/**
	 * mFragmentRunning is true between onCreateView and onDestroyView and stops the coming-soon
	 * dialog from being shown once the view is gone.
	 */
	private boolean mFragmentRunning, mCameFromRewardsCenter;
	private FrameLayout mMopubAdContainer;
	private View mBackButton;
	/**
	 * Holds the ad view built on the first onCreateView; while this fragment instance lives, later
	 * views reuse it instead of requesting another ad.
	 */
	private View mAdView;
	/**
	 * Kept from onCreateView so getFacebookAdView can inflate the ad layout outside that call.
	 */
	private LayoutInflater mLayoutInflater;
	private LinearLayout mMopubAdLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getArguments();
		
		if (extras != null) {
			
			// A bundle without the key leaves the flag at its default of false.
			if (extras.containsKey(INTENT_PARAM_CAME_FROM_REWARDS_CENTER)) {
				
				mCameFromRewardsCenter = extras.getBoolean(INTENT_PARAM_CAME_FROM_REWARDS_CENTER);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast fails with ClassCastException if the host is any other activity; every handler
		// below calls MainActivity methods.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mMainActivity.disableSlidingMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.points_summary_fragment, container, false);
		mPointsText = (TextView) rootView.findViewById(R.id.points_text);
		// Concatenating an empty string makes a String from the formatted total before it is set.
		mPointsText.setText(mMainActivity.getPointsManager().getTotalPointsFormatted()+"");
		
		mSilverOffersButton = (Button) rootView.findViewById(R.id.silver_offers_button);
		mGoldOffersButton = (Button) rootView.findViewById(R.id.gold_offers_button);
		mWatchVideoButton = (Button) rootView.findViewById(R.id.watch_video_button);
		mViewAdButton = (Button) rootView.findViewById(R.id.view_ad_button);
		mSponsoredOfferButton = (Button) rootView.findViewById(R.id.sponsored_offer_button);
		mPlayGameButton = (Button) rootView.findViewById(R.id.play_game_button);
		mReferFriendButton = (Button) rootView.findViewById(R.id.refer_friend_button);
		mBuyPointsButton = (Button) rootView.findViewById(R.id.buy_points_button);
		mVisitRewardsButton = (Button) rootView.findViewById(R.id.visit_rewards_button);
		
		// Hidden from the start; nothing in this class makes it visible again.
		mSponsoredOfferButton.setVisibility(View.GONE);
		
		mTotalPointsText = (TextView) rootView.findViewById(R.id.total_points_text);
		// OR-ing the underline flag into the current paint flags keeps any flags the layout
		// already set.
		mTotalPointsText.setPaintFlags(mTotalPointsText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		mNextGiftCardText = (TextView) rootView.findViewById(R.id.next_gift_card_text);
		mNextGiftCardText.setPaintFlags(mNextGiftCardText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		mAdditionalPointsText = (TextView) rootView.findViewById(R.id.additional_points_text);
		mAdditionalPointsText.setPaintFlags(mAdditionalPointsText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		mMopubAdContainer = (FrameLayout) rootView.findViewById(R.id.mopub_ad_cointainer);
		mMopubAdLayout = (LinearLayout) rootView.findViewById(R.id.mopub_ad_layout);
		
		// In limited access mode the games button is hidden, though its listener is still attached
		// below.
		if (mMainActivity.getPointsManager().isLimitedAccessMode()) {
			
			mPlayGameButton.setVisibility(View.GONE);
		}
		
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mMainActivity.goBack();
			}
		});
		
		PointsManager pointsManager = mMainActivity.getPointsManager();
		// The three labels show the total, the next milestone and their difference; a total of 650
		// and a milestone of 1000 show 650, 1000 and 350.
		mTotalPointsText.setText(Utils.formatNumber(pointsManager.getTotalPoints()));
		mNextGiftCardText.setText(Utils.formatNumber(pointsManager.getNextMilestone()));
		mAdditionalPointsText.setText(Utils.formatNumber((pointsManager.getNextMilestone() - pointsManager.getTotalPoints())));
		
		mGoldOffersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gold sets only the first flag, silver the second, video the third and ad the
				// fourth; the fifth flag and the number stay false and 0 on all four buttons.
				mMainActivity.switchToClipOrSkipFragment(true, false, false, false, false, 0);
			}
		});

		mSilverOffersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToClipOrSkipFragment(false, true, false, false, false, 0);
			}
		});
		
		mWatchVideoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToClipOrSkipFragment(false, false, true, false, false, 0);
			}
		});
		
		mViewAdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToClipOrSkipFragment(false, false, false, true, false, 0);
			}
		});
		
		mPlayGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToGamesFragment();
			}
		});
		
		mReferFriendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToReferFriendsSelectionFragment();
			}
		});
		
		mBuyPointsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.switchToExtremeCouponerFragment();
			}
		});
		
		mVisitRewardsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back when this screen was opened from the rewards center avoids putting a
				// second rewards center on top of the first.
				if (mCameFromRewardsCenter) {
					
					mMainActivity.goBack();
					
				} else {
					
					mMainActivity.switchToRewardsCenterFragment(true);
				}
			}
		});
		
		mSponsoredOfferButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showComingSoonDialog();
			}
		});

		// On a first build a MopubOfferModel is tried first and a Facebook native ad only when
		// that returns null; if both are null the ad layout keeps the visibility from the layout
		// and mAdView stays null, so the next onCreateView tries again.
		if (mAdView == null) {
			
			MopubOfferModel mopubOfferModel = ExtraCouponsManager.getMopubNativeAd(false, true);
			if (mopubOfferModel != null) {
				
				mAdView = getMopubAdView(mopubOfferModel);
				
				// The container is cleared before adding because a view can have only one parent.
				mMopubAdContainer.removeAllViews();
				mMopubAdContainer.addView(mAdView);
				mMopubAdLayout.setVisibility(View.VISIBLE);
				
			} else {
				
				FacebookNativeAdModel facebookNativeAdModel = ExtraCouponsManager.getFacebookNativeAd(false, false, true, false, false, false);
				if (facebookNativeAdModel != null) {
					
					mAdView = getFacebookAdView(facebookNativeAdModel);
					
					mMopubAdContainer.removeAllViews();
					mMopubAdContainer.addView(mAdView);
					mMopubAdLayout.setVisibility(View.VISIBLE);
				}
			}
			
		} else {
			
			// Reuses the cached ad view; this works only because onDestroyView removed it from the
			// previous container, otherwise addView would throw since the view would still have a
			// parent.
			mMopubAdContainer.removeAllViews();
			mMopubAdContainer.addView(mAdView);
			mMopubAdLayout.setVisibility(View.VISIBLE);
		}
		
		return rootView;
	}
	
	/**
	 * Sets one listener on a view and, recursively, on every descendant, so a tap on any child of
	 * the ad, such as its title or image, reaches the same handler instead of being taken by the
	 * child. For a layout holding one text and one image, three views get the listener.
	 */
	private void setOnClickListener(View v, final OnClickListener listener) {
		
		v.setOnClickListener(listener);
		if (v instanceof ViewGroup) {
			
			ViewGroup vg = (ViewGroup) v;
			
			for (int i = 0; i < vg.getChildCount(); i++) {
				 
				setOnClickListener(vg.getChildAt(i), listener);
			}
		}
	}
	
	/**
	 * Installs the relay listener over the whole ad tree; the view passed here is the model's
	 * adView, as getMopubAdView sets it up.
	 */
	private void attachMopubOnClickListener(final View view, final MopubOfferModel mopubOfferModel) {
		
		setOnClickListener(view, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                // On a tap the response is prepared against the ad view, a click is performed on
                // it and the view is cleared again; the listener is then set again across the tree
                // so the next tap follows the same path.
                mopubOfferModel.nativeResponse.prepare(mopubOfferModel.adView);
                mopubOfferModel.adView.performClick();
                mopubOfferModel.nativeResponse.clear(mopubOfferModel.adView);
				
				attachMopubOnClickListener(view, mopubOfferModel);
			}
		});
		// Turns off the click sound on the root ad view only; its children keep their own setting.
		view.setSoundEffectsEnabled(false);
	}
	
	private View getMopubAdView(MopubOfferModel mopubOfferModel) {
		
		// Creates and renders the ad view, adds it to impression tracking through
		// ExtraCouponsManager, then attaches the relay listener; the view is stored on the model
		// so the click handler can reach it.
		mopubOfferModel.adView = mopubOfferModel.nativeAdRenderer.createAdView(mMainActivity, null);
		mopubOfferModel.nativeAdRenderer.renderAdView(mopubOfferModel.adView, mopubOfferModel.nativeResponse);
		ExtraCouponsManager.mopubImpressionTrackerAddView(mMainActivity, mopubOfferModel.nativeResponse, mopubOfferModel.adView, mopubOfferModel);
		attachMopubOnClickListener(mopubOfferModel.adView, mopubOfferModel);
		
		return mopubOfferModel.adView;
	}
	
	private void attachFacebookOnClickListener(final View view, final FacebookNativeAdModel facebookOfferModel) {
		
		setOnClickListener(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Registers the view with the native ad just for this click, performs the click
				// with sound muted, then unregisters it and sets the relay listener again across
				// the tree for the next tap.
				facebookOfferModel.mNativeAd.registerViewForInteraction(view);
				view.setSoundEffectsEnabled(false);
				view.performClick();
				view.setSoundEffectsEnabled(true);
				facebookOfferModel.mNativeAd.unregisterView();
				
				attachFacebookOnClickListener(view, facebookOfferModel);
			}
		});
	}
	
	private View getFacebookAdView(final FacebookNativeAdModel facebookNativeAdModel) {
		
		// Inflated with no parent so the caller can add the returned view to the ad container.
		final View facebookAdView = mLayoutInflater.inflate(R.layout.store_list_item_facebook, null);
		TextView titleText = (TextView) facebookAdView.findViewById(R.id.title_text);
		TextView descriptionText = (TextView) facebookAdView.findViewById(R.id.description_text);
		ImageView imageContent = (ImageView) facebookAdView.findViewById(R.id.img_content);
		TextView facebookAdCallToAction = (TextView) facebookAdView.findViewById(R.id.facebook_ad_call_to_aciton);
		
		titleText.setText(facebookNativeAdModel.mNativeAd.getAdTitle());
		String adBody = facebookNativeAdModel.mNativeAd.getAdBody();
		String callToAction = facebookNativeAdModel.mNativeAd.getAdCallToAction();
		// An empty body leaves the layout's own description text in place; an empty call to action
		// hides that label with GONE so it takes no space.
		if (!TextUtils.isEmpty(adBody)) {
			
			descriptionText.setText(adBody);
		}
		
		NativeAd.downloadAndDisplayImage(facebookNativeAdModel.mNativeAd.getAdCoverImage(), imageContent);

		if (!TextUtils.isEmpty(callToAction)) {
			
			facebookAdCallToAction.setText(callToAction);
			facebookAdCallToAction.setVisibility(View.VISIBLE);
			
		} else {
			
			facebookAdCallToAction.setVisibility(View.GONE);
		}
		
		// After 1000 ms the view is registered and at once unregistered with the native ad, and
		// only then is the relay listener attached; taps in that first second reach no listener
		// from this class.
		facebookAdView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				facebookNativeAdModel.mNativeAd.registerViewForInteraction(facebookAdView);
				facebookNativeAdModel.mNativeAd.unregisterView();
				
				attachFacebookOnClickListener(facebookAdView, facebookNativeAdModel);
			}
		}, 1000);
		
		return facebookAdView;
	}
	
	private void showComingSoonDialog() {
		
		// Does nothing once onDestroyView has run.
		if (mFragmentRunning) {
			
			final Dialog dialog = new Dialog(mMainActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so only the OK button closes it.
			dialog.setCancelable(false);
			View contentView = LayoutInflater.from(mMainActivity).inflate(R.layout.coming_soon_dialog, null);
			Button okButton = (Button) contentView.findViewById(R.id.ok_button);
			okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(contentView);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
			dialog.show();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mFragmentRunning = false;
		// Detaches the cached ad view so it has no parent when onCreateView adds it to the new
		// container.
		mMopubAdContainer.removeAllViews();
	}
}
