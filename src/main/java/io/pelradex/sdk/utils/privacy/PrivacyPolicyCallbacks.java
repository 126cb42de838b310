package io.pelradex.sdk.utils.privacy;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the privacy policy answer as JSON to the Unity "PelradexSDK" object.
 */
public class PrivacyPolicyCallbacks {

    public PrivacyPolicyCallbacks() {
    }

    public void privacyPolicyStatus(boolean accepted) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accepted", accepted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Without the Unity player on the classpath this throws NoClassDefFoundError; it is
            // only logged, so a host app without Unity keeps running.
            UnityPlayer.UnitySendMessage("PelradexSDK", "PrivacyPolicyStatus", jsonObject.toString());
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
