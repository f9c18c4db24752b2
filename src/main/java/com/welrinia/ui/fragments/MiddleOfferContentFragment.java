/*
 * Shows one offer page inside a paging parent: either a native ad page or a coupon/circular page
 * with image, votes, sharing, a store link and comments. onCreate reads the offer from the
 * arguments, and onCreateView picks a layout by the offer type and wires every control to that
 * offer. Posting a comment may first ask for a first name, then runs AddCommentTask, which sends
 * the comment and, on success, puts it at the top of the offer's comment list and redraws the
 * list. The parent's item-switch callback hides the keyboard and, for the Facebook ad page,
 * re-registers the ad view after a delay. onDestroyView undoes the listener registration and
 * cancels image and comment work.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CircularModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.VoteManager;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.AutoHeightImageView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

/**
 * Registers itself with the parent MiddleFragment as an item-switch listener from onCreateView
 * until onDestroyView, and holds the offer given in its arguments for its whole lifetime.
 */
public class MiddleOfferContentFragment extends Fragment implements MainActivity.OnOrientationChangeListener, MiddleFragment.OnItemSwitchListener {
  /**
   * Argument key under which the caller must store a serializable OfferModel; onCreateView reads
   * mParamOffer.type without a null check.
   */
  public static final String INTENT_OFFER_PARAMETER = "INTENT_OFFER_PARAMETER";
  private TextView mEndsText;
  private TextView mUpVoteText;
  private TextView mDownVoteText;
  private Button mActionButton;
  private AutoHeightImageView mAutoHeightImageView;
  private TextView mOfferDescriptionText;
  private OfferModel mParamOffer;
  private MiddleFragment mParentFragment;
  private View mUpVoteButton;
  private View mDownVoteButton;
  /**
   * True between onCreateView and onDestroyView; AddCommentTask checks it before touching views
   * whose fragment may already be gone.
   */
  private boolean mFragmentRunning;
  private TextView mNoCouponRequiredText;
  private View mErrorView;
  private View mProgressView;
  private MainActivity mMainActivity;
  private ImageView mCrossIconImageView;
  private ImageView mHeartIconImageView;
  private Button mShareButton;
  private Button mWebsiteButton;
  private LinearLayout mAddCommentLayout;
  private LinearLayout mCommentListLayout;
  /**
   * Running comment task, or null; cleared in both onPostExecute and onCancelled so onDestroyView
   * only cancels live work.
   */
  private AddCommentTask mAddCommentTask;
  private EditText mWriteCommentEdit;
  private ProgressBar mCommentsProgress;
  private View mPostButton;
  private LayoutInflater mLayoutInflater;
  /**
   * Ad model and view kept by getFacebookAdView so the delayed runnable in facebookImpression can
   * reach them; both are nulled in onDestroyView.
   */
  private FacebookNativeAdModel mFacebookModel;
  private View mFacebookView;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be MainActivity, otherwise this cast throws ClassCastException.
    mMainActivity = (MainActivity) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = this.getArguments();
    if (args != null) {
      mParamOffer = (OfferModel) args.getSerializable(INTENT_OFFER_PARAMETER);
    }
    // The parent must be a MiddleFragment; onCreateView and onDestroyView use it without a null
    // check.
    mParentFragment = (MiddleFragment) getParentFragment();
  }

  /**
   * Sets the same listener on the view and, recursively, on every descendant, so a tap anywhere
   * inside an ad layout reaches one handler.
   */
  private void setOnClickListener(View view, View.OnClickListener listener) {
    view.setOnClickListener(listener);
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        setOnClickListener(viewGroup.getChildAt(i), listener);
      }
    }
  }

  /**
   * Each tap runs prepare on the ad view, forwards a click to it, then clears it, and finally
   * attaches this listener tree again so the next tap repeats the same sequence.
   */
  private void attachMopubOnClickListener(final View view, final MopubOfferModel mopubOfferModel) {
    setOnClickListener(view, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mopubOfferModel.nativeResponse.prepare(mopubOfferModel.adView);

        mopubOfferModel.adView.performClick();

        mopubOfferModel.nativeResponse.clear(mopubOfferModel.adView);

        attachMopubOnClickListener(view, mopubOfferModel);
      }
    });
    // Called with the ad view itself, so the forwarded performClick on that same view plays no
    // click sound.
    view.setSoundEffectsEnabled(false);
  }

  /**
   * Creates and renders a fresh ad view into the shared model, replacing any earlier adView there,
   * registers it for impressions, and hooks up clicks; a null model yields null and no ad is
   * added.
   */
  private View getMopubAdView(MopubOfferModel mopubOfferModel) {
    if (mopubOfferModel != null) {
      mopubOfferModel.adView = mopubOfferModel.nativeAdRenderer.createAdView(mMainActivity, null);
      mopubOfferModel.nativeAdRenderer.renderAdView(mopubOfferModel.adView, mopubOfferModel.nativeResponse);
      ExtraCouponsManager.mopubImpressionTrackerAddView(mMainActivity, mopubOfferModel.nativeResponse, mopubOfferModel.adView, mopubOfferModel);
      attachMopubOnClickListener(mopubOfferModel.adView, mopubOfferModel);
      return mopubOfferModel.adView;
    }

    return null;
  }

  /**
   * Each tap registers the view with the native ad, fires a silent click on it, unregisters it and
   * re-attaches this listener tree; the sound is turned back on afterwards, so the view ends with
   * sound effects enabled.
   */
  private void attachFacebookOnClickListener(final View view, final FacebookNativeAdModel facebookOfferModel) {
    setOnClickListener(view, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        facebookOfferModel.mNativeAd.registerViewForInteraction(view);

        view.setSoundEffectsEnabled(false);
        view.performClick();
        view.setSoundEffectsEnabled(true);

        facebookOfferModel.mNativeAd.unregisterView();

        attachFacebookOnClickListener(view, facebookOfferModel);
      }
    });
  }

  /**
   * Fills the ad layout from the native ad and stores the view and model in fields for
   * facebookImpression. An empty body leaves the layout's default description text, and an empty
   * call to action hides that label.
   */
  private View getFacebookAdView(final FacebookNativeAdModel facebookNativeAdModel) {
    View middlePageFacebookAd = mLayoutInflater.inflate(R.layout.middle_page_facebook_ad_layout, null);
    TextView titleText = (TextView) middlePageFacebookAd.findViewById(R.id.title_text);
    TextView descriptionText = (TextView) middlePageFacebookAd.findViewById(R.id.description_text);
    ImageView imgContainer = (ImageView) middlePageFacebookAd.findViewById(R.id.img_content);
    TextView callToActionText = (TextView) middlePageFacebookAd.findViewById(R.id.facebook_ad_call_to_aciton);

    titleText.setText(facebookNativeAdModel.mNativeAd.getAdTitle());

    String description = facebookNativeAdModel.mNativeAd.getAdBody();
    String callToAction = facebookNativeAdModel.mNativeAd.getAdCallToAction();

    if (!TextUtils.isEmpty(description)) {
      descriptionText.setText(description);
    }

    // The cover image is fetched and shown by the ad library, not by the Picasso instance used for
    // offer images.
    NativeAd.downloadAndDisplayImage(facebookNativeAdModel.mNativeAd.getAdCoverImage(), imgContainer);

    if (!TextUtils.isEmpty(callToAction)) {
      callToActionText.setText(callToAction);
      callToActionText.setVisibility(View.VISIBLE);
    } else {
      callToActionText.setVisibility(View.GONE);
    }

    mFacebookView = middlePageFacebookAd;
    mFacebookModel = facebookNativeAdModel;

    return middlePageFacebookAd;
  }

  // After a delay, briefly registers the ad view and then restores the click listeners.
  private void facebookImpression() {
    mFacebookView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The runnable fires one second later; if onDestroyView has run meanwhile, mFacebookView
        // is null and nothing is registered.
        if (mFacebookView != null) {
          mFacebookModel.mNativeAd.registerViewForInteraction(mFacebookView);
          mFacebookModel.mNativeAd.unregisterView();
          attachFacebookOnClickListener(mFacebookView, mFacebookModel);
        }
      }
    }, 1000);
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Marks the fragment live and starts receiving item switches; both are undone in
    // onDestroyView.
    mFragmentRunning = true;
    mParentFragment.addOnItemSwitchListener(this);
    mLayoutInflater = inflater;
    View fragmentLayout;
    // Both ad types reuse the same container layout and take their models from static fields of
    // MiddleFragment; every other type gets the full offer page.
    if (mParamOffer.type == OfferModel.OFFER_TYPE_MOPUB) {
      View mopubAdView = getMopubAdView(MiddleFragment.mMopubOfferModel);
      fragmentLayout = mLayoutInflater.inflate(R.layout.middle_offer_mopub_fragment, null, false);
      if (mopubAdView != null) {
        LinearLayout container1 = (LinearLayout) fragmentLayout.findViewById(R.id.mopub_ad_container);
        container1.addView(mopubAdView);
      }
    } else if (mParamOffer.type == OfferModel.OFFER_TYPE_FACEBOOK_NATIVE_AD) {
      View facebookView = getFacebookAdView(MiddleFragment.mFacebookNativeAdModel);

      fragmentLayout = mLayoutInflater.inflate(R.layout.middle_offer_mopub_fragment, null, false);
      if (facebookView != null) {
        LinearLayout container1 = (LinearLayout) fragmentLayout.findViewById(R.id.mopub_ad_container);
        container1.addView(facebookView);
      }
    } else {

      // Offer page for coupons and circulars; every view field below is set only in this branch,
      // so other methods null-check or type-check before using them.
      fragmentLayout = inflater.inflate(R.layout.middle_offer_content_fragment, container, false);
      mCommentsProgress = (ProgressBar) fragmentLayout.findViewById(R.id.comments_progress_view);
      mAddCommentLayout = (LinearLayout) fragmentLayout.findViewById(R.id.add_comment_layout);
      mWriteCommentEdit = (EditText) fragmentLayout.findViewById(R.id.write_comment_edit);
      mCommentListLayout = (LinearLayout) fragmentLayout.findViewById(R.id.comment_list_layout);
      mPostButton = fragmentLayout.findViewById(R.id.post_button);
      mPostButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideKeyboard();
          addComment();
        }
      });
      mProgressView = fragmentLayout.findViewById(R.id.progress_view);
      mErrorView = fragmentLayout.findViewById(R.id.error_view);
      mEndsText = (TextView) fragmentLayout.findViewById(R.id.ends_text);
      mUpVoteText = (TextView) fragmentLayout.findViewById(R.id.upvote_text);
      mDownVoteText = (TextView) fragmentLayout.findViewById(R.id.downvote_text);
      mHeartIconImageView = (ImageView) fragmentLayout.findViewById(R.id.heart_icon_image_view);
      mCrossIconImageView = (ImageView) fragmentLayout.findViewById(R.id.cross_icon_image_view);
      mNoCouponRequiredText = (TextView) fragmentLayout.findViewById(R.id.no_coupon_reqd_text);
      mUpVoteButton = fragmentLayout.findViewById(R.id.upvote_button);
      mDownVoteButton = fragmentLayout.findViewById(R.id.downvote_button);
      mShareButton = (Button) fragmentLayout.findViewById(R.id.share_button);
      mWebsiteButton = (Button) fragmentLayout.findViewById(R.id.website_button);
      // INVISIBLE rather than GONE keeps the button's space in the layout when the offer has no
      // store URL.
      if (TextUtils.isEmpty(mParamOffer.storeURL)) {
        mWebsiteButton.setVisibility(View.INVISIBLE);
      } else {
        mWebsiteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String url = mParamOffer.storeURL.trim();
            if (!url.startsWith("http")) {
              url = "http://" + url;
            }
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
          }
        });
      }
      // Only the icon for an existing vote is changed; with userVote 0 both keep the layout's
      // default icons.
      if (mParamOffer.userVote == 1) {
        mHeartIconImageView.setImageResource(R.drawable.small_heart_icon_red);
      } else if (mParamOffer.userVote == -1) {
        mCrossIconImageView.setImageResource(R.drawable.small_cross_icon_dark);
      }
      mUpVoteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Voting again for the same side does nothing; switching from -1 to 1 updates the model,
          // swaps both icons and sends 1.
          if (mParamOffer.userVote != 1) {
            mParamOffer.userVote = 1;
            mHeartIconImageView.setImageResource(R.drawable.small_heart_icon_red);
            mCrossIconImageView.setImageResource(R.drawable.small_cross_icon);
            VoteManager.sendVoteOfferModel(mMainActivity, mParamOffer, 1);
          }
        }
      });
      mDownVoteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mParamOffer.userVote != -1) {
            mParamOffer.userVote = -1;
            mHeartIconImageView.setImageResource(R.drawable.small_heart_icon);
            mCrossIconImageView.setImageResource(R.drawable.small_cross_icon_dark);
            VoteManager.sendVoteOfferModel(mMainActivity, mParamOffer, -1);
          }
        }
      });
      mShareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // The share sheet opens only when a message could be built, but the share event is
          // recorded in either case.
          String shareMessage = Utils.getShareMessage(mMainActivity, mParamOffer);
          if (shareMessage != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(sendIntent);
          }
          Utils.createFlurryShareEvent(mParamOffer);

        }
      });
      mUpVoteText.setText(mParamOffer.getVoteUpText());
      mDownVoteText.setText(mParamOffer.getVoteDownText());
      mActionButton = (Button) fragmentLayout.findViewById(R.id.action_button);
      mAutoHeightImageView = (AutoHeightImageView) fragmentLayout.findViewById(R.id.img_content);
      mOfferDescriptionText = (TextView) fragmentLayout.findViewById(R.id.offer_description);
      // Only coupons with a title show a description line; circulars always hide it.
      if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON && ((CouponModel) mParamOffer).couponTitle != null) {
        mOfferDescriptionText.setText(((CouponModel) mParamOffer).couponTitle);
      } else {
        mOfferDescriptionText.setVisibility(View.GONE);
      }

      mEndsText.setText(mParamOffer.getRemainingTimeText(mMainActivity));
      // One day left or fewer shows red, e.g. daysLeft 1 or 0; daysLeft 2 shows green.
      if (mParamOffer.daysLeft <= 1) {
        mEndsText.setTextColor(Color.rgb(237, 3, 3));
      } else {
        mEndsText.setTextColor(Color.rgb(62, 156, 79));
      }

      if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON) {
        // A coupon with a null or empty link needs no redeeming, so the action button is removed
        // and the "no coupon required" text shown.
        if ((((CouponModel) mParamOffer).couponLink == null) || (((CouponModel) mParamOffer).couponLink.length() == 0)) {
          mActionButton.setVisibility(View.GONE);
          mNoCouponRequiredText.setVisibility(View.VISIBLE);
        } else {
          View.OnClickListener redeemListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              mMainActivity.switchToCouponFragment((CouponModel) mParamOffer);
            }
          };

          mActionButton.setText(R.string.redeem);
          mActionButton.setOnClickListener(redeemListener);
          mAutoHeightImageView.setOnClickListener(redeemListener);
        }
      } else {
        // Any offer that is not a coupon reaches this point as a circular and is cast to
        // CircularModel; ad types never get here.
        View.OnClickListener viewListener = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mMainActivity.switchToFlyerFragment((CircularModel) mParamOffer);
          }
        };
        mActionButton.setText(R.string.view_ad);
        mActionButton.setOnClickListener(viewListener);
        mAutoHeightImageView.setOnClickListener(viewListener);
      }


      boolean imageLoaded = false;
      String contentURL = mParamOffer.imageURL;

      if (contentURL != null) {
        // The decode size follows the screen, not the view: a 1920x1080 screen gives width 960
        // and, without image sizes, height 2880; for an image of 400 wide by 600 tall the height
        // becomes 960*600/400 = 1440.
        DisplayMetrics metrics = mMainActivity.getResources().getDisplayMetrics();
        int largerDimenstion = Math.max(metrics.heightPixels, metrics.widthPixels);
        int width = (int) ((float) largerDimenstion / 2.0f);
        int height = width * 3; // Will be overwritten on the next line if the dimensions of the image are available.
        if (mParamOffer.imageHeight != 0 && mParamOffer.imageWidth != 0) {
          height = width * mParamOffer.imageHeight / mParamOffer.imageWidth;
        }
        try {
          mProgressView.setVisibility(View.VISIBLE);
          mErrorView.setVisibility(View.GONE);
          // centerInside keeps the aspect ratio within width x height; the callback only toggles
          // the progress and error views.
          Utils.picasso.load(contentURL).resize(width, height).centerInside().into(mAutoHeightImageView, new Callback() {
            @Override
            public void onError() {
              mErrorView.setVisibility(View.VISIBLE);
              mProgressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
              mProgressView.setVisibility(View.GONE);
            }
          });

          // Set once the request is queued, not when the image arrives; a later load failure is
          // handled by onError.
          imageLoaded = true;
        } catch (IllegalArgumentException e) {
        }
      }
      // Reached with a null URL or when Picasso rejects the request with IllegalArgumentException.
      if (!imageLoaded) {
        mErrorView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
      }

      showComments();
    }

    return fragmentLayout;
  }

  /**
   * Text of length zero is refused with a toast; a missing stored first name opens the name
   * dialog, which starts the task itself after saving, otherwise the task starts here.
   */
  private void addComment() {
    String comment = mWriteCommentEdit.getText().toString();
    if (comment.length() == 0) {
      Toast.makeText(mMainActivity, R.string.comment_must_not_be_empty_, Toast.LENGTH_SHORT).show();
    } else {
      String firstName = CacheManager.getString("key_first_name");
      if (TextUtils.isEmpty(firstName)) {
        showFirstNameDialog();
      } else {
        mAddCommentTask = new AddCommentTask();
        mAddCommentTask.execute();
      }
    }
  }

  /**
   * The dialog cannot be cancelled, so only a valid save closes it: "Al" is accepted and stored,
   * "A" gets a toast and the dialog stays open.
   */
  private void showFirstNameDialog() {
    final Dialog dialog = new Dialog(mMainActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);
    View view = mLayoutInflater.inflate(R.layout.first_name_dialog, null);
    final EditText firstNameEdit = (EditText) view.findViewById(R.id.first_name_edit);
    Button saveButton = (Button) view.findViewById(R.id.save_button);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String firstName = firstNameEdit.getText().toString();
        if (firstName.length() < 2) {
          Toast.makeText(mMainActivity, R.string.first_name_has_to_have_at_least_2_characters_, Toast.LENGTH_SHORT).show();
        } else {
          CacheManager.putString("key_first_name", firstName, true);
          mAddCommentTask = new AddCommentTask();
          mAddCommentTask.execute();
          dialog.dismiss();
        }
      }
    });
    dialog.setContentView(view);
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
    dialog.show();
  }

  /**
   * Rebuilds the list from scratch each time, alternating layouts by index: index 0 uses the dark
   * item, 1 the bright one, 2 dark again.
   */
  private void showComments() {
    ArrayList<OfferModel.Comment> commentList = mParamOffer.comments;
    mCommentListLayout.removeAllViews();
    if (commentList != null) {
      for (int i = 0; i < commentList.size(); i++) {
        OfferModel.Comment comment = commentList.get(i);
        View commentItem;
        if (i % 2 == 0) {
          commentItem = mLayoutInflater.inflate(R.layout.comment_item_dark, mCommentListLayout, false);
        } else {
          commentItem = mLayoutInflater.inflate(R.layout.comment_item_bright, mCommentListLayout, false);
        }
        TextView nameText = (TextView) commentItem.findViewById(R.id.text_name);
        TextView contentText = (TextView) commentItem.findViewById(R.id.text_content);
        nameText.setText(comment.name + ": ");
        contentText.setText(comment.text);
        mCommentListLayout.addView(commentItem);
      }
    }
  }

  /**
   * mWriteCommentEdit stays null on ad pages, which onItemSwitched also reaches, hence the check.
   */
  public void hideKeyboard() {
    if (mWriteCommentEdit != null) {
      InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mWriteCommentEdit.getWindowToken(), 0);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mFragmentRunning = false;
    // Ad pages start no image request and no comment task, so there is nothing to cancel.
    if (mParamOffer.type == OfferModel.OFFER_TYPE_MOPUB || mParamOffer.type == OfferModel.OFFER_TYPE_FACEBOOK_NATIVE_AD) {
      // Nothing to do.
    } else {
      // Cancelling before clearing the bitmap stops a late Picasso callback from filling a view
      // that is being dropped.
      Utils.picasso.cancelRequest(mAutoHeightImageView);
      mAutoHeightImageView.setImageBitmap(null);
      if (mAddCommentTask != null) {
        // A cancelled task reports through onCancelled instead of onPostExecute, which also clears
        // the field.
        mAddCommentTask.cancel(true);
      }
    }
    mParentFragment.removeOnItemSwitchListener(this);
    // Nulling the view makes a still-pending facebookImpression runnable skip its work.
    mFacebookView = null;
    mFacebookModel = null;
  }

  @Override
  public void OnOrientationChange(Configuration mNewConfig) {
  }

  @Override
  public void onItemSwitched() {
    hideKeyboard();
    if (mFacebookView != null) {
      facebookImpression();
    }
  }

  /**
   * Snapshots the name and text on the main thread, sends them in the background, then on the main
   * thread adds the comment or reports the error and restores the input area.
   */
  public class AddCommentTask extends AsyncTask<Void, Void, Boolean> {
    private StatusModel mStatusModel;
    private String mName;
    private String mText;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Only coupons and circulars accept comments; for any other type the task cancels itself and
      // ends through onCancelled.
      if (mParamOffer.type != OfferModel.OFFER_TYPE_COUPON && mParamOffer.type != OfferModel.OFFER_TYPE_CIRCULAR) {
        cancel(false);
      } else {
        mCommentsProgress.setVisibility(View.VISIBLE);
        mAddCommentLayout.setVisibility(View.GONE);
      }
      // Read here, before the background step, so doInBackground never touches views or the edit
      // text.
      mName = CacheManager.getString("key_first_name");
      mText = mWriteCommentEdit.getText().toString();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
      if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON) {
        // Coupons are identified by deal ID alone; circulars by chain ID plus expiration date. The
        // empty-string concatenation turns the numeric IDs into strings.
        mStatusModel = ServerInterface.sendComment(mMainActivity, "" + ((CouponModel) mParamOffer).dealID, null, null, mText, mName);
      } else if (mParamOffer.type == OfferModel.OFFER_TYPE_CIRCULAR) {
        mStatusModel = ServerInterface.sendComment(mMainActivity, null, "" + mParamOffer.chainID, mParamOffer.expirationDate, mText, mName);
      }
      // Any error code other than SUCCESS becomes false, which onPostExecute shows as an error
      // dialog.
      if (mStatusModel.errorCode != CommonModel.SUCCESS) {
        return false;
      } else {
        return true;
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      mAddCommentTask = null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // Cleared first so that a new comment can be tracked even if the fragment is no longer
      // running.
      mAddCommentTask = null;
      if (mFragmentRunning) {
        if (!result) {
          Utils.showErrorDialog(mMainActivity, mStatusModel);
        } else {
          // A request without an error code still needs responseType "Success"; then the comment
          // is inserted at index 0, so the newest appears first, and the list is redrawn.
          if (mStatusModel.responseType != null && "Success".equals(mStatusModel.responseType)) {
            mWriteCommentEdit.setText("");
            if (mParamOffer.comments == null) {
              mParamOffer.comments = new ArrayList<OfferModel.Comment>();
            }
            OfferModel.Comment comment = new OfferModel.Comment();
            comment.name = mName;
            comment.text = mText;
            comment.userID = CacheManager.getInt("key_userid");
            mParamOffer.comments.add(0, comment);
            showComments();
          } else if (!TextUtils.isEmpty(mStatusModel.error)) {
            Toast.makeText(mMainActivity, mStatusModel.error, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(mMainActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
          }
        }
        // Done for every result so the progress view never hides the input area after a send.
        mCommentsProgress.setVisibility(View.GONE);
        mAddCommentLayout.setVisibility(View.VISIBLE);
      }
    }
  }
}
