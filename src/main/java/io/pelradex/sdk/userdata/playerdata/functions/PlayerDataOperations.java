package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * The wallet and inventory operations. Each one checks the change against the user data and the
 * game data (balances and amounts never below 0 nor above the limit, known items), applies and
 * stores it, and returns what changed, or reports the error and returns null with nothing
 * changed. Unless skipUIOnSuccess is true (the caller reports a whole batch itself) it then sends the
 * updatePlayerData event and calls playerDataUpdated.
 */
public class PlayerDataOperations {

    /**
     * One shared generator for all gacha rolls.
     */
    private static final Random random = new Random();

    /**
     * The reset operations change the user data in place; the "Reset" event that follows stores it.
     */
    public static UserData resetWallet(UserData userData, PelradexGameData gameData) {
        // Clearing first drops currencies no longer in the game data. Unlike initialisation, the
        // delta here is 0.
        userData.getWallet().getCurrenciesMap().clear();
        for (Currency currency : gameData.getCurrencies()) {
            userData.getWallet().getCurrenciesMap().put(currency.getId(), new PlayerCurrency(currency.getId(), currency.getInitialValue(), 0));
        }
        return userData;
    }

    public static UserData resetInventory(UserData userData, PelradexGameData gameData) {
        // All unique items are dropped. Only items with a positive initial value come back, and
        // their delta is left unset.
        userData.getInventory().getItemsMap().clear();
        userData.getInventory().getUniqueItemsMap().clear();
        for (Item item : gameData.getItems()) {
            if (item.getInitialValue() > 0) {
                PlayerItem playerItem = new PlayerItem();
                playerItem.populateValues(item);
                playerItem.setAmount(item.getInitialValue());
                userData.getInventory().getItemsMap().put(item.getId(), playerItem);
            }
        }
        return userData;
    }

    public static UserData resetUserProfile(UserData userData, PelradexGameData gameData) {
        // Wallet first, then inventory, both on the same object.
        return resetInventory(resetWallet(userData, gameData), gameData);
    }

    /**
     * Changes the currency by delta (negative to subtract).
     */
    public static UpdatedUserData updateWallet(Context context, UserData userData, PlayerCurrency playerCurrency, Gson gson, int delta, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        // The resulting balance is checked, not the delta: balance 10 with delta -15 gives -5 and
        // is refused.
        int balance = playerCurrency.getCurrentBalance() + delta;
        if (!isCurrencyBalanceAllowed(context, playerCurrency.getId(), balance)) {
            userDataCallbacks.userDataError(ErrorCodes.CurrencyOperation);
            return null;
        }
        UpdatedUserData updatedUserData = new UpdatedUserData();
        // playerCurrency only supplies the id and balance for the check; the change goes to the
        // wallet entry with that id.
        changeCurrency(userData, playerCurrency.getId(), delta, updatedUserData);
        updatedUserData.perkItems = perks;
        updatedUserData.transactionId = transactionId;
        // Saved before reporting, so the event and the callback see the stored state.
        save(context, userData);
        report(context, gson, userData, updatedUserData, null, null, reason, reasonDetails, location, transactionId, perks, skipUIOnSuccess, userDataCallbacks);
        return updatedUserData;
    }

