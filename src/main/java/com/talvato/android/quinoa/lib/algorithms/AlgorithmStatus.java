package com.talvato.android.quinoa.lib.algorithms;

/**
 * AlgorithmStatus defines the states an algorithm can be in at any point.
 * The algorithm can be started or stopped which determines whether the algorithm is active or not.
 *
 */
public enum AlgorithmStatus
{
    /**
     * Only these two states exist, with nothing in between.
     */
    STOPPED,
    STARTED
}
