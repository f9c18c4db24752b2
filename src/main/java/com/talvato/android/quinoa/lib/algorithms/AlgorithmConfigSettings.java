package com.talvato.android.quinoa.lib.algorithms;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AlgorithmConfigSettings represents configuration for one or more algorithms to be run.
 * It encapsulates the AlgorithmConfigSection's which each represent the config for one algorithm.
 * It is responsible for parsing and adding sections of algorithm config.
 *
 */

public class AlgorithmConfigSettings
{
    private final List<AlgorithmConfigSection> mSections = new ArrayList<>();
    /**
     * Returns the live list, so changes made by callers alter this object.
     */
    public List<AlgorithmConfigSection> getSections()
    {
        return mSections;
    }

    /**
     * Given a raw section of config, add any relevant settings.
     * The algorithmConfigId will be used to identify the config if required later on.
     * @param algorithmConfigId the unique id of the config for the algorithm to be run.
     * @param settings the raw config settings.
     */
    public void addSection(int algorithmConfigId, final Map<String, Object> settings)
    {
        // algorithm_type must be a String that names an AlgorithmType constant exactly. A missing
        // value throws NullPointerException, an unknown name IllegalArgumentException, and a
        // non-String ClassCastException; in each case nothing is added.
        final AlgorithmType algorithmType = Enum.valueOf(AlgorithmType.class, (String)settings.get("algorithm_type"));
        final AlgorithmConfigSection section = new AlgorithmConfigSection(algorithmConfigId, algorithmType, settings);
        // Duplicate ids or types are kept, and sections stay in the order added.
        mSections.add(section);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof AlgorithmConfigSettings))
        {
            return false;
        }

        AlgorithmConfigSettings that = (AlgorithmConfigSettings) o;

        // Equal when both lists hold equal sections in the same order.
        return !(mSections != null ? !mSections.equals(that.mSections) : that.mSections != null);
    }

    @Override
    public int hashCode()
    {
        return mSections != null ? mSections.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "AlgorithmConfigSettings{" +
                "mSections=" + mSections +
                '}';
    }
}
