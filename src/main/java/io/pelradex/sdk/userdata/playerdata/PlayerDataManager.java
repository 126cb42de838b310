/*
 * Fronts a player's wallet and inventory for the SDK. Public methods check a "userData" feature
 * flag, read the current UserData from the UserDataManager singleton and check their arguments,
 * then hand the real work to static helpers in PlayerDataOperations, PlayerDataProcessing,
 * PlayerDataInitialisation and PlayerDataSending. Failures are reported through the user-data or
 * game-data callbacks rather than thrown; value-returning methods then give null and void ones
 * just return. After a change, playerDataUpdated receives the wallet and inventory re-read as JSON
 * through getWallet and getInventory, and an update event is sent. The initialValue field is
 * shared state: the two set...InitialValues methods raise it, and the offline-start and init paths
 * read it to send one "Initial Value" event and lower it again.
 */
package io.pelradex.sdk.userdata.playerdata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataOperations;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataProcessing;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;
import java.util.UUID;

public class PlayerDataManager {

    public static final String Add = "add";
    public static final String Subtract = "subtract";
    public static final String Currencies = "currencies";
    public static final String CurrenciesMap = "currenciesMap";
    public static final String Items = "items";
    public static final String ItemsMap = "itemsMap";
    public static final String UniqueItems = "uniqueItems";
    public static final String UniqueItemsMap = "uniqueItemsMap";
    public static final String Bundle = "bundle";
    public static final String Reason = "reason";
    public static final String ReasonDetails = "reasonDetails";
    public static final String Location = "location";
    public static final String TransactionId = "transactionId";
    public static final String Promotion = "promotion";
    public static final String Perk = "perks";
    public static final String Id = "id";
    public static final String UniqueId = "uniqueId";
    public static final String Type = "type";
    public static final String Name = "name";
    public static final String Delta = "delta";
    public static final String CurrentBalance = "currentBalance";
    public static final String Amount = "amount";
    public static final String InitialValue = "initialValue";
    public static final String Content = "content";
    public static final String ImageUrl = "imageUrl";
    public static final String DisplayName = "displayName";
    public static final String DisplayDescription = "displayDescription";
    public static final String Value = "value";
    public static final String Gacha = "isGacha";
    public static final String AllowDuplicates = "allowDuplicates";
    public static final String ShouldReroll = "shouldReroll";
    public static final String DuplicateReward = "duplicateReward";
    public static final String Properties = "properties";
    public static final String Limit = "limit";
    public static final String Overflow = "overflow";
    public static final String ReportingName = "reportingName";
    public static final String Label = "label";
    public static final String GameAssets = "gameAssets";
    public boolean loadFailedFired;
    public static final String Status = "status";
    public static final String UniqueProperties = "uniqueProperties";

    private Context context;
    public final StorageUtil storageUtil;
    public final FileAssetsUtil fileAssetsUtil;

    public final static String Client = "CLIENT";

    public final static String Server = "SERVER";

    public final static String Currency = "CURRENCY";
    public final static String Item = "ITEM";
    public final static String BundleCheck = "BUNDLE";
    public final static String GachaCheck = "GACHA";
    public final static String PackageCheck = "PACKAGE";
    public final static String None = "NONE";
    public final static String UniqueItem = "UNIQUEITEM";

    public final Gson gson;
    /**
     * Raised by setWalletInitialValues or setInventoryInitialValues whenever either of them seeds
     * defaults. initialisePlayerDataIfNoInternet lowers it on entry and again after its event.
     * processPlayerDataInit sends an "Initial Value" event and lowers it if it is still true.
     */
    public boolean initialValue = false;

    /**
     * The context is kept for every singleton lookup (PelradexSDK, UserDataManager,
     * PelradexGameDataManager) and for the network check. The Gson instance serializes the wallet
     * and inventory snapshots and goes to the helper classes.
     */
    public PlayerDataManager(Context context, Gson gson, StorageUtil storageUtil, FileAssetsUtil fileAssetsUtil) {
        this.context = context;
        this.gson = gson;
        this.storageUtil = storageUtil;
        this.fileAssetsUtil = fileAssetsUtil;
    }

