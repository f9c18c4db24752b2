package com.talvato.android.quinoa.lib.configuration;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Writes a downloaded config to file as JSON, replacing what was there. Failures are only traced.
 */
public class ConfigFileWriter {

    private static final Tracer TRACER = new Tracer("ConfigFileWriter");

    public void write(File file, ConfigSettingsStatusResult result) {
        try {
            new FileUtil().writeFile(file.getAbsolutePath(), GlobalGson.INSTANCE.toJson(result));
        } catch (IOException e) {
            TRACER.traceError(e);
        }
    }
}
