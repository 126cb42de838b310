package io.pelradex.sdk.gamedata.packages;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends package results to Unity. A native game overrides these methods and registers its instance
 * with PelradexSDK.setPackagesCallbacks.
 */
public class PackagesCallbacks {

    public PackagesCallbacks() {
    }

    /**
     * Sent after the packages are stored, so getAllPackages already returns them. Without Unity
     * only a warning is logged.
     */
    public void packagesAvailable() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "PackagesAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
