package io.pelradex.sdk.splashscreen;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends the splash screen status as JSON to the Unity "PelradexSDK" object.
 */
public class SplashScreenCallbacks {

    /**
     * Plain public constructor, so the SDK can create this class and a game can subclass it.
     */
    public SplashScreenCallbacks() {
    }

    /**
     * @param splashscreen the splash screen received, as JSON
     */
    public void splashScreenAvailable(String splashscreen) {
        sendToUnity("SplashScreenAvailable", splashscreen);
    }

    public void splashScreenNotAvailable() {
        sendToUnity("SplashScreenNotAvailable", "");
    }

    public void splashScreenOpen() {
        sendToUnity("SplashScreenOpen", "");
    }

    public void splashScreenClosed() {
        sendToUnity("SplashScreenClosed", "");
    }

    /**
     * Every status goes to the Unity object "PelradexSDK"; the method name must match the
     * receiving method on the Unity side.
     */
    private void sendToUnity(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            // Without Unity in the app the call throws NoClassDefFoundError, which is only logged,
            // so the status is dropped.
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
