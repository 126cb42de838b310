package io.pelradex.sdk.mission;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends mission configuration results to Unity. A native game overrides these methods and
 * registers its instance with PelradexSDK.setMissionConfigurationCallbacks.
 */
public class MissionConfigurationCallbacks {

    public MissionConfigurationCallbacks() {
    }

    /**
     * The mission configuration has been received; the game reads it with the configuration
     * getters.
     */
    public void missionConfigurationAvailable() {
        try {
            // The message carries no payload. Unity reads the configuration through the manager's
            // getters.
            UnityPlayer.UnitySendMessage("PelradexSDK", "MissionConfigurationAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
