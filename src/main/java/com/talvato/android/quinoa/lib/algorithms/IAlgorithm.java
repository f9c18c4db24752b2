package com.talvato.android.quinoa.lib.algorithms;

/**
 * IAlgorithm represents the base interface that any algorithm can implement.
 * It defines methods to start and stop the algorithm, regardless of what its specific implementation does.
 *
 */

public interface IAlgorithm
{
    /**
     * Retrieve the current status of the algorithm. This represents whether the algorithm is currently running or not.
     * "Running" refers to whether sensor listeners have been registered and fired etc.
     * @return whether the algorithm is started or not.
     */
    AlgorithmStatus getStatus();

    /**
     * Start the algorithm. This should setup and register any relevant listeners such as any sub-algorithms or sensor listeners required.
     */
    void start();

    /**
     * Stop the algorithm. This should tear down any relevant listeners,such as any sub-algorithms or sensor listeners required.
     * It should clear any buffers etc within the algorithm.
     */
    void stop();

    /**
     * Get the type of algorithm that implements this interface.
     * @return the type of algorithm.
     */
    AlgorithmType getAlgorithmType();
}
