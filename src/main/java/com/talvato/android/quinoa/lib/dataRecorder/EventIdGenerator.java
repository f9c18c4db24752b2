/*
 * Returns a new random UUID string on each call, used as event_id.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import java.util.UUID;

public class EventIdGenerator {
    public String generate() {
        return UUID.randomUUID().toString();
    }
}
