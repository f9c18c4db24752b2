package com.talvato.android.quinoa.lib.helpers;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Helper for sensor access through a QuinoaContext.
 */
public class SensorHelper {

    public SensorHelper(QuinoaContext quinoaContext) {
    }
}
