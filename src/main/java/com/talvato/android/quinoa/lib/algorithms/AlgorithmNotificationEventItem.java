package com.talvato.android.quinoa.lib.algorithms;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.io.IOException;
import java.util.Date;

/**
 * AlgorithmNotificationEventItem defines an event to represent a request to send a notification.
 * It can be used to signify that an algorithm wants to send out a notification to the user.
 *
 */

public class AlgorithmNotificationEventItem implements IAlgorithmEventItem
{
    private final int mAlgorithmConfigId;
    private final Date mEventTime;
    private final String mVerificationId;

    public AlgorithmNotificationEventItem(final int algorithmConfigId, final Date eventTime, final String verificationId)
    {
        mAlgorithmConfigId = algorithmConfigId;
        mEventTime = eventTime;
        mVerificationId = verificationId;
    }

    @Override
    public int getAlgorithmConfigId()
    {
        return mAlgorithmConfigId;
    }

    @Override
    public AlgorithmEventType getAlgorithmEventType()
    {
        // This event is always of type NOTIFICATION and has no outcome or sub type.
        return AlgorithmEventType.NOTIFICATION;
    }

    @Override
    public String getVerificationId()
    {
        return mVerificationId;
    }

    @Override
    public OutcomeType getOutcomeType()
    {
        return OutcomeType.NONE;
    }

    @Override
    public AlgorithmSubEventType getEventSubType()
    {
        return AlgorithmSubEventType.NONE;
    }

    @Override
    public void writeDetails(JsonWriter writer)
    {
        try
        {
            // The details block is written as an empty object, {}, because this event carries no
            // extra fields.
            writer.beginObject();
            writer.endObject();
        }
        catch (IOException e)
        {
            // A write failure is printed and swallowed, so the caller is not told of it.
            e.printStackTrace();
        }
    }

    @Override
    public Date getEventTime()
    {
        return mEventTime;
    }

    @Override
    public Date getCaptureTime()
    {
        // No separate capture time: the event time stands in, as the writer needs one.
        return mEventTime;
    }

    @Override
    public SensorEventType getEventType()
    {
        return SensorEventType.ALGORITHM_EVENT;
    }
}