    /**
     * Adds or, when operation is "subtract", removes amount of the item.
     */
    public static UpdatedUserData updateInventoryWithItem(Context context, UserData userData, Item item, Gson gson, int amount, String operation, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        // The amount is taken as a size and the operation gives the sign: subtracting 3 from 5
        // leaves 2, subtracting 6 is refused.
        int delta = PlayerDataManager.Subtract.equals(operation) ? -amount : amount;
        if (!isItemAmountAllowed(userData, item, delta)) {
            userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        UpdatedUserData updatedUserData = new UpdatedUserData();
        changeItem(userData, item, delta, updatedUserData);
        updatedUserData.perkItems = perks;
        updatedUserData.transactionId = transactionId;
        save(context, userData);
        report(context, gson, userData, updatedUserData, null, null, reason, reasonDetails, location, transactionId, perks, skipUIOnSuccess, userDataCallbacks);
        return updatedUserData;
    }

    /**
     * The unique id must be new to the inventory and the item known to the game data.
     */
    public static UpdatedUserData addUniqueItemToInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        HashMap<String, UniquePlayerItem> uniqueItems = userData.getInventory().getUniqueItemsMap();
        // Refuses a null unique id, a unique id already present, or an item unknown to the game
        // data.
        if (item.getUniqueId() == null || uniqueItems.containsKey(item.getUniqueId()) || PelradexGameDataManager.getInstance(context).getItem(item.getId()) == null) {
            userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        uniqueItems.put(item.getUniqueId(), item);
        return reportUniqueItem(context, gson, userData, item, reason, reasonDetails, location, transactionId, skipUIOnSuccess, userDataCallbacks);
    }

    /**
     * Replaces the unique item of the same unique id.
     */
    public static UpdatedUserData updateUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        HashMap<String, UniquePlayerItem> uniqueItems = userData.getInventory().getUniqueItemsMap();
        // An unknown unique id is refused. The stored object is replaced whole, not merged.
        if (!uniqueItems.containsKey(item.getUniqueId())) {
            userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        uniqueItems.put(item.getUniqueId(), item);
        return reportUniqueItem(context, gson, userData, item, reason, reasonDetails, location, transactionId, skipUIOnSuccess, userDataCallbacks);
    }

    public static UpdatedUserData removeUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        // remove returns null when the unique id is absent. The report carries the passed item.
        if (userData.getInventory().getUniqueItemsMap().remove(item.getUniqueId()) == null) {
            userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        return reportUniqueItem(context, gson, userData, item, reason, reasonDetails, location, transactionId, skipUIOnSuccess, userDataCallbacks);
    }

    /**
     * Pays the bundle's prices and gives its items.
     */
    public static void buyBundle(Context context, UserData userData, Bundle bundle, Gson gson, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, UserDataCallbacks userDataCallbacks) {
        // Every price is checked before anything is paid, so a refusal leaves the wallet
        // untouched.
        for (Bundle.Price price : bundle.getPrices()) {
            PlayerCurrency playerCurrency = userData.getWallet().getCurrenciesMap().get(price.currencyId);
            if (playerCurrency == null || playerCurrency.getCurrentBalance() < price.value) {
                userDataCallbacks.userDataError(ErrorCodes.BundleOperation);
                return;
            }
        }
        // The items are checked before payment too, so no currency is taken for a bundle that
        // cannot be given.
        if (!canGiveBundle(context, userData, bundle)) {
            userDataCallbacks.userDataError(ErrorCodes.BundleOperation);
            return;
        }
        UpdatedUserData updatedUserData = new UpdatedUserData();
        for (Bundle.Price price : bundle.getPrices()) {
            changeCurrency(userData, price.currencyId, -price.value, updatedUserData);
        }
        // New unique items are announced one by one while giving, before the save and report
        // below.
        giveBundle(context, userData, bundle, updatedUserData, reason, userDataCallbacks);
        updatedUserData.perkItems = perks;
        updatedUserData.transactionId = transactionId;
        save(context, userData);
        // Purchases always send the event and callback; there is no skipUIOnSuccess here.
        report(context, gson, userData, updatedUserData, bundle, null, reason, reasonDetails, location, transactionId, perks, false, userDataCallbacks);
    }

    /**
     * Gives the bundle's items without paying for them.
     */
    public static void openBundle(Context context, UserData userData, Bundle bundle, Gson gson, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, UserDataCallbacks userDataCallbacks) {
        if (!canGiveBundle(context, userData, bundle)) {
            userDataCallbacks.userDataError(ErrorCodes.BundleOperation);
            return;
        }
        UpdatedUserData updatedUserData = new UpdatedUserData();
        giveBundle(context, userData, bundle, updatedUserData, reason, userDataCallbacks);
        updatedUserData.perkItems = perks;
        save(context, userData);
        // Opening carries no transaction id.
        report(context, gson, userData, updatedUserData, bundle, null, reason, reasonDetails, location, null, perks, false, userDataCallbacks);
    }

    /**
     * Uses up one gacha and gives one of its contents, picked by weight. An empty gacha is
     * reported through playerDataEmptyGacha.
     */
    public static UpdatedUserData openGacha(Context context, UserData userData, PlayerItem gachaItem, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        if (gachaItem.getContent().isEmpty()) {
            userDataCallbacks.playerDataEmptyGacha();
            return null;
        }
        // Weights act as shares. With weights 1 and 3 the total is 4: roll 0 picks the first
        // entry, rolls 1 to 3 pick the second.
        int totalWeight = 0;
        for (Item.GachaContent content : gachaItem.getContent()) {
            totalWeight += content.weight;
        }
        // With a total weight of 0 the roll is 0, no entry brings it below 0, and position stays
        // 0, the first entry.
        int roll = totalWeight > 0 ? random.nextInt(totalWeight) : 0;
        int position = 0;
        for (int i = 0; i < gachaItem.getContent().size(); i++) {
            roll -= gachaItem.getContent().get(i).weight;
            // Stops at the first entry whose running weight sum exceeds the roll.
            if (roll < 0) {
                position = i;
                break;
            }
        }
        Item.GachaContent prize = gachaItem.getContent().get(position);
        Item prizeItem = PelradexGameDataManager.getInstance(context).getItem(prize.id);
        Bundle prizeBundle = PelradexGameDataManager.getInstance(context).getBundle(prize.id);
        // A currency prize needs the currency to be in the wallet already.
        PlayerCurrency prizeCurrency = userData.getWallet().getCurrenciesMap().get(prize.id);

        boolean allowed;
        switch (prize.type) {
            case PlayerDataManager.Currency:
                allowed = prizeCurrency != null && isCurrencyBalanceAllowed(context, prize.id, prizeCurrency.getCurrentBalance() + prize.amount);
                break;
            case PlayerDataManager.Item:
                allowed = prizeItem != null && isItemAmountAllowed(userData, prizeItem, prize.amount);
                break;
            case PlayerDataManager.BundleCheck:
                allowed = prizeBundle != null && canGiveBundle(context, userData, prizeBundle);
                break;
            // Other prize types pass the check and give nothing beyond using up the gacha.
            default:
                allowed = true;
        }
        // The gacha count is checked only after the pick. A refusal changes no data.
        if (gachaItem.getAmount() < 1 || !allowed) {
            userDataCallbacks.userDataError(ErrorCodes.GachaOperation);
            return null;
        }

        UpdatedUserData updatedUserData = new UpdatedUserData();
        updatedUserData.gachaId = gachaItem.getId();
        updatedUserData.gachaPosition = position;
        updatedUserData.perkItems = perks;
        // The gacha is looked up in the game data by its id and reduced by one.
        changeItem(userData, PelradexGameDataManager.getInstance(context).getItem(gachaItem.getId()), -1, updatedUserData);
        switch (prize.type) {
            case PlayerDataManager.Currency:
                changeCurrency(userData, prize.id, prize.amount, updatedUserData);
                break;
            case PlayerDataManager.Item:
                if (prizeItem.isUnique()) {
                    giveUniqueItems(userData, prizeItem, prize.amount, updatedUserData);
                } else {
                    changeItem(userData, prizeItem, prize.amount, updatedUserData);
                }
                break;
            case PlayerDataManager.BundleCheck:
                giveBundle(context, userData, prizeBundle, updatedUserData, reason, userDataCallbacks);
                break;
        }
        save(context, userData);
        report(context, PelradexSDK.getInstance(context).getGson(), userData, updatedUserData, null, gachaItem, reason, reasonDetails, location, null, perks, skipUIOnSuccess, userDataCallbacks);
        // Unique prizes are announced with the gacha id and position only when the UI is not
        // skipped.
        if (!skipUIOnSuccess) {
            for (UniquePlayerItem uniqueItem : updatedUserData.uniqueItems) {
                userDataCallbacks.playerDataNewUniqueItem(uniqueItem, 0, updatedUserData.gachaId, position, 0, reason);
            }
        }
        return updatedUserData;
    }

    private static boolean isCurrencyBalanceAllowed(Context context, int currencyId, int balance) {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        Currency currency = gameData == null ? null : gameData.getCurrenciesMap().get(currencyId);
        // A limit of 0 or less means no upper bound. A currency unknown to the game data only has
        // to stay at or above 0. With limit 100, 100 passes and 101 is refused.
        return balance >= 0 && (currency == null || currency.getLimit() <= 0 || balance <= currency.getLimit());
    }

    private static boolean isItemAmountAllowed(UserData userData, Item item, int delta) {
        PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());
        // An item not in the inventory counts as amount 0.
        int amount = (playerItem == null ? 0 : playerItem.getAmount()) + delta;
        return amount >= 0 && (item.getLimit() <= 0 || amount <= item.getLimit());
    }

