package com.talvato.android.quinoa.lib;

/**
 * Fixed endpoints; sensor and algorithm events use separate paths on one host.
 */
public class QuinoaSettings {
    public String getEventEndpoint() {
        return "https://events.example/android_event";
    }

    public String getConfigurationEndpoint() {
        return "https://config.example/android_configuration";
    }

    public String getAlgorithmEventEndpoint() {
        return "https://events.example/algorithm_event";
    }
}
