package com.talvato.android.quinoa.lib.algorithms;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.dataRecorder.IEventDataRecorder;

/**
 * AlgorithmEventRecorder provides a recorder for algorithms to broadcast their events.
 * They provide an adapter that just passes through the event and appContext.
 * The source is used to get the algorithm's name.
 */

public class AlgorithmEventRecorder implements IAlgorithmEventRecorder
{
    private final IEventDataRecorder mEventDataRecorder;
    public AlgorithmEventRecorder(final IEventDataRecorder eventDataRecorder)
    {
        mEventDataRecorder = eventDataRecorder;
    }

    @Override
    public void record(final IAlgorithmEventItemSource source, final IAlgorithmEventItem eventItem, final AppContext appContext)
    {
        // Adapts the algorithm source to IEventItemSource. The name is read from the source on
        // each call, but the app context is the one passed to record, not source.getAppContext().
        IEventItemSource proxiedSource = new IEventItemSource()
        {
            @Override
            public AppContext getAppContext()
            {
                return appContext;
            }
            @Override
            public String getName()
            {
                return source.getName();
            }
        };

        mEventDataRecorder.onEventOccured(proxiedSource, eventItem);
    }
}