    private static boolean canGiveBundle(Context context, UserData userData, Bundle bundle) {
        for (Bundle.BundleItem bundleItem : bundle.getItems()) {
            Item item = PelradexGameDataManager.getInstance(context).getItem(bundleItem.id);
            // An unknown item fails the whole bundle. Unique items skip the amount check, since
            // each copy gets its own entry.
            if (item == null || (!item.isUnique() && !isItemAmountAllowed(userData, item, bundleItem.amount))) {
                return false;
            }
        }
        return true;
    }

    private static void giveBundle(Context context, UserData userData, Bundle bundle, UpdatedUserData updatedUserData, String reason, UserDataCallbacks userDataCallbacks) {
        updatedUserData.bundleId = bundle.getId();
        for (Bundle.BundleItem bundleItem : bundle.getItems()) {
            Item item = PelradexGameDataManager.getInstance(context).getItem(bundleItem.id);
            // The item is non-null here because canGiveBundle checked every bundle item first.
            if (item.isUnique()) {
                for (UniquePlayerItem uniqueItem : giveUniqueItems(userData, item, bundleItem.amount, updatedUserData)) {
                    userDataCallbacks.playerDataNewUniqueItem(uniqueItem, bundle.getId(), 0, 0, 0, reason);
                }
            } else {
                changeItem(userData, item, bundleItem.amount, updatedUserData);
            }
        }
    }

