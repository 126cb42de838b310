package io.pelradex.sdk.google.dynamiclinks;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the deep link that opened the app to the Unity "PelradexSDK" object.
 */
public class DeepLinkCallbacks {

    public DeepLinkCallbacks() {
    }

    /**
     * Unity receives the link as {"link": ...}; without Unity only a warning is logged.
     */
    public void deepLinkReceived(String link) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("link", link);
        } catch (JSONException e) {
            // If the put fails, the object is sent without "link".
            e.printStackTrace();
        }

        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "DeepLinkReceived", jsonObject.toString());
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
