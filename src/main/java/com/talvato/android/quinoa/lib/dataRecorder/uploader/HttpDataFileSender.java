package com.talvato.android.quinoa.lib.dataRecorder.uploader;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file per call. Returns false on any exception or non-200 status, never throws.
 */
public class HttpDataFileSender implements IDataFileSender {
    private final static Tracer TRACER = new Tracer("HttpDataFileSender");
    private final static int CONNECTION_TIMEOUT = 30000;

    private final String mUrl;

    public HttpDataFileSender(String url) {
        mUrl = url;
    }

    @Override
    public boolean sendFile(File file) {
        boolean uploadSuccessful = false;

        TRACER.trace("Uploading file at path: " + file.getAbsolutePath());
        TRACER.trace("Uploading file to url: " + mUrl);

        // connect to our server and upload the file as a GZIP compressed asset
        try {
            URL url = new URL(mUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            // setup the connection properties
            urlConnection.setRequestMethod("POST");
            // The file bytes are sent as they are. This header presumes they are already
            // gzip-compressed.
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
            urlConnection.setDoOutput(true);

            // read in the file
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // The whole file is buffered in memory so its exact length is known before streaming.
            new FileUtil().copyStream(bis, byteArrayOutputStream);
            bis.close();

            // set the length
            urlConnection.setFixedLengthStreamingMode(byteArrayOutputStream.size());

            // timeouts must be set before the connection is opened by getOutputStream
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            // 30,000 ms, or 30 seconds, each for connecting and for reading the response.
            urlConnection.setReadTimeout(CONNECTION_TIMEOUT);

            // copy the file data to the connection output stream
            urlConnection.getOutputStream().write(byteArrayOutputStream.toByteArray());

            int responseCode = urlConnection.getResponseCode();

            // did the file get uploaded successfully?
            if (responseCode != HttpURLConnection.HTTP_OK) {
                TRACER.traceError("Status code not 200, status code is: " + responseCode + ", url is: " + mUrl.toString(), true);
            } else {
                TRACER.trace("File upload successful");
                uploadSuccessful = true;
            }
        } catch (Exception e) {
            TRACER.traceError(e);
        }

        return uploadSuccessful;
    }
}
