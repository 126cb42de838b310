package io.pelradex.sdk.social;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends login, logout and authorization results as JSON to the Unity "PelradexSDK" object.
 */
public class SocialCallbacks {

    public SocialCallbacks() {

    }

    public void loginSuccessful(String socialProvider, String socialId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("socialProvider", socialProvider);
            jsonObject.put("socialId", socialId);
        } catch (JSONException e) {
            // A failed put leaves that key out; the rest is still sent.
            e.printStackTrace();
        }
        send("LoginSuccessful", jsonObject.toString());
    }

    public void loginFailed(String message) {
        send("LoginFailed", message(message));
    }

    public void logoutSuccessful() {
        // These two send an empty string rather than JSON.
        send("LogoutSuccessful", "");
    }

    public void playAsGuest() {
        send("UserPlayAsGuest", "");
    }

    public void unauthorized(String message) {
        send("UserUnauthorized", message(message));
    }

    private String message(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void send(String method, String message) {
        try {
            // Delivered to the Unity GameObject named "PelradexSDK", calling the method named by
            // method.
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