    private static void changeCurrency(UserData userData, int currencyId, int delta, UpdatedUserData updatedUserData) {
        PlayerCurrency playerCurrency = userData.getWallet().getCurrenciesMap().get(currencyId);
        // The delta holds only this change, not a running total across several changes in one
        // operation.
        playerCurrency.setCurrentBalance(playerCurrency.getCurrentBalance() + delta);
        playerCurrency.setDelta(delta);
        // A new object records the balance at this step, separate from the wallet entry.
        updatedUserData.currencies.add(new PlayerCurrency(currencyId, playerCurrency.getCurrentBalance(), delta));
    }

    private static void changeItem(UserData userData, Item item, int delta, UpdatedUserData updatedUserData) {
        PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());
        // A missing item is created from its game data entry before the delta is applied.
        if (playerItem == null) {
            playerItem = new PlayerItem();
            playerItem.populateValues(item);
            userData.getInventory().getItemsMap().put(item.getId(), playerItem);
        }
        playerItem.setAmount(playerItem.getAmount() + delta);
        playerItem.setDelta(delta);
        // A separate copy for the report, holding this step's amount and delta.
        PlayerItem changed = new PlayerItem();
        changed.populateValues(item);
        changed.setAmount(playerItem.getAmount());
        changed.setDelta(delta);
        updatedUserData.items.add(changed);
    }

    private static ArrayList<UniquePlayerItem> giveUniqueItems(UserData userData, Item item, int amount, UpdatedUserData updatedUserData) {
        ArrayList<UniquePlayerItem> given = new ArrayList<>();
        for (int i = 0; i < amount; i++) {
            UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
            // Each copy gets a random UUID: an amount of 3 gives three separate entries.
            uniqueItem.setUniqueId(UUID.randomUUID().toString());
            userData.getInventory().getUniqueItemsMap().put(uniqueItem.getUniqueId(), uniqueItem);
            given.add(uniqueItem);
        }
        updatedUserData.uniqueItems.addAll(given);
        return given;
    }

    private static UpdatedUserData reportUniqueItem(Context context, Gson gson, UserData userData, UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        UpdatedUserData updatedUserData = new UpdatedUserData();
        // The report lists only the item that was added, replaced or removed.
        updatedUserData.uniqueItems.add(item);
        updatedUserData.transactionId = transactionId;
        save(context, userData);
        report(context, gson, userData, updatedUserData, null, null, reason, reasonDetails, location, transactionId, null, skipUIOnSuccess, userDataCallbacks);
        return updatedUserData;
    }

    /**
     * Counts the change as one made on this device and stores the user data.
     */
    private static void save(Context context, UserData userData) {
        UserDataManager userDataManager = UserDataManager.getInstance(context);
        userDataManager.updateUserData(userDataManager.updateUserDataMeta(userDataManager.updateUserDataVersion(userData)));
    }

    private static void report(Context context, Gson gson, UserData userData, UpdatedUserData updatedUserData, Bundle bundle, PlayerItem gacha, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        // Skipping sends no event and no callback; the caller reports the whole batch itself.
        if (skipUIOnSuccess) {
            return;
        }
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, bundle, reason, reasonDetails, location, transactionId, gacha, perks);
        PlayerDataManager playerDataManager = UserDataManager.getInstance(context).getPlayerDataManager();
        userDataCallbacks.playerDataUpdated(reason, updatedUserData, playerDataManager.getWallet(), playerDataManager.getInventory());
    }
}
