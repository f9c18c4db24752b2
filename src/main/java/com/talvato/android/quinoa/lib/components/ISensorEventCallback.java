/*
 * Receives each event item a producer emits, together with the source that produced it.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;

public interface ISensorEventCallback {
    void onEventOccured(IEventItemSource source, IEventItem item);
}
