package com.talvato.android.quinoa.lib.algorithms;

/**
 * AlgorithmSubEventType defines the specific types of event an algorithm can produce.
 * Each type is identified through a unique id.
 *
 */
public enum AlgorithmSubEventType
{
    /**
     * -1 marks the absence of a sub type.
     */
    NONE(-1);

    private final int mId;

    private AlgorithmSubEventType(int id)
    {
        mId = id;
    }

    /**
     * The unique id of the algorithm sub event type.
     * @return the id.
     */
    public int getId()
    {
        return mId;
    }
}
