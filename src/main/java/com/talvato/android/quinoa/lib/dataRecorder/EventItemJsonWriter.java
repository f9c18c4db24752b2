/*
 * Serializes one event as a single JSON object into a StringWriter using Gson's streaming
 * JsonWriter. The type fields come first and depend on whether the item is an algorithm event.
 * Shared fields from the source's app context and the TimeHelper follow, and the item's own
 * details come last.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.algorithms.IAlgorithmEventItem;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.io.IOException;
import java.io.StringWriter;

public class EventItemJsonWriter implements IEventItemWriter {

    private TimeHelper mTimeHelper;
    private EventIdGenerator mEventIdGenerator;

    public EventItemJsonWriter(TimeHelper timeHelper, EventIdGenerator eventIdGenerator) {
        mTimeHelper = timeHelper;
        mEventIdGenerator = eventIdGenerator;

    }

    @Override
    public void write(StringWriter stringWriter, IEventItemSource source, IEventItem eventItem) {
        try {
            JsonWriter writer = new JsonWriter(stringWriter);

            writer.beginObject();
            // Algorithm events take event_type from their sub-type id instead of getEventType.
            // They also add the algorithm config, verification and outcome ids.
            if (eventItem instanceof IAlgorithmEventItem) {
                writeAlgorithmEventAttributes(writer, (IAlgorithmEventItem) eventItem);
            } else {
                writer.name("event_type").value(eventItem.getEventType().getValue());
            }

            writeCommonAttributes(writer, source, eventItem);
            writer.endObject();
        } catch (IOException e) {
            // JsonWriter declares IOException even when writing to a StringWriter, so it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private void writeAlgorithmEventAttributes(JsonWriter writer, IAlgorithmEventItem algorithmEventItem) throws IOException {
        writer.name("event_type").value(algorithmEventItem.getEventSubType().getId());
        writer.name("algorithm_config_id").value(algorithmEventItem.getAlgorithmConfigId());
        writer.name("algorithm_event_type").value(algorithmEventItem.getAlgorithmEventType().getId());
        writer.name("verification_id").value(algorithmEventItem.getVerificationId());
        writer.name("outcome_type").value(algorithmEventItem.getOutcomeType().getId());
    }

    private void writeCommonAttributes(JsonWriter writer, IEventItemSource source, IEventItem eventItem) throws IOException {
        // A fresh id is generated on every write, so writing the same item twice gives two
        // different event_id values.
        writer.name("event_id").value(mEventIdGenerator.generate());
        // Both times are Date.getTime() values, in milliseconds since the epoch.
        writer.name("capture_time").value(eventItem.getCaptureTime().getTime());
        writer.name("event_time").value(eventItem.getEventTime().getTime());
        writer.name("config_id").value(source.getAppContext().getConfigId());
        writer.name("user_id").value(source.getAppContext().getUserId());
        writer.name("app_id").value(source.getAppContext().getAppId());
        writer.name("write_time").value(mTimeHelper.getCurrentTimeInMills());
        writer.name("seconds_from_gmt").value(mTimeHelper.getGMTOffsetInSeconds());
        writer.name("app_version").value(source.getAppContext().getAppVersion());
        writer.name("sdk_version").value(source.getAppContext().getSdkVersion());

        // writeDetails must emit exactly one JSON value for this name, or the enclosing object
        // cannot be closed.
        writer.name("details");
        eventItem.writeDetails(writer);
    }
}
