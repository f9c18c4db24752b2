package com.talvato.android.quinoa.lib.playservices.activity;

import com.talvato.android.quinoa.lib.TimeConstants;

public class ActivityParameterConstants {
    /**
     * How long a message waits for the previous Google API connection to finish, in ms.
     */
    public static final long START_CONNECT_TIMEOUT = TimeConstants.SECOND.numMs(30);
}
