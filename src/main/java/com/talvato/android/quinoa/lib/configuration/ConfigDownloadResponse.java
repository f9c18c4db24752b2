/*
 * Holds the parsed body of a configuration download. Gson fills the two private fields from the
 * JSON keys named in their annotations, and the downloader reads them through the getters to build
 * sensor and algorithm settings. Equality, hashing and the string form all accept either field
 * being null as a normal value.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Represents the configuration for the download response.
 */
class ConfigDownloadResponse {

    /**
     * The JSON "config" object; stays null when the key is missing from the body.
     */
    @SerializedName(value = "config")
    private SensorConfigDownloadResponse mSensorConfigDownloadResponse;

    /**
     * The JSON "algorithm_settings" object, keyed by algorithm id written as text.
     */
    @SerializedName(value = "algorithm_settings")
    private Map<String, Object> mAlgorithmConfigDownloadResponse;

    public SensorConfigDownloadResponse getSensorConfigDownloadResponse() {
        return mSensorConfigDownloadResponse;
    }

    public Map<String, Object> getAlgorithmConfigDownloadResponse() {
        return mAlgorithmConfigDownloadResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigDownloadResponse)) return false;

        ConfigDownloadResponse that = (ConfigDownloadResponse) o;

        if (mAlgorithmConfigDownloadResponse != null ? !mAlgorithmConfigDownloadResponse.equals(that.mAlgorithmConfigDownloadResponse) : that.mAlgorithmConfigDownloadResponse != null)
            return false;
        if (mSensorConfigDownloadResponse != null ? !mSensorConfigDownloadResponse.equals(that.mSensorConfigDownloadResponse) : that.mSensorConfigDownloadResponse != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mSensorConfigDownloadResponse != null ? mSensorConfigDownloadResponse.hashCode() : 0;
        // With no sensor part and an empty map the result is 31 * 0 + 0 = 0, since an empty map
        // hashes to 0.
        result = 31 * result + (mAlgorithmConfigDownloadResponse != null ? mAlgorithmConfigDownloadResponse.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigDownloadResponse{" +
                "mSensorConfigDownloadResponse=" + mSensorConfigDownloadResponse +
                ", mAlgorithmConfigDownloadResponse=" + mAlgorithmConfigDownloadResponse +
                '}';
    }

}
