package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.configuration.ConfigSection;

import java.util.Map;

/**
 * The settings of one sensor component, keyed by its type in the config.
 */
public class SensorConfigSection extends ConfigSection {
    private final SensorComponentType mSectionType;

    public SensorConfigSection(final SensorComponentType sectionType, final Map<String, Object> settings) {
        super(settings);
        mSectionType = sectionType;
    }

    public SensorComponentType getSectionType() {
        return mSectionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorConfigSection) || !super.equals(o)) return false;

        return mSectionType == ((SensorConfigSection) o).mSectionType;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (mSectionType != null ? mSectionType.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SensorConfigSection{" +
                "mSectionType=" + mSectionType +
                "} " + super.toString();
    }
}
