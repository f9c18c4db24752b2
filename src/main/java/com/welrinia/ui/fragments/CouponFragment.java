/*
 * Shows one coupon fetched from the server. onCreate reads the coupon passed in the arguments, and
 * onCreateView wires up the views and starts GetCouponTask. That task's onPostExecute fills the
 * coupon tab (a WebView around the coupon image), the barcode tab, the expiry line and the store
 * name or logo. The save button starts a DownloadTask, which copies the coupon URL into the public
 * Downloads directory and asks the media scanner to index the file. mFragmentRunning guards late
 * task results, and onDestroyView cancels both tasks and restores the brightness that a successful
 * fetch raised.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Registers itself with MainActivity for orientation callbacks in onCreateView and unregisters in
 * onDestroyView, so callbacks only arrive while the views exist.
 */
public class CouponFragment extends Fragment implements MainActivity.OnOrientationChangeListener {
	/**
	 * Arguments key whose value must be a Serializable CouponModel; GetCouponTask reads its
	 * dealID, so the fragment expects it to be supplied.
	 */
	public static final String INTENT_COUPON_PARAMETER = "INTENT_COUPON_PARAMETER";
	
	/**
	 * True from onCreateView until onDestroyView; GetCouponTask.onPostExecute checks it before
	 * touching any view.
	 */
	private boolean mFragmentRunning;
	
	private MainActivity mMainActivity;
	/**
	 * The coupon passed in by the caller, used only for its dealID; mCoupon holds the full server
	 * response once the fetch finishes.
	 */
	private CouponModel mParamCouponModel;
	/**
	 * Non-null while the fetch is running; the task clears it itself in onCancelled or
	 * onPostExecute.
	 */
	private GetCouponTask mGetCouponTask;
	private CouponModel mCoupon;
	
	private LinearLayout mCouponLayout;
	private FrameLayout mBarcodeLayout;
	private LinearLayout mBottomLayout;
	private ScrollView mBarcodeMainScrollView;
	
	private ProgressBar mBarcodeMainProgressBar;
	private ProgressBar mBarcodeImageProgressView;
	private ImageView mBarcodeImageErrorView;
	private ImageView mLogoImageView;
	
	private TextView mDescriptionText;
	
	private View mCouponButton;
	private View mBarcodeButton;
	private TextView mCouponTabText;
	private TextView mBarcodeTabText;
	
	private TextView mExpiresText;
	private ImageView mBarcodeImageView;
	private TextView mStoreNameTextView;
	private View mTabsLayout;
	
	/**
	 * Doubles as a guard: while non-null, save clicks are ignored, so only one download runs at a
	 * time.
	 */
	private DownloadTask mDownloadTask;
	/**
	 * Set in onPostExecute from couponLink, or from imageURL if the link is empty; stays null
	 * until a successful fetch, and DownloadTask fails on null.
	 */
	private String mCouponURL;
	private View mSaveToGalleryButton;
	private WebView mCouponWebView;
	
	private View mBackButton;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to MainActivity hosts; any other activity raises
		// ClassCastException here.
		mMainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read in onCreate so that mParamCouponModel is set before onCreateView starts the fetch.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mParamCouponModel = (CouponModel) bundle.getSerializable(INTENT_COUPON_PARAMETER);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		
		// Define our fragment view
		View view = inflater.inflate(R.layout.coupon_fragment, container, false);
		
