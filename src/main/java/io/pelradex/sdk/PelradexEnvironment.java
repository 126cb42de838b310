package io.pelradex.sdk;

/**
 * Each constant pairs a display name with a host and path for native events; the URL carries no
 * scheme.
 */
public enum PelradexEnvironment {
    STAGING("STAGING", "apptracker-stg.pelradex.io/v1/native-events/event/android/"),
    PRODUCTION("PRODUCTION", "apptracker.pelradex.io/v1/native-events/event/android/");

    private String name;
    private String URL;

    PelradexEnvironment(String name, String url) {
        this.name = name;
        this.URL = url;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        return URL;
    }
}
