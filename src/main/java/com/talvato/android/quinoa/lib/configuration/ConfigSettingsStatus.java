package com.talvato.android.quinoa.lib.configuration;

public enum ConfigSettingsStatus {
    DOWNLOAD_SUCCESS,
    DOWNLOAD_FAILURE
}
