package com.talvato.android.quinoa.lib.algorithms;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.algorithms.builders.AlgorithmBuilderFactory;
import com.talvato.android.quinoa.lib.algorithms.builders.IAlgorithmBuilder;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.dataRecorder.IEventDataRecorder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * AlgorithmRunner manages the lifecycle of one or more algorithms.
 * It given building instructions via config sections, adds algorithms to its map.
 * It starts and stops algorithms based on config via its life cycle methods.
 * It delegates to the AlgorithmBuilderFactory to rebuild and add algorithms.
 */

public class AlgorithmRunner
{
    private final static Tracer TRACER = new Tracer("AlgorithmRunner");
    private final AlgorithmBuilderFactory mBuilderFactory;
    private final IAlgorithmEventRecorder mAlgorithmEventRecorder;
    /**
     * Holds one algorithm per type, so sections that share a type map to the same key.
     */
    private Map<AlgorithmType, IAlgorithm> mAlgorithmMap = new HashMap<>();

    /**
     * Constructor initialises builder factory and the algorithm event recorder.
     * @param eventDataFileRecorder the data recorder used for event recording.
     * @param builderFactory the builder factory used to build algorithms.
     */
    public AlgorithmRunner(IEventDataRecorder eventDataFileRecorder, AlgorithmBuilderFactory builderFactory)
    {
        mBuilderFactory = builderFactory;
        mAlgorithmEventRecorder = new AlgorithmEventRecorder(eventDataFileRecorder);
    }

    /**
     * Refresh the list of algorithms with the algorithms defined in the config.
     * First we stop all existing algorithms, clear the list, then build new algorithms based on config, but do not start.
     * @param appContext the app context used to build required sensors.
     * @param algorithmConfigSections the algorithm config sections to be used to build algorithms.
     */
    public void refreshAlgorithms(final AppContext appContext, final Collection<AlgorithmConfigSection> algorithmConfigSections) {
        // Algorithms must be stopped before the map is cleared. Once cleared they can no longer be
        // reached to stop them, and their listeners would stay registered.
        stop();
        mAlgorithmMap.clear();

        // New algorithms are built but not started, so callers must call start afterwards.
        for (final AlgorithmConfigSection algorithmConfigSection : algorithmConfigSections) {
            try {
                addAlgorithm(algorithmConfigSection, appContext);
            } catch (final Exception e) {
                // A build failure is reported and rethrown as a RuntimeException. The remaining
                // sections are then not processed, and the map holds only the sections added
                // before the failure.
                TRACER.traceError("Error constructing config section of type: " + algorithmConfigSection.getSectionType(), e, true /*raiseException*/);
            }
        }
    }

    /**
     * Start all algorithms.
     */
    public void start()
    {
        // HashMap iteration order is unspecified, so algorithms start and stop in no set order.
        for (Map.Entry<AlgorithmType, IAlgorithm> algorithmEntry : mAlgorithmMap.entrySet())
        {
            algorithmEntry.getValue().start();
        }
    }

    /**
     * Stop all algorithms.
     */
    public void stop()
    {
        for (Map.Entry<AlgorithmType, IAlgorithm> algorithmEntry : mAlgorithmMap.entrySet())
        {
            algorithmEntry.getValue().stop();
        }
    }

    public Optional<IAlgorithm> getAlgorithm(AlgorithmType algorithmType) {
        // Absent when no algorithm of that type was built by the last refresh.
        return Optional.fromNullable(mAlgorithmMap.get(algorithmType));
    }

    /**
     * Add an algorithm given its algorithm config section.
     * This will get the specific builder for the type of algorithm, then build it passing in the config, app context and algorithm event recorder.
     * If the algorithm was built it will be added to the map, otherwise an error will be thrown.
     * @param algorithmConfigSection the section with algorithm level config values.
     * @param appContext the app context to initialise the algorithm with if required.
     */
    private void addAlgorithm(AlgorithmConfigSection algorithmConfigSection, AppContext appContext)
    {
        final IAlgorithm algorithm = mAlgorithmMap.get(algorithmConfigSection.getSectionType());
        // A duplicate type is only reported, not rejected; the put below replaces the earlier
        // entry in the map.
        if (algorithm != null)
        {
            TRACER.traceError("Algorithm already exists, type: " + algorithm.getAlgorithmType());
        }

        final IAlgorithmBuilder builder = mBuilderFactory.createBuilder(algorithmConfigSection.getSectionType(), appContext);
        final Optional<IAlgorithm> algorithmOptional = builder.build(algorithmConfigSection, appContext, mAlgorithmEventRecorder);

        if (algorithmOptional.isPresent())
        {
            mAlgorithmMap.put(algorithmConfigSection.getSectionType(), algorithmOptional.get());
        }
        else
        {
            // An absent build result throws here, and refreshAlgorithms then wraps and rethrows
            // it.
            TRACER.traceError("Unable to build builder for algorithm type: " + algorithmConfigSection.getSectionType(), true /*raiseException*/);
        }
    }
}
