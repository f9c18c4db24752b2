/*
 * Supplies the cells of a staggered grid of offers: a spacer header at position 0 that spans every
 * column, one cell per entry of the offer list, and single-column filler spacers after the last
 * offer. getView picks a builder from each offer's type: a MoPub ad, a Facebook native ad, a bonus
 * box, one of three games, or a regular offer card with voting, images and sponsored-deal pricing.
 * Ad cells forward taps by briefly binding the view to the ad SDK, clicking it and putting the
 * adapter's own listener back. Tapping a coupon card leads to the activity's coupon, browser or
 * notification screens, or to a sponsored-offer dialog whose points callback can open a
 * congratulations screen and a points-earned dialog.
 */
package com.welrinia.ui.adapters;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.CouponModel.SponsOfferType;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.GameCliffJumpModel;
import com.welrinia.networking.model.GameSkyJumpModel;
import com.welrinia.networking.model.GameWaterHopModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.SponsoredOfferManager;
import com.welrinia.other.SponsoredOfferManager.OnPointsEarnedInterface;
import com.welrinia.other.Utils;
import com.welrinia.other.VoteManager;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;
import com.welrinia.ui.fragments.ClipOrSkipFragmentNew;
import com.welrinia.ui.views.STGVImageView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

/**
 * Positions map out like this: with 5 offers and 2 columns, getCount returns 7, position 0 is the
 * header, positions 1 to 5 show offers 0 to 4, and position 6 is a filler.
 */
public class ClipOrSkipAdapter extends BaseAdapter {

	private MainActivity mActivity;
	private StaggeredGridView mSgv;
	/**
	 * Serves both as the span of the header spacer and as the number of positions added to the
	 * offer count.
	 */
	private int mColumnsCount;
	
	/**
	 * Holds the list passed to the constructor itself, not a copy, so getCount and getView see
	 * whatever the caller later puts in it.
	 */
	private ArrayList<OfferModel> mOffers = new ArrayList<OfferModel>();
	/**
	 * Filler heights keyed by adapter position, so a filler keeps the same height each time it is
	 * rebuilt.
	 */
	private SparseIntArray mEmptyHeightsArray = new SparseIntArray();
	
	private ClipOrSkipFragmentNew mClipOrSkipFragment;
	private LayoutInflater mLayoutInflater;

	public ClipOrSkipAdapter(ClipOrSkipFragmentNew clipOrSkipFragment, MainActivity activity, Application app, StaggeredGridView sgv, ArrayList<OfferModel> offers, int columnsCount) {
		mActivity = activity;
		mSgv = sgv;
		mOffers = offers;
		mClipOrSkipFragment = clipOrSkipFragment;
		mColumnsCount = columnsCount;
		
		mLayoutInflater = LayoutInflater.from(mActivity);
	}
	
