/*
 * Zips event log files in one directory, giving each input file its own archive and deleting the
 * input once it is zipped. Work arrives either through the inner handler (compressDirectoryAsync)
 * or on the caller's thread (compressDirectoryBlocking), and both paths end in
 * compressDirectoryImpl. That method holds mLockObject for the whole batch. While an archive is
 * being written, its File is published through the volatile mActiveFile so that
 * EventDataFileRecorder can leave it out of uploads.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.ImmediateMessageHandler;
import com.talvato.android.quinoa.lib.helpers.PathHelper;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

/**
 * Class for zipping files
 */
public class DirectoryLogZipper {

    private static final String FILE_PREFIX    = "edz";
    private static final String FILE_EXTENSION = "zip";
    private final String mDirectoryPath;
    private HandlerImpl mHandler = new HandlerImpl("DirectoryLogZipper");

    //serializes zipping runs so only one archive is active at a time
    private final Object mLockObject = new Object();
    private volatile Optional<File> mActiveFile;

    public DirectoryLogZipper(String directoryPath) {
        mDirectoryPath = directoryPath;
        mActiveFile = Optional.absent();
    }

    /**
     * True only when the name starts with "edz" and the extension PathHelper reports equals "zip",
     * ignoring case. The prefix check is case-sensitive, so "EDZ_x.zip" fails.
     */
    public static boolean isZippedEventDataFile(String fileName) {
        return PathHelper.getFileExtension(fileName).equalsIgnoreCase(FILE_EXTENSION) &&
                fileName.startsWith(FILE_PREFIX);
    }

    public void compressDirectoryAsync(Collection<File> files) {
        mHandler.sendMessage(files);
    }

    public void compressDirectoryBlocking(Collection<File> files) {
        compressDirectoryImpl(files, new FileUtil());
    }

    /**
     * Each input file gets a fresh edz_<uuid>.zip name from createNewFileName. An empty collection
     * returns before the lock is taken.
     */
    protected void compressDirectoryImpl(Collection<File> filesToZip, FileUtil fileUtil) {
        if (filesToZip.size() == 0) {
            return;
        }
        synchronized (mLockObject) {
            for (File fileToZip : filesToZip) {
                File zippedFile = createNewFileName();

                // The archive is published before zipIt starts so that getFilesReadyForUploading
                // can skip it while it is still being written. It is reset to absent after the
                // source file is deleted.
                setActiveFile(zippedFile);
                fileUtil.zipIt(fileToZip.getAbsolutePath(), zippedFile.getAbsolutePath());
                fileToZip.delete();

                mActiveFile = Optional.absent();
            }
        }
    }

    private File createNewFileName() {
        String newSuffix = UUID.randomUUID().toString();
        return new File(mDirectoryPath + "/" + FILE_PREFIX + "_" + newSuffix + "." + FILE_EXTENSION);
    }
    
    public Optional<File> getActiveFile() {
        return mActiveFile;
    }

    protected void setActiveFile(File file) {
        mActiveFile = Optional.of(file);
    }


    private class HandlerImpl extends ImmediateMessageHandler<Collection<File>> {

        public HandlerImpl(String threadName) {
            super(threadName);
        }

        @Override
        protected void receiveMessage(Collection<File> files) {
            compressDirectoryImpl(files, new FileUtil());
        }
    }
}
