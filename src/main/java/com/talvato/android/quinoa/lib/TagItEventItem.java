/*
 * Event item for a user-tagged place: capture time is the same as event time, and the details are
 * written as one JSON object holding only a "place" field.
 */
package com.talvato.android.quinoa.lib;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;

import java.io.IOException;
import java.util.Date;

public class TagItEventItem implements IEventItem {

    private static final Tracer TRACER = new Tracer("TagItEventItem");

    private final Date mEventTime;
    private final SensorEventType mSensorEventType;
    private final String mPlace;

    public TagItEventItem(Date eventTime, SensorEventType sensorEventType, String place) {
        mEventTime = eventTime;
        mSensorEventType = sensorEventType;
        mPlace = place;
    }

    @Override
    public Date getEventTime() {
        return mEventTime;
    }

    @Override
    public Date getCaptureTime() {
        return mEventTime;
    }

    @Override
    public SensorEventType getEventType() {
        return mSensorEventType;
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();

            jsonWriter.name("place").value(mPlace);

            jsonWriter.endObject();
        } catch (IOException e) {
            // The error is traced and not rethrown, so the writer may be left with an unclosed
            // object.
            TRACER.traceError(e, true);
        }
    }
}
