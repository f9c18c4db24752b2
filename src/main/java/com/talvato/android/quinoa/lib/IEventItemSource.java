package com.talvato.android.quinoa.lib;

import com.talvato.android.quinoa.lib.components.AppContext;

/**
 * Whatever reports an event: its app context goes into the event record, its name into traces.
 */
public interface IEventItemSource {

    AppContext getAppContext();

    String getName();
}
