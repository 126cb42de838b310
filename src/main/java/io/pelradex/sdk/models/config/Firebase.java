package io.pelradex.sdk.models.config;

/**
 * Firebase section of the "androidSdkConfig"; an empty applicationId means Firebase is skipped.
 */
public class Firebase {
    /**
     * Defaults to empty, not null, so a config without this key reads as skipped.
     */
    public String applicationId = "";
    public String apiKey;
    public String gcmSenderId;
    public String databaseUrl;
    public String storageBucket;
    public String projectId;
}
