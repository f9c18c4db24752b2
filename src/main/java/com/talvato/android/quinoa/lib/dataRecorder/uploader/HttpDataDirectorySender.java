/*
 * Uploads every file a recorder has ready and folds the outcomes into one result. The recorder's
 * zipper runs first, then each listed file is sent in turn. Files that are too small are dropped
 * unsent. Failed files are kept for a later run unless older than a week. Any failure or exception
 * marks the run FAILED, while the loop still goes on to the remaining files.
 */
package com.talvato.android.quinoa.lib.dataRecorder.uploader;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.dataRecorder.EventDataFileRecorder;

import java.io.File;
import java.util.Collection;

public class HttpDataDirectorySender {
    private final Tracer TRACER = new Tracer("HttpDataDirectorySender");
    /**
     * Files shorter than this many bytes are deleted without being sent.
     */
    private static final long MIN_FILE_LENGTH = 10;
    private String mUrl;

    public HttpDataDirectorySender(String url) {
        mUrl = url;
    }

    public HttpDirectorySenderResult send(EventDataFileRecorder dataFileRecorder) {
        HttpDataFileSender sender = new HttpDataFileSender(mUrl);
        // Each file gets up to three attempts, and the retry wrapper deletes it after a successful
        // send.
        DataFileRetrySender senderWithRetry = new DataFileRetrySender(sender, 3);
        return send(senderWithRetry, dataFileRecorder);
    }

    /**
     * Takes the sender as a parameter so any IDataFileSender can stand in for the HTTP one.
     */
    protected HttpDirectorySenderResult send(IDataFileSender sender, EventDataFileRecorder dataFileRecorder) {
        dataFileRecorder.callDirectoryZipperBlocking();
        Collection<File> filesReadyForUploading = dataFileRecorder.getFilesReadyForUploading();
        HttpDirectorySenderResult result;

        // An empty listing yields NO_FILES rather than SUCCESSFUL.
        if (filesReadyForUploading.size() == 0) {
            result = HttpDirectorySenderResult.NO_FILES;
        } else {
            boolean uploadFailed = false;
            for (File file : filesReadyForUploading) {
                TRACER.trace("Sending file " + file.getAbsolutePath());
                try {
                    if (fileTooSmall(file)) {
                        TRACER.trace("File is too small " + file.length());
                        // A dropped small file counts as neither success nor failure.
                        file.delete();
                    } else {
                        boolean sendSuccessful = sender.sendFile(file);
                        if (!sendSuccessful) {
                            uploadFailed = true;
                            deleteIfTooTold(file);
                        }
                    }
                } catch (Exception e) {
                    TRACER.traceError(e);
                    uploadFailed = true;
                }
            }

            if (uploadFailed) {
                result = HttpDirectorySenderResult.FAILED;
            } else {
                result = HttpDirectorySenderResult.SUCCESSFUL;
            }
        }

        return result;
    }

    private void deleteIfTooTold(File file) {
        // 1000*60*60*24*7 is 604,800,000 ms, which still fits in an int before it is subtracted
        // from the long clock value.
        long oneWeekAgo = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7;
        if (file.lastModified() < oneWeekAgo) { //file is more than 7 days old
            TRACER.trace("Deleting file " + file.getName() + " more than 7 days old - " + file.lastModified());
            file.delete();
        }
    }

    private boolean fileTooSmall(File file) {
        return file.length() < MIN_FILE_LENGTH;
    }
}
