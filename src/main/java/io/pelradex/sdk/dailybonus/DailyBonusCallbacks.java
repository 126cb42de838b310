package io.pelradex.sdk.dailybonus;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Sends the daily bonus status to the registered listener if there is one. Otherwise it sends it
 * to the Unity "PelradexSDK" object.
 */
public class DailyBonusCallbacks {

    /**
     * When null, every status goes to Unity instead.
     */
    private OnDailyBonusListener dailyBonusListener;

    public DailyBonusCallbacks() {
        dailyBonusListener = null;
    }

    /**
     * A non-null listener receives every status in place of Unity. Passing null behaves like the
     * default constructor.
     */
    public DailyBonusCallbacks(OnDailyBonusListener dailyBonusListener) {
        this.dailyBonusListener = dailyBonusListener;
    }

    public void dailyBonusOpen() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusOpen();
        } else {
            sendToUnity("DailyBonusOpen", "");
        }
    }

    public void dailyBonusClosed() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusClosed();
        } else {
            sendToUnity("DailyBonusClosed", "");
        }
    }

    /**
     * @param msg the daily bonus config as JSON
     */
    public void dailyBonusAvailable(String msg) {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusAvailable(msg);
        } else {
            sendToUnity("DailyBonusAvailable", msg);
        }
    }

    public void dailyBonusNotAvailable() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusNotAvailable();
        } else {
            sendToUnity("DailyBonusNotAvailable", "");
        }
    }

    /**
     * @param rewardValue the collected rewards as a JSON array
     */
    public void dailyBonusReward(String rewardValue) {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusReward(rewardValue);
        } else {
            sendToUnity("DailyBonusReward", rewardValue);
        }
    }

    /**
     * The NoClassDefFoundError catch lets a build without the Unity player run on, with only a
     * warning.
     */
    private void sendToUnity(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
