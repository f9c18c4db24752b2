package com.talvato.android.quinoa.lib.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The downloaded sensor config: its id and name, and one section per sensor component to build.
 */
public class SensorConfigSettings {
    private final Integer mId;
    private final String mName;
    private final List<SensorConfigSection> mSections = new ArrayList<>();

    public SensorConfigSettings(Integer id, String name) {
        mId = id;
        mName = name;
    }

    public void addSection(SensorComponentType sectionType, Map<String, Object> settings) {
        mSections.add(new SensorConfigSection(sectionType, settings));
    }

    public int getConfigId() {
        return mId;
    }

    public List<SensorConfigSection> getSections() {
        return mSections;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorConfigSettings)) return false;

        SensorConfigSettings that = (SensorConfigSettings) o;

        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mName != null ? mName.equals(that.mName) : that.mName == null)
                && mSections.equals(that.mSections);
    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + mSections.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SensorConfigSettings{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mSections=" + mSections +
                '}';
    }
}
