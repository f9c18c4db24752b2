/*
 * Base broadcast receiver that passes each onReceive to the subclass's receive method, and logs
 * any Exception it throws instead of rethrowing it, through a tracer named by the subclass.
 */
package com.talvato.android.quinoa.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver extends BroadcastReceiver {

    protected final Tracer mTracer;

    public BaseReceiver(String clazz) {
        this.mTracer = new Tracer(clazz);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
    		this.receive(context, intent);
    	} catch (Exception ex) {
    		mTracer.traceError(ex);
    	}
    }

    abstract void receive(Context context, Intent intent);
}
