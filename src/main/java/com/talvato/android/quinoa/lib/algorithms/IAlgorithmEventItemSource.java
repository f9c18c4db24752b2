package com.talvato.android.quinoa.lib.algorithms;

import com.talvato.android.quinoa.lib.components.AppContext;

/**
 * IAlgorithmEventItemSource provides an interface for an event source to report their events.
 * They should provide their name as members of AlgorithmType and an application context.
 *
 */

public interface IAlgorithmEventItemSource
{
    /**
     * The name of the algorithm (from the {@link com.talvato.android.quinoa.lib.algorithms.AlgorithmType} enum) reporting the event.
     * @return the algorithm type name.
     */
    String getName();

    /**
     * The application context that is driving the event generation.
     * This is copied across to the event record
     * @return the application context.
     */
    AppContext getAppContext();
}
