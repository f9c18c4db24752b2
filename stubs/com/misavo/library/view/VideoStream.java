// Stand-in for the misavo ad library's VideoStream: the state of one video ad's stream that
// StreamTimeoutTask reads; handleError only keeps the last error.
package com.misavo.library.view;

import com.misavo.library.config.ErrorEvent;

public class VideoStream {

    public static class Settings {
        public int timeoutMs;
    }

    public boolean loaded;
    public String url;
    public Object linearFile;
    public Settings settings = new Settings();
    public ErrorEvent lastError;

    public void handleError(ErrorEvent event) {
        lastError = event;
    }
}