    /**
     * Does nothing while NetworkUtil reports a connection. Offline, it seeds default wallet and
     * inventory values at most once per stored flag, reports the seeded entries, and then always
     * fires userDataAvailable.
     */
    public void initialisePlayerDataIfNoInternet(UserData userData) {
        // Cleared first so that only seeding done in this call can make the check below true, not
        // a flag left over from an earlier call.
        initialValue = false;
        if (!NetworkUtil.isInternetAvailable(context)) {
            // The wallet is seeded first and the inventory step receives its result, so both sets
            // of defaults end up in one UserData object.
            UserData newUserData = setInventoryInitialValues(setWalletInitialValues(userData));
            if (newUserData != null) {
                if (initialValue) {
                    UpdatedUserData updatedUserData = new UpdatedUserData();
                    ArrayList<PlayerCurrency> updatedCurrencies = new ArrayList<>();
                    ArrayList<PlayerItem> updatedItems = new ArrayList<>();
                    // Only entries with a non-zero delta are reported. For example, a currency
                    // seeded with delta 100 is listed, while one left at delta 0 is skipped.
                    for (PlayerCurrency playerCurrency : newUserData.getWallet().getCurrenciesMap().values()) {
                        if (playerCurrency.getDelta() != 0)
                            updatedCurrencies.add(playerCurrency);
                    }
                    for (PlayerItem playerItem : newUserData.getInventory().getItemsMap().values()) {
                        if (playerItem.getDelta() != 0)
                            updatedItems.add(playerItem);
                    }
                    updatedUserData.currencies = updatedCurrencies;
                    updatedUserData.items = updatedItems;
                    // Stored before the event and the callback because getWallet and getInventory
                    // re-read the user data from UserDataManager, not from newUserData.
                    UserDataManager.getInstance(context).updateUserData(newUserData);
                    PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, newUserData, null, "Initial Value", null, "SDK", null, null, null);
                    // Lowered here so that a later processPlayerDataInit call does not send a
                    // second "Initial Value" event for the same seeding.
                    initialValue = false;
                    PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Initial Value", updatedUserData,getWallet(), getInventory());

                }
            }

            // Fired on every offline call, whether or not seeding happened. Container and mission
            // progress are serialized with the SDK's Gson, using Status.NULL for both queries.
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(getWallet(), getInventory(),PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL)));

        }
    }

    /**
     * Merges an incoming wallet and/or inventory into the stored data through the
     * PlayerDataProcessing init helpers; a null argument skips that part. The lists in
     * updatedUserData hold every incoming entry, not only the changed ones. The silent flag
     * suppresses the "SLOT Modified From Client" event, but not the playerDataUpdated callback and
     * not the "Initial Value" event.
     */
    public void processPlayerDataInit(Wallet newWallet, Inventory newInventory, boolean silent) {
        UpdatedUserData updatedUserData = new UpdatedUserData();
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        else {
            if (newWallet != null) {
                // The wallet merge runs first, and the inventory merge receives its result, so
                // both merges apply to the same chain of UserData.
                userData = PlayerDataProcessing.walletInit(context, userData, newWallet, silent);
                updatedUserData.currencies = new ArrayList<>(newWallet.getCurrenciesMap().values());
            }
            if (newInventory != null) {
                userData = PlayerDataProcessing.inventoryInit(context, userData, newInventory, silent);
                updatedUserData.items = new ArrayList<>(newInventory.getItemsMap().values());
                updatedUserData.uniqueItems = new ArrayList<>(newInventory.getUniqueItemsMap().values());
            }
            // Only a non-null result whose updated flag is set is stored and reported; otherwise
            // nothing is stored or reported here.
            if (userData != null && userData.updated) {
                UserDataManager.getInstance(context).updateUserData(userData);
                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Server Update", updatedUserData ,getWallet(), getInventory());
                if (!silent)
                    PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, "SLOT Modified From Client", null, "sdk", null, null, null);
            }
            // Checked whether or not anything was updated, so an "Initial Value" event from
            // earlier seeding is still sent once, even when silent is true.
            if (initialValue) {
                PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, "Initial Value", null, "sdk", null, null, null);
                initialValue = false;
            }
            return;
        }
    }

    /**
     * Applies incoming wallet and inventory data through the PlayerDataProcessing update helpers.
     * When the result is flagged as updated, the version and meta are refreshed and the result is
     * stored before listeners are told.
     */
    public void processPlayerDataUpdate(Wallet newWallet, Inventory newInventory) {
        UpdatedUserData updatedUserData = new UpdatedUserData();
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        } else {

            if (newWallet != null) {
                userData = PlayerDataProcessing.walletUpdate(userData, newWallet);
                updatedUserData.currencies = new ArrayList<>(newWallet.getCurrenciesMap().values());
            }
            if (newInventory != null) {
                userData = PlayerDataProcessing.inventoryUpdate(context, userData, newInventory);

                updatedUserData.items = new ArrayList<>(newInventory.getItemsMap().values());
                updatedUserData.uniqueItems = new ArrayList<>(newInventory.getUniqueItemsMap().values());
            }

            // Unlike processPlayerDataInit, the helper result is not null-checked before this flag
            // is read.
            if (userData.updated) {
                // The order matters: the version is updated first, then the meta on that result,
                // then serverTime is stamped with the device clock, and only then is the data
                // stored. This way listeners and the event see the final state.
                UserData userDataWithUpdatedVersion = UserDataManager.getInstance(context).updateUserDataVersion(userData);
                UserData userDataWithUpdatedMeta = UserDataManager.getInstance(context).updateUserDataMeta(userDataWithUpdatedVersion);
                userDataWithUpdatedMeta.getUserDataMeta().serverTime = System.currentTimeMillis();
                UserDataManager.getInstance(context).updateUserData(userDataWithUpdatedMeta);
                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Server Update", updatedUserData, getWallet(), getInventory());
                PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userDataWithUpdatedMeta, null, "SLOT Modified From Client", null, "sdk", null, null,null);
                // Lowered only after storing and sending, on the same object that was passed to
                // updateUserData.
                userDataWithUpdatedMeta.updated = false;
            }
            // userDataAvailable fires on every successful call, even when nothing changed.
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(getWallet(), getInventory(),PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL)));

        }
    }

    /**
     * Guarded by the persisted boolean "walletInit". On the first run the key is missing and
     * defaults to false, so seeding runs and the key is set to true. On later runs the input comes
     * back unchanged. The key is written whatever PlayerDataInitialisation returns.
     */
    public UserData setWalletInitialValues(UserData userData) {
        if (!storageUtil.getBoolean("walletInit", false)) {
            UserData newUserData = PlayerDataInitialisation.walletInitialValues(userData, context);
            storageUtil.putBoolean("walletInit", true);
            initialValue = true;
            return newUserData;
        }
        return userData;
    }

    /**
     * Same one-time pattern as the wallet, keyed by "inventoryInit". The two keys are independent,
     * so either seeding can run without the other.
     */
    public UserData setInventoryInitialValues(UserData userData) {
        if (!storageUtil.getBoolean("inventoryInit", false)) {
            UserData newUserData = PlayerDataInitialisation.inventoryInitialValues(userData, context);
            storageUtil.putBoolean("inventoryInit", true);
            initialValue = true;
            return newUserData;
        }
        return userData;
    }

    /**
     * Returns the wallet as JSON via BuildForJson. It returns null with no callback when the
     * feature is off, and null with a WalletNotFound error when there is no user data. Every
     * playerDataUpdated call in this class goes through here, so those calls can raise that error
     * too.
     */
    public String getWallet() {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData != null) {
            Wallet wallet = userData.getWallet().BuildForJson();
            return gson.toJson(wallet);
        }
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
        return null;
    }

    /**
     * Mirrors getWallet for the inventory and reports InventoryNotFound when no user data is
     * loaded.
     */
    public String getInventory() {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData != null) {
            Inventory inventory = userData.getInventory().BuildForJson();
            return gson.toJson(inventory);
        } else {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return null;
        }
    }

    /**
     * Looks the currency up by id in the wallet's currenciesMap. It returns null for a disabled
     * feature, missing user data or an unknown id, and raises no callback in any of these cases;
     * updateWallet turns the null into CurrencyNotFound.
     */
    public PlayerCurrency getPlayerCurrency(int currencyId) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData != null) {
            return userData.getWallet().getCurrenciesMap().get(currencyId);
        }
        return null;
    }

    /**
     * Needs both user data and game data. Missing user data is reported as WalletNotFound on the
     * user-data callbacks, and missing game data as LoadFailed on the game-data callbacks.
     */
    public void resetWallet() {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return;
        } else if (gameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }

        // The callback receives an empty UpdatedUserData, so listeners learn of the reset from the
        // "Reset" reason and the JSON snapshots.
        UserData newData = PlayerDataOperations.resetWallet(userData, gameData);
        UpdatedUserData updatedUserData = new UpdatedUserData();
        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Reset", updatedUserData,getWallet(), getInventory());

        // Uses the four-argument sendUpdatePlayerDataEvent overload, which takes only the data and
        // the reason.
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, newData, "Reset");
    }

    /**
     * Same pattern as resetWallet, but missing user data is reported as InventoryNotFound.
     */
    public void resetInventory() {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return;
        } else if (gameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }

        UserData newData = PlayerDataOperations.resetInventory(userData, gameData);
        UpdatedUserData updatedUserData = new UpdatedUserData();
        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Reset", updatedUserData, getWallet(), getInventory());

        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, newData, "Reset");
    }

    /**
     * Resets the whole profile through PlayerDataOperations and stores the result. With notify
     * false, the data is still stored, but no callback fires and no event is sent. Missing user
     * data is reported as LoadFailed here, not WalletNotFound.
     */
    public void resetPlayerData(boolean notify) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        if (userData != null) {
            if (gameData != null) {
                UserData newData = PlayerDataOperations.resetUserProfile(userData, gameData);
                UserDataManager.getInstance(context).updateUserData(newData);
                if (notify) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
                    PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, newData, "Reset");
                }
            } else {
                PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            }
        } else {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
        }
    }

    /**
     * Checks run in this order: feature flag, then currencyId > 0 and a non-null reason
     * (CurrencyOperation), then user data present (WalletNotFound), then the currency exists
     * (CurrencyNotFound). For example, currencyId 0 with delta 50 fails at the second step and
     * returns null. The sign and size of delta are not checked here.
     */
    public UpdatedUserData updateWallet(int currencyId, int delta, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        LoggingUtil.d("Update wallet: id: " + currencyId + " delta: " + delta + " reason: " + reason);
        // A null callbacks argument falls back to the SDK-wide callbacks. When a caller passes its
        // own, every error below goes to that caller's callbacks instead.
        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        if (currencyId <= 0 || reason == null) {
            userDataCallbacks.userDataError(ErrorCodes.CurrencyOperation);
            return null;
        } else {
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                userDataCallbacks.userDataError(ErrorCodes.WalletNotFound);
                return null;
            } else {
                PlayerCurrency playerCurrency = getPlayerCurrency(currencyId);
                if (playerCurrency == null) {
                    userDataCallbacks.userDataError(ErrorCodes.CurrencyNotFound);
                    return null;
                }
                // The currency object found above is passed on together with the untouched delta
                // and reason details. PlayerDataOperations produces the returned UpdatedUserData.
                return PlayerDataOperations.updateWallet(context, userData, playerCurrency, gson, delta, reason, reasonDetails, location, transactionId, perks, skipUIOnSuccess, userDataCallbacks);
            }
        }
    }

    /**
     * Adds or removes an amount of one item. The operation argument is required, along with a
     * reason.
     */
    public UpdatedUserData updateInventoryWithItem(int itemId, int amount, String operation, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        LoggingUtil.d("Update inventory: id: " + itemId + " amount: " + amount + " reason: " + reason);
        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        // User data is checked before the item lookup, so missing data is reported as LoadFailed
        // even when the item id is also invalid.
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            userDataCallbacks.userDataError(ErrorCodes.LoadFailed);
            return null;
        } else {
            Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);
            // The item is fetched from game data before the id sign is tested. The operation is
            // only checked for null here; its value and the amount go unchanged to
            // PlayerDataOperations.
            if (item == null || itemId <= 0 || operation == null || reason == null) {
                userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
                return null;
            } else {
                return PlayerDataOperations.updateInventoryWithItem(context, userData, item, gson, amount, operation, reason, reasonDetails, location, transactionId, perks, skipUIOnSuccess, userDataCallbacks);
            }
        }
    }

    /**
     * Builds a UniquePlayerItem from the game-data item without storing it; nothing here adds it
     * to the inventory. Errors always go to the SDK-wide callbacks, because there is no callbacks
     * parameter.
     */
    public UniquePlayerItem createUniqueItem(int id, String uniqueId) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        LoggingUtil.d("Creating unique item: id: " + id + " uniqueId: " + uniqueId);
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return null;
        } else {
            Item item = PelradexGameDataManager.getInstance(context).getItem(id);
            if (item == null || id <= 0) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
                return null;
            }
            // A supplied uniqueId must not already be a key in uniqueItemsMap; a clash is reported
            // as ItemOperation. No such check is needed for a generated UUID.
            if (uniqueId != null) {
                if (userData.getInventory().getUniqueItemsMap().containsKey(uniqueId)) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
                    return null;
                }
            }
            // A supplied uniqueId wins. Otherwise the id set by the constructor is kept, and a
            // random UUID string is used only if that id is null.
            UniquePlayerItem playerItem = new UniquePlayerItem(item);
            if (uniqueId != null)
                playerItem.setUniqueId(uniqueId);
            else if (playerItem.getUniqueId() == null)
                playerItem.setUniqueId(UUID.randomUUID().toString());

            return playerItem;
        }
    }

    /**
     * Only the user data and a non-null item are checked here; reason is passed through unchecked,
     * unlike updateWallet. PlayerDataOperations produces the returned result.
     */
    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            userDataCallbacks.userDataError(ErrorCodes.LoadFailed);
            return null;
        } else {
            if (item == null) {
                userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
                return null;
            }
            LoggingUtil.d("Adding unique item to inventory: id: " + item.getUniqueId());
            return PlayerDataOperations.addUniqueItemToInventory(context, userData, gson, item, reason, reasonDetails, location, transactionId, skipUIOnSuccess, userDataCallbacks);
        }
    }


    /**
     * Same checks as addUniqueItemToInventory. The log line serializes the whole item with Gson,
     * not just its uniqueId.
     */
    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            userDataCallbacks.userDataError(ErrorCodes.LoadFailed);
            return null;
        } else {
            if (item == null) {
                userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
                return null;
            }
            LoggingUtil.d("Updating unique item to inventory: " + gson.toJson(item));
            return PlayerDataOperations.updateUniqueItemFromInventory(context, userData, gson, item, reason, reasonDetails, location, transactionId, skipUIOnSuccess, userDataCallbacks);
        }
    }

    /**
     * Same checks as the add and update methods. The item's uniqueId is logged and the removal is
     * delegated.
     */
    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            userDataCallbacks.userDataError(ErrorCodes.LoadFailed);
            return null;
        } else {
            if (item == null) {
                userDataCallbacks.userDataError(ErrorCodes.ItemOperation);
                return null;
            }
            LoggingUtil.d("Removing unique item to inventory: id: " + item.getUniqueId());
            return PlayerDataOperations.removeUniqueItemFromInventory(context, userData, gson, item, reason, reasonDetails, location, transactionId, skipUIOnSuccess, userDataCallbacks);
        }
    }

    /**
     * Void method, so success and failure reach the caller only through the callbacks. The bundle
     * must exist in game data, bundleId must be > 0 and reason must be non-null; otherwise
     * BundleOperation is reported.
     */
    public void buyBundle(int bundleId, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;

        LoggingUtil.d("Buying bundle: id: " + bundleId + " reason: " + reason);
        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            userDataCallbacks.userDataError(ErrorCodes.LoadFailed);
        } else {
            Bundle bundle = PelradexGameDataManager.getInstance(context).getBundle(bundleId);
            if (bundle == null || bundleId <= 0 || reason == null) {
                userDataCallbacks.userDataError(ErrorCodes.BundleOperation);
            } else {
                PlayerDataOperations.buyBundle(context, userData, bundle, gson, reason, reasonDetails, location, transactionId, perks, userDataCallbacks);
            }
        }
    }

    /**
     * Validates once, then opens the bundle amount times. If amount is zero or negative, the loop
     * does nothing and no error is raised.
     */
    public void openBundle(int bundleId, int amount, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;

        LoggingUtil.d("Opening bundle: id: " + bundleId + " reason: " + reason);
        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            userDataCallbacks.userDataError(ErrorCodes.LoadFailed);
        } else {
            Bundle bundle = PelradexGameDataManager.getInstance(context).getBundle(bundleId);
            if (bundle == null || bundleId <= 0 || reason == null) {
                userDataCallbacks.userDataError(ErrorCodes.BundleOperation);
            } else {
                // Every pass gets the same userData reference, which was read once before the
                // loop, and the same perks list.
                for (int i = 0; i < amount; i++) {
                    PlayerDataOperations.openBundle(context, userData, bundle, gson, reason, reasonDetails, location, perks, userDataCallbacks);
                }
            }
        }
    }

    /**
     * The gacha must be present both as an item in the player's itemsMap and as a game-data entry
     * that reports isGacha. It also needs gachaId > 0 and a reason; otherwise GachaOperation is
     * reported.
     */
    public UpdatedUserData openGacha(int gachaId, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, boolean skipUIOnSuccess, UserDataCallbacks userDataCallbacks) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;

        LoggingUtil.d("Opening gacha: id: " + gachaId + " reason: " + reason);
        if (userDataCallbacks == null) {
            userDataCallbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();
        }
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            userDataCallbacks.userDataError(ErrorCodes.LoadFailed);
        } else {
            PlayerItem gachaItem = userData.getInventory().getItemsMap().get(gachaId);
            Item gachaReference = PelradexGameDataManager.getInstance(context).getGacha(gachaId);
            if (gachaItem == null || gachaReference == null || gachaId <= 0 || reason == null || !gachaReference.isGacha()) {
                userDataCallbacks.userDataError(ErrorCodes.GachaOperation);
            } else {
                // The player's gacha item is filled from the game-data reference before opening,
                // so the open works with the current game-data definition.
                gachaItem.populateValues(gachaReference);
                return PlayerDataOperations.openGacha(context, userData, gachaItem, reason, reasonDetails, location, perks, skipUIOnSuccess, userDataCallbacks);
            }
        }
        // Reached after any reported error, including missing user data, so the caller gets null
        // in every failure case.
        return null;
    }

    /**
     * Sends the stored user data unchanged, through the two-argument event overload; no local
     * changes are applied. Missing data is reported as LoadFailed.
     */
    public void pullPlayerDataChanges() {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
        } else {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, userData);
        }
    }
}
