/*
 * Sends one file and returns true when it succeeded.
 */
package com.talvato.android.quinoa.lib.dataRecorder.uploader;

import java.io.File;

public interface IDataFileSender {
    boolean sendFile(File file);
}
