package io.pelradex.sdk.gamedata;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Holds the game data the server last sent, kept in storage so it is there on the next start.
 */
public class PelradexGameDataManager {

    private static final String GAME_DATA = "pelradexGameData";

    /**
     * One instance per process; the context from the first getInstance call is kept.
     */
    private static PelradexGameDataManager mInstance = null;
    private Context context;
    private PelradexGameData gameData;

    private PelradexGameDataManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument.
     */
    public static synchronized PelradexGameDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PelradexGameDataManager(context);
        }
        return mInstance;
    }

    public void requestGameData() {
        Event event = new Event(context);
        event.setName("requestGameData");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The answer holds the whole game data; its "packages" go to the PackageManager.
     */
    public void processResponse(ResponseEvent responseEvent) {
        try {
            // On a parse failure, the previous game data in memory and in storage is kept and the
            // game gets LoadFailed.
            gameData = PelradexSDK.getInstance(context).getGson().fromJson(responseEvent.getData().toString(), PelradexGameData.class);
        } catch (JsonSyntaxException e) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }
        // Stored before the game is told, so the data is there on the next start even if a
        // callback throws.
        save();
        // A missing "packages" array leaves the stored packages unchanged.
        PackageManager.getInstance(context).setPackages(responseEvent.getData().optJSONArray("packages"));
        PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataAvailable();
    }

    /**
     * Returns the game data, or null when none has been received yet.
     */
    public PelradexGameData getGameData() {
        // Loaded from storage on first use, then kept in memory.
        if (gameData == null) {
            String json = PelradexSDK.getInstance(context).getStorageUtil().getString(GAME_DATA, null);
            if (json != null) {
                gameData = PelradexSDK.getInstance(context).getGson().fromJson(json, PelradexGameData.class);
            }
        }
        return gameData;
    }

    public String getGameDataJSON() {
        // Calls getGameData first, so a stored copy is loaded before it is serialized.
        return getGameData() == null ? null : PelradexSDK.getInstance(context).getGson().toJson(gameData);
    }

    public Item getItem(int id) {
        // getGameData loads the stored copy first; id is boxed to an Integer key for the map.
        return getGameData() == null ? null : gameData.getItemsMap().get(id);
    }

    /**
     * Returns the item if it is a gacha, else null.
     */
    public Item getGacha(int id) {
        Item item = getItem(id);
        return item != null && item.isGacha() ? item : null;
    }

    public Bundle getBundle(int id) {
        return getGameData() == null ? null : gameData.getBundlesMap().get(id);
    }

    /**
     * Sets the highest balance of a currency, 0 for none, and reports it to the server.
     */
    public void setCurrencyLimit(int id, int value) {
        // The limit is sent to the server even when the currency is not known locally.
        Currency currency = getGameData() == null ? null : gameData.getCurrenciesMap().get(id);
        if (currency != null) {
            currency.setLimit(value);
            save();
        }
        sendLimit("setCurrencyLimit", "currencyId", id, value);
    }

    /**
     * Sets the highest amount of an item, 0 for none, and reports it to the server.
     */
    public void setItemLimit(int id, int value) {
        Item item = getItem(id);
        if (item != null) {
            item.setLimit(value);
            save();
        }
        sendLimit("setItemLimit", "itemId", id, value);
    }

    public void resetGameData() {
        // Memory and storage are cleared together; otherwise getGameData would reload the stored
        // copy.
        gameData = null;
        PelradexSDK.getInstance(context).getStorageUtil().remove(GAME_DATA);
    }

    /**
     * The id key differs per kind, e.g. "currencyId" for setCurrencyLimit and "itemId" for
     * setItemLimit.
     */
    private void sendLimit(String name, String idKey, int id, int value) {
        Event event = new Event(context);
        event.setName(name);
        event.addCustomData(idKey, id);
        event.addCustomData("limit", value);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    private void save() {
        PelradexSDK.getInstance(context).getStorageUtil().putString(GAME_DATA, PelradexSDK.getInstance(context).getGson().toJson(gameData));
    }
}
