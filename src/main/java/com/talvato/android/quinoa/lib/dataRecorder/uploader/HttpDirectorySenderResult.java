/*
 * Outcome of one directory upload, each carrying a display message and a rank used when merging
 * several outcomes.
 */
package com.talvato.android.quinoa.lib.dataRecorder.uploader;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public enum HttpDirectorySenderResult {
    /**
     * Ranks order the outcomes: FAILED at 1 is lowest, then NO_FILES at 2, then SUCCESSFUL at 3.
     */
    NO_FILES("No files to upload", 2),
    SUCCESSFUL("Upload successful", 3),
    FAILED("Upload FAILED!", 1);

    private final String mMessage;
    private final int mId;

    HttpDirectorySenderResult(String message, int id) {
        mMessage = message;
        mId = id;
    }

    /**
     * Returns the lowest-ranked result, so any FAILED wins; for example [SUCCESSFUL, NO_FILES]
     * gives NO_FILES. An empty collection makes Collections.min throw NoSuchElementException.
     */
    public static HttpDirectorySenderResult squashResults(Collection<HttpDirectorySenderResult> allResults) {
        return Collections.min(allResults, new Comparator<HttpDirectorySenderResult>() {
            @Override
            public int compare(HttpDirectorySenderResult result, HttpDirectorySenderResult result1) {
                return result.mId < result1.mId ? -1 : result.mId > result1.mId ? 1 : 0;
            }
        });
    }

    public String getMessage() {
        return mMessage;
    }
}
