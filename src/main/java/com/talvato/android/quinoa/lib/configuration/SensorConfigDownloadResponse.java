package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The "config" part of the download response: id, name and the settings holding "COMPONENTS".
 */
class SensorConfigDownloadResponse {

    @SerializedName(value = "id")
    private Integer mId;

    @SerializedName(value = "name")
    private String mName;

    @SerializedName(value = "settings")
    private Map<String, Object> mSettings;

    public Integer getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Object> getSettings() {
        return mSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorConfigDownloadResponse)) return false;

        SensorConfigDownloadResponse that = (SensorConfigDownloadResponse) o;

        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mName != null ? mName.equals(that.mName) : that.mName == null)
                && (mSettings != null ? mSettings.equals(that.mSettings) : that.mSettings == null);
    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mSettings != null ? mSettings.hashCode() : 0);
        return result;
    }
}
