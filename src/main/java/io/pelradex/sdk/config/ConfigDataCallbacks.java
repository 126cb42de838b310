package io.pelradex.sdk.config;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends config results to Unity. A native game overrides these methods and registers its instance
 * with PelradexSDK.setConfigDataCallbacks.
 */
public class ConfigDataCallbacks {

    public ConfigDataCallbacks() {
    }

    public void configUpdated() {
        send("ConfigUpdated", "");
    }

    public void configError(ErrorCodes error) {
        // The error is sent as the JSON text built by ErrorCodes.toJSON.
        send("ConfigError", error.toJSON().toString());
    }

    public void firebaseRemoteConfigUpdated() {
        send("FirebaseRemoteConfigUpdated", "");
    }

    /**
     * The NoClassDefFoundError catch lets a build without the Unity player run on, with only a
     * warning.
     */
    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
