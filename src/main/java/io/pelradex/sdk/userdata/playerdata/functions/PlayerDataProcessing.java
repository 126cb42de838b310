package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;

import java.util.HashMap;

/**
 * Applies the wallet and inventory the server sent to the local user data. The server's value of
 * each currency and item wins, and its delta is set to the change it makes here. Sets
 * userData.updated when anything changed.
 */
public class PlayerDataProcessing {

    /**
     * First gives the player the game data's initial values (once per install), then applies the
     * server's wallet.
     */
    public static UserData walletInit(Context context, UserData userData, Wallet wallet, boolean silent) {
        // Without game data there is nothing to seed from; seeding waits for a later answer.
        if (PelradexGameDataManager.getInstance(context).getGameData() != null) {
            // setWalletInitialValues can hand back null, which ends the init with null and leaves
            // the server wallet unapplied.
            userData = UserDataManager.getInstance(context).getPlayerDataManager().setWalletInitialValues(userData);
            if (userData == null) {
                return null;
            }
            // When the manager's initialValue flag is set, the seeded values count as a change, so
            // updated is set even if the server values match them.
            if (UserDataManager.getInstance(context).getPlayerDataManager().initialValue) {
                userData.updated = true;
            }
        }
        // Runs after seeding, so the server's value wins and each delta is measured from the
        // seeded value. For example, seeded 100 and server 150 gives a delta of 50.
        applyWallet(userData, wallet);
        return userData;
    }

    /**
     * Seeds the game data's initial items, then applies the server's items. A null userData gives
     * null.
     */
    public static UserData inventoryInit(Context context, UserData userData, Inventory inventory, boolean silent) {
        if (userData == null) {
            return null;
        }
        if (PelradexGameDataManager.getInstance(context).getGameData() != null) {
            userData = UserDataManager.getInstance(context).getPlayerDataManager().setInventoryInitialValues(userData);
            if (userData == null) {
                return null;
            }
            if (UserDataManager.getInstance(context).getPlayerDataManager().initialValue) {
                userData.updated = true;
            }
        }
        applyItems(userData, inventory);
        // Local unique items are kept. A server unique item is only added when its id is missing,
        // so the init never removes one.
        for (UniquePlayerItem uniqueItem : inventory.getUniqueItemsMap().values()) {
            if (!userData.getInventory().getUniqueItemsMap().containsKey(uniqueItem.getUniqueId())) {
                userData.getInventory().getUniqueItemsMap().put(uniqueItem.getUniqueId(), uniqueItem);
                userData.updated = true;
            }
        }
        return userData;
    }

    /**
     * Applies the server wallet without seeding.
     */
    public static UserData walletUpdate(UserData userData, Wallet wallet) {
        applyWallet(userData, wallet);
        return userData;
    }

    /**
     * Unlike the init, the server's unique items replace the local ones.
     */
    public static UserData inventoryUpdate(Context context, UserData userData, Inventory inventory) {
        applyItems(userData, inventory);
        HashMap<String, UniquePlayerItem> uniqueItems = userData.getInventory().getUniqueItemsMap();
        // Only a different set of ids marks a change. A unique item whose id stays but whose
        // content changes does not set updated.
        if (!uniqueItems.keySet().equals(inventory.getUniqueItemsMap().keySet())) {
            userData.updated = true;
        }
        // Compared before clearing, and the map instance is kept, so holders of this map see the
        // new contents.
        uniqueItems.clear();
        uniqueItems.putAll(inventory.getUniqueItemsMap());
        return userData;
    }

    /**
     * The server's currency object itself goes into the local map and carries the delta. A
     * currency missing locally counts as balance 0, so server 30 gives a delta of 30. Local
     * currencies the server omits are left as they are. An equal balance keeps the local object
     * and gives the server object a delta of 0.
     */
    private static void applyWallet(UserData userData, Wallet wallet) {
        HashMap<Integer, PlayerCurrency> currencies = userData.getWallet().getCurrenciesMap();
        for (PlayerCurrency currency : wallet.getCurrenciesMap().values()) {
            PlayerCurrency local = currencies.get(currency.getId());
            int oldBalance = local == null ? 0 : local.getCurrentBalance();
            if (local == null || oldBalance != currency.getCurrentBalance()) {
                currency.setDelta(currency.getCurrentBalance() - oldBalance);
                currencies.put(currency.getId(), currency);
                userData.updated = true;
            } else {
                currency.setDelta(0);
            }
        }
    }

    /**
     * Same rules as applyWallet, for item amounts: a missing local item counts as 0, and the
     * server's object replaces the local one when the amounts differ.
     */
    private static void applyItems(UserData userData, Inventory inventory) {
        HashMap<Integer, PlayerItem> items = userData.getInventory().getItemsMap();
        for (PlayerItem item : inventory.getItemsMap().values()) {
            PlayerItem local = items.get(item.getId());
            int oldAmount = local == null ? 0 : local.getAmount();
            if (local == null || oldAmount != item.getAmount()) {
                item.setDelta(item.getAmount() - oldAmount);
                items.put(item.getId(), item);
                userData.updated = true;
            } else {
                item.setDelta(0);
            }
        }
    }
}
