package com.welrinia.other;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.misavo.library.view.VideoAdPlayer;
import com.misavo.library.view.VideoStream;

/**
 * The two Mediabrix video ads: the reward ad shown with a level-up and the rescue ad shown when a
 * game's player dies. Each is requested ahead of time and shown only once it has loaded; showing
 * uses it up, so the next show needs a new request.
 */
public class MediabrixManager {

	private static final String REWARD_AD_ZONE = "YOUR_MEDIABRIX_REWARD_ZONE";
	private static final String RESCUE_AD_ZONE = "YOUR_MEDIABRIX_RESCUE_ZONE";
	private static final int LOAD_TIMEOUT_MILLIS = 15000;

	private static MediabrixManager sMediabrixManager;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mInitialized;
	private boolean mPaused;
	private VideoStream mRewardStream;
	private VideoStream mRescueStream;

	public static synchronized MediabrixManager getMediabrixManager() {
		if (sMediabrixManager == null) {
			sMediabrixManager = new MediabrixManager();
		}
		return sMediabrixManager;
	}

	public void initialize(Activity activity) {
		mInitialized = true;
	}

	public void resume(Activity activity) {
		mPaused = false;
	}

	/**
	 * While paused no ad is shown.
	 */
	public void pause(Activity activity) {
		mPaused = true;
	}

	public void destroy(Activity activity) {
		mHandler.removeCallbacksAndMessages(null);
		mRewardStream = null;
		mRescueStream = null;
		mInitialized = false;
	}

	public void requestMediaBrixRewardAd(Activity activity) {
		mRewardStream = request(mRewardStream, REWARD_AD_ZONE);
	}

	public void showMediaBrixRewardAd(Activity activity) {
		if (show(activity, mRewardStream)) mRewardStream = null;
	}

	public void requestMediaBrixRescueAd(Activity activity) {
		mRescueStream = request(mRescueStream, RESCUE_AD_ZONE);
	}

	public void showMediaBrixRescueAd(Activity activity) {
		if (show(activity, mRescueStream)) mRescueStream = null;
	}

	/**
	 * Keeps an ad that is loading or loaded; a failed one (its load timed out) is requested anew.
	 */
	private VideoStream request(VideoStream stream, String zone) {
		if (!mInitialized || (stream != null && stream.lastError == null)) return stream;
		return VideoAdPlayer.load(zone, LOAD_TIMEOUT_MILLIS, mHandler);
	}

	private boolean show(Activity activity, VideoStream stream) {
		if (mPaused || stream == null || !stream.loaded || activity.isFinishing()) return false;
		VideoAdPlayer.play(activity, stream);
		return true;
	}
}
