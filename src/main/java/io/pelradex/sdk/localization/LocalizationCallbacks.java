package io.pelradex.sdk.localization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends localization results as JSON to the Unity "PelradexSDK" object.
 */
public class LocalizationCallbacks {

    public LocalizationCallbacks() {

    }

    public void localizationReceived(String localizationId) {
        send("LocalizationReceived", "localizationId", localizationId);
    }

    public void localizationError(String message) {
        send("LocalizationError", "message", message);
    }

    /**
     * Each message carries one key/value pair as a JSON object. If the put fails, the empty object
     * "{}" is still sent.
     */
    private void send(String method, String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Without Unity on the classpath this call throws NoClassDefFoundError. The error is
            // only logged, so a game without Unity keeps running.
            UnityPlayer.UnitySendMessage("PelradexSDK", method, jsonObject.toString());
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
