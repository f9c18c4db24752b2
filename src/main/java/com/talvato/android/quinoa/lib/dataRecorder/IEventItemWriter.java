/*
 * Serializes one event with its source into a StringWriter as a single text entry.
 */
package com.talvato.android.quinoa.lib.dataRecorder;

import com.talvato.android.quinoa.lib.IEventItemSource;

import java.io.StringWriter;

public interface IEventItemWriter {
    public void write(StringWriter stringWriter, IEventItemSource source, IEventItem eventItem);
}
