package com.talvato.android.quinoa.lib.algorithms;

/**
 * AlgorithmType defines the different types of algorithm that can be built by the AlgorithmBuilderFactory.
 *
 */
public enum AlgorithmType
{
    /**
     * Names must match the config's algorithm_type strings exactly, since addSection uses
     * Enum.valueOf.
     */
    HOME1,
    HOME2,
    WORK1,
    WORK2,
    SEND_NOTIFICATION
}
