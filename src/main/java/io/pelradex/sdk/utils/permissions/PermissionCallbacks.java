package io.pelradex.sdk.utils.permissions;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the answer to a permission request as JSON to the Unity "PelradexSDK" object.
 */
public class PermissionCallbacks {

    public PermissionCallbacks() {
    }

    /**
     * Sends {"permission": name, "granted": true or false} to PermissionResponse. Without Unity in
     * the app the answer is only logged.
     */
    public void permissionResponse(String permission, boolean granted) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("permission", permission);
            jsonObject.put("granted", granted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "PermissionResponse", jsonObject.toString());
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
