/*
 * Process-wide singleton that schedules a repeating alarm to start UploadEventService and performs
 * the uploads that service asks for. Creating the instance registers the alarm, so getInstance
 * must be called at least once for uploads to be scheduled. Each upload sends the event recorder's
 * files to a user-specific endpoint and the algorithm recorder's files to a second endpoint, then
 * merges both results. Uploads are gated on Wi-Fi, with a random chance to go ahead without it,
 * and a per-instance lock keeps them from overlapping.
 */
package com.talvato.android.quinoa.lib.dataRecorder.uploader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.common.collect.Lists;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettings;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.dataRecorder.EventDataFileRecorder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class HttpEventFileUploader {
    private static final Tracer TRACER = new Tracer("HttpEventFileUploader");
    private static final Object CREATE_LOCK = new Object();
    /**
     * Compared against a draw from 0 to 99, so about 15 percent of checks without Wi-Fi still
     * upload.
     */
    private static final int PERCENTAGE_CHANCE_TO_UPLOAD_WITHOUT_WIFI = 15;

    private final Object mUploadLogsLock = new Object();

    private final QuinoaContext mQuinoaContext;

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile HttpEventFileUploader INSTANCE;

    private HttpEventFileUploader(QuinoaContext context) {
        mQuinoaContext = context;
        setup();
    }

    /**
     * Callers can write getInstance(...).ensureSetup() to force construction, and with it the
     * alarm registration.
     */
    public void ensureSetup() {
        // do nothing, we are just ensuring the object has been created
    }

    public static HttpEventFileUploader getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CREATE_LOCK) {
                if (INSTANCE == null) {
                    QuinoaContext quinoaContext = new QuinoaContext(context);
                    INSTANCE = new HttpEventFileUploader(quinoaContext);
                }
            }
        }

        return INSTANCE;
    }

    private void setup() {
        TRACER.trace("Alarm setup");

        PendingIntent pendingIntent = mQuinoaContext.createPendingIntent(UploadEventService.class);
        AlarmManager alarmManager = mQuinoaContext.getAlarmManager();

        // The alarm first fires about 5 seconds from now and then roughly every 4 hours. Inexact
        // timing lets the system batch it, and RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TimeConstants.SECOND.numMs(5),
                TimeConstants.HOUR.numMs(4), pendingIntent);
    }

    public boolean uploadLogsCheckForWifi(QuinoaContext context,
                                          EventDataFileRecorder dataFileRecorder,
                                          EventDataFileRecorder algorithmDataFileRecorder) {
        boolean uploadedFilesWithoutError = false;

        if (!shouldUpload(context)) {
            TRACER.trace("No wifi connection, skipping upload");
        } else {
            TRACER.trace("ShouldUpload passed, doing upload");

            HttpDirectorySenderResult result = uploadLogs(dataFileRecorder, algorithmDataFileRecorder);
            // Only SUCCESSFUL counts; NO_FILES and FAILED both make this return false.
            if (result == HttpDirectorySenderResult.SUCCESSFUL) {
                uploadedFilesWithoutError = true;
            }
        }

        return uploadedFilesWithoutError;
    }

    private boolean shouldUpload(QuinoaContext context) {
        DeviceServices deviceServices = new DeviceServices(context);
        boolean isWiFiConnected = deviceServices.isWifiConnected();
        // The generator is seeded from the clock on each call. A draw below 15 passes: 14 uploads,
        // 15 does not.
        Random random = new Random(System.currentTimeMillis());
        boolean uploadAnyway = random.nextInt(100) < PERCENTAGE_CHANCE_TO_UPLOAD_WITHOUT_WIFI;
        return isWiFiConnected || uploadAnyway;
    }

    public HttpDirectorySenderResult uploadLogs(EventDataFileRecorder dataFileRecorder,
                                                EventDataFileRecorder algorithmDataFileRecorder) {
        // Serializes uploads on this instance so that two callers never work through the
        // recorders' files at the same time.
        synchronized (mUploadLogsLock) {
            HttpDataDirectorySender sender = new HttpDataDirectorySender(getUploadUrl());
            // Both recorders are always sent, even when the first one fails, and the merged result
            // is the worse of the two.
            HttpDirectorySenderResult eventDataFileResult = sender.send(dataFileRecorder);
            HttpDataDirectorySender algorithmEventSender = new HttpDataDirectorySender(QuinoaSettings.getInstance().getAlgorithmEventEndpoint());
            HttpDirectorySenderResult algorithmEventDataFileResult = algorithmEventSender.send(algorithmDataFileRecorder);
            return HttpDirectorySenderResult.squashResults(Lists.newArrayList(eventDataFileResult, algorithmEventDataFileResult));
        }
    }

    private String getUploadUrl() {
        UserDataManager userDataManager = new UserDataManager(mQuinoaContext);
        String userId = userDataManager.getUserId();

        String url = QuinoaSettings.getInstance().getEventEndpoint();
        try {
            // Appends the user and app ids, each URL-encoded, as query parameters; if encoding
            // threw, url would keep the bare endpoint.
            url += "?user_id=" + URLEncoder.encode(userId, "UTF-8") + "&app_id="
                    + URLEncoder.encode(mQuinoaContext.getAppId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //Can't happen
        }
        return url;
    }
}
