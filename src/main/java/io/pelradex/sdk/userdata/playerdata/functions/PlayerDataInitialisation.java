package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;

/**
 * Gives a new player the initial values of the game data. Each seeded entry carries its initial
 * value as delta. Returns null when there is no game data.
 */
public class PlayerDataInitialisation {

    /**
     * Adds every currency of the game data that the wallet lacks, at its initial value.
     */
    public static UserData walletInitialValues(UserData userData, Context context) {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // Null when either the user data or the game data is missing; callers must handle null.
        if (userData == null || gameData == null) {
            return null;
        }
        for (Currency currency : gameData.getCurrencies()) {
            // Currencies already in the wallet keep their balance, so running this again changes
            // nothing already present.
            if (!userData.getWallet().getCurrenciesMap().containsKey(currency.getId())) {
                // Balance and delta are both the initial value: an initial value of 100 gives
                // balance 100 and delta 100.
                userData.getWallet().getCurrenciesMap().put(currency.getId(), new PlayerCurrency(currency.getId(), currency.getInitialValue(), currency.getInitialValue()));
            }
        }
        return userData;
    }

    /**
     * Adds every item of the game data with an initial value that the inventory lacks.
     */
    public static UserData inventoryInitialValues(UserData userData, Context context) {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        if (userData == null || gameData == null) {
            return null;
        }
        for (Item item : gameData.getItems()) {
            // Items with an initial value of 0 or less are never seeded, and existing entries are
            // left as they are.
            if (item.getInitialValue() > 0 && !userData.getInventory().getItemsMap().containsKey(item.getId())) {
                PlayerItem playerItem = new PlayerItem();
                playerItem.populateValues(item);
                playerItem.setAmount(item.getInitialValue());
                playerItem.setDelta(item.getInitialValue());
                userData.getInventory().getItemsMap().put(item.getId(), playerItem);
            }
        }
        return userData;
    }
}
