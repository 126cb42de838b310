package io.pelradex.sdk.utils.server;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends server data results (the server time) to Unity's "PelradexSDK" object. Override the
 * methods to receive them in Java instead.
 */
public class ServerDataCallbacks {

    public ServerDataCallbacks() {
    }

    /**
     * @param time the server time in seconds since the epoch
     */
    public void serverTimeRequestSuccess(long time) {
        // Sent as the bare decimal number, not wrapped in JSON.
        sendToUnity("ServerTimeRequestSuccess", String.valueOf(time));
    }

    public void serverTimeRequestFailed(ErrorCodes error) {
        // error must not be null; its JSON form is the message.
        sendToUnity("ServerTimeRequestFailed", error.toJSON().toString());
    }

    /**
     * Both results go through here, so a host without the Unity player only logs a warning.
     */
    private void sendToUnity(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
