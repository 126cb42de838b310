package io.pelradex.sdk.tier;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends tiered event results to Unity. A native game overrides these methods and registers its
 * instance with PelradexSDK.setTieredEventCallbacks.
 */
public class TieredEventsCallbacks {

    /**
     * The methods are public and overridable, so a native game's subclass replaces the Unity
     * messages.
     */
    public TieredEventsCallbacks() {
    }

    public void tieredEventsAvailable() {
        send("TieredEventsAvailable", "");
    }

    public void tieredEventsNotAvailable() {
        send("TieredEventsNotAvailable", "");
    }

    /**
     * @param progress the new progress of a tiered event as JSON
     */
    public void tieredEventUpdated(String progress) {
        // The progress JSON is passed on as it is.
        send("TieredEventUpdated", progress);
    }

    public void tieredEventProgressOpen() {
        send("TieredEventProgressOpen", "");
    }

    public void tieredEventProgressClosed() {
        send("TieredEventProgressClosed", "");
    }

    /**
     * @param message why the server refused the request
     */
    public void tieredEventsError(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null message leaves the key out, so Unity then receives {}.
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("TieredEventsError", jsonObject.toString());
    }

    /**
     * Without Unity in the app, UnitySendMessage throws NoClassDefFoundError, which is only
     * logged, and the result is lost.
     */
    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
