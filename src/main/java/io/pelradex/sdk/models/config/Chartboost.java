package io.pelradex.sdk.models.config;

/**
 * Chartboost section of the "androidSdkConfig".
 */
public class Chartboost {
    /**
     * Field names serve as the config keys, so renaming one changes which key is read.
     */
    public String appId;
    public String appSignature;
}
