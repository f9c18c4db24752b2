package com.talvato.android.quinoa.lib.helpers;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Helper for sensor access through a QuinoaContext.
 */
public class SensorHelper {

    private final QuinoaContext mQuinoaContext;

    public SensorHelper(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
    }
}
