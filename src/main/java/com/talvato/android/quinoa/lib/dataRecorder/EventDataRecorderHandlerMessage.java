/*
 * Immutable message for EventDataRecorderAsync that holds either an event with its source or the
 * single shared FLUSH marker.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.talvato.android.quinoa.lib.IEventItemSource;

public class EventDataRecorderHandlerMessage {
    private final IEventItemSource mSource;
    private final IEventItem mEventItem;
    private final boolean mDoFlush;

    /**
     * Used only to build FLUSH, which is why its source and item are null and doFlush is true.
     */
    private EventDataRecorderHandlerMessage() {
        mSource = null;
        mEventItem = null;
        mDoFlush = true;
    }

    public EventDataRecorderHandlerMessage(IEventItemSource source, IEventItem eventItem) {
        mSource = source;
        mEventItem = eventItem;
        mDoFlush = false;
    }

    public IEventItemSource getSource() {
        return mSource;
    }

    public IEventItem getEventItem() {
        return mEventItem;
    }

    public boolean doFlush() {
        return mDoFlush;
    }

    public static final EventDataRecorderHandlerMessage FLUSH = new EventDataRecorderHandlerMessage();
}
