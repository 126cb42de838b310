package io.pelradex.sdk.utils.IAP;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends IAP validation results to the registered listener if there is one. Otherwise it sends
 * them as JSON to the Unity "PelradexSDK" object.
 */
public class IAPCallbacks {

    /**
     * Null means results go to Unity instead.
     */
    private OnIAPListener iapListener;

    public IAPCallbacks() {
        iapListener = null;
    }

    public IAPCallbacks(OnIAPListener iapListener) {
        this.iapListener = iapListener;
    }

    /**
     * A registered listener takes precedence, and Unity then gets nothing.
     */
    public void iapValid(String skuId) {
        if (iapListener != null) {
            iapListener.IAPValid(skuId);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skuId", skuId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("IAPValid", jsonObject.toString());
    }

    /**
     * The reason may be null; it is then left out of the JSON.
     */
    public void iapInvalid(String skuId, String reason) {
        if (iapListener != null) {
            iapListener.IAPInvalid(skuId, reason);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skuId", skuId);
            jsonObject.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("IAPInvalid", jsonObject.toString());
    }

    /**
     * Without Unity in the app, the message is dropped with only a warning.
     */
    private void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
