/*
 * Feeds a StaggeredGridView with cells built from a list of nearby offers: an optional full-width
 * instructions panel, a full-width card for the first offer, a full-width header after it,
 * one-column cards for the remaining offers, and trailing empty filler cells. The constructor
 * fixes the cell order once in mViews, and getView switches on each entry's type to inflate and
 * bind a layout, wiring taps to MainActivity navigation and to the fragment's photo callbacks.
 * Cards that hold a comment list show the offer's comments and post new ones through
 * AddCommentTask, which may first ask for a first name in a dialog and store it in CacheManager.
 * Redeeming a coupon through its redeem URL also starts GetCouponTask in the background.
 */
package com.welrinia.ui.adapters;

import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CircularModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.components.staggered_grid_view.StaggeredGridView;
import com.welrinia.ui.fragments.MiddleNotificationFragment;
import com.welrinia.ui.views.STGVImageView;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class MiddleNotificationAdapter extends BaseAdapter {
    /**
     * Ordered description of every grid cell, built once in the constructor; getView reads entry i
     * for position i, so its order decides what appears where.
     */
    private ArrayList<ViewInfo> mViews = new ArrayList<ViewInfo>();
    private MainActivity mActivity;
    private Application mAppContext;
    private StaggeredGridView mSgv;
    private MiddleNotificationFragment mMiddleNotificationFragment;
    /**
     * Holds the big card for the first offer after it is first inflated, so later getView calls
     * for that position return the same View instead of inflating again.
     */
    private View cachedBigView;
    /**
     * Most recently started comment task; set when a post starts and cleared again in
     * onPostExecute or onCancelled.
     */
    private AddCommentTask mAddCommentTask;

    /**
     * Number of grid columns, used as the span of every full-width cell and to size the empty
     * filler tail.
     */
    private int mColumnsCount;

    /**
     * Builds mViews from the inputs. For example, with instructions shown, three offers and two
     * columns, the list is BUTTONS, OFFER0, OTHER_DEALS, OFFER1, OFFER2, EMPTY. An empty offer
     * list yields only the optional buttons entry and the fillers.
     */
    public MiddleNotificationAdapter(MiddleNotificationFragment middleNotificationFragment, MainActivity activity,
                                     Application applicationContext, StaggeredGridView sgv,
                                     ArrayList<OfferModel> nearbyOffers, int columnsCount) {
        mActivity = activity;
        mAppContext = applicationContext;
        mSgv = sgv;
        mMiddleNotificationFragment = middleNotificationFragment;
        this.mColumnsCount = columnsCount;

        // The instructions panel, when present, takes position 0 and pushes the first offer to
        // position 1; getView repeats this test to find the big card.
        if (middleNotificationFragment.showInstructions()) {
            ViewInfo vi = new ViewInfo();
            vi.mType = ViewInfo.TYPE_BUTTONS;
            mViews.add(vi);
        }

        for (int i = 0; i < nearbyOffers.size(); i++) {
            OfferModel offerModel = nearbyOffers.get(i);
            ViewInfo vi = new ViewInfo();
            vi.mType = ViewInfo.TYPE_OFFER;
            vi.mOfferModel = offerModel;
            mViews.add(vi);
            // The "other deals" header is added right after the first offer, and only when at
            // least one more offer follows it; it carries the first offer's model though getView
            // does not read it.
            if (i == 0 && nearbyOffers.size() > 1) { // first element
                ViewInfo otherDealsHeader = new ViewInfo();
                otherDealsHeader.mType = ViewInfo.TYPE_OTHER_DEALS;
                otherDealsHeader.mOfferModel = offerModel;
                mViews.add(otherDealsHeader);
            }
        }

        // Appends mColumnsCount - 1 single-column empty cells after the offers; with one column
        // nothing is added, with three columns two fillers are added.
        for (int j = 0; j < mColumnsCount - 1; j++) {
            ViewInfo viewInfo = new ViewInfo();
            viewInfo.mType = ViewInfo.TYPE_EMPTY;
            mViews.add(viewInfo);
        }

    }

    @Override
    public int getCount() {
        // One cell per ViewInfo entry, counting buttons, header and filler entries as well as
        // offers.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Creates a bare View sized to viewHeight pixels tall that spans numColumns grid columns, with
     * nothing drawn in it.
     */
    private View getEmptyView(int viewHeight, int numColumns) {
        View v = new View(mActivity);
        StaggeredGridView.LayoutParams params = new StaggeredGridView.LayoutParams(viewHeight);
        params.span = numColumns;
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;

        final ViewInfo viewInfo = mViews.get(position);
        switch (viewInfo.mType) {
            case ViewInfo.TYPE_EMPTY: {
                // A height of -1 means not yet measured; the grid is asked once and the value is
                // kept in the ViewInfo, so each filler keeps its first height on later rebinds.
                if (viewInfo.mEmptyViewHeight == -1) {
                    viewInfo.mEmptyViewHeight = mSgv.getEmptyItemHeight();
                }
                view = getEmptyView(viewInfo.mEmptyViewHeight, 1);
                StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams) view.getLayoutParams();
                params.span = 1;
                view.setLayoutParams(params);
                // Returning true consumes every touch on the filler, so taps there start no click
                // handling on the cell.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            break;

            case ViewInfo.TYPE_OFFER: {
                final OfferModel offer = viewInfo.mOfferModel;
                // Picks the big layout for the first offer's position: 1 when the instructions
                // panel is shown, otherwise 0. This matches the constructor's order only while
                // showInstructions() returns what it returned there.
                if (mMiddleNotificationFragment.showInstructions() && position == 1 || !mMiddleNotificationFragment.showInstructions() && position == 0) {
                    // first element
                    if (cachedBigView != null) {
                        view = cachedBigView;
                        // On the reuse path the card keeps the texts, listeners and comments bound
                        // when it was first inflated; only the image steps below run again.
                        STGVImageView contentImageView = ((STGVImageView) view.findViewById(R.id.img_content));
                        final View progressView = view.findViewById(R.id.progress_view);
                        final View errorView = view.findViewById(R.id.error_view);

                        // The target width is 160 dp in pixels, and the height defaults to the
                        // same value when the offer gives no image size.
                        int imageWidth = (int) Utils.dpToPx(mActivity, 160);
                        int imageHeight = (int) Utils.dpToPx(mActivity, 160);
                        boolean imageLoading = false;
                        if (offer.imageWidth != 0 && offer.imageHeight != 0) {
                            // Scales the height to keep the offer image's aspect ratio at the
                            // fixed width; for example with 160 dp equal to 320 px and an 800 by
                            // 600 image, h is 600 * 320 / 800 = 240. The zero checks above keep
                            // this from dividing by zero.
                            int h = offer.imageHeight * imageWidth / offer.imageWidth;
                            imageHeight = h;
                            contentImageView.mWidth = offer.imageWidth;
                            contentImageView.mHeight = offer.imageHeight;
                            if (offer.imageURL != null && offer.imageURL.length() > 0) {
                                imageLoading = true;
                                try {
                                    Utils.picasso
                                            .load(offer.imageURL)
                                            .resize(imageWidth, imageHeight)
                                            .centerInside()
                                            .into(contentImageView, new Callback() {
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
                                } catch (IllegalArgumentException e) {
                                    errorView.setVisibility(View.VISIBLE);
                                    progressView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // With no known image size, the image view is given a 1 by 1 ratio and
                            // no load is started, so the error view is shown below.
                            contentImageView.mWidth = 1;
                            contentImageView.mHeight = 1;
                        }
                        if (!imageLoading) {
                            errorView.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                        }
                        // the cached big view is already set up, only its image is reloaded
                        break;
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(mActivity);
                        view = inflater.inflate(R.layout.middle_notification_item_big, parent, false);
                        // Stored before binding so every later call for this position takes the
                        // reuse branch above.
                        cachedBigView = view;
                        StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams) view.getLayoutParams();
                        // The big card spans all columns; small offer cards below span one.
                        params.span = mColumnsCount;
                        view.setLayoutParams(params);
                    }
                } else {
                    LayoutInflater inflater = LayoutInflater.from(mActivity);
                    view = inflater.inflate(R.layout.middle_notification_item_small, parent, false);
                    StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams) view.getLayoutParams();
                    params.span = 1;
                    view.setLayoutParams(params);
                }
                TextView endsText = (TextView) view.findViewById(R.id.ends_text);
                // Offers with one day or less left show the remaining time in red, others in
                // green.
                if (offer.daysLeft <= 1) {
                    endsText.setTextColor(Color.rgb(237, 3, 3));
                } else {
                    endsText.setTextColor(Color.rgb(62, 156, 79));
                }
                String text = offer.getRemainingTimeText(mActivity);
                endsText.setText(text);

                final STGVImageView contentImageView = ((STGVImageView) view.findViewById(R.id.img_content));
                TextView descriptionTextView = ((TextView) view.findViewById(R.id.description_text_view));
                final View progressView = view.findViewById(R.id.progress_view);
                final View errorView = view.findViewById(R.id.error_view);

                Button mActionButton = (Button) view.findViewById(R.id.action_button);
                TextView mNoCouponRequiredText = (TextView) view.findViewById(R.id.no_coupon_reqd_text);
                View shareButton = view.findViewById(R.id.share_button);
                View globeButton = view.findViewById(R.id.globe_button);

                final LinearLayout mCommentListLayout = (LinearLayout) view.findViewById(R.id.comment_list_layout);
                final EditText mWriteCommentEdit = (EditText) view.findViewById(R.id.write_comment_edit);

                View mPostButton = view.findViewById(R.id.post_button);

                final ProgressBar mCommentsProgress = (ProgressBar) view.findViewById(R.id.comments_progress_view);
                final LinearLayout mAddCommentLayout = (LinearLayout) view.findViewById(R.id.add_comment_layout);
                LinearLayout mCommentsMainLayout = (LinearLayout) view.findViewById(R.id.comments_main_layout);

                // Only layouts that contain a comment list get the comment section wired; the code
                // also expects the main comments layout and post button to exist whenever the list
                // does.
                if (mCommentListLayout != null) {
                    // Consumes touches on the comments area so taps there do not reach the card's
                    // own click listener set further down.
                    mCommentsMainLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    showComments(mCommentListLayout, offer);

                    mPostButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(mWriteCommentEdit);
                            // Closes the keyboard before posting so the progress view that
                            // replaces the input row is visible.
                            addComment(mCommentsProgress, mAddCommentLayout, offer, mWriteCommentEdit, mCommentListLayout);
                        }
                    });
                }

                if (shareButton != null) {
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share sheet opens only when a share message can be built, but
                            // the analytics share event is logged either way.
                            String messageShare = Utils.getShareMessage(mActivity, offer);
                            if (messageShare != null) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, messageShare);
                                mActivity.startActivity(sendIntent);
                            }
                            Utils.createFlurryShareEvent(offer);
                        }
                    });
                }
                if (globeButton != null) {
                    // Stores without a URL get an invisible globe button, which still keeps its
                    // space in the layout.
                    if (TextUtils.isEmpty((offer).storeURL)) {
                        globeButton.setVisibility(View.INVISIBLE);
                    } else {
                        globeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = (offer).storeURL.trim();
                                if (!url.startsWith("http")) url = "http://" + url;
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    mActivity.startActivity(i);
                                } catch (ActivityNotFoundException ae) {
                                    return;
                                }
                            }
                        });
                    }
                }

                // Chooses what the card and its action button do. Coupons branch on their links,
                // with redeemURL taking priority over couponLink when both are set; any other type
                // is treated as a weekly ad and cast to CircularModel.
                if (offer.type == OfferModel.OFFER_TYPE_COUPON) {
                    if (TextUtils.isEmpty(((CouponModel) offer).couponLink) && TextUtils.isEmpty(((CouponModel) offer).redeemURL)) {
                        // A coupon with neither link shows the no-coupon-required text in place of
                        // the action button.
                        if (mActionButton != null) {
                            mActionButton.setVisibility(View.GONE);
                            mNoCouponRequiredText.setVisibility(View.VISIBLE);
                        }

                        // An empty listener makes the whole card clickable while doing nothing on
                        // tap.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else if (!TextUtils.isEmpty(((CouponModel) offer).redeemURL)) {
                        // Redeeming opens the coupon's URL inside the app and also starts a
                        // background coupon request for its dealID.
                        View.OnClickListener redeemListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.switchToBrowserFragment(((CouponModel) offer).redeemURL);
                                registerCouponView(mActivity, ((CouponModel) offer).dealID);
                            }
                        };
                        if (mActionButton != null) {
                            mActionButton.setText(R.string.redeem);
                            mActionButton.setOnClickListener(redeemListener);
                        }
                        view.setOnClickListener(redeemListener);
                    } else { // offer.couponLink is not empty
                        // With only a coupon link, both the button and the whole card open the
                        // coupon screen for this offer.
                        View.OnClickListener redeemListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.switchToCouponFragment((CouponModel) offer);
                            }
                        };
                        if (mActionButton != null) {
                            mActionButton.setText(R.string.redeem);
                            mActionButton.setOnClickListener(redeemListener);
                        }
                        view.setOnClickListener(redeemListener);
                    }
                } else { // weekly ad or weekly ad page

                    // Weekly ad cards open the flyer screen from both the action button and the
                    // whole card.
                    View.OnClickListener viewListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.switchToFlyerFragment(((CircularModel) offer));
                        }
                    };

                    if (mActionButton != null) {
                        mActionButton.setText(R.string.view_ad);
                        mActionButton.setOnClickListener(viewListener);
                    }
                    view.setOnClickListener(viewListener);
                }

                // Same image sizing and loading as the reuse path above, now for a freshly
                // inflated card, small or big.
                int imageWidth = (int) Utils.dpToPx(mActivity, 160);
                int imageHeight = (int) Utils.dpToPx(mActivity, 160);
                boolean imageLoading = false;
                if (offer.imageWidth != 0 && offer.imageHeight != 0) {
                    int h = offer.imageHeight * imageWidth / offer.imageWidth;
                    imageHeight = h;
                    contentImageView.mWidth = offer.imageWidth;
                    contentImageView.mHeight = offer.imageHeight;
                    if (offer.imageURL != null && offer.imageURL.length() > 0) {
                        imageLoading = true;
                        try {
                            Utils.picasso
                                    .load(offer.imageURL)
                                    .resize(imageWidth, imageHeight)
                                    .centerInside()
                                    .into(contentImageView, new Callback() {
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
                        } catch (IllegalArgumentException e) {
                            errorView.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    contentImageView.mWidth = 1;
                    contentImageView.mHeight = 1;
                }
                if (!imageLoading) {
                    errorView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
                // The description is the coupon title for coupons, and fixed text for weekly ads
                // and weekly ad pages; a coupon with a null title keeps the layout's default text.
                if (offer.type == OfferModel.OFFER_TYPE_COUPON) {
                    String couponTitle = ((CouponModel) offer).couponTitle;
                    if (couponTitle != null)
                        descriptionTextView.setText(couponTitle);
                } else if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR) {
                    descriptionTextView.setText(R.string.weekly_ad);
                } else if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE) {
                    descriptionTextView.setText(R.string.weekly_ad_page);
                }

            }
            break;
            case ViewInfo.TYPE_OTHER_DEALS: {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                // Full-width header inflated from its layout; nothing on it is bound to the offer.
                view = inflater.inflate(R.layout.middle_notification_other_deals_item, parent, false);
                StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams) view.getLayoutParams();
                params.span = mColumnsCount;
                view.setLayoutParams(params);

                TextView storeNameText = (TextView) view.findViewById(R.id.storename_text_view);
                // Consumes touches so tapping the header does nothing.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            break;
            case ViewInfo.TYPE_BUTTONS: {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                // Full-width instructions panel with the learn-more link and the two photo
                // buttons.
                view = inflater.inflate(R.layout.middle_notification_buttons, parent, false);
                StaggeredGridView.LayoutParams params = (StaggeredGridView.LayoutParams) view.getLayoutParams();
                params.span = mColumnsCount;
                view.setLayoutParams(params);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                View snapProductPhotoButton = view.findViewById(R.id.snap_product_photo_button);
                View snapReceiptPhotoButton = view.findViewById(R.id.snap_receipt_photo_button);

                TextView learnMoreText = (TextView) view.findViewById(R.id.learn_more_text_view);
                learnMoreText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                View learnMoreButton = view.findViewById(R.id.learn_more_button);
                learnMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.switchToLearnMoreFragment();
                    }
                });

                View greyOut1 = view.findViewById(R.id.grey_out1);
                View greyOut2 = view.findViewById(R.id.grey_out2);

                // Once the product points are earned, the first button gets a visible grey overlay
                // and no click listener, so it cannot start a photo again; the receipt button
                // below follows the same rule.
                if (mMiddleNotificationFragment.earnedProductPoints()) {
                    greyOut1.setVisibility(View.VISIBLE);
                } else {
                    snapProductPhotoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMiddleNotificationFragment.onSnapProductPhoto();
                        }
                    });
                }

                if (mMiddleNotificationFragment.earnedReceiptPoints()) {
                    greyOut2.setVisibility(View.VISIBLE);
                } else {
                    snapReceiptPhotoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMiddleNotificationFragment.onSnapReceiptPhoto();
                        }
                    });
                }

                TextView ponts1Text = (TextView) view.findViewById(R.id.points1);
                TextView ponts2Text = (TextView) view.findViewById(R.id.points2);
                // Fills the "1@" placeholder of the points string with the formatted amounts 250
                // and 1000 for the two buttons.
                String ponts1String = mActivity.getResources().getString(R.string.x_points).replace("1@", Utils.formatNumber(250));
                String ponts2String = mActivity.getResources().getString(R.string.x_points).replace("1@", Utils.formatNumber(1000));
                ponts1Text.setText(ponts1String);
                ponts2Text.setText(ponts2String);
            }
            break;
            default:
                break;
        }
        return view;
    }

    /**
     * Starts GetCouponTask on the shared thread pool, so it can run at the same time as other
     * tasks instead of waiting on the serial executor.
     */
    private void registerCouponView(Context context, long couponID) {
        GetCouponTask getCouponTask = new GetCouponTask(context, couponID);
        getCouponTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Background request for one coupon by its deal ID at the device's current location.
     */
    public class GetCouponTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        private long mDealID;
        private CouponModel mCouponModel;
        private Location mLocation;

        private GetCouponTask(Context context, long dealID) {
            mContext = context;
            mDealID = dealID;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads the current location from MainService and sends its latitude and longitude
            // with the deal ID.
            mLocation = MainService.getCurrentLocation();
            mCouponModel = ServerInterface.getCoupon(mContext, mDealID, mLocation.getLatitude(), mLocation.getLongitude());
            // True only when the server reply's errorCode equals SUCCESS.
            return mCouponModel.errorCode != CommonModel.SUCCESS ? false : true;
        }
    }

    /**
     * One grid cell: its type, the offer it shows for offer and header cells, and the cached
     * height for filler cells.
     */
    private class ViewInfo {
        public int mType;
        public static final int TYPE_OFFER = 0;
        public static final int TYPE_OTHER_DEALS = 1;
        public static final int TYPE_BUTTONS = 2;
        public static final int TYPE_EMPTY = 3;
        public OfferModel mOfferModel;

        /**
         * -1 means the filler's height has not been read from the grid yet.
         */
        private int mEmptyViewHeight = -1;
    }

    /**
     * Rebuilds the comment list from scratch by removing all rows and inflating one per comment in
     * list order; even indexes use the dark row layout and odd ones the bright one. A null comment
     * list leaves the layout empty.
     */
    private void showComments(LinearLayout commentListLayout, OfferModel offerModel) {
        ArrayList<OfferModel.Comment> comments = offerModel.comments;
        commentListLayout.removeAllViews();
        if (comments != null) {
            OfferModel.Comment comment;
            for (int i = 0; i < comments.size(); i++) {
                comment = comments.get(i);
                View commentItem;
                if (i % 2 == 0)
                    commentItem = LayoutInflater.from(mActivity).inflate(R.layout.comment_item_dark, commentListLayout, false);
                else
                    commentItem = LayoutInflater.from(mActivity).inflate(R.layout.comment_item_bright, commentListLayout, false);
                TextView nameText = (TextView) commentItem.findViewById(R.id.text_name);
                TextView contentText = (TextView) commentItem.findViewById(R.id.text_content);
                // The name is shown with a trailing colon and space in front of the comment text.
                nameText.setText(comment.name + ": ");
                contentText.setText(comment.text);
                commentListLayout.addView(commentItem);
            }
        }
    }

    public void hideKeyboard(EditText writeCommentEdit) {
        // A null field is ignored; otherwise the keyboard tied to the field's window is hidden.
        if (writeCommentEdit != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(writeCommentEdit.getWindowToken(), 0);
        }
    }

    /**
     * Validates and posts a comment. Empty text only shows a toast; with no stored first name the
     * name dialog is shown and posting waits for it; otherwise AddCommentTask starts at once.
     */
    private void addComment(View commentsProgess, LinearLayout addCommentLayout, OfferModel paramOffer,
                            EditText writeCommentEdit, LinearLayout commentsListLayout) {
        String commentText = writeCommentEdit.getText().toString();
        if (commentText.length() == 0) {
            Toast.makeText(mActivity, R.string.comment_must_not_be_empty_, Toast.LENGTH_SHORT).show();
        } else {
            String name = CacheManager.getString("key_first_name");
            if (TextUtils.isEmpty(name)) {
                showFirstNameDialog(commentsProgess, addCommentLayout, paramOffer, writeCommentEdit, commentsListLayout);
            } else {
                mAddCommentTask = new AddCommentTask(commentsProgess, addCommentLayout, paramOffer, writeCommentEdit, commentsListLayout);
                mAddCommentTask.execute();
            }
        }
    }


    /**
     * Shows a non-cancelable dialog that asks for a first name; the only way out in this code is a
     * save with at least two characters, which stores the name and starts the comment task with
     * the same views and offer.
     */
    private void showFirstNameDialog(View commentsProgess, LinearLayout addCommentLayout, OfferModel paramOffer, EditText writeCommentEdit, LinearLayout commentsListLayout) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.first_name_dialog, null);

        final EditText firstNameEdit = (EditText) contentView.findViewById(R.id.first_name_edit);

        Button saveButton = (Button) contentView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameEdit.getText().toString();
                // Names shorter than two characters, for example "A", are refused with a toast and
                // the dialog stays open.
                if (firstName.length() < 2) {
                    Toast.makeText(mActivity, R.string.first_name_has_to_have_at_least_2_characters_, Toast.LENGTH_SHORT).show();
                } else {
                    // The saved name is reused for all later comments, so this dialog is not shown
                    // again while the key holds a value.
                    CacheManager.putString("key_first_name", firstName, true);
                    mAddCommentTask = new AddCommentTask(commentsProgess, addCommentLayout, paramOffer, writeCommentEdit, commentsListLayout);
                    mAddCommentTask.execute();
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
        dialog.show();
    }


    /**
     * Posts one comment for an offer, hides the input row behind a progress view while it runs,
     * and on success adds the comment locally to the top of the list.
     */
    public class AddCommentTask extends AsyncTask<Void, Void, Boolean> {
        private View mCommentsProgress;
        private LinearLayout mAddCommentLayout;
        private EditText mWriteCommentEdit;
        private LinearLayout mCommentsListLayout;
        private OfferModel mParamOffer;
        private String mName;
        private String mText;
        private StatusModel mStatusModel;

        /**
         * Keeps references to the card's comment views so the result can be shown in the same card
         * after the request ends.
         */
        public AddCommentTask(View commentsProgess, LinearLayout addCommentLayout, OfferModel paramOffer, EditText writeCommentEdit, LinearLayout commentsListLayout) {
            mCommentsListLayout = commentsListLayout;
            mAddCommentLayout = addCommentLayout;
            mParamOffer = paramOffer;
            mWriteCommentEdit = writeCommentEdit;
            mCommentsListLayout = commentsListLayout;
            mCommentsProgress = commentsProgess;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only coupons and weekly ads can take comments; for any other type the task is
            // cancelled before its background step, so onCancelled runs in place of onPostExecute
            // and the input row stays visible.
            if (mParamOffer.type != OfferModel.OFFER_TYPE_COUPON &&
                    mParamOffer.type != OfferModel.OFFER_TYPE_CIRCULAR) {
                this.cancel(false);
            } else {
                mCommentsProgress.setVisibility(View.VISIBLE);
                mAddCommentLayout.setVisibility(View.GONE);
            }
            // Name and text are read here on the UI thread so the background step never touches
            // the views.
            mName = CacheManager.getString("key_first_name");
            mText = mWriteCommentEdit.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Coupons are sent by deal ID, weekly ads by chain ID plus expiration date; the unused
            // identifiers are passed as null.
            if (mParamOffer.type == OfferModel.OFFER_TYPE_COUPON) {
                mStatusModel = ServerInterface.sendComment(mActivity, ((CouponModel) mParamOffer).dealID + "", null, null, mText, mName);
            } else if (mParamOffer.type == OfferModel.OFFER_TYPE_CIRCULAR) {
                mStatusModel = ServerInterface.sendComment(mActivity, null, mParamOffer.chainID + "", mParamOffer.expirationDate, mText, mName);
            }
            // Returns true only when the reply's errorCode equals SUCCESS.
            return mStatusModel.errorCode != CommonModel.SUCCESS ? false : true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the task reference so it no longer points at a finished task.
            mAddCommentTask = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mAddCommentTask = null;
            // Results are applied only while the fragment is resumed; otherwise the views are left
            // as they are, including the hidden input row and the visible progress view.
            if (mMiddleNotificationFragment.isResumed()) {
                if (!result) {
                    Utils.showErrorDialog(mActivity, mStatusModel);
                } else if (mStatusModel.responseType != null && "Success".equals(mStatusModel.responseType)) {
                    mWriteCommentEdit.setText("");
                    if (mParamOffer.comments == null) {
                        mParamOffer.comments = new ArrayList<OfferModel.Comment>();
                    }
                    OfferModel.Comment addedComment = new OfferModel.Comment();
                    addedComment.name = mName;
                    addedComment.text = mText;
                    addedComment.userID = CacheManager.getInt("key_userid");
                    // Inserted at index 0 so the new comment appears first, and the offer's list
                    // is created first when it was null; the redraw then shows it with the stored
                    // user ID in the model.
                    mParamOffer.comments.add(0, addedComment);

                    showComments(mCommentsListLayout, mParamOffer);
                } else if (!TextUtils.isEmpty(mStatusModel.error)) {
                    Toast.makeText(mActivity, mStatusModel.error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
                }

                // Restores the input row in every resumed case, whether the post succeeded or
                // failed.
                mCommentsProgress.setVisibility(View.GONE);
                mAddCommentLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
