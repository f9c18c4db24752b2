package com.talvato.android.quinoa.lib.configuration;

import android.os.Environment;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;

/**
 * The config settings loader is use for downloading new settings from the server and writing them
 * to file. If the download fails or returns no sensor settings, the settings will not be written.
 *
 * The config settings are stored in  {sdcard}/Android/data/com.talvato.android.quinoa/files/
 */
public class ConfigSettingsLoader implements IConfigSettingsStatusCallback {

    public static final String DATA_DIR = "/Android/data/com.talvato.android.quinoa/files";

    private static final Tracer TRACER = new Tracer("ConfigSettingsLoader");

    private ConfigFileWriter mConfigFileWriter;
    private String mFilename;

    public ConfigSettingsLoader(ConfigFileWriter configFileWriter, String filename) {
        mConfigFileWriter = configFileWriter;
        mFilename = filename;
    }

    /**
     * Gets the location of the file the settings are stored in.
     * @param filename the filename to be used to save the settings to a file
     * @return the location where the settings file should be stored
     */
    public static File getFile(String filename) {
        File directory = ensureDirectory();
        return new File(directory, filename);
    }

    /**
     * Ensures that the path for the directory to store the file in exists and if it does not attempts to create it.
     * @return the directory to store the file in
     */
    private static File ensureDirectory() {

        File directory = getDirectory();

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                String message = "Cannot create directory: '" + directory.getAbsolutePath() + "'";
                TRACER.traceError(message, true);
                throw new RuntimeException(message);
            } else {
                TRACER.trace("Created directory: '" + directory.getAbsolutePath() + "'");
            }
        }

        return directory;
    }

    /**
     * Gets the directory the config settings will be stored in.
     * @return the directory where the config settings will be stored
     */
    protected static File getDirectory() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        return new File(externalStorageDirectory, DATA_DIR);
    }

    /**
     * Gets a the settings for the specified user and writes them to file
     * @param userId the id of the user for whom the settings should be downloaded
     */
    public void download(String userId, String appId, ConfigDownloader configDownloader) {
        configDownloader.addCallback(this);
        makeCall(userId, appId, configDownloader);
    }

    /**
     * Makes the call that actually downloads the settings file.
     * @param userId the id of the user for whom the settings files should be downloaded
     */
    protected void makeCall(String userId, String appId, ConfigDownloader configDownloader) {

        ConfigDownloadRequest request = new ConfigDownloadRequest(userId, appId);
        configDownloader.execute(request);
    }

    @Override
    public void statusChanged(ConfigSettingsStatusResult newResult) {

        if (newResult.getStatus().equals(ConfigSettingsStatus.DOWNLOAD_SUCCESS)
                && newResult.getSensorConfigSettings().isPresent()) {
            File fileToWrite = ConfigSettingsLoader.getFile(mFilename);
            mConfigFileWriter.write(fileToWrite, newResult);
        }
    }
}
