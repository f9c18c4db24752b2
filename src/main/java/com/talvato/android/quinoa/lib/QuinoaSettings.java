package com.talvato.android.quinoa.lib;

/**
 * Endpoints on the server named by the system property backend.url; sensor and algorithm events
 * use separate paths on one host.
 */
public class QuinoaSettings {
    private static final QuinoaSettings INSTANCE = new QuinoaSettings();

    public static QuinoaSettings getInstance() {
        return INSTANCE;
    }

    private String getBaseUrl() {
        return System.getProperty("backend.url", "http://localhost:8080");
    }

    public String getEventEndpoint() {
        return getBaseUrl() + "/android_event";
    }

    public String getConfigurationEndpoint() {
        return getBaseUrl() + "/android_configuration";
    }

    public String getAlgorithmEventEndpoint() {
        return getBaseUrl() + "/algorithm_event";
    }
}
