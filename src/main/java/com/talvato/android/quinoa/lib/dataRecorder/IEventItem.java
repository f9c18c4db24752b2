/*
 * One recorded event: capture and event times, a type, and writeDetails, which supplies the JSON
 * value written under the "details" name.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;

public interface IEventItem {

    public Date getCaptureTime();

    public Date getEventTime();

    public SensorEventType getEventType();

    public void writeDetails(JsonWriter writer);

}
