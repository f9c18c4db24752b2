/*
 * Fetches configuration from a server endpoint off the main thread and hands the outcome to
 * registered callbacks. doInBackground builds a GET URL from the request's user and app ids plus
 * device facts, runs it with a time-limited client, and turns a 200 response into sensor and
 * algorithm settings; any error becomes DOWNLOAD_FAILURE. onPostExecute then passes that one
 * result to every callback in the shared list. Callbacks must therefore be added before the task
 * finishes, which is why the settings loader calls addCallback before execute.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettings;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmConfigSettings;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * This class is responsible for downloading the configuration settings asynchronously.
 */
public class ConfigDownloader extends AsyncTask<ConfigDownloadRequest, Void, ConfigSettingsStatusResult> {

    private static final Tracer TRACER = new Tracer("ConfigDownloader");

    /**
     * Thirty seconds in milliseconds, cast to int because the HTTP connection parameters take an
     * int; used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = (int) TimeConstants.SECOND.numMs(30);

    /**
     * Held by reference, not copied, so addCallback adds to the caller's own list and needs it to
     * be non-null.
     */
    private final List<IConfigSettingsStatusCallback> mCallbacks;

    private final QuinoaContext mQuinoaContext;

    public ConfigDownloader(List<IConfigSettingsStatusCallback> callbacks, QuinoaContext quinoaContext) {
        mCallbacks = callbacks;
        mQuinoaContext = quinoaContext;
    }

    @Override
    protected ConfigSettingsStatusResult doInBackground(ConfigDownloadRequest... request) {

        // Only the first request is used; any extra arguments to execute are ignored.
        String url = buildUrl(request[0]);
        TRACER.trace("Getting configuration from url " + url);
        ConfigSettingsStatusResult result;

        try {
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpClient = buildHttpClient();
            try {
                // The body is read inside this inner try while the connection is still open; the
                // finally below shuts the connection manager down whether parsing succeeds or
                // throws.
                HttpResponse response = httpClient.execute(httpGet);

                result = parseReponse(response);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            TRACER.traceError(e);
            result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ConfigSettingsStatusResult result) {

        // AsyncTask runs this on the main thread after doInBackground; each callback gets the same
        // result object, in list order.
        if (mCallbacks != null) {
            for (IConfigSettingsStatusCallback callback : mCallbacks) {
                callback.statusChanged(result);
            }
        }
    }

    private String buildUrl(ConfigDownloadRequest request) {

        String userId = urlEncodeOrReturnInput(request.getUserId());
        String appId = urlEncodeOrReturnInput(request.getAppId());

        // Add version number to the URL request.
        String androidVersion = urlEncodeOrReturnInput(Integer.toString(Build.VERSION.SDK_INT));
        String model = urlEncodeOrReturnInput(Build.MODEL);
        DeviceServices deviceServices = new DeviceServices(mQuinoaContext);
        String isWifi = Boolean.toString(deviceServices.isWifiConnected());
        Optional<PackageInfo> packageInfo = mQuinoaContext.getPackageInfo();
        // A version of -1 marks that package info is unavailable.
        Integer version = packageInfo.isPresent() ? packageInfo.get().versionCode : -1;
        String baseUrl = QuinoaSettings.getInstance().getConfigurationEndpoint();

        // For example, user "u 1", app "a", version 12, SDK 21, Wi-Fi on and model "X Y" give base
        // + "?user_id=u+1&app_id=a&v=12&a=21&w=true&m=X+Y"; the version and Wi-Fi flag are not
        // encoded.
        return baseUrl + "?user_id=" + userId + "&app_id=" + appId +
                "&v=" + version + "&a=" + androidVersion + "&w=" + isWifi + "&m=" + model;
    }

    /**
     * Add a callback to the list of callbacks to notify when the configuration settings have been
     * received, into a ConfigSettingsStatusResult.
     * @param newCallback the callback we wish to add to the list
     */
    public void addCallback(IConfigSettingsStatusCallback newCallback) {
        mCallbacks.add(newCallback);
    }

    /**
     * Gets a custom httpclient with connection timeout and socket timeout set.
     * @return a custom http client for this downloader, with a socket timeout set
     */
    protected HttpClient buildHttpClient() {

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        return new DefaultHttpClient(httpParams);
    }

    private ConfigSettingsStatusResult parseReponse(HttpResponse response) throws IOException {

        ConfigSettingsStatusResult result;
        // Only status 200 counts as success; any other code, or a missing response or status line,
        // gives DOWNLOAD_FAILURE without reading the body.
        if (response != null && response.getStatusLine() != null
                && response.getStatusLine().getStatusCode() == 200) {

            String bodyString = EntityUtils.toString(response.getEntity());
            TRACER.trace("Received response: " + bodyString);

            ConfigDownloadResponse configDownloadResponse = GlobalGson.INSTANCE.fromJson(bodyString, ConfigDownloadResponse.class);
            SensorConfigSettings sensorConfigSettings = convertToSensorConfigSettings(configDownloadResponse.getSensorConfigDownloadResponse());
            AlgorithmConfigSettings algorithmConfigSettings = convertToAlgorithmSettings(configDownloadResponse.getAlgorithmConfigDownloadResponse());

            // Success is reported even when one or both converters returned null; those parts come
            // out as absent Optionals.
            result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS,
                    Optional.fromNullable(sensorConfigSettings), Optional.fromNullable(algorithmConfigSettings));
        } else {
            result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE);
        }
        return result;
    }

