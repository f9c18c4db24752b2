/*
 * Owns one event subdirectory under external storage and creates it on construction. It lists its
 * contents in two groups: zip archives recognized by DirectoryLogZipper and raw logs recognized by
 * EventDataFile. It also creates new EventDataFile instances that write into its path.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import android.os.Environment;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;

public class EventDataDirectory {
    private final Tracer TRACER = new Tracer("EventDataDirectory");

    private final String mEventDir;
    private File mDirectory;
    private String mPath;

    public EventDataDirectory(String eventSubDirectory) {
        mEventDir = "/Android/data/com.talvato.android.quinoa/files/" + eventSubDirectory;
        ensureDirectory();
    }

    /**
     * A failed mkdirs is only traced, so construction still succeeds and later listings come back
     * empty.
     */
    private void ensureDirectory() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        mDirectory = new File(externalStorageDirectory, mEventDir);
        mPath = mDirectory.getAbsolutePath();

        if (!mDirectory.exists()) {
            if (!mDirectory.mkdirs()) {
                TRACER.traceError("Cannot create directory: '" + mDirectory.getAbsolutePath() + "'", true);
            } else {
                TRACER.trace("Created directory: '" + mDirectory.getAbsolutePath() + "'");
            }
        }
    }

    public Collection<File> getCompressedFiles() {
        File[] files = mDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                return DirectoryLogZipper.isZippedEventDataFile(filename);
            }
        });
        // listFiles returns null when the directory is missing or cannot be read. That case
        // becomes an empty, fixed-size list from Arrays.asList.
        return Arrays.asList(files != null ? files : new File[0]);
   }

    public Collection<File> getUncompressFiles() {
        File[] files = mDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                return EventDataFile.isEventDataFile(filename);
            }
        });
        return Arrays.asList(files != null ? files : new File[0]);
    }

    public String getPath() {
        return mPath;
    }

    /**
     * The new file's constructor reads getPath, which ensureDirectory has already set during
     * construction.
     */
    public EventDataFile createNewFile() {
        return new EventDataFile(this);
    }
}
