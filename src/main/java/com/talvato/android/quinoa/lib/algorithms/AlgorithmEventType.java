package com.talvato.android.quinoa.lib.algorithms;

/**
 * AlgorithmEventType defines overall types of event that an algorithm can produce.
 * Each type is identified through a unique id.
 *
 */
public enum AlgorithmEventType
{
    /**
     * Each constant carries a fixed id, so reordering constants leaves getId values unchanged.
     */
    EVENT(1),
    NOTIFICATION(2),
    NOTIFICATION_OUTCOME(3);

    private final int mId;

    private AlgorithmEventType(int id)
    {
        mId = id;
    }

    /**
     * The unique id of the algorithm event type.
     * @return the id.
     */
    public int getId()
    {
        return mId;
    }
}
