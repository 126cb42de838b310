package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Sends the "updatePlayerData" event: the whole wallet and inventory after a change, why it was
 * made, and the device versions the server uses to spot changes made elsewhere.
 */
public class PlayerDataSending {

    /**
     * The bundle, gacha and perks are added when the change came from them.
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, Bundle bundle, String reason, String reasonDetails, String location, String transactionId, PlayerItem gacha, ArrayList<PerkItem> perks) {
        // The reason is always added. Details, location, transaction id, bundle, gacha and perks
        // go in only when non-null.
        Event event = new Event(context);
        event.setName("updatePlayerData");
        // The full wallet and inventory are sent every time, not only what changed.
        event.customData.add("wallet", gson.toJsonTree(userData.getWallet().BuildForJson()));
        event.customData.add("inventory", gson.toJsonTree(userData.getInventory().BuildForJson()));
        event.addCustomData(PlayerDataManager.Reason, reason);
        if (reasonDetails != null) {
            event.addCustomData(PlayerDataManager.ReasonDetails, reasonDetails);
        }
        if (location != null) {
            event.addCustomData(PlayerDataManager.Location, location);
        }
        if (transactionId != null) {
            event.addCustomData(PlayerDataManager.TransactionId, transactionId);
        }
        if (bundle != null) {
            event.addCustomData(PlayerDataManager.Bundle, bundle.getId());
        }
        if (gacha != null) {
            event.addCustomData("gacha", gacha.getId());
        }
        if (perks != null) {
            event.customData.add(PlayerDataManager.Perk, gson.toJsonTree(perks));
        }
        // If the versions JSON fails to build, the event is still sent without deviceVersions.
        try {
            event.addCustomData("deviceVersions", UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Sends the data after a reset, which is stored here and counted as a change of this device.
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, String reason) {
        // Bumps and stores this device's version before the event is built.
        UserDataManager.getInstance(context).updateUserData(UserDataManager.getInstance(context).updateUserDataVersion(userData));
        sendUpdatePlayerDataEvent(context, gson, userData, null, reason, null, null, null, null, null);
    }

    /**
     * Sends the current data unchanged.
     */
    public static void sendUpdatePlayerDataEvent(Context context, UserData userData) {
        // Uses the SDK's shared Gson and the reason "Player Data Pull".
        sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null, "Player Data Pull", null, null, null, null, null);
    }
}
