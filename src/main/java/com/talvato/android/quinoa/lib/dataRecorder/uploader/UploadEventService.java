/*
 * Background intent service started by the uploader's repeating alarm. It fetches both data
 * recorders from the coordinator and runs a Wi-Fi-gated upload.
 */
package com.talvato.android.quinoa.lib.dataRecorder.uploader;

import android.content.Context;
import android.content.Intent;

import com.talvato.android.quinoa.lib.BaseIntentService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaCoordinator;

public class UploadEventService extends BaseIntentService {

    public UploadEventService() {
        super("UploadEventService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        mTracer.trace("Intent received");
        // Exceptions are logged and swallowed so a failed run ends quietly, and the repeating
        // alarm triggers the next attempt.
        try {
            Context context = getApplicationContext();
            QuinoaCoordinator coordinator = QuinoaCoordinator.getInstance(context);
            // Getting the instance here also registers the alarm if this process had not created
            // the uploader yet.
            HttpEventFileUploader httpEventFileUploader = HttpEventFileUploader.getInstance(context);
            httpEventFileUploader.uploadLogsCheckForWifi(new QuinoaContext(this), coordinator.getDataFileRecorder(),
                    coordinator.getAlgorithmDataFileRecorder());
        } catch (Exception e) {
            mTracer.traceError(e);
        }
    }
}
