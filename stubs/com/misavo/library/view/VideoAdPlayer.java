// Stand-in for the misavo ad library's video ad player. load() opens a VideoStream and arms its load
// timeout (StreamTimeoutTask); here every stream loads at once. play() shows the ad as an alert that
// the viewer watches to the end; closing it ends the ad.
package com.misavo.library.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

public class VideoAdPlayer {

    public static VideoStream load(String url, int timeoutMs, Handler handler) {
        VideoStream stream = new VideoStream();
        stream.url = url;
        stream.linearFile = url + ".mp4";
        stream.settings.timeoutMs = timeoutMs;
        handler.postDelayed(new StreamTimeoutTask(stream), timeoutMs);
        stream.loaded = true;
        return stream;
    }

    public static void play(Activity activity, VideoStream stream) {
        new AlertDialog.Builder(activity)
                .setTitle("Video ad")
                .setMessage(stream.url)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
