package com.talvato.android.quinoa.lib.algorithms;

import com.talvato.android.quinoa.lib.components.AppContext;

/**
 * IAlgorithmEventRecorder provides an interface for an algorithm to record events.
 * This can be injected into all kinds of algorithms during construction and then used to record their events.
 *
 */

public interface IAlgorithmEventRecorder
{
    /**
     * record broadcasts that an event has occured within the quinoa library. From an algorithm source.
     * @param source identification of the source of the event (must be a member of AlgorithmType enum)
     * @param eventItem the event item that should be added to the data file.
     * @param appContext the application context that is driving the event generation.
     */
    void record(IAlgorithmEventItemSource source, IAlgorithmEventItem eventItem, final AppContext appContext);
}