    private AlgorithmConfigSettings convertToAlgorithmSettings(Map<String, Object> algorithmSettingsMap) {

        AlgorithmConfigSettings algorithmConfigSettings;

        // A null map means the key was missing; the result is then null, not an empty settings
        // object.
        if (algorithmSettingsMap == null) {
            TRACER.traceError("Algorithm settings cannot be null.", true);
            algorithmConfigSettings = null;
        } else {

            algorithmConfigSettings = new AlgorithmConfigSettings();
            for (Map.Entry<String, Object> entry : algorithmSettingsMap.entrySet()) {
                try {
                    // The entry set has the algorithm id as the key and the algorithm settings as
                    // the value.
                    Integer algorithmConfigId = new Double(Double.parseDouble(entry.getKey())).intValue();
                    algorithmConfigSettings.addSection(algorithmConfigId, (Map<String, Object>) entry.getValue());
                } catch (Exception ex) {
                    // Continue.
                    TRACER.traceError(ex);
                }
            }
            TRACER.trace("Converted response: " + algorithmConfigSettings);
        }

        return algorithmConfigSettings;
    }

    private SensorConfigSettings convertToSensorConfigSettings(SensorConfigDownloadResponse response) {

        SensorConfigSettings configSettings = null;
        if (response == null) {
            TRACER.traceError("Sensor config cannot be null.", true);
        } else {
            Integer id = response.getId();
            String name = response.getName();
            Object settings = response.getSettings().get("COMPONENTS");

            // Without an id or a "COMPONENTS" entry no settings object is built and the method
            // returns null; a null name is allowed.
            if (id == null || settings == null) {
                TRACER.traceError("Settings or id was null.", true);
            } else {

                configSettings = new SensorConfigSettings(id, name);
                Map<String, Object> settingsMap = (Map<String, Object>) settings;
                for (String componentName : settingsMap.keySet()) {
                    try {
                        // Names must match a SensorComponentType constant exactly; an unknown name
                        // throws IllegalArgumentException and is skipped, leaving the other
                        // components in place.
                        SensorComponentType sensorType = SensorComponentType.valueOf(componentName);
                        Map<String, Object> settingsForSensor = (Map<String, Object>) settingsMap.get(componentName);
                        configSettings.addSection(sensorType, settingsForSensor);
                    } catch (IllegalArgumentException ex) {
                        // Continue.
                        TRACER.traceError(ex);
                    }
                }

                TRACER.trace("Converted response: " + configSettings);
            }
        }

        return configSettings;
    }

    private String urlEncodeOrReturnInput(String unencoded) {
        try {
            // Encodes spaces as '+' and reserved characters as %XX; the catch exists for the
            // checked exception, since UTF-8 is a required charset, and would return the input
            // unencoded.
            unencoded = URLEncoder.encode(unencoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TRACER.traceError(e);
        }
        return unencoded;
    }
}
