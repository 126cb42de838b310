package io.pelradex.sdk.models.userdata;

/**
 * When the user data was last changed on this device and last synced with the server.
 */
public class UserDataMeta {
    /**
     * serverTime is the last sync with the server; clientTime is the last change on this device.
     */
    public long serverTime;
    public long clientTime;
}
