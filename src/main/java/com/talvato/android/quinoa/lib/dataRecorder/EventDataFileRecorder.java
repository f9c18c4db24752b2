/*
 * Writes each event as one serialized line into the current EventDataFile and rolls over to a new
 * file once the current one passes a size threshold. Closed log files are handed to
 * DirectoryLogZipper. The open log is left out of the zipping list, and the archive being zipped
 * is left out of the upload list.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talvato.android.quinoa.lib.IEventItemSource;

import java.io.File;
import java.io.StringWriter;
import java.util.Collection;

import junit.framework.Assert;

/**
 * records a log entry to file
 */
public class EventDataFileRecorder implements IEventDataRecorder {

    /**
     * The cutoff is 256,000 characters. It is checked before each write, so a file can exceed it
     * by one entry.
     */
    public static final int CUT_OFF_NUM_CHARACTERS_PER_FILE = 1000 * 256;

    private final DirectoryLogZipper mZipper;
    private volatile EventDataFile mEventDataFile;
    private final EventDataDirectory mEventDataDirectory;
    private final IEventItemWriter mWriter;

    public EventDataFileRecorder(EventDataDirectory eventDataDirectory, IEventItemWriter writer, DirectoryLogZipper zipper) {
        mEventDataDirectory = eventDataDirectory;
        mWriter = writer;
        mZipper = zipper;
    }


    @Override
    public void onEventOccured(IEventItemSource source, IEventItem eventItem) {
        // Makes sure mEventDataFile is open and under the cutoff before serializing, so the write
        // below always has a file.
        resetFile();

        StringWriter sw = new StringWriter();
        mWriter.write(sw, source, eventItem);

        mEventDataFile.writeEntry(sw.toString());
    }

    /**
     * Closes the current file and hands the finished files to the zipper
     */
    @Override
    public void flush() {
        if (mEventDataFile != null) {
            mEventDataFile.close();
            // Cleared before fireDirectoryZipper so that getActiveFile returns null and the
            // just-closed file is included in the zipping list.
            mEventDataFile = null;
            fireDirectoryZipper();
        }
    }


    public Collection<File> getFilesReadyForUploading() {
        return getFilesExcept(mEventDataDirectory.getCompressedFiles(), mZipper.getActiveFile());
    }

    public Collection<File> getFilesReadyForZipping() {
        return getFilesExcept(mEventDataDirectory.getUncompressFiles(), Optional.fromNullable(getActiveFile()));
    }

    private Collection<File> getFilesExcept(Collection<File> files, final Optional<File> fileToExclude) {

        // Collections2.filter returns a live view over files, comparing entries with File.equals.
        // When there is nothing to exclude, the list is returned unchanged.
        return fileToExclude.isPresent() ? Collections2.filter(files, new Predicate<File>() {
            @Override
            public boolean apply(File input) {
                return !input.equals(fileToExclude.get());
            }
        }) : files;

    }

    private File getActiveFile() {
        File currentFile;
        if (mEventDataFile == null) {
            currentFile = null;
        } else {
            currentFile = mEventDataFile.getFile();
            Assert.assertNotNull(currentFile);
        }
        return currentFile;
    }

    private void resetFile() {
        if (mEventDataFile == null) {
            mEventDataFile = mEventDataDirectory.createNewFile();
        } else {
            // The test is strictly greater than, so a file at exactly 256,000 characters keeps
            // taking entries. The closed file is not zipped here; the next flush picks it up
            // because it is no longer the active file.
            if (mEventDataFile.getNumCharactersWritten() > CUT_OFF_NUM_CHARACTERS_PER_FILE) {
                mEventDataFile.close();
                mEventDataFile = mEventDataDirectory.createNewFile();
            }
        }
    }


    public void fireDirectoryZipper() {
        mZipper.compressDirectoryAsync(getFilesReadyForZipping());
    }


    public void callDirectoryZipperBlocking() {
        mZipper.compressDirectoryBlocking(getFilesReadyForZipping());
    }
}
