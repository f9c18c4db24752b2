/*
 * Runnable that, when run, reports a linear-file timeout error to its video stream, unless the
 * stream has already loaded or has no URL or linear file.
 */
package com.misavo.library.view;

import com.misavo.library.config.ErrorCode;
import com.misavo.library.config.ErrorEvent;
import com.misavo.library.dev.Debug;

class StreamTimeoutTask implements Runnable {
	final VideoStream stream;

	StreamTimeoutTask(VideoStream stream) {
		this.stream = stream;
	}

	public void run() {
		// Once the stream has loaded, a late run does nothing.
		if ((!this.stream.loaded) && (this.stream.url != null) && (this.stream.linearFile != null)) {
			Debug.w("Video stream has timed out");
			this.stream.handleError(new ErrorEvent(
				ErrorCode.LinearFileTimeout,
				"timeout=" + this.stream.settings.timeoutMs + "ms " + this.stream.linearFile.toString() + " url=" + this.stream.url));
		}
	}
}
