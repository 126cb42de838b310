package io.pelradex.sdk.models.config;

/**
 * Lotame section of the "androidSdkConfig"; a clientId of 0 means Lotame is not configured.
 */
public class Lotame {
    /**
     * A config without this key leaves the int default 0, which means not configured.
     */
    public int clientId;
}