		mBarcodeImageProgressView = (ProgressBar) view.findViewById(R.id.barcode_image_progressview);
		mBarcodeImageErrorView = (ImageView) view.findViewById(R.id.barcode_image_errorview);
		mStoreNameTextView = (TextView) view.findViewById(R.id.store_name_text_view);
		mLogoImageView = (ImageView) view.findViewById(R.id.logo_image_view);
		mCouponLayout = (LinearLayout) view.findViewById(R.id.coupon_layout);
		mBarcodeLayout = (FrameLayout) view.findViewById(R.id.barcode_layout);
		mBarcodeImageView = (ImageView) view.findViewById(R.id.barcode_imageview);
		mBarcodeMainProgressBar = (ProgressBar) view.findViewById(R.id.barcode_main_progress_bar);
		mBarcodeMainScrollView = (ScrollView) view.findViewById(R.id.barcode_main_scrollview);
		mCouponButton = view.findViewById(R.id.coupon_button);
		mBarcodeButton = view.findViewById(R.id.barcode_button);
		mExpiresText = (TextView) view.findViewById(R.id.expires_text);
		mCouponTabText = (TextView) view.findViewById(R.id.coupon_tab_text);
		mBarcodeTabText = (TextView) view.findViewById(R.id.barcode_tab_text);
		mDescriptionText = (TextView) view.findViewById(R.id.description_text);
		mTabsLayout = view.findViewById(R.id.tabs_layout);
		// The two tab listeners mirror each other: one layout becomes visible and the other gone,
		// and the chosen tab's text takes 0xff6298b0 while the other takes 0xff9f9fa1.
		mCouponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCouponLayout.setVisibility(View.VISIBLE);
				mBarcodeLayout.setVisibility(View.GONE);
				mCouponTabText.setTextColor(0xff6298b0);
				mBarcodeTabText.setTextColor(0xff9f9fa1);
			}
		});
		mBarcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBarcodeLayout.setVisibility(View.VISIBLE);
				mCouponLayout.setVisibility(View.GONE);
				mCouponTabText.setTextColor(0xff9f9fa1);
				mBarcodeTabText.setTextColor(0xff6298b0);
			}
		});
		
		mBottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		mSaveToGalleryButton = view.findViewById(R.id.save_to_gallery_button);
		
		mCouponWebView = (WebView) view.findViewById(R.id.coupon_web_view);
		// Returning true from shouldOverrideUrlLoading stops any navigation the page triggers,
		// keeping the WebView on the coupon page. The other overrides only defer to super.
		mCouponWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		mCouponWebView.getSettings().setJavaScriptEnabled(true);
		mCouponWebView.getSettings().setBuiltInZoomControls(true);
		// Overview mode plus a wide viewport scale the page to fit the view's width, and built-in
		// zoom lets the user enlarge it.
		mCouponWebView.getSettings().setLoadWithOverviewMode(true);
		mCouponWebView.getSettings().setUseWideViewPort(true);
		mCouponWebView.setBackgroundColor(0x10000000);
		mCouponWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		mSaveToGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCouponURL is read at click time, so a click before the fetch succeeds starts a
				// task that fails and shows the failure toast.
				if (mDownloadTask == null) {
					mDownloadTask = new DownloadTask(mCouponURL);
					mDownloadTask.execute();
				}
			}
		});
		
		mBackButton = view.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		
		// Runs on the thread pool rather than the default serial executor, so the fetch is not
		// queued behind other AsyncTasks.
		mGetCouponTask = new GetCouponTask();
		mGetCouponTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		
		// Registered only after the views are bound, because OnOrientationChange uses
		// mBottomLayout and mCouponWebView.
		mMainActivity.setOnOrientationChangeListener(this);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mMainActivity.setOnOrientationChangeListener(null);
		
		mFragmentRunning = false;
		
		// cancel(true) may interrupt the background work; the framework then calls onCancelled
		// instead of onPostExecute, which nulls the field.
		if (mGetCouponTask != null) {
			mGetCouponTask.cancel(true);
		}
		if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
			// The toast appears only when a download was still in progress, because DownloadTask
			// clears mDownloadTask when it finishes.
			Toast.makeText(mMainActivity, R.string.coupon_download_cancelled_, Toast.LENGTH_SHORT).show();
		}
		// Stops Picasso from delivering images or callbacks into views that are being torn down.
		Utils.picasso.cancelRequest(mBarcodeImageView);
		Utils.picasso.cancelRequest(mLogoImageView);
		
		WindowManager.LayoutParams layoutParams = mMainActivity.getWindow().getAttributes();
        // -1 is WindowManager's "no override" value and hands brightness back to the system,
        // undoing the full brightness set on a successful fetch.
        layoutParams.screenBrightness = -1f;
        mMainActivity.getWindow().setAttributes(layoutParams);
	}
	
	@Override
	public void OnOrientationChange(Configuration newConfig) {
		// Landscape lays the bottom bar out in a row and portrait in a column; any other
		// orientation value leaves it as is. Both cases scroll the WebView back to the top-left.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			mCouponWebView.scrollTo(0, 0);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mBottomLayout.setOrientation(LinearLayout.VERTICAL);
			mCouponWebView.scrollTo(0, 0);
		}
	}
	
	
	
	
	public class GetCouponTask extends AsyncTask<Void, Void, Boolean> {
		private CouponModel mCouponModel;
		private Location mLocation;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			mLocation = MainService.getCurrentLocation();
			
			// Sends the dealID with the current latitude and longitude, so MainService must
			// already have a location when this runs.
			mCouponModel = ServerInterface.getCoupon(mMainActivity, mParamCouponModel.dealID, mLocation.getLatitude(), mLocation.getLongitude());
			
			// True only when the model's errorCode equals CommonModel.SUCCESS; the model is kept
			// either way so that onPostExecute can pass it to the error dialog.
			return mCouponModel.errorCode == CommonModel.SUCCESS ? true : false;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetCouponTask = null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// After onDestroyView the result is dropped without touching views, but mGetCouponTask
			// is still cleared below.
			if (mFragmentRunning) {
				mCoupon = mCouponModel;
				if (result == false) {
					// On failure the fragment navigates back and then shows the server's error
					// through Utils.showErrorDialog.
					mMainActivity.goBack();
					Utils.showErrorDialog(mMainActivity, mCoupon);
				} else {
					String barcodeURL = mCoupon.barcode;
					
					WindowManager.LayoutParams layoutParams = mMainActivity.getWindow().getAttributes();
					// Full window brightness stays in effect while the coupon is shown;
					// onDestroyView resets it.
					layoutParams.screenBrightness = 1f;
					mMainActivity.getWindow().setAttributes(layoutParams);
					
					// With a barcode URL the tab bar appears so the user can switch. Without one,
					// the coupon layout is forced visible and the barcode layout hidden.
					if (!TextUtils.isEmpty(barcodeURL)) {
						mTabsLayout.setVisibility(View.VISIBLE);
					} else {
						mCouponLayout.setVisibility(View.VISIBLE);
						mBarcodeLayout.setVisibility(View.GONE);
					}
					
					if (!TextUtils.isEmpty(mCoupon.couponTitle)) {
						mDescriptionText.setText(mCoupon.couponTitle);
					} else {
						mDescriptionText.setVisibility(View.GONE);
					}
					
					mBarcodeMainProgressBar.setVisibility(View.GONE);
					mBarcodeMainScrollView.setVisibility(View.VISIBLE);
					
					mCouponURL = mCoupon.couponLink;
					
					// Example: couponLink "" with imageURL "a/b/coupon.png" leaves mCouponURL as
					// "a/b/coupon.png".
					if (mCouponURL == null || mCouponURL.length() == 0) {
						mCouponURL = mCoupon.imageURL;
					}
					
					if (mCouponURL != null && mCouponURL.length() > 0) {
						mCouponWebView.loadUrl(mCouponURL);
						// htmlEncode escapes characters for the quoted src attribute, then % and #
						// are escaped because loadData treats its data as URL-encoded. The same
						// rule explains "100%25" in the CSS. The # escape also covers entities
						// such as &#39; produced by htmlEncode. Example: "x.png?p=5%" becomes
						// "x.png?p=5%25".
						String imageSrc = TextUtils.htmlEncode(mCouponURL).replace("%", "%25").replace("#", "%23");
						mCouponWebView.loadData(
								"<html><head><style type='text/css'> body{margin:auto auto;text-align:center;} " +
								"img{width:100%25;} </style></head><body>" +
								"<img src='" + imageSrc + "'/>" +
								"</body></html>", "text/html", "UTF-8");
					}
					
					if (!TextUtils.isEmpty(barcodeURL)) {
						try {
							// The Picasso callbacks hide the spinner in both cases and show the
							// error icon only on failure; the catch covers Picasso rejecting the
							// URL before any load starts.
							Utils.picasso.load(barcodeURL).into(mBarcodeImageView, new Callback() {
								@Override
								public void onSuccess() {
									mBarcodeImageProgressView.setVisibility(View.GONE);
									mBarcodeImageErrorView.setVisibility(View.GONE);
								}
								
								@Override
								public void onError() {
									mBarcodeImageProgressView.setVisibility(View.GONE);
									mBarcodeImageErrorView.setVisibility(View.VISIBLE);
								}
							});
						} catch (IllegalArgumentException e) {
							mBarcodeImageProgressView.setVisibility(View.GONE);
							mBarcodeImageErrorView.setVisibility(View.VISIBLE);
						}
					}
					
					mExpiresText.setText(Html.fromHtml("<b>EXPIRES</b> " + mCoupon.expirationDate));
					
					// The name text is the fallback display; a successful logo load hides it in
					// favor of the image.
					if (mCoupon.storeName != null) {
						mStoreNameTextView.setText(mCoupon.storeName);
					}
					if (mCoupon.storeLogo != null && mCoupon.storeLogo.length() > 0) {
						try {
							DisplayMetrics displayMetrics = mMainActivity.getResources().getDisplayMetrics();
							
							// The logo is bounded by 80% by 30% of the shorter screen side.
							// Example: 1080x1920 gives min 1080, width 864 and height 324, and
							// centerInside keeps the aspect ratio inside that box.
							int minimumHW = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
							int width = (int) (minimumHW * 0.80);
							int height = (int) (minimumHW * 0.30);
							
							Utils.picasso.load(mCoupon.storeLogo).resize(width, height).centerInside().into(mLogoImageView, new Callback() {
								@Override
								public void onSuccess() {
									mStoreNameTextView.setVisibility(View.GONE);
									mLogoImageView.setVisibility(View.VISIBLE);
								}
								
								// On a logo error nothing changes, so the store name text stays
								// shown.
								@Override
								public void onError() {}
							});
						} catch (IllegalArgumentException e) {}
					}
				}
			}
			// Cleared after both success and failure paths, so the field is null once the task is
			// done.
			mGetCouponTask = null;
		}
	}
	
	
	
	
	private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
		private String mUrl;
		private File mDownloadFile;
		
		public DownloadTask(String url) {
			mUrl = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Toast.makeText(mMainActivity, "Starting download.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The URL must contain a slash and a dot; the file takes its name from the text after
			// the last slash. Example: "a/b/coupon.png" is saved as coupon.png in Downloads.
			if (mUrl != null && mUrl.length() != 0 && mUrl.contains("/") && mUrl.contains(".")) {
				File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (!downloadDirectory.exists()) {
					downloadDirectory.mkdirs();
				}
				// mkdirs can fail silently, so existence is checked again and the task fails if
				// the directory is still missing.
				if (!downloadDirectory.exists()) {
					return false;
				}
				
				String filename = mUrl.substring(mUrl.lastIndexOf("/") + 1);
				mDownloadFile = new File(downloadDirectory, filename);
				InputStream input = null;
				OutputStream output = null;
				HttpURLConnection urlConnection = null;
				DefaultHttpClient httpClient = null;
				try {
					httpClient = new DefaultHttpClient();
					HttpParams httpParams = httpClient.getParams();
					// 4000 ms limits for both connecting and each socket read.
					HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
					HttpConnectionParams.setSoTimeout(httpParams, 4000);
					httpClient.setParams(httpParams);
					
					HttpGet httpGet = new HttpGet(mUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Any status outside 2xx fails the task; the finally block still shuts down
					// the client.
					if (statusCode < 200 || statusCode >= 300) {
						return false;
					}
					HttpEntity httpEntity = httpResponse.getEntity();
					long fileSize = httpEntity.getContentLength();
					input = httpEntity.getContent();
					
					output = new FileOutputStream(mDownloadFile);
					
					byte data[] = new byte[4096];
					long total = 0;
					int count;
					float percent;
					// Copies in 4096-byte chunks until read returns -1; any exception in the
					// request or the copy makes the task return false.
					while ((count = input.read(data)) != -1) {
						total += count;
						percent = (total * 100) / fileSize;
						output.write(data, 0, count);
					}
				} catch (Exception e) {
					return false;
				} finally {
					// Output is closed before input. IOExceptions from closing are swallowed so
					// they don't override the result already returned.
					try {
						if (output != null)
							output.close();
						if (input != null)
							input.close();
					} catch (IOException ignored) {
					}
					
					if (urlConnection != null)
						urlConnection.disconnect();
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			} else {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the guard so the save button can start a new download.
			mDownloadTask = null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result == false) {
				Toast.makeText(mMainActivity, R.string.unable_to_download_the_coupon_, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mMainActivity, R.string.coupon_downloaded_successfully_, Toast.LENGTH_SHORT).show();
				
				// The scan makes the saved file visible to gallery and media apps; the completion
				// listener does nothing.
				MediaScannerConnection.scanFile(mMainActivity, new String[] { mDownloadFile.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {}
				});
			}
			
			// Clears the guard after either outcome so a later click can download again.
			mDownloadTask = null;
		}
	}
}
