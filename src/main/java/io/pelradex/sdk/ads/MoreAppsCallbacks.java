package io.pelradex.sdk.ads;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends the 'more apps' status to the Unity "PelradexSDK" object.
 */
public class MoreAppsCallbacks {

    public MoreAppsCallbacks() {
    }

    public void moreAppsAvailable() {
        sendToUnity("MoreAppsAvailable");
    }

    public void moreAppsNotAvailable() {
        sendToUnity("MoreAppsNotAvailable");
    }

    public void moreAppsOpen() {
        sendToUnity("MoreAppsOpen");
    }

    public void moreAppsClosed() {
        sendToUnity("MoreAppsClosed");
    }

    /**
     * Sends an empty message. The NoClassDefFoundError catch lets a build without the Unity player
     * run on, with only a warning.
     */
    private void sendToUnity(String method) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
