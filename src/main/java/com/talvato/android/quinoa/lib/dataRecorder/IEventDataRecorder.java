/*
 * Sensor-event callback that also supports flush to push out buffered output.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.talvato.android.quinoa.lib.components.ISensorEventCallback;

public interface IEventDataRecorder extends ISensorEventCallback {

    public void flush();

}