	@Override
	public int getCount() {
		// A null list gives no cells at all; otherwise the count is one header, the offers, and
		// mColumnsCount - 1 fillers.
		return mOffers == null ? 0 : mOffers.size() + mColumnsCount;
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable ID is exposed; getView reads mOffers directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	
	/**
	 * Builds a blank spacer whose height and column span are carried by the grid's own layout
	 * params.
	 */
	private View getEmptyView(int height, int span) {
		View v = new View(mActivity);
		StaggeredGridView.LayoutParams params = new StaggeredGridView.LayoutParams(height);
		params.span = span;
        v.setLayoutParams(params);
        // Consuming every touch means taps on spacer cells do nothing.
        v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return v;
	}
	

	/**
	 * Walks the view tree depth-first and sets the same listener on the root and on every
	 * descendant, so a tap anywhere inside the ad cell reaches it even when a child is clickable.
	 */
	private void setOnClickListener(View view, OnClickListener onClickListener) {
		view.setOnClickListener(onClickListener);
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				setOnClickListener(viewGroup.getChildAt(i), onClickListener);
			}
		}
	}
	
	private void attachMopubOnClickListener(final View view, final MopubOfferModel mopubOfferModel) {
		setOnClickListener(view, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwarding order: prepare binds the native response to the ad view, performClick
				// fires that binding as if the user had tapped, and clear releases it again.
				mopubOfferModel.nativeResponse.prepare(mopubOfferModel.adView);
				mopubOfferModel.adView.performClick();
				mopubOfferModel.nativeResponse.clear(mopubOfferModel.adView);
				// Puts the adapter's listener back across the whole tree afterwards, so the next
				// tap takes the same route.
				attachMopubOnClickListener(view, mopubOfferModel);				
			}
		});
		
		// Only the root's click sound is turned off; descendants keep theirs.
		view.setSoundEffectsEnabled(false);
	}
	
	private View getMopubAdView(final MopubOfferModel mopubOfferModel, ViewGroup parent) {
		// Each call creates and renders a new ad view and stores it on the model, replacing any
		// view made for it before; the click listener prepares and clicks this stored view.
		mopubOfferModel.adView = mopubOfferModel.nativeAdRenderer.createAdView(mActivity, null);
		mopubOfferModel.nativeAdRenderer.renderAdView(mopubOfferModel.adView, mopubOfferModel.nativeResponse);
		// The new view is handed to the impression tracker before the click listener is set.
		ExtraCouponsManager.mopubImpressionTrackerAddView(mActivity, mopubOfferModel.nativeResponse, mopubOfferModel.adView, mopubOfferModel);
		attachMopubOnClickListener(mopubOfferModel.adView, mopubOfferModel);
		
		return mopubOfferModel.adView;
	}
	

	private void attachFacebookOnClickListener(final View view, final FacebookNativeAdModel facebookOfferModel) {
		setOnClickListener(view, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Binds the cell to the native ad, clicks it with sound effects off so the ad SDK
				// handles the tap silently, then unbinds it and sets this listener again for later
				// taps.
				facebookOfferModel.mNativeAd.registerViewForInteraction(view);
				view.setSoundEffectsEnabled(false);
		        view.performClick();
		        view.setSoundEffectsEnabled(true);
		        facebookOfferModel.mNativeAd.unregisterView();
		        attachFacebookOnClickListener(view, facebookOfferModel);
			}
		});
	}
	
	private View getFacebookAdView(final FacebookNativeAdModel facebookNativeAdModel, ViewGroup parent) {
		// Setting up the view
		final View facebookAdView = mLayoutInflater.inflate(R.layout.favorites_offer_facebook, null);
		
		TextView titleText = (TextView) facebookAdView.findViewById(R.id.title_text);
		TextView descriptionText = (TextView) facebookAdView.findViewById(R.id.description_text);
		ImageView imageContent = (ImageView) facebookAdView.findViewById(R.id.img_content);
		TextView facebookAdCallToAction = (TextView) facebookAdView.findViewById(R.id.facebook_ad_call_to_aciton);
				
		titleText.setText(facebookNativeAdModel.mNativeAd.getAdTitle());
		
		String adBody = facebookNativeAdModel.mNativeAd.getAdBody();
		String callToAction = facebookNativeAdModel.mNativeAd.getAdCallToAction();

		// An empty body leaves the description at whatever the layout holds, whereas an empty call
		// to action hides its label entirely.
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
				
		// One second after creation the view is registered and at once unregistered, and only then
		// do the tap-forwarding listeners go on, so a tap within that first second reaches no
		// adapter listener.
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
	
	
	private View getBonusBoxesView(final BonusBoxesModel bonusBoxesModel, ViewGroup parent) {
		View bonusView = mLayoutInflater.inflate(R.layout.clip_or_skip_bonus_offer, null);
		STGVImageView contentImageView = (STGVImageView) bonusView.findViewById(R.id.img_content);
		
		// STGVImageView reads these 300 by 300 values as the image's width-to-height ratio, giving
		// a square cell like the 1/1 default further down.
		contentImageView.setImageResource(R.drawable.small_bonus_box);
		contentImageView.mWidth = 300;
		contentImageView.mHeight = 300;
		// Only the root view gets a listener here, unlike the ad cells; the tap hands the model to
		// the fragment.
		bonusView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClipOrSkipFragment.launchBonusRound(bonusBoxesModel);
			}
		});
		
		return bonusView;
	}
	
	/**
	 * Same square-image layout as the bonus box plus a header title; a tap on the root starts the
	 * sky jump game through the fragment.
	 */
	private View getSkyJumpGameView(final GameSkyJumpModel skyJumpModel, ViewGroup parent) {
		View bonusView = mLayoutInflater.inflate(R.layout.clip_or_skip_game_offer, null);
		STGVImageView contentImageView = (STGVImageView) bonusView.findViewById(R.id.img_content);
		
		TextView headerText = (TextView) bonusView.findViewById(R.id.header_text);
		headerText.setText("Sky Jump Game");
		
		contentImageView.setImageResource(R.drawable.sky_jump_coupon);
		contentImageView.mWidth = 300;
		contentImageView.mHeight = 300;
		bonusView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClipOrSkipFragment.launchSkyJumpGame(skyJumpModel);
			}
		});
		
		return bonusView;
	}
	
	/**
	 * Built like the sky jump cell, with its own title and a tap that starts the water hop game.
	 */
	private View getWaterHopGameView(final GameWaterHopModel waterHopModel, ViewGroup parent) {
		View bonusView = mLayoutInflater.inflate(R.layout.clip_or_skip_game_offer, null);
		STGVImageView contentImageView = (STGVImageView) bonusView.findViewById(R.id.img_content);
		
		TextView headerText = (TextView) bonusView.findViewById(R.id.header_text);
		headerText.setText("Water Hop Game");

		contentImageView.setImageResource(R.drawable.sky_jump_coupon);
		contentImageView.mWidth = 300;
		contentImageView.mHeight = 300;
		bonusView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClipOrSkipFragment.launchWaterHopGame(waterHopModel);
			}
		});
		
		return bonusView;
	}
	
	/**
	 * Built like the sky jump cell, with its own title and a tap that starts the cliff jump game
	 * with this model.
	 */
	private View getCartJumpGameView(final GameCliffJumpModel cartJumpModel, ViewGroup parent) {
		View bonusView = mLayoutInflater.inflate(R.layout.clip_or_skip_game_offer, null);
		STGVImageView contentImageView = (STGVImageView) bonusView.findViewById(R.id.img_content);
		
		TextView headerText = (TextView) bonusView.findViewById(R.id.header_text);
		headerText.setText("Cart Jump Game");

		contentImageView.setImageResource(R.drawable.sky_jump_coupon);
		contentImageView.mWidth = 300;
		contentImageView.mHeight = 300;
		bonusView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClipOrSkipFragment.launchCliffJumpGame(cartJumpModel);
			}
		});
		
		return bonusView;
	}
	
	
	/**
	 * convertView is ignored, so every call builds a new view for the position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Only positions past mOffers.size() are fillers; position mOffers.size() itself is the
		// last offer because offers start at 1.
		if (position > mOffers.size()) {
			// Integer.MAX_VALUE marks a position whose height has not yet been taken from the
			// grid.
			int emptyHeight = mEmptyHeightsArray.get(position, Integer.MAX_VALUE);
			if (emptyHeight == Integer.MAX_VALUE) {
				emptyHeight = mSgv.getEmptyItemHeight();
				mEmptyHeightsArray.put(position, emptyHeight);
			}
			view = getEmptyView(emptyHeight, 1);
		} else if (position == 0) {
			// Position 0 is a 10 dp spacer spanning all columns.
			int headerHeight = (int) Utils.dpToPx(mActivity, 10);
			view = getEmptyView(headerHeight, mColumnsCount);
		} else {
			
			// Shifted by one because position 0 is the header.
			OfferModel offer = mOffers.get(position - 1);
			// Ad, bonus and game types each have their own builder; any other type, coupons
			// included, falls through to the regular offer card below.
			if (offer.type == OfferModel.OFFER_TYPE_MOPUB) {
				offer = (MopubOfferModel) offer;
				
				view = getMopubAdView((MopubOfferModel) offer, parent);
				
			} else if (offer.type == OfferModel.OFFER_TYPE_FACEBOOK_NATIVE_AD) {
				offer = (FacebookNativeAdModel) offer;
				
				view = getFacebookAdView((FacebookNativeAdModel) offer, parent);
				
			} else if (offer.type == OfferModel.OFFER_TYPE_BONUS_BOXES) {
				offer = (BonusBoxesModel) offer;

				view = getBonusBoxesView((BonusBoxesModel) offer, parent);
				
			} else if (offer.type == OfferModel.OFFER_TYPE_GAME_SKY_JUMP) {
				offer = (GameSkyJumpModel) offer;
				
				view = getSkyJumpGameView((GameSkyJumpModel) offer, parent);

			} else if (offer.type == OfferModel.OFFER_TYPE_GAME_WATER_HOP) {
				offer = (GameWaterHopModel) offer;
				
				view = getWaterHopGameView((GameWaterHopModel) offer, parent);

			} else if (offer.type == OfferModel.OFFER_TYPE_GAME_CLIFF_JUMP) {
				offer = (GameCliffJumpModel) offer;
				
				view = getCartJumpGameView((GameCliffJumpModel) offer, parent);

			} else {
						
				view = LayoutInflater.from(mActivity).inflate(R.layout.clip_or_skip_offer, parent, false);
				
				TextView endsText = (TextView) view.findViewById(R.id.ends_text);
				// One day left or fewer turns the remaining-time text red, otherwise it is green.
				if (offer.daysLeft <= 1) {
					endsText.setTextColor(Color.rgb(237, 3, 3));
				} else {
					endsText.setTextColor(Color.rgb(62, 156, 79));
				}
				
				endsText.setText(offer.getRemainingTimeText(mActivity));
				
				
				final View downVoteButton = view.findViewById(R.id.downvote_offer_button);
				final View upVoteButton = view.findViewById(R.id.upvote_offer_button);
				final ImageView mHeartIconImageView = (ImageView) view.findViewById(R.id.heart_icon_image_view);
				final ImageView mCrossIconImageView = (ImageView) view.findViewById(R.id.cross_icon_image_view);
				

				upVoteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				downVoteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
				// At bind time only a vote of 1 or -1 changes an icon; any other value keeps the
				// layout's icons.
				if (offer.userVote == 1) {
					mHeartIconImageView.setImageResource(R.drawable.small_heart_icon_red);
				} else if (offer.userVote == -1) {
					mCrossIconImageView.setImageResource(R.drawable.small_cross_icon_dark);
				}
				
				final OfferModel model = offer;
				upVoteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A repeated up vote is ignored; otherwise the model is updated, the heart
						// turns red, the cross returns to its light icon, and the vote is sent.
						if (model.userVote != 1) {
							model.userVote = 1;
							mHeartIconImageView.setImageResource(R.drawable.small_heart_icon_red);
							mCrossIconImageView.setImageResource(R.drawable.small_cross_icon);
							
							VoteManager.sendVoteOfferModel(mActivity, model, 1);
						}
					}
				});
				
				downVoteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirror of the up vote: a repeated down vote is ignored; otherwise the
						// cross darkens, the heart returns to its plain icon, and -1 is sent.
						if (model.userVote != -1) {
							model.userVote = -1;
							mHeartIconImageView.setImageResource(R.drawable.small_heart_icon);
							mCrossIconImageView.setImageResource(R.drawable.small_cross_icon_dark);

							VoteManager.sendVoteOfferModel(mActivity, model, -1);
						}
					}
				});
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Coupons with spons == 1 always open the coupon screen, even when the
						// fragment is not running; other coupons act only while mFragmentRunning
						// is true, and non-coupon types do nothing on tap.
						if (model.type == OfferModel.OFFER_TYPE_COUPON && ((CouponModel) model).spons == 1) {
							mActivity.switchToCouponFragment(((CouponModel) model));
						} else if (model.type == OfferModel.OFFER_TYPE_COUPON && mClipOrSkipFragment.mFragmentRunning) {
							boolean sponsDialogShown = false;
							// Checked in order: a sponsored purchase deal with a link, then a
							// sponsored deal from the "mysavings" provider with a sponsored link;
							// either one opens the browser and logs the purchase, and otherwise
							// the sponsored dialog reports whether it appeared.
							if (((CouponModel) model).sponsoredDeal == 1 && ((CouponModel) model).offerType == SponsOfferType.PURCHASE && !TextUtils.isEmpty(((CouponModel) model).link)) {
								mActivity.switchToBrowserFragment(((CouponModel) model).link);
								mActivity.getPointsManager().logWelriNiaPurchaseFavoritesPage();
								sponsDialogShown = true;
							} else if (((CouponModel) model).sponsoredDeal == 1 && TextUtils.equals(((CouponModel) model).provider, "mysavings") && !TextUtils.isEmpty(((CouponModel) model).sponsoredLink)) {
								mActivity.switchToBrowserFragment(((CouponModel) model).sponsoredLink);
								mActivity.getPointsManager().logWelriNiaPurchaseFavoritesPage();
								sponsDialogShown = true;
							} else {
								sponsDialogShown = SponsoredOfferManager.showSponsOfferDialog(mActivity, (CouponModel) model, mClipOrSkipFragment.mZipCodeHint, false, new OnPointsEarnedInterface() {
									@Override
									public void onPointsEarned(int pointsEarned) {
										handlePointsIncreased();
										showPointsEarnedDialog(pointsEarned);
									}
								}, false);
							}
							
							// When neither the browser nor the dialog was shown, the notification
							// screen opens, stamped with the current time.
							if (!sponsDialogShown) {
								mActivity.switchToMiddleNotificationFragment(model, System.currentTimeMillis(), false);
							}
						}
					}
				});
				
				STGVImageView contentImageView = (STGVImageView) view.findViewById(R.id.img_content);
				final ImageView storeLogoImageView = (ImageView) view.findViewById(R.id.logo_image_view);
				final TextView storeLogoText = (TextView) view.findViewById(R.id.store_name_text_view);
				TextView descriptionTextView = (TextView) view.findViewById(R.id.description_text_view);
				final View progressView = view.findViewById(R.id.progress_view);
				final View errorView = view.findViewById(R.id.error_view);
				
				// Images are sized to a column width of 160 dp.
				int imageWidth = (int) Utils.dpToPx(mActivity, 160);
				int contentImageHeight = 0;
				boolean imageLoading = false;
				
				if (offer.imageWidth != 0 && offer.imageHeight != 0) {
					// Keeps the source aspect ratio at that width; for example a 400 by 600 image
					// with 160 dp equal to 320 px gives 600 * 320 / 400 = 480 px, with integer
					// division rounding down.
					contentImageHeight = (offer.imageHeight * imageWidth) / offer.imageWidth;
					contentImageView.mWidth = offer.imageWidth;
					contentImageView.mHeight = offer.imageHeight;
					
					String imageURL = null;
					// The offer's own image URL wins; a coupon's logo path is the fallback.
					if (!TextUtils.isEmpty(offer.imageURL)) {
						imageURL = offer.imageURL;
					} else if (offer instanceof CouponModel && !TextUtils.isEmpty(((CouponModel) offer).logoPath)) {
						imageURL = ((CouponModel) offer).logoPath;
					}
					
					if (imageURL != null && imageURL.length() > 0) {
						try {
							// Picasso throws IllegalArgumentException on an empty path or a bad
							// size; the catch leaves imageLoading false, so the error view is
							// shown below.
							Utils.picasso.load(imageURL).resize(imageWidth, contentImageHeight).centerInside().into(contentImageView, new Callback() {
								@Override
								public void onSuccess() {
									progressView.setVisibility(View.GONE);
								}
								@Override
								public void onError() {
									errorView.setVisibility(View.VISIBLE);
									progressView.setVisibility(View.GONE);
								}
							});
							// Set only once the load is accepted; from then on the callbacks hide
							// the spinner and, on failure, show the error view.
							imageLoading = true;
						} catch (IllegalArgumentException e) {}
					}
					
				} else {
					// put 1 as both width and height (default ratio will be 1/1)
					contentImageView.mWidth = 1;
					contentImageView.mHeight = 1;
				}
				
				// With zero dimensions or no usable URL, the error view appears at once and the
				// spinner is hidden.
				if (!imageLoading) {
					errorView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
				}
				
				// Store logos are loaded 30 dp high at the same width as the content image.
				int storeLogoImageHeight = (int) Utils.dpToPx(mActivity, 30);
				if (offer.storeName != null) {
					storeLogoText.setText(offer.storeName);
				}
				
				// A logo that loads replaces the store-name text; if it fails, the text stays.
				if (offer.storeLogo != null && offer.storeLogo.length() > 0) {
					try {
						Utils.picasso.load(offer.storeLogo).resize(imageWidth, storeLogoImageHeight).centerInside().into(storeLogoImageView, new Callback() {
							@Override
							public void onSuccess() {
								storeLogoImageView.setVisibility(View.VISIBLE);
								storeLogoText.setVisibility(View.GONE);
							}
							@Override
							public void onError() {
							}
						});
					} catch (IllegalArgumentException e) {}
				}
				
								
				// Only coupons get a title and purchase pricing.
				if (offer.type == OfferModel.OFFER_TYPE_COUPON) {
					CouponModel couponModel = (CouponModel) offer;
								
					String couponTitle = couponModel.couponTitle;
					if (couponTitle != null) {
						descriptionTextView.setText(couponTitle);
					}
					
					
					boolean isSponsDeal = (couponModel.sponsoredDeal == 1) ? true : false;
					if (isSponsDeal && couponModel.offerType == SponsOfferType.PURCHASE) {
						LinearLayout purchaseLayout = (LinearLayout) view.findViewById(R.id.purchase_layout);
						TextView originalPrice = (TextView) view.findViewById(R.id.original_price_text);
						TextView salePrice = (TextView) view.findViewById(R.id.sale_price_text);
						TextView shippingPrice = (TextView) view.findViewById(R.id.shipping_text);
				
						// Pricing is filled only when the inflated layout contains
						// purchase_layout; the three price views are looked up next to it.
						if (purchaseLayout != null) {
							// The original price is struck through to set it apart from the sale
							// price.
							originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							
							purchaseLayout.setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(couponModel.originalPrice)) {
								originalPrice.setVisibility(View.GONE);
							} else {
								originalPrice.setVisibility(View.VISIBLE);
								originalPrice.setText("$" + couponModel.originalPrice);
							}
							salePrice.setText("$" + couponModel.salePrice);
							// An empty shipping price reads FREE SHIPPING; otherwise a value of
							// 4.99 reads "$4.99 Shipping".
							if (TextUtils.isEmpty(couponModel.shippingPrice)) {
								shippingPrice.setText("FREE SHIPPING");
							} else {
								shippingPrice.setText("$" + couponModel.shippingPrice + " Shipping");
							}
						}
					}
				}
			}
		}
		
		return view;
	}
	
	

	/**
	 * Called from the sponsored dialog's points callback, before the points-earned dialog.
	 */
	private void handlePointsIncreased() {
		if (mActivity.getPointsManager().shouldShowCongratulationScreen()) {
			int points = mActivity.getPointsManager().getTotalPoints();
			// round down to a multiple of 10000
			points /= 10000;
			points *= 10000;
			
			// A missing email opens the Facebook congratulations screen, a non-empty one the
			// regular screen, and an empty string opens neither.
			if (CacheManager.getString("key_email") == null) {
				mActivity.switchToPointsCongratulationsFacebookFragment(points);
			} else if (CacheManager.getString("key_email").length() > 0) {
				mActivity.switchToPointsCongratulationsFragment(points);
			}
		}
	}
	
	
	/**
	 * Nothing is shown while the fragment is not running.
	 */
	private void showPointsEarnedDialog(int pointsEarned) {
		if (mClipOrSkipFragment.mFragmentRunning) {
			// Shows 0 when the points manager says no points can be earned now.
			int showingEarnedPoints = mActivity.getPointsManager().canEarnPoints() ? pointsEarned : 0;
			
			final Dialog dialog = new Dialog(mActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the dialog closes only through one of its two buttons.
			dialog.setCancelable(false);
			
			View contentView = LayoutInflater.from(mActivity).inflate(R.layout.points_earned_dialog, null);
			
			TextView earnedText = (TextView) contentView.findViewById(R.id.earned_text);
			String earnedString = mActivity.getResources().getString(R.string.you_earned);
			// Each "%s" in the resource string is replaced with the number shown.
			earnedString = earnedString.replace("%s", showingEarnedPoints + "");
			earnedText.setText(earnedString);
			Button earnButton = (Button) contentView.findViewById(R.id.earn_button);
			Button continueButton = (Button) contentView.findViewById(R.id.continue_button);
			
			earnButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switches to the clip or skip screen with these flags before dismissing;
					// continue only dismisses.
					mActivity.switchToClipOrSkipFragment(true, false, false, false, false, 0);
					dialog.dismiss();
				}
			});
			
			continueButton.setOnClickListener(new OnClickListener() {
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

}
