/*
 * Appends newline-terminated text entries to one new edf_<uuid>.log file inside an
 * EventDataDirectory. The constructor creates the file and opens an appending writer. writeEntry
 * buffers text and flushes whenever about 3.5K characters are pending, while flush and close push
 * out whatever remains. EventDataFileRecorder reads getNumCharactersWritten to decide when to roll
 * over to a new file.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.PathHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class EventDataFile {
    private final Tracer TRACER = new Tracer("EventDataFile");

    /**
     * 3 * 1024 + 512 = 3584. It is compared against String.length() counts, which are chars rather
     * than encoded bytes.
     */
    private static final int NUM_BYTES_BEFORE_FLUSH = 1024 * 3 + 512;
    private static final String FILE_PREFIX = "edf";
    private static final String FILE_EXTENSION = "log";

    private EventDataDirectory mDataDirectory;
    private long mNumCharactersSinceLastFlush;
    private long mNumCharactersWritten;
    private File mFile;
    private OutputStreamWriter mWriter;
    private String mSuffix;
    
    public EventDataFile(EventDataDirectory dataDirectory) {
        mSuffix = UUID.randomUUID().toString();
        mDataDirectory = dataDirectory;
        // createFile must run first because it sets mFile, which the stream then opens in append
        // mode. A failure to open becomes an unchecked exception.
        createFile();
        try {
            FileOutputStream stream = new FileOutputStream(mFile, true);
            mWriter = new OutputStreamWriter(stream);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isEventDataFile(String fileName) {
        return PathHelper.getFileExtension(fileName).equalsIgnoreCase(FILE_EXTENSION) &&
                fileName.startsWith(FILE_PREFIX);
    }

    public long getNumCharactersWritten() {
        return mNumCharactersWritten;
    }

    public void writeEntry(String entry) {
        try {
            // Plus one for the newline written after the entry.
            int stringLength = entry.length() + 1;
            // Flushes before writing when the pending total would reach the limit. With 3500
            // pending and an 83-char entry, 3500 + 84 = 3584 triggers a flush, and the counter
            // then restarts at 84.
            if (mNumCharactersSinceLastFlush + stringLength >= NUM_BYTES_BEFORE_FLUSH) {
                flush();
            }

            mWriter.write(entry);
            mWriter.write("\n");

            mNumCharactersSinceLastFlush += stringLength;

            mNumCharactersWritten += stringLength;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void createFile() {
        String fileName = mDataDirectory.getPath() + "/" + FILE_PREFIX + "_" + mSuffix + "." + FILE_EXTENSION;

        mFile = new File(fileName);

        if (!mFile.exists()) {
            try {
                mFile.createNewFile();
                TRACER.trace("created new file: '" + mFile.getAbsolutePath() + "'");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            TRACER.traceError("File already exists, that's impossible.", true);
        }
    }

    public void flush() {
        TRACER.trace("flush");

        try {
            mWriter.flush();
            // The count is reset only after a successful flush. On failure it keeps its value, so
            // the next writeEntry attempts the flush again.
            mNumCharactersSinceLastFlush = 0;
        } catch (IOException e) {
            TRACER.traceError(e, true);
        }
    }

    public void close() {
        try {
            if (mWriter != null) {
                mWriter.flush();
                mWriter.close();
            }
        } catch (IOException e) {
            TRACER.traceError(e, true);
        }
    }

    public File getFile() {
        return mFile;
    }
}
