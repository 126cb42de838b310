package io.pelradex.sdk.utils.agegate;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the age gate result as JSON to the Unity "PelradexSDK" object.
 */
public class AgeGateCallbacks {

    public AgeGateCallbacks() {
    }

    /**
     * is16Plus is taken as given and is not derived from ageRange here.
     */
    public void ageGateStatus(boolean passed, String ageRange, boolean is16Plus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("passed", passed);
            jsonObject.put("ageRange", ageRange);
            jsonObject.put("is16Plus", is16Plus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Without Unity in the app, the status is dropped with only a warning.
            UnityPlayer.UnitySendMessage("PelradexSDK", "AgeGateStatus", jsonObject.toString());
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
