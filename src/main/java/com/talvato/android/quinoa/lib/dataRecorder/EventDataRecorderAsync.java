/*
 * Wraps another IEventDataRecorder so that callers only enqueue work: events and flush requests
 * are sent as messages to this handler. receiveMessage then replays them on the inner recorder.
 * Because flush also travels as a message, the inner recorder's flush runs from receiveMessage,
 * where events are applied.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.ImmediateMessageHandler;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class EventDataRecorderAsync extends ImmediateMessageHandler<EventDataRecorderHandlerMessage> implements IEventDataRecorder {

    private static final Tracer TRACER = new Tracer("EventDataRecorderAsync");
    private static final Random logRandom = new Random(System.currentTimeMillis());

    private final IEventDataRecorder mInnerRecorder;
    /**
     * Raised in onEventOccured and lowered as each event is handled; the flush marker is not counted.
     */
    private final AtomicInteger mSize;

    public EventDataRecorderAsync(IEventDataRecorder innerRecorder) {
        super("EventDataRecorderHandler");
        mInnerRecorder = innerRecorder;
        mSize = new AtomicInteger(0);
    }

    @Override
    public void onEventOccured(IEventItemSource source, IEventItem eventItem) {
        EventDataRecorderHandlerMessage eventItemMessage = new EventDataRecorderHandlerMessage(source, eventItem);
        sendMessage(eventItemMessage);
        mSize.incrementAndGet();
    }

    @Override
    protected void receiveMessage(EventDataRecorderHandlerMessage message) {
        // The flush marker carries a null source and item, so doFlush is checked before either is
        // read.
        if (message.doFlush()) {
            mInnerRecorder.flush();
        } else {
            mSize.decrementAndGet();
            // nextInt(10) yields 0 to 9, so keeping 0 and 1 traces about one event in five.
            if (logRandom.nextInt(10) < 2) {
                TRACER.trace("Record event (" + message.getSource().getName() + "): " + message.getEventItem());
            }
            mInnerRecorder.onEventOccured(message.getSource(), message.getEventItem());
        }
    }

    @Override
    public void flush() {
        EventDataRecorderHandlerMessage eventItemMessage = EventDataRecorderHandlerMessage.FLUSH;
        sendMessage(eventItemMessage);
    }

    public int size() {
        return mSize.get();
    }
}
