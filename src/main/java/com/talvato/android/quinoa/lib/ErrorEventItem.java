/*
 * Event item that records an error's source, message, and an optional exception class and stack
 * trace, stamped with the time the object was created. It reports itself as an ERROR event and
 * writes its fields as a JSON object of strings, with empty strings for absent optional parts.
 * Equality and hashing cover all five fields, including the timestamp.
 */
package com.talvato.android.quinoa.lib;

import com.google.common.base.Optional;
import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;

import java.io.IOException;
import java.util.Date;

public class ErrorEventItem implements IEventItem {

    /**
     * Set once at construction and returned as both the event time and the capture time.
     */
    private Date mErrorTime = new Date();
    private String mSourceClass;
    private String mMessage;
    private Optional<String> mExceptionClass;
    private Optional<String> mStackTrace;

    public ErrorEventItem(String sourceClass, String message) {
        this(sourceClass, message, Optional.<String>absent(), Optional.<String>absent());
    }

    public ErrorEventItem(String sourceClass, String message, String exceptionClass, String stackTrace) {
        // Guava's Optional.of rejects null, so both exceptionClass and stackTrace must be non-null
        // here; use the two-argument constructor when there is no exception.
        this(sourceClass, message, Optional.of(exceptionClass), Optional.of(stackTrace));
    }

    private ErrorEventItem(String sourceClass, String message, Optional<String> exceptionClass, Optional<String> stackTrace) {
        this.mSourceClass = sourceClass;
        this.mMessage = message;
        this.mExceptionClass = exceptionClass;
        this.mStackTrace = stackTrace;

    }


    @Override
    public Date getEventTime() {
        return mErrorTime;
    }

    @Override
    public Date getCaptureTime() {
        return mErrorTime;
    }

    @Override
    public SensorEventType getEventType() {
        return SensorEventType.ERROR;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("source").value(mSourceClass);
            writer.name("msg").value(mMessage);
            if (mExceptionClass.isPresent()) {
                writer.name("exception").value(mExceptionClass.get());
            } else {
                writer.name("exception").value("");
            }
            if (mStackTrace.isPresent()) {
                writer.name("trace").value(mStackTrace.get());
            } else {
                writer.name("trace").value("");
            }
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorEventItem)) return false;

        ErrorEventItem that = (ErrorEventItem) o;

        // The timestamp takes part in equality, so two items with identical content built in
        // different milliseconds are not equal.
        if (mErrorTime != null ? !mErrorTime.equals(that.mErrorTime) : that.mErrorTime != null)
            return false;
        if (mExceptionClass != null ? !mExceptionClass.equals(that.mExceptionClass) : that.mExceptionClass != null)
            return false;
        if (mMessage != null ? !mMessage.equals(that.mMessage) : that.mMessage != null)
            return false;
        if (mSourceClass != null ? !mSourceClass.equals(that.mSourceClass) : that.mSourceClass != null)
            return false;
        if (mStackTrace != null ? !mStackTrace.equals(that.mStackTrace) : that.mStackTrace != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the usual 31 multiplier, so equal items
        // always have equal hashes.
        int result = mErrorTime != null ? mErrorTime.hashCode() : 0;
        result = 31 * result + (mSourceClass != null ? mSourceClass.hashCode() : 0);
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        result = 31 * result + (mExceptionClass != null ? mExceptionClass.hashCode() : 0);
        result = 31 * result + (mStackTrace != null ? mStackTrace.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorEventItem{" +
                "mErrorTime=" + mErrorTime +
                ", mSourceClass='" + mSourceClass + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mExceptionClass=" + mExceptionClass +
                ", mStackTrace=" + mStackTrace +
                '}';
    }
}
