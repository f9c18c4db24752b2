/*
 * Wraps another sender and repeats its sendFile up to a fixed number of attempts, deleting the
 * local file once the inner sender reports success, so true means the file was both sent and
 * deleted.
 */
package com.talvato.android.quinoa.lib.dataRecorder.uploader;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;

public class DataFileRetrySender implements IDataFileSender {
    private final static Tracer TRACER = new Tracer("DataFileRetrySender");

    protected final IDataFileSender mInnerSender;
    protected int mNumRetries;

    /**
     * Rejects counts below 1; a count of 3 gives up to three passes through the loop in sendFile.
     */
    public DataFileRetrySender(IDataFileSender sender, int numRetries) {
        this(sender);
        if (numRetries < 1) {
            throw new IllegalArgumentException("numRetries must be greater than 1, value passed: " +
                    numRetries);
        }
        mNumRetries = numRetries;
    }

    /**
     * Leaves mNumRetries at 0, which makes sendFile(File) run no passes and return false unless a
     * subclass sets the count.
     */
    protected DataFileRetrySender(IDataFileSender sender) {
        mInnerSender = sender;
    }

    @Override
    public boolean sendFile(File file) {
        return sendFile(file, mNumRetries);
    }

    protected boolean sendFile(File file, int numRetriesLeft) {
        boolean innerSenderResult = false;
        for (int i = 0; i < numRetriesLeft; i++) {
            TRACER.trace("Attempting to send file number: " + i + "/" + numRetriesLeft);
            // Once the inner send has succeeded it is not repeated; later passes only retry the
            // delete, so with 3 passes a file sent on the first gets two more delete tries.
            if (!innerSenderResult) {
                innerSenderResult = mInnerSender.sendFile(file);
                if (innerSenderResult) {
                    TRACER.trace("File sent: " + file.getAbsolutePath());
                }
            }
            if (innerSenderResult) {
                boolean deleteSuccessful = file.delete();
                if (deleteSuccessful) {
                    TRACER.trace("File deleted: " + file.getAbsolutePath());
                    return true;
                }
            }
        }
        // Reached when every pass failed to send, or when the file was sent but never deleted, so
        // false does not always mean nothing was uploaded.
        TRACER.trace("Inner sender not successful, file: " + file.getAbsolutePath());
        return false;
    }
}
