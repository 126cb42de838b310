package io.pelradex.sdk.gamedata;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends game data results to Unity. A native game overrides these methods and registers its
 * instance with PelradexSDK.setGameDataCallbacks.
 */
public class PelradexGameDataCallbacks {

    public PelradexGameDataCallbacks() {
    }

    public void gameDataAvailable() {
        send("GameDataAvailable", "");
    }

    public void gameDataError(ErrorCodes error) {
        send("GameDataError", error.toJSON().toString());
    }

    /**
     * Goes to Unity's "PelradexSDK" object. Without the Unity player class the message is only
     * logged, so a native game must override the public methods to receive it.
     */
    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
