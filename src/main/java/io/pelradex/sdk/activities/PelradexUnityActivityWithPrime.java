/*
 * Bridges a Unity game running in this player activity to the Pelradex SDK. At creation it reads
 * back the environment last chosen through setStagingEnvironment or setProductionEnvironment from
 * the SDK's key-value storage, then starts the SDK and asks for permissions. The later lifecycle
 * callbacks, back press and permission results each run the base activity's handler first and the
 * SDK's second. Bridge methods decode JSON arguments with the SDK's shared Gson instance into SDK
 * model lists, maps or objects, call the matching SDK method, and encode object results back with
 * the same Gson. Wallet, inventory, bundle and gacha calls attach a UserDataCallbacks carrying the
 * game's callback id, and processUserDataTransactions batches many changes into one submitted
 * sequence; the activity itself declares no fields.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.prime31.UnityPlayerNativeActivity;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataTransaction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the Unity player and forwards every lifecycle callback and every bridge call
 * from the game script to the PelradexSDK singleton. Bridge methods take and return plain strings,
 * so lists, maps and objects cross as JSON and numbers or booleans come back as their
 * String.valueOf text.
 */
public class PelradexUnityActivityWithPrime extends UnityPlayerNativeActivity implements PelradexActivityInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after the base onCreate and ahead of every getInstance(this) call in this method.
        PelradexSDK.resetContext(this);

        // A missing key reads as the production name, so a fresh install runs against production;
        // any other stored text, not only the staging name, selects STAGING. Example: after
        // setStagingEnvironment stored the staging name, the next launch compares it with the
        // production name, finds no match and takes the else branch.
        if (PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName())) {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }

        // The environment is set before the SDK's onCreate, so that call already sees the restored
        // choice, and the permission request follows it.
        PelradexSDK.getInstance(this).onCreate();
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();
        try {
            // Class.forName initialises AsyncTask's static state here, on the thread running
            // onCreate; any Throwable, including the class not being found, is swallowed so
            // creation carries on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the base handler runs; the new intent is not forwarded to the SDK.
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        PelradexSDK.getInstance(this).onPause();
    }

    @Override
    public void onResume() {
        // An UnsatisfiedLinkError from the base onResume is printed and swallowed so that the
        // SDK's onResume still runs; any other error propagates and skips the SDK call.
        try {
            super.onResume();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        PelradexSDK.getInstance(this).onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PelradexSDK.getInstance(this).onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PelradexSDK.getInstance(this).onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PelradexSDK.getInstance(this).onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded, whatever its request code, after the base activity
        // has seen it.
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void init(boolean isPrivacyPolicyAccepted, boolean isCoppaEnabled) {
        PelradexSDK.getInstance(this).init(isPrivacyPolicyAccepted, isCoppaEnabled);
    }

    @Override
    public void init(boolean isPrivacyPolicyAccepted, boolean isCoppaEnabled, String externalPartnersJson) {
        // When externalPartnersJson is null, an empty map is passed on. Otherwise the string must be
        // a flat JSON object of string keys to string values.
        Type mType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> externalPartners = new HashMap<>();
        if (externalPartnersJson != null)
            externalPartners = PelradexSDK.getInstance(this).getGson().fromJson(externalPartnersJson, mType);
        PelradexSDK.getInstance(this).init(isPrivacyPolicyAccepted, isCoppaEnabled, externalPartners);
    }

    @Override
    public void resetData() {
        PelradexSDK.getInstance(this).resetData();
    }

    @Override
    public void checkAgeGate(boolean shouldBlock, int requiredAge) {
        // The third SDK argument is fixed to true for every call coming from the game.
        PelradexSDK.getInstance(this).checkAgeGate(shouldBlock, requiredAge, true);
    }

    @Override
    public void checkPrivacyPolicy() {
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }

    @Override
    public void showPrivacyPolicySettings() {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void savePrivValue(int privValue) {
        PelradexSDK.getInstance(this).savePrivValue(privValue);
    }

    @Override
    public String getPrivValue() {
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }

    @Override
    public void trackEvent(String eventName, String eventData) {
        try {
            // A null string and the literal text "null" both become an empty JSON object, so the
            // event is still tracked with no data; malformed JSON makes the JSONObject constructor
            // throw, which is printed and drops the event.
            if (eventData != null && !eventData.equals("null"))
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(eventData), null);
            else
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirmUserIdChange() {
        PelradexSDK.getInstance(this).confirmUserIdChange();
    }

    @Override
    public void enableNotifications() {
        PelradexSDK.getInstance(this).enableNotifications();
    }

    @Override
    public void disableNotification() {
        // The bridge name is singular, but it calls the SDK's disableNotifications.
        PelradexSDK.getInstance(this).disableNotifications();
    }

    @Override
    public void registerDevice(String store) {
        PelradexSDK.getInstance(this).registerDevice(store);
    }

    @Override
    public void requestGameConfig() {
        PelradexSDK.getInstance(this).requestConfig();
    }

    @Override
    public String getConfigAll(boolean local) {
        return PelradexSDK.getInstance(this).getConfigAll(local);
    }

    @Override
    public String getConfigValue(String key) {
        return PelradexSDK.getInstance(this).getConfigValue(key);
    }

    @Override
    public void validateSubscription(String skuId, String transactionId, String token) {
        PelradexSDK.getInstance(this).validateSubscription(skuId, transactionId, token);
    }

    @Override
    public String getAllPackages() {
        return PelradexSDK.getInstance(this).getAllPackages();
    }

    @Override
    public String getPackage(String packageId) {
        return PelradexSDK.getInstance(this).getPackage(packageId);
    }

    @Override
    public void requestMoreApps() {
        PelradexSDK.getInstance(this).requestMoreApps();
    }

    @Override
    public void playMoreApps() {
        PelradexSDK.getInstance(this).playMoreApps();
    }

    @Override
    public String getWallet() {
        // The SDK already returns text here, so no Gson step is needed, unlike the configuration
        // and progress getters that serialise objects.
        return PelradexSDK.getInstance(this).getWallet();
    }

    @Override
    public String getInventory() {
        return PelradexSDK.getInstance(this).getInventory();
    }

    @Override
    public void processUserDataTransactions(String transactionsJson, String category, String reason, String subcategory, String customData, String callbackId) {
        Type mType = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {
        }.getType();
        // transactionsJson must be a JSON array of Transaction objects; the whole list is decoded
        // before any change is applied.
        ArrayList<UserDataTransaction.Transaction> transactionList = PelradexSDK.getInstance(this).getGson().fromJson(transactionsJson, mType);

        // Every handled entry is appended to one sequence in list order and sent by the single
        // submit at the end, instead of one SDK call per entry.
        UserDataTransaction.TransactionSequence sequence = PelradexSDK.getInstance(this).beginUserDataTransaction();
        for (UserDataTransaction.Transaction transaction : transactionList) {
            // Only the sources Wallet and Inventory are handled, matched exactly and
            // case-sensitively; an entry with any other source is skipped without error.
            switch (transaction.source) {
                case "Wallet":
                    // Wallet entries use entityId as the currency and amount as the quantity; an
                    // operation other than Add or Subtract is ignored. Example: source Wallet,
                    // operation Subtract, entityId 3, amount 50 becomes subtractCurrency(3, 50).
                    if (transaction.operation.equals("Add"))
                        sequence.addCurrency(transaction.entityId, transaction.amount);
                    else if (transaction.operation.equals("Subtract"))
                        sequence.subtractCurrency(transaction.entityId, transaction.amount);
                    break;
                case "Inventory":
                    // Inventory entries branch on type: Item uses entityId and amount like the
                    // wallet, UniqueItem uses the embedded uniquePlayerItem, and Gacha uses only
                    // entityId; any other type is skipped.
                    switch (transaction.type) {
                        case "Item":
                            if (transaction.operation.equals("Add"))
                                sequence.addItem(transaction.entityId, transaction.amount);
                            else if (transaction.operation.equals("Subtract"))
                                sequence.subtractItem(transaction.entityId, transaction.amount);
                            break;
                        case "UniqueItem":
                            // UniqueItem accepts Add, Subtract and Update, mapped to add, remove
                            // and update on the sequence; any other operation adds nothing.
                            switch (transaction.operation) {
                                case "Add":
                                    sequence.addUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Subtract":
                                    sequence.removeUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Update":
                                    sequence.updateUniqueItem(transaction.uniquePlayerItem);
                                    break;
                            }
                            break;
                        case "Gacha":
                            // The operation and amount fields are not read for gacha entries, so
                            // whatever they hold, the entry opens the gacha by entityId.
                            sequence.openGacha(transaction.entityId);
                            break;
                    }
                    break;
            }
        }
        // One callback object carries the game's callbackId for the whole sequence, so the batch
        // reports under that single id rather than one per entry.
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        sequence.addCustomCallback(customCallbacks);
        // submit takes subcategory before reason, so the two are swapped from this method's
        // parameter order here.
        sequence.submit(this, category, subcategory, reason, customData);
    }

    @Override
    public String getPelradexGameData() {
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    @Override
    public String getContainersConfiguration() {
        // The SDK returns a configuration object, which is serialised here with the SDK's Gson;
        // the mission configuration and the progress getters further down use the same pattern.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public String getMissionsConfiguration() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }

    @Override
    public void requestPromotions() {
        PelradexSDK.getInstance(this).requestPromotions();
    }

    @Override
    public String getAllPromotions() {
        return PelradexSDK.getInstance(this).getAllPromotions();
    }

    @Override
    public String getBundlePromotion(int bundleId) {
        return PelradexSDK.getInstance(this).getBundlePromotion(bundleId);
    }

    @Override
    public String getPackagePromotion(String packageId) {
        return PelradexSDK.getInstance(this).getPackagePromotion(packageId);
    }

    @Override
    public void showPromotionScreen(int promotionId) {
        PelradexSDK.getInstance(this).showPromotionScreen(promotionId);
    }

    @Override
    public void addCurrencyToWallet(int currencyId, int amount, String category, String reason, String subcategory, String customData, String callbackId) {
        // Each single-entity wallet and inventory call wraps the game's callback id in its own
        // UserDataCallbacks, so the result is reported under that id. Note that the SDK method
        // takes subcategory before reason, the reverse of this method's parameter order.
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        PelradexSDK.getInstance(this).addCurrencyToWallet(currencyId, amount, category, subcategory, reason, customData, false, customCallbacks);
    }

    @Override
    public void subtractCurrencyFromWallet(int currencyId, int amount, String category, String reason, String subcategory, String customData, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, category, subcategory, reason, customData, false, customCallbacks);
    }

    @Override
    public void addItemToInventory(int itemId, int amount, String category, String reason, String subcategory, String customData, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        PelradexSDK.getInstance(this).addItemToInventory(itemId, amount, category, subcategory, reason, customData, false, customCallbacks);
    }

    @Override
    public void subtractItemFromInventory(int itemId, int amount, String category, String reason, String subcategory, String customData, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        PelradexSDK.getInstance(this).subtractItemFromInventory(itemId, amount, category, subcategory, reason, customData, false, customCallbacks);
    }

    @Override
    public String createUniqueItem(int itemId, String uniqueId) {
        // The created unique item is returned as JSON, the same form that the add, update and
        // remove unique-item bridges decode back into a UniquePlayerItem.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, uniqueId));
    }

    @Override
    public void addUniqueItemToInventory(String uniqueItem, String category, String reason, String subcategory, String customData, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        // uniqueItem is decoded with the same Gson that encodes createUniqueItem's result, so a
        // string returned by that method can be passed straight back; the update and remove
        // bridges below decode the same way.
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(uniqueItem, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).addUniqueItemToInventory(uniquePlayerItem, category, subcategory, reason, customData, false, customCallbacks);
    }

    @Override
    public void updateUniqueItemFromInventory(String uniqueItem, String category, String reason, String subcategory, String customData, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(uniqueItem, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniquePlayerItem, category, subcategory, reason, customData, false, customCallbacks);
    }

    @Override
    public void removeUniqueItemFromInventory(String uniqueItem, String category, String reason, String subcategory, String customData, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(uniqueItem, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniquePlayerItem, category, subcategory, reason, customData, false, customCallbacks);
    }

    @Override
    public void buyBundle(int bundleId, String category, String reason, String subcategory, String customData, String usedPerks, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        // A null usedPerks leaves the list null rather than empty, and that null is handed to the
        // SDK; otherwise usedPerks must be a JSON array of PerkItem objects.
        ArrayList<PerkItem> usedPerksArraylist = null;
        Type type = new TypeToken<ArrayList<PerkItem>>() {
        }.getType();
        if (usedPerks != null)
            usedPerksArraylist = PelradexSDK.getInstance(this).getGson().fromJson(usedPerks, type);
        // Unlike the single-entity wallet calls, buyBundle gets no false flag, but reason and
        // subcategory are still swapped into the SDK's order.
        PelradexSDK.getInstance(this).buyBundle(bundleId, category, subcategory, reason, customData, usedPerksArraylist, customCallbacks);
    }

    @Override
    public void openGacha(int gachaId, String category, String reason, String subcategory, String usedPerks, String callbackId) {
        UserDataCallbacks customCallbacks = new UserDataCallbacks();
        customCallbacks.setCallbackId(callbackId);
        ArrayList<PerkItem> usedPerksArraylist = null;
        Type type = new TypeToken<ArrayList<PerkItem>>() {
        }.getType();
        if (usedPerks != null)
            usedPerksArraylist = PelradexSDK.getInstance(this).getGson().fromJson(usedPerks, type);
        // The SDK's openGacha takes no custom data, so only category, subcategory, reason and the
        // perks go with it; reason and subcategory are swapped as in the wallet calls.
        PelradexSDK.getInstance(this).openGacha(gachaId, category, subcategory, reason, usedPerksArraylist, false, customCallbacks);
    }

    @Override
    public void setCurrencyLimit(int id, int limit) {
        PelradexSDK.getInstance(this).setCurrencyLimit(id, limit);
    }

    @Override
    public void setItemLimit(int id, int limit) {
        PelradexSDK.getInstance(this).setItemLimit(id, limit);
    }

    @Override
    public String getUserAllContainerProgress() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    @Override
    public String getUserAllMissionProgress() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    @Override
    public void updateContainerAndMissionProgress(String containerProgresses, String missionProgresses, String category, String subcategory, String reason, String data) {
        Type containerProgressesType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        Type missionProgressesType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        // Both arrays are decoded before the single SDK call, so containers and missions are
        // handed over together rather than in two calls.
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(containerProgresses, containerProgressesType);
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(missionProgresses, missionProgressesType);
        // Here category, subcategory and reason arrive already in the SDK's order and are passed
        // straight through, unlike the wallet and inventory bridges; the other progress and claim
        // methods below do the same.
        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgressList, missionProgressList, category, subcategory, reason, data);
    }

    @Override
    public void updateContainerProgress(String containerProgresses, String category, String subcategory, String reason, String data) {
        Type mType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(containerProgresses, mType);
        PelradexSDK.getInstance(this).updateContainerProgress(containerProgressList, category, subcategory, reason, data);
    }

    @Override
    public void updateMissionProgress(String missionProgresses, String category, String subcategory, String reason, String data) {
        Type mType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(missionProgresses, mType);
        PelradexSDK.getInstance(this).updateMissionProgress(missionProgressList, category, subcategory, reason, data);
    }

    @Override
    public void claimContainersReward(String containersJson, String category, String subcategory, String reason, String data) {
        Type mType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        ArrayList<ContainerProgress> containersList = PelradexSDK.getInstance(this).getGson().fromJson(containersJson, mType);
        // containersJson is decoded into the same ContainerProgress list type that
        // updateContainerProgress uses.
        PelradexSDK.getInstance(this).claimContainersReward(containersList, category, subcategory, reason, data);
    }

    @Override
    public void claimMissionsReward(String missionsJson, String category, String subcategory, String reason, String data) {
        Type mType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        ArrayList<MissionProgress> missionsList = PelradexSDK.getInstance(this).getGson().fromJson(missionsJson, mType);
        PelradexSDK.getInstance(this).claimMissionsReward(missionsList, category, subcategory, reason, data);
    }

    @Override
    public String getImagePath(String imageName) {
        return PelradexSDK.getInstance(this).getImagePath(imageName);
    }

    @Override
    public void requestImage(String imageName, int imageSize, String callbackId) {
        // The game's callbackId goes to the SDK unchanged with null as the fourth argument; no
        // UserDataCallbacks wrapper is built here.
        PelradexSDK.getInstance(this).requestImage(imageName, imageSize, callbackId, null);
    }

    @Override
    public void clearDiskCache() {
        PelradexSDK.getInstance(this).clearDiskCache();
    }

    @Override
    public void preloadItemAndBundleImages() {
        PelradexSDK.getInstance(this).preloadItemAndBundleImages();
    }

    @Override
    public void resetWallet() {
        PelradexSDK.getInstance(this).resetWallet();
    }

    @Override
    public void resetInventory() {
        PelradexSDK.getInstance(this).resetInventory();
    }

    @Override
    public void resetPlayerData() {
        PelradexSDK.getInstance(this).resetPlayerData();
    }

    @Override
    public void resetMissionData() {
        PelradexSDK.getInstance(this).resetMissionData();
    }

    @Override
    public void updatePlayerData() {
        PelradexSDK.getInstance(this).updatePlayerData();
    }

    @Override
    public void showZendeskWebViewHelpCenter(String httpsHelpCenterUrl, String tags) {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(httpsHelpCenterUrl, tags);
    }

    @Override
    public void setUserId(String provider, String id) {
        PelradexSDK.getInstance(this).setUserId(provider, id);
    }

    @Override
    public String getUserId_2() {
        // The bridge method getUserId_2 maps to the SDK's getUserId; getDeviceId_2 further down
        // follows the same pattern with getDeviceId.
        return PelradexSDK.getInstance(this).getUserId();
    }

    @Override
    public String getUserProvider() {
        return PelradexSDK.getInstance(this).getUserProvider();
    }

    @Override
    public void requestUserData() {
        PelradexSDK.getInstance(this).requestUserData();
    }

    @Override
    public void setPublicGameState(String gameState) {
        // null is passed as the second SDK argument; setPrivateGameState below does the same.
        PelradexSDK.getInstance(this).setPublicGameState(gameState, null);
    }

    @Override
    public String getPublicGameState() {
        return PelradexSDK.getInstance(this).getPublicGameState();
    }

    @Override
    public void setPrivateGameState(String gameState) {
        PelradexSDK.getInstance(this).setPrivateGameState(gameState, null);
    }

    @Override
    public String getPrivateGameState() {
        return PelradexSDK.getInstance(this).getPrivateGameState();
    }

    @Override
    public void getOtherUsersGameState(String provider, String usersJson) {
        // Despite its get prefix, this bridge only starts a request on the SDK and returns
        // nothing, so no state comes back through this call.
        PelradexSDK.getInstance(this).requestOtherUsersGameState(provider, usersJson);
    }

    @Override
    public void claimToken(String token, String rewardSource) {
        PelradexSDK.getInstance(this).claimToken(token, rewardSource);
    }

    @Override
    public void mergeUserData(String mergeData, String mergeType) {
        PelradexSDK.getInstance(this).mergeUserData(mergeData, mergeType);
    }

    @Override
    public void showMergeConflictDialog(String title, String description, String local, String server, String cancelText) {
        PelradexSDK.getInstance(this).showMergeConflictDialog(title, description, local, server, cancelText);
    }

    @Override
    public void showSyncErrorDialog(String title, String description, String buttonText) {
        PelradexSDK.getInstance(this).showSyncErrorDialog(title, description, buttonText);
    }

    @Override
    public void showMergeFailedDialog(String title, String description, String local, String server, String cancelText) {
        PelradexSDK.getInstance(this).showMergeFailedDialog(title, description, local, server, cancelText);
    }

    @Override
    public void requestDailyBonus() {
        PelradexSDK.getInstance(this).requestDailyBonus();
    }

    @Override
    public void showDailyBonus() {
        PelradexSDK.getInstance(this).showDailyBonus();
    }

    @Override
    public String getDailyBonusConfig() {
        return PelradexSDK.getInstance(this).getDailyBonusConfig();
    }

    @Override
    public void collectDailyBonus() {
        PelradexSDK.getInstance(this).collectDailyBonus();
    }

    @Override
    public void requestSplashScreen(String tag) {
        PelradexSDK.getInstance(this).requestSplashScreen(tag);
    }

    @Override
    public void showSplashScreen() {
        PelradexSDK.getInstance(this).showSplashScreen();
    }

    @Override
    public void requestServerTime() {
        PelradexSDK.getInstance(this).requestServerTime();
    }

    @Override
    public void requestTieredEvents() {
        PelradexSDK.getInstance(this).requestTieredEvents();
    }

    @Override
    public String getAllTieredEvents() {
        return PelradexSDK.getInstance(this).getAllTieredEvents();
    }

    @Override
    public String getTieredEventProgress(int tieredEventId) {
        return PelradexSDK.getInstance(this).getTieredEventProgress(tieredEventId);
    }

    @Override
    public void showTieredEventProgress(int tieredEventId) {
        // The bridge name is showTieredEventProgress, but the SDK method called is
        // showTierProgress.
        PelradexSDK.getInstance(this).showTierProgress(tieredEventId);
    }

    @Override
    public void claimTierReward(int tierId, int tieredEventId) {
        PelradexSDK.getInstance(this).claimTierReward(tierId, tieredEventId);
    }

    @Override
    public void userLogin(String provider, String id, String token, String email) {
        PelradexSDK.getInstance(this).userLogin(provider, id, token, email);
    }

    @Override
    public void userLogout(boolean userRequest) {
        PelradexSDK.getInstance(this).userLogout(userRequest);
    }

    @Override
    public void userPlayAsGuest() {
        PelradexSDK.getInstance(this).userPlayAsGuest();
    }

    @Override
    public void showUnauthorizedDialog(String title, String msg, String logout, String continues) {
        PelradexSDK.getInstance(this).showUnauthorizedDialog(title, msg, logout, continues);
    }

    @Override
    public String isLoggedIn() {
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public String getDeviceId_2() {
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    @Override
    public void showNativeDialog(String headline, String message, String confirmButton) {
        PelradexSDK.getInstance(this).showNativeDialog(headline, message, confirmButton);
    }

    @Override
    public void setPluginInformation(String pluginName, String pluginVersion) {
        PelradexSDK.getInstance(this).setPluginInformation(pluginName, pluginVersion);
    }

    @Override
    public String getPelradexUserId() {
        return PelradexSDK.getInstance(this).getPelradexUID();
    }

    @Override
    public void requestAssetBundles() {
        PelradexSDK.getInstance(this).requestAssetBundles();
    }

    @Override
    public String getAssetBundles() {
        return PelradexSDK.getInstance(this).getAssetBundles();
    }

    @Override
    public void requestFirebaseRemoteConfig(long cacheExpirationInSeconds) {
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(cacheExpirationInSeconds);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String defaults) {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(defaults);
    }

    @Override
    public String getBooleanFirebaseRemoteConfig(String key, String namespace) {
        // Each typed getter converts the SDK result with String.valueOf, so the game must parse
        // the text back; the string getter below returns the SDK value as it is.
        return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, namespace));
    }

    @Override
    public String getDoubleFirebaseRemoteConfig(String key, String namespace) {
        return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, namespace));
    }

    @Override
    public String getLongFirebaseRemoteConfig(String key, String namespace) {
        return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, namespace));
    }

    @Override
    public String getStringFirebaseRemoteConfig(String key, String namespace) {
        return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(key, namespace);
    }

    @Override
    public String getFirebaseInstanceId() {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    @Override
    public void requestLocalization(String localizationId, boolean forceUpdate) {
        PelradexSDK.getInstance(this).requestLocalization(localizationId, forceUpdate);
    }

    @Override
    public String getLocalization(String contentSlug, String contentKey) {
        return PelradexSDK.getInstance(this).getLocalization(contentSlug, contentKey);
    }

    @Override
    public String getLocalizationArgs(String contentSlug, String contentKey, String keyParametersJson) {
        // keyParametersJson must be a JSON array of strings. Its elements are passed in order as the
        // positional arguments of the localised text.
        Type mType = new TypeToken<String[]>() {
        }.getType();
        String[] arguments = PelradexSDK.getInstance(this).getGson().fromJson(keyParametersJson, mType);
        return PelradexSDK.getInstance(this).getLocalization(contentSlug, contentKey, arguments);
    }

    @Override
    public String getLocalizationMap(String contentSlug, String contentKey, String keyParametersJson) {
        Type mType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // When keyParametersJson is null an empty map is used. Otherwise it must be a flat JSON object of
        // string keys to string values.
        HashMap<String, String> map = new HashMap<>();
        if (keyParametersJson != null)
            map = PelradexSDK.getInstance(this).getGson().fromJson(keyParametersJson, mType);
        return PelradexSDK.getInstance(this).getLocalization(contentSlug, contentKey, map);
    }

    @Override
    public void recordCustomException(String exceptionName, String className, String threadName) {
        PelradexSDK.getInstance(this).recordCustomException(exceptionName, className, threadName);
    }

    @Override
    public void recordFPSValue(double fps) {
        PelradexSDK.getInstance(this).recordFPSValue(fps);
    }

    @Override
    public void clearLog() {
        PelradexSDK.getInstance(this).clearLog();
    }

    @Override
    public String getLog() {
        return PelradexSDK.getInstance(this).getLog();
    }

    @Override
    public String getFeatureVersionId(String featureName) {
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureName));
    }

    @Override
    public void requestDangerousPermission(String permission, String rationale, String denyRationale) {
        // The bridge name requestDangerousPermission maps to the SDK's requestPermission, with
        // both rationale texts passed unchanged.
        PelradexSDK.getInstance(this).requestPermission(permission, rationale, denyRationale);
    }

    public void setStagingEnvironment() {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
    }

    /**
     * Stores the production name, which onCreate also assumes when the key is missing, so this and
     * an absent key lead to the same choice at the next launch.
     */
    public void setProductionEnvironment() {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
    }

    @Override
    public void setApplicationPackageName(String applicationPackageName) {
        PelradexSDK.getInstance(this).setApplicationPackageName(applicationPackageName);
    }

    @Override
    public void addExternalId(String provider, String externalId) {
        PelradexSDK.getInstance(this).addExternalId(provider, externalId);
    }

    @Override
    public void removeExternalId(String provider) {
        PelradexSDK.getInstance(this).removeExternalId(provider);
    }

    @Override
    public void showAppRatePopup(String title, String message, String confirmButton, String cancelButton, int daysInterval, int launchesInterval) {
        // The day and launch intervals go to the SDK unchanged; this bridge does no range checking
        // of them.
        PelradexSDK.getInstance(this).showAppRatePopup(title, message, confirmButton, cancelButton, daysInterval, launchesInterval);
    }

    @Override
    public void showAppSettings() {
        PelradexSDK.getInstance(this).showAppSettings();
    }
}
