package io.pelradex.sdk.assetbundles;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells the Unity "PelradexSDK" object that asset bundles were received.
 */
public class AssetBundlesCallbacks {

    public AssetBundlesCallbacks() {

    }

    public void assetBundlesAvailable() {
        // Catching NoClassDefFoundError lets a build without the Unity player run on, logging only
        // a warning.
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "AssetBundlesAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
