package com.talvato.android.quinoa.lib.configuration;

/**
 * Told of each config download's outcome, on the main thread.
 */
public interface IConfigSettingsStatusCallback {
    void statusChanged(ConfigSettingsStatusResult newResult);
}
