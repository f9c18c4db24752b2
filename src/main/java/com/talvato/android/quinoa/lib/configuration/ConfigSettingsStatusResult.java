/*
 * Carries the outcome of a configuration download from the downloader to its callbacks: a status
 * plus optional sensor and algorithm settings. Absent settings are stored as null fields, and the
 * getters wrap them back into Optionals, so callers never receive null for them. All three fields
 * are final and set once by a constructor.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmConfigSettings;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

/**
 * Represents the current status of getting the new configuration for the scheduler.
 */
public class ConfigSettingsStatusResult {

    private final ConfigSettingsStatus mStatus;
    private final SensorConfigSettings mSensorConfigSettings;
    private final AlgorithmConfigSettings mAlgorithmConfigSettings;

    /**
     * Used for failures, where neither settings part exists.
     */
    public ConfigSettingsStatusResult(ConfigSettingsStatus status) {
        mSensorConfigSettings = null;
        mAlgorithmConfigSettings = null;
        mStatus = status;
    }

    public ConfigSettingsStatusResult(ConfigSettingsStatus status,
                                      Optional<SensorConfigSettings> sensorConfigSettings,
                                      Optional<AlgorithmConfigSettings> algorithmConfigSettings) {
        // Absent Optionals become null fields here; the getters below restore them.
        mSensorConfigSettings = sensorConfigSettings.orNull();
        mAlgorithmConfigSettings = algorithmConfigSettings.orNull();
        mStatus = status;
    }

    public Optional<SensorConfigSettings> getSensorConfigSettings() {
        return Optional.fromNullable(mSensorConfigSettings);
    }

    public Optional<AlgorithmConfigSettings> getAlgorithmConfigSettings() {
        return Optional.fromNullable(mAlgorithmConfigSettings);
    }

    public ConfigSettingsStatus getStatus() {
        return mStatus;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof ConfigSettingsStatusResult)) return false;

        ConfigSettingsStatusResult that = (ConfigSettingsStatusResult) o;

        if (mAlgorithmConfigSettings != null ? !mAlgorithmConfigSettings.equals(that.mAlgorithmConfigSettings) : that.mAlgorithmConfigSettings != null) return false;
        if (mSensorConfigSettings != null ? !mSensorConfigSettings.equals(that.mSensorConfigSettings) : that.mSensorConfigSettings != null)
            return false;
        // Statuses are compared by reference, not with equals.
        if (mStatus != that.mStatus) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mSensorConfigSettings != null ? mSensorConfigSettings.hashCode() : 0);
        // With both settings null the hash is 961 times the status hash, from two rounds of
        // multiplying by 31.
        result = 31 * result + (mAlgorithmConfigSettings != null ? mAlgorithmConfigSettings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigSettingsStatusResult{" +
                "mStatus=" + mStatus +
                ", mSensorConfigSettings=" + mSensorConfigSettings +
                ", mAlgorithmConfigSettings=" + mAlgorithmConfigSettings +
                '}';
    }

}
