/*
 * Defines a source that returns a single event item on demand when queried with the shared
 * QuinoaContext.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;

public interface ISensorComponentQueryable extends IComponentEventItemSource {
    IEventItem query(QuinoaContext quinoaContext);
}
