/*
 * Pairs an algorithm's raw config settings with a numeric config id and an algorithm type.
 * Equality and hashing cover all three, so two sections compare equal only when they describe the
 * same config.
 */
package com.talvato.android.quinoa.lib.algorithms;

import com.talvato.android.quinoa.lib.configuration.ConfigSection;

import java.util.Map;

/**
 * AlgorithmConfigSection represents a configuration section for an algorithm.
 * It has a unique algorithmConfigId, algorithmType and the config settings.
 *
 */

public class AlgorithmConfigSection extends ConfigSection
{
    private final int mAlgorithmConfigId;
    private AlgorithmType mAlgorithmType;


    public AlgorithmConfigSection(final int algorithmConfigId, final AlgorithmType sectionType, final Map<String, Object> settings)
    {
        super(settings);
        mAlgorithmConfigId = algorithmConfigId;
        mAlgorithmType = sectionType;
    }

    public AlgorithmType getSectionType()
    {
        return mAlgorithmType;
    }

    public int getAlgorithmConfigId()
    {
        return mAlgorithmConfigId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Subclass instances pass the instanceof test, so the parent's comparison of the settings
        // is also required before the id and type are checked.
        if (!(o instanceof AlgorithmConfigSection) || !super.equals(o))
        {
            return false;
        }

        AlgorithmConfigSection that = (AlgorithmConfigSection) o;

        if (mAlgorithmConfigId != that.mAlgorithmConfigId)
        {
            return false;
        }
        return mAlgorithmType == that.mAlgorithmType;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Folds in the type and then the id with the usual 31 multiplier, covering the same fields
        // equals compares. A null type contributes 0.
        result = 31 * result + (mAlgorithmType != null ? mAlgorithmType.hashCode() : 0);
        result = 31 * result + mAlgorithmConfigId;
        return result;
    }

    @Override
    public String toString()
    {
        return "AlgorithmConfigSection{" +
                "mAlgorithmType=" + mAlgorithmType +
                ", mAlgorithmConfigId=" + mAlgorithmConfigId +
                "} " + super.toString();
    }
}
