/*
 * Holds one location fix from a location producer, with the time it was captured and the kind of
 * event, and serializes the fix as JSON. Event time comes from the fix's own timestamp, while
 * capture time is the moment the producer received it, so the two can differ. toString also uses
 * writeDetails to include the JSON form.
 */
package com.talvato.android.quinoa.lib.components;

import android.location.Location;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;
import com.talvato.android.quinoa.lib.helpers.MathHelper;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LocationEventItem implements IEventItem {
    private static final Tracer TRACER = new Tracer("LocationEventItem");

    private final SensorEventType mSensorEventType;
    private final Location mLocation;
    private final Date mCaptureTime;

    public LocationEventItem(final Date captureTime, final SensorEventType sensorEventType,
                             final Location location) {
        mSensorEventType = sensorEventType;
        mLocation = location;
        mCaptureTime = captureTime;
    }

    public Location getLocation() {
        return mLocation;
    }

    @Override
    public Date getEventTime() {
        // Location.getTime is milliseconds since the epoch, so a fix stamped 0 yields the epoch
        // itself; a new Date is built on every call.
        return new Date(mLocation.getTime());
    }

    @Override
    public Date getCaptureTime() {
        return mCaptureTime;
    }

    @Override
    public SensorEventType getEventType() {
        return mSensorEventType;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            // One calendar read is shared by both coordinates, so PrivacyUtil receives the same
            // current time, not the capture time, for latitude and longitude.
            Calendar now = new GregorianCalendar();

            writer.beginObject();
            writer.name("latitude").value(PrivacyUtil.obfuscateCoordinate(now, mLocation.getLatitude()));
            writer.name("longitude").value(PrivacyUtil.obfuscateCoordinate(now, mLocation.getLongitude()));
            writer.name("speed").value(MathHelper.toDouble(mLocation.getSpeed()));
            writer.name("bearing").value(MathHelper.toDouble(mLocation.getBearing()));
            writer.name("altitude").value(MathHelper.toDouble(mLocation.getAltitude()));
            writer.name("accuracy").value(MathHelper.toDouble(mLocation.getAccuracy()));
            writer.endObject();
        } catch (IOException ex) {
            TRACER.traceError(ex, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses capture time, location and event type, and hashCode combines the same
        // three fields, so equal items hash alike. A null capture time or location makes equals
        // throw, and a null field of any of the three makes hashCode throw.
        if (this == o) return true;
        if (!(o instanceof LocationEventItem)) return false;

        LocationEventItem that = (LocationEventItem) o;

        return mCaptureTime.equals(that.mCaptureTime)
                && mLocation.equals(that.mLocation)
                && mSensorEventType == that.mSensorEventType;
    }

    @Override
    public int hashCode() {
        int result = mCaptureTime.hashCode();
        result = 31 * result + mLocation.hashCode();
        result = 31 * result + mSensorEventType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringWriter writer = new StringWriter();
        // The details come from writeDetails into a StringWriter; if writing fails, the
        // IOException is traced and whatever JSON was written so far is still included.
        writeDetails(new JsonWriter(writer));
        return "LocationEventItem{" +
                ", mCaptureTime=" + mCaptureTime +
                ", mLocation=" + mLocation +
                ", mSensorEventType=" + mSensorEventType +
                ", details: {" + writer.toString() + "}}";
    }
}
