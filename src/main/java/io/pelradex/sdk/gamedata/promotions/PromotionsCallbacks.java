package io.pelradex.sdk.gamedata.promotions;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends promotion results to Unity. A native game overrides these methods and registers its
 * instance with PelradexSDK.setPromotionsCallbacks.
 */
public class PromotionsCallbacks {

    public PromotionsCallbacks() {
    }

    public void promotionsAvailable() {
        send("PromotionsAvailable", "");
    }

    public void promotionsNotAvailable() {
        send("PromotionsNotAvailable", "");
    }

    /**
     * When maxReached is true, getBundlePromotion and getPackagePromotion return null for this
     * promotion.
     */
    public void promotionAmountBought(int promotionId, int amountPurchased, boolean maxReached) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promotionId", promotionId);
            jsonObject.put("amountPurchased", amountPurchased);
            jsonObject.put("maxReached", maxReached);
        } catch (JSONException e) {
            // A failed put still sends the object with the keys added so far.
            e.printStackTrace();
        }
        send("PromotionAmountBought", jsonObject.toString());
    }

    /**
     * Without the Unity player class the message is dropped after a warning, so a native game must
     * override the public methods.
     */
    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
