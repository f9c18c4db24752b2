package com.talvato.android.quinoa.lib;

/**
 * Allows components to receive a pulse at given intervals
 */
public interface IHeartbeatReceiver {

    /**
     * Implementers of this interface will have this method called at regular intervals
     */
    void pulse();

}
