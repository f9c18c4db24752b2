package com.talvato.android.quinoa.lib.components;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;

import java.io.IOException;
import java.util.Date;

/**
 * One GpsStatus callback: the GpsStatus event number and the satellite counts at that moment.
 */
public class GpsStatusEventItem implements IEventItem {
    private static final Tracer TRACER = new Tracer("GpsStatusEventItem");

    private final Date mCaptureTime;
    private final GpsStatusWrapper mGpsStatus;
    private final int mEvent;

    public GpsStatusEventItem(final Date captureTime, final GpsStatusWrapper gpsStatus, final int event) {
        mCaptureTime = captureTime;
        mGpsStatus = gpsStatus;
        mEvent = event;
    }

    @Override
    public Date getEventTime() {
        return mCaptureTime;
    }

    @Override
    public Date getCaptureTime() {
        return mCaptureTime;
    }

    @Override
    public SensorEventType getEventType() {
        return SensorEventType.GPS_STATUS_CHANGED;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("event").value(mEvent);
            writer.name("ttff").value(mGpsStatus.getTimeToFirstFix());
            writer.name("satellites").value(mGpsStatus.getNumSatellites());
            writer.name("used_in_fix").value(mGpsStatus.getNumSatellitesUsedInFix());
            writer.endObject();
        } catch (IOException ex) {
            TRACER.traceError(ex);
        }
    }
}
