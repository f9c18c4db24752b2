package com.talvato.android.quinoa.lib.algorithms;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;

/**
 * IAlgorithmEventItem defines an event that an algorithm can produce.
 * It extends IEventItem as it implements writeDetails.
 * It complements the algorithm event record.
 * It is serialised into the algorithmEvent section of the event record.
 * An event is always created by an algorithm so the algorithmConfigId is required to identify which algorithm created the event.
 */
public interface IAlgorithmEventItem extends IEventItem
{
    /**
     * The algorithm config id used to identify the algorithm that generated this event.
     * @return the algorithm config id.
     */
    int getAlgorithmConfigId();

    /**
     * The specific algorithm event type which identifies the specific kind of event that was created by the algorithm.
     * @return the algorithm event type.
     */
    AlgorithmEventType getAlgorithmEventType();

    /**
     * This is a string identifier for this particular algorithm event detection.
     * @return the algorithm event detection string id.
     */
    String getVerificationId();

    /**
     * This represents the outcome of an event as verified by the user, for example was a notification outcome or response correct or not?
     * It is not always relevant for all events.
     * @return the outcome type.
     */
    OutcomeType getOutcomeType();

    /**
     * The sub type of the event.
     * @return the algorithm sub event type.
     */
    AlgorithmSubEventType getEventSubType();

    /**
     * Complements the IEventItem implementation, is written to the algorithmEvent detail section, within the details block.
     * See {@link IEventItem} for details.
     * @param jsonWriter the JsonWriter that will write the details to the file.
     */
    @Override
    void writeDetails(final JsonWriter jsonWriter);
}
