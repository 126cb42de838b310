package io.pelradex.sdk.models.config;

/**
 * Google services section of the "androidSdkConfig".
 */
public class GoogleServices {
    /**
     * The name IAPKey is used as it stands, including case.
     */
    public String IAPKey;
    public String analyticsId;
}
