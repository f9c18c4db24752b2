/*
 * Shows a store screen of five points packs sold through the activity's in-app billing helper and
 * credits the points bought. onCreateView binds the views, shows the current total and the next
 * milestone, and starts a chain of asynchronous calls. queryAllItems fetches prices,
 * queryBoughtItems then finds packs already owned, and consumeItems consumes them and finally
 * swaps the loading spinner for the content. A tap on a pack runs buyItem, which on success adds
 * that pack's points and sets the earned-points value and flag on ClipOrSkipFragment before going
 * back. The background image follows the orientation, both at creation and through the activity's
 * orientation listener.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.other.Utils;
import com.welrinia.other.billing_utils.IabHelper;
import com.welrinia.other.billing_utils.IabResult;
import com.welrinia.other.billing_utils.Inventory;
import com.welrinia.other.billing_utils.Purchase;
import com.welrinia.other.billing_utils.SkuDetails;
import com.welrinia.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ExtremeCouponerFragment extends Fragment implements MainActivity.OnOrientationChangeListener {
	
	/**
	 * Product ids of the five packs. Each pairs with the points count in the same position below,
	 * and buyItem maps one to the other by comparing strings.
	 */
	private static final String SKU_SAVER = "points_saver";
	private static final String SKU_SUPER_SHOPPER = "points_super_shopper";
	private static final String SKU_COUPON_EXPERT = "points_coupon_expert";
	private static final String SKU_COUPON_QUEEN = "points_coupon_queen";
	private static final String SKU_EXTREME_COUPONER = "points_extreme_couponer";
	
	/**
	 * Points credited per pack; onCreateView also shows these as formatted numbers on the pack
	 * buttons.
	 */
	private static final int SAVER_POINTS_COUNT = 1000;
	private static final int SUPER_SHOPPER_POINTS_COUNT = 2500;
	private static final int COUPON_EXPERT_POINTS_COUNT = 3750;
	private static final int COUPON_QUEEN_POINTS_COUNT = 9000;
	private static final int EXTREME_COUPONER_POINTS_COUNT = 30000;

	private MainActivity mMainActivity;
	/**
	 * Set true in onCreateView and false in onDestroyView.
	 */
	private boolean mFragmentRunning;
	
	/**
	 * Billing helper owned by MainActivity and borrowed here. When the activity has none,
	 * onCreateView shows an error and goes back instead of querying.
	 */
	private IabHelper mIabHelper;
	
	private TextView mCurrentPointsText;
	
	private FrameLayout mSaverButton;
	private FrameLayout mSuperShopperButton;
	private FrameLayout mExpertButton;
	private FrameLayout mQueenButton;
	private FrameLayout mExtremeButton;
	
	private TextView mSaverPointsNumberText;
	private TextView mSaverPointsText;
	private TextView mSaverPriceText;
	
	private TextView mSuperShopperPointsNumberText;
	private TextView mSuperShopperPointsText;
	private TextView mSuperShopperPriceText;
	
	private TextView mExpertPointsNumberText;
	private TextView mExpertPointsText;
	private TextView mExpertPriceText;
	
	private TextView mQueenPointsNumberText;
	private TextView mQueenPointsText;
	private TextView mQueenPriceText;
	
	private TextView mExtremePointsNumberText;
	private TextView mExtremePointsText;
	private TextView mExtremePriceText;
	
	private ScrollView mContentScrollView;
	/**
	 * Loading overlay shown while the billing queries run; consumeItems hides it and reveals
	 * mContentScrollView.
	 */
	private FrameLayout mSpinnerLayout;
	
	private Button mSeePointsSummaryButton;
	private View mBackButton;
	private ImageView mBackgroundImage;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast throws ClassCastException if the host activity is not a MainActivity, and every
		// later call relies on this reference.
		mMainActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}
	
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		
		View	rootView = inflater.inflate(R.layout.extreme_couponer_fragment, container, false);
		
		mCurrentPointsText = (TextView)rootView.findViewById(R.id.current_points_text);		
		String	pointsString = mMainActivity.getResources().getString(R.string.current_points_milestone);
		// next multiple of 10000 above the current total
		int		milestonePoints = mMainActivity.getPointsManager().getTotalPoints();
		// Adding 10000 and then truncating by integer division lands on the strictly next
		// multiple. 23456 gives 33456, then 3, then 30000; an exact 20000 gives 30000, and 0 gives
		// 10000.
		milestonePoints += 10000;
		milestonePoints /= 10000;
		milestonePoints *= 10000;
		// @1 and @2 are placeholders in the string resource for the current total and the
		// milestone.
		pointsString = pointsString.replace("@1", Utils.formatNumber(mMainActivity.getPointsManager().getTotalPoints()));
		pointsString = pointsString.replace("@2", Utils.formatNumber(milestonePoints));
		mCurrentPointsText.setText(pointsString);		
		
		mSaverButton = (FrameLayout)rootView.findViewById(R.id.saver_button);
		mSuperShopperButton = (FrameLayout)rootView.findViewById(R.id.super_shopper_button);
		mExpertButton = (FrameLayout)rootView.findViewById(R.id.expert_button);
		mQueenButton = (FrameLayout)rootView.findViewById(R.id.queen_button);
		mExtremeButton = (FrameLayout)rootView.findViewById(R.id.extreme_button);
	
		mSaverPointsNumberText = (TextView)rootView.findViewById(R.id.saver_points_number_text);
		mSaverPointsText = (TextView)rootView.findViewById(R.id.saver_points_text);
		mSaverPriceText = (TextView)rootView.findViewById(R.id.saver_price_text);
		
		mSuperShopperPointsNumberText = (TextView)rootView.findViewById(R.id.super_shopper_points_number_text);
		mSuperShopperPointsText = (TextView)rootView.findViewById(R.id.super_shopper_points_text);
		mSuperShopperPriceText = (TextView)rootView.findViewById(R.id.super_shopper_price_text);
		
		mExpertPointsNumberText = (TextView)rootView.findViewById(R.id.expert_points_number_text);
		mExpertPointsText = (TextView)rootView.findViewById(R.id.expert_points_text);
		mExpertPriceText = (TextView)rootView.findViewById(R.id.expert_price_text);
		
		mQueenPointsNumberText = (TextView)rootView.findViewById(R.id.queen_points_number_text);
		mQueenPointsText = (TextView)rootView.findViewById(R.id.queen_points_text);
		mQueenPriceText = (TextView)rootView.findViewById(R.id.queen_price_text);
		
		mExtremePointsNumberText = (TextView)rootView.findViewById(R.id.extreme_points_number_text);
		mExtremePointsText = (TextView)rootView.findViewById(R.id.extreme_points_text);
		mExtremePriceText = (TextView)rootView.findViewById(R.id.extreme_price_text);

		mSaverPointsNumberText.setText(Utils.formatNumber(SAVER_POINTS_COUNT));
		mSuperShopperPointsNumberText.setText(Utils.formatNumber(SUPER_SHOPPER_POINTS_COUNT));
		mExpertPointsNumberText.setText(Utils.formatNumber(COUPON_EXPERT_POINTS_COUNT));
		mQueenPointsNumberText.setText(Utils.formatNumber(COUPON_QUEEN_POINTS_COUNT));
		mExtremePointsNumberText.setText(Utils.formatNumber(EXTREME_COUPONER_POINTS_COUNT));
		
		mContentScrollView = (ScrollView)rootView.findViewById(R.id.content_scrollview);
		mSpinnerLayout = (FrameLayout)rootView.findViewById(R.id.spinner_layout);
		
		mSeePointsSummaryButton = (Button)rootView.findViewById(R.id.see_points_button);
		// Leaves for the points summary, passing false through to MainActivity.
		mSeePointsSummaryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.switchToPointsSummaryFragment(false);
			}
		});
		
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		
		mBackgroundImage = (ImageView)rootView.findViewById(R.id.background_image);
		
		// Applied once here for the starting orientation. Later changes arrive through
		// OnOrientationChange once the listener below is registered.
		layoutOrientationAdjustments(mMainActivity.getResources().getConfiguration());
		
		mMainActivity.setOnOrientationChangeListener(this);
		
		// Runs on every global layout pass of the view tree, so text sizes follow the button
		// height after a rotation or resize. All five rows are scaled from the saver button's
		// height: at 180 px the number is 30 px, the price 20 px and the label 15 px.
		mSaverButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mSaverPointsNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 6.0f);
				mSaverPointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 12.0f);
				mSaverPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 9.0f);
							
				mSuperShopperPointsNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 6.0f);
				mSuperShopperPointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 12.0f);
				mSuperShopperPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 9.0f);
				
				mExpertPointsNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 6.0f);
				mExpertPointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 12.0f);
				mExpertPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 9.0f);
				
				mQueenPointsNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 6.0f);
				mQueenPointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 12.0f);
				mQueenPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 9.0f);
				
				mExtremePointsNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 6.0f);
				mExtremePointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 12.0f);
				mExtremePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)mSaverButton.getHeight() / 9.0f);
			}
		});
		
		mSaverButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				buyItem(SKU_SAVER);
			}
		});
		
		mSuperShopperButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				buyItem(SKU_SUPER_SHOPPER);
			}
		});
		
		mExpertButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				buyItem(SKU_COUPON_EXPERT);
			}
		});
		
		mQueenButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				buyItem(SKU_COUPON_QUEEN);
			}
		});
		
		mExtremeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				buyItem(SKU_EXTREME_COUPONER);
			}
		});
		
		mIabHelper = mMainActivity.getIABHelper();
		
		// Without a helper no query runs and the spinner is never replaced; the screen leaves with
		// an error toast instead.
		if(mIabHelper != null)
			queryAllItems();
		else {
			Toast.makeText(mMainActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
			mMainActivity.goBack();
		}

		return rootView;
	}
	
	private void queryAllItems() {
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_SAVER);
		additionalSkuList.add(SKU_SUPER_SHOPPER);
		additionalSkuList.add(SKU_COUPON_EXPERT);
		additionalSkuList.add(SKU_COUPON_QUEEN);
		additionalSkuList.add(SKU_EXTREME_COUPONER);

		// The true argument asks for item details as well as owned items, for the extra ids
		// listed. The callback fills the five price labels from those details.
		mIabHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
			
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if(result.isSuccess()) {
					SkuDetails	saverSku = inv.getSkuDetails(SKU_SAVER);
					SkuDetails	shopperSku = inv.getSkuDetails(SKU_SUPER_SHOPPER);
					SkuDetails	expertSku = inv.getSkuDetails(SKU_COUPON_EXPERT);
					SkuDetails	queenSku = inv.getSkuDetails(SKU_COUPON_QUEEN);
					SkuDetails	extremeSku = inv.getSkuDetails(SKU_EXTREME_COUPONER);
					
					// All five details must be present to fill the prices; any missing one shows
					// an error and goes back. queryBoughtItems is still called after either branch
					// of this check.
					if(saverSku != null  &&  shopperSku != null  &&  expertSku != null  &&  queenSku != null  &&  extremeSku != null) {
						mSaverPriceText.setText(saverSku.getPrice() + "");
						mSuperShopperPriceText.setText(shopperSku.getPrice() + "");
						mExpertPriceText.setText(expertSku.getPrice() + "");
						mQueenPriceText.setText(queenSku.getPrice() + "");
						mExtremePriceText.setText(extremeSku.getPrice() + "");
					} else {
						Toast.makeText(mMainActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
						mMainActivity.goBack();
					}
							
					queryBoughtItems();
				} else {
					Toast.makeText(mMainActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
					mMainActivity.goBack();
				}
			}
		});
	}
	
	/**
	 * Second query, run only after the price query succeeded. It collects whichever of the five
	 * packs the account still owns and passes the list, possibly empty, to consumeItems.
	 */
	private void queryBoughtItems() {
		mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if(result.isSuccess()) {
					// Filled in the order expert, queen, extreme, saver, super shopper, which is
					// the order handed to consumeAsync.
					ArrayList<Purchase> alreadyPurchased = new ArrayList<Purchase>();
					
					if(inv.hasPurchase(SKU_COUPON_EXPERT))
						alreadyPurchased.add(inv.getPurchase(SKU_COUPON_EXPERT));
					if(inv.hasPurchase(SKU_COUPON_QUEEN))
						alreadyPurchased.add(inv.getPurchase(SKU_COUPON_QUEEN));
					if(inv.hasPurchase(SKU_EXTREME_COUPONER))
						alreadyPurchased.add(inv.getPurchase(SKU_EXTREME_COUPONER));
					if(inv.hasPurchase(SKU_SAVER))
						alreadyPurchased.add(inv.getPurchase(SKU_SAVER));
					if(inv.hasPurchase(SKU_SUPER_SHOPPER))
						alreadyPurchased.add(inv.getPurchase(SKU_SUPER_SHOPPER));
					
					consumeItems(alreadyPurchased);					
				} else {
					Toast.makeText(mMainActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
					mMainActivity.goBack();					
				}
			}
		});
	}
	
	/**
	 * Consumes owned packs, as Google Play in-app billing requires before the same item can be
	 * bought again. The per-item results are not examined: whatever the outcome, the content is
	 * shown 400 ms after the callback, posted through a view so it runs on that view's UI thread.
	 */
	private void consumeItems(List<Purchase> purchases) {
		mIabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
			
			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				mSaverPriceText.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// ready :)
						mSpinnerLayout.setVisibility(View.GONE);
						mContentScrollView.setVisibility(View.VISIBLE);
					}
				}, 400);
			}
		});
	}
	
	private void buyItem(String sku) {
		// 111222333 is the request code for the purchase flow, and the trailing null is the
		// developer payload. The helper calls back with the outcome, and on success the sku passed
		// in selects which points count to credit.
		mIabHelper.launchPurchaseFlow(mMainActivity, sku, 111222333, new IabHelper.OnIabPurchaseFinishedListener() {
			
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				// launch dialog about +points
				if(result.isSuccess()) {
					// Exactly one branch matches each of the five ids used by the click listeners.
					// An id outside them would credit nothing but would still set the dialog flag.
					if(SKU_SAVER.equals(sku)) {
						mMainActivity.getPointsManager().pointsBought(SAVER_POINTS_COUNT);
						ClipOrSkipFragment.mEarnedPointsDialogValue = SAVER_POINTS_COUNT;
					} else
					if(SKU_SUPER_SHOPPER.equals(sku)) {
						mMainActivity.getPointsManager().pointsBought(SUPER_SHOPPER_POINTS_COUNT);
						ClipOrSkipFragment.mEarnedPointsDialogValue = SUPER_SHOPPER_POINTS_COUNT;
					} else
					if(SKU_COUPON_EXPERT.equals(sku)) {
						mMainActivity.getPointsManager().pointsBought(COUPON_EXPERT_POINTS_COUNT);
						ClipOrSkipFragment.mEarnedPointsDialogValue = COUPON_EXPERT_POINTS_COUNT;
					} else
					if(SKU_COUPON_QUEEN.equals(sku)) {
						mMainActivity.getPointsManager().pointsBought(COUPON_QUEEN_POINTS_COUNT);
						ClipOrSkipFragment.mEarnedPointsDialogValue = COUPON_QUEEN_POINTS_COUNT;
					} else
					if(SKU_EXTREME_COUPONER.equals(sku)) {
						mMainActivity.getPointsManager().pointsBought(EXTREME_COUPONER_POINTS_COUNT);
						ClipOrSkipFragment.mEarnedPointsDialogValue = EXTREME_COUPONER_POINTS_COUNT;
					}
					
					ClipOrSkipFragment.mLaunchEarnedPointsDialog = true;
					// Both outcomes leave the store. A failed or cancelled purchase returns
					// without crediting points or setting the flag.
					mMainActivity.goBack();
				}
				else
					mMainActivity.goBack();
			}
		}, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Unregisters so the activity stops calling OnOrientationChange once this view, and with
		// it mBackgroundImage, is gone.
		mMainActivity.setOnOrientationChangeListener(null);
		
		mFragmentRunning = false;
	}
	
	/**
	 * Only landscape and portrait swap the image; any other orientation value leaves it as it was.
	 * Setting a null bitmap first clears the old drawable before the new resource is set.
	 */
	private void layoutOrientationAdjustments(Configuration config) {
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBackgroundImage.setImageBitmap(null);
			mBackgroundImage.setImageResource(R.drawable.bonus_background_horizontal);
		} else
			if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mBackgroundImage.setImageBitmap(null);
				mBackgroundImage.setImageResource(R.drawable.bonus_background);
			}
	}

	/**
	 * Called by MainActivity while registered, that is between onCreateView and onDestroyView.
	 */
	@Override
	public void OnOrientationChange(Configuration config) {
		layoutOrientationAdjustments(config);
	}
}
