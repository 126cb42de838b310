package io.pelradex.sdk.initialization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells Unity's "PelradexSDK" object that the SDK finished initialising. Override
 * initializationCompleted to receive it in Java instead.
 */
public class InitializationDataCallbacks {

    public InitializationDataCallbacks() {
    }

    /**
     * Without Unity only a warning is logged, so a Java game must override this method to learn
     * that initialisation finished.
     */
    public void initializationCompleted() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "InitializationCompleted", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
