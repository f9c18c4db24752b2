/*
 * Event source named "Error Reporter" that only holds and returns the app context it was given.
 */
package com.talvato.android.quinoa.lib;

import com.talvato.android.quinoa.lib.components.AppContext;

public class ErrorItemSource implements IEventItemSource {

    private AppContext mAppContext;

    public ErrorItemSource(AppContext appContext) {
        this.mAppContext = appContext;
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public String getName() {
        return "Error Reporter";
    }
}
