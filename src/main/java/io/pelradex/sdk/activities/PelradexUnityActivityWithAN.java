/*
 * Connects a Unity game running on AndroidNativeBridge to the Pelradex SDK singleton. Each
 * lifecycle callback runs the base class first and then the matching SDK hook. Each bridge method
 * fetches the singleton with getInstance(this) and passes its arguments on. JSON text from the
 * game is decoded with the SDK's Gson into maps, lists or model objects, and objects going back
 * are encoded with the same Gson or with String.valueOf. The server environment is stored under
 * "unitySdkEnvironment" by the two environment setters and read again in onCreate. onCreate must
 * reset the SDK context before any other SDK call.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.androidnative.AndroidNativeBridge;
import com.google.gson.reflect.TypeToken;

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
 * An Activity that hosts the Unity player through the AndroidNativeBridge base class. It forwards
 * Android lifecycle events and every bridge call from the game to the PelradexSDK singleton. JSON
 * strings coming from the game are decoded here with the SDK's Gson instance, and results are
 * encoded back into strings, so every value crossing the bridge is a String or a primitive.
 */
public class PelradexUnityActivityWithAN extends AndroidNativeBridge implements PelradexActivityInterface {

  /**
   * The order of steps is fixed: the SDK context is reset to this activity, then the stored
   * environment is applied, then the SDK's own onCreate runs, and permissions are requested last.
   * Every getInstance(this) below therefore works against the reset context, and the environment
   * is already set when the SDK's onCreate is called.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This must come before the first getInstance(this) call in this method, so that all following
    // calls run with this activity as the SDK's context.
    PelradexSDK.resetContext(this);

    // Additionally, set environment if previous option has been used
    if (PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName())
        .equals(PelradexEnvironment.PRODUCTION.getName())) {
      // Only an exact match with PRODUCTION's name selects PRODUCTION. A missing key also lands
      // here, because the default passed to getString is that same name. Any other stored string
      // selects STAGING in the else branch, even one that is not STAGING's name.
      PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
    }
    else {
      PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
    }

    // This runs after setEnvironment, so the environment is in place before the SDK's onCreate
    // hook executes.
    PelradexSDK.getInstance(this).onCreate();

    // Permissions are requested only after the SDK has run its onCreate.
    PelradexSDK.getInstance(this).requestAllDangerousPermissions();

    // Class.forName loads and initializes AsyncTask on the calling thread, which is the main
    // thread during onCreate. Any Throwable, including a missing class or a failing static
    // initializer, is swallowed so that startup continues.
    try {
      Class.forName("android.os.AsyncTask");
    } catch(Throwable ignore) {
      // ignored
    }
  }

  /**
   * New intents reach only the base class. Unlike the other lifecycle callbacks in this class,
   * nothing is forwarded to the SDK.
   */
  @Override public void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // As in every lifecycle override here, the base class handles the event before the SDK hook is
    // called.
    PelradexSDK.getInstance(this).onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();

    PelradexSDK.getInstance(this).onPause();
  }

  @Override public void onResume() {
    try {
      // An UnsatisfiedLinkError from the base resume is printed and swallowed, so the SDK's
      // onResume below still runs. Any other error propagates and skips the SDK call.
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

  @Override protected void onStop() {
    super.onStop();

    PelradexSDK.getInstance(this).onStop();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();

    PelradexSDK.getInstance(this).onBackPressed();
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The request code and both arrays are forwarded unchanged after the base class has handled
    // them.
    PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  // PelradexSDK bridge functions
  @Override
  public void init(boolean isPrivacyPolicyAccepted, boolean isCoppaEnabled) {
    PelradexSDK.getInstance(this).init(isPrivacyPolicyAccepted, isCoppaEnabled);
  }

  @Override
  public void init(boolean isPrivacyPolicyAccepted, boolean isCoppaEnabled, String externalPartnersJson) {
    // The anonymous TypeToken subclass captures the generic type HashMap<String, String>, which a
    // plain class literal cannot express. Gson can then build a typed map from the JSON.
    Type type = new TypeToken<HashMap<String, String>>(){}.getType();
    HashMap<String, String> externalPartners = new HashMap<>();
    // If the JSON argument is null, the empty map created above is kept, and the SDK receives an
    // empty map instead of null. For example, {"a":"1"} becomes a map with the single entry a to
    // 1.
    if (externalPartnersJson != null)
      externalPartners = PelradexSDK.getInstance(this).getGson().fromJson(externalPartnersJson, type);

    PelradexSDK.getInstance(this).init(isPrivacyPolicyAccepted, isCoppaEnabled, externalPartners);
  }

  // DEBUG
  @Override
  public void resetData() {
    PelradexSDK.getInstance(this).resetData();
  }

  // Age Gate and Privacy Policy
  @Override
  public void checkAgeGate(boolean shouldBlock, int requiredAge) {
    // The bridge takes only two arguments, so the SDK's third parameter is always given true here.
    // checkPrivacyPolicy below does the same.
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
    // Bridge return values are strings, so String.valueOf converts the SDK's value. For example, a
    // stored value of 2 comes back as "2".
    return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
  }

  // Analytics
  @Override
  public void trackEvent(String event, String params) {
    try {
      // A real null and the literal text "null" are both treated as "no parameters" and tracked
      // with an empty JSONObject. Any other value must parse as a JSON object. The third argument
      // of trackSpecialEvent is always null.
      if (params == null || params.equals("null"))
        PelradexSDK.getInstance(this).trackSpecialEvent(event, new JSONObject(), null);
      else
        PelradexSDK.getInstance(this).trackSpecialEvent(event, new JSONObject(params), null);
    }
    catch (JSONException e) {
      // Malformed params are only logged. The event is then not tracked at all, and the game
      // receives no error back.
      e.printStackTrace();
    }
  }

  @Override
  public void confirmUserIdChange() {
    PelradexSDK.getInstance(this).confirmUserIdChange();
  }

  // Push Notifications
  @Override
  public void enableNotifications() {
    PelradexSDK.getInstance(this).enableNotifications();
  }

  @Override
  public void disableNotification() {
    // The bridge method name is singular, but it forwards to the plural disableNotifications.
    PelradexSDK.getInstance(this).disableNotifications();
  }

  @Override
  public void registerDevice(String store) {
    PelradexSDK.getInstance(this).registerDevice(store);
  }

  // Pelradex configuration
  @Override
  public void requestGameConfig() {
    PelradexSDK.getInstance(this).requestConfig();
  }

  @Override
  public String getConfigAll(boolean local) {
    // local is forwarded unchanged. The SDK already returns a string, so nothing is encoded here.
    return PelradexSDK.getInstance(this).getConfigAll(local);
  }

  @Override
  public String getConfigValue(String name) {
    return PelradexSDK.getInstance(this).getConfigValue(name);
  }

  // Validating Subscriptions
  @Override
  public void validateSubscription(String skuId, String transactionId, String token) {
    PelradexSDK.getInstance(this).validateSubscription(skuId, transactionId, token);
  }

  // Product Data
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

  // Player Wallet
  @Override
  public String getWallet() {
    return PelradexSDK.getInstance(this).getWallet();
  }

  // Player Inventory
  @Override
  public String getInventory() {
    return PelradexSDK.getInstance(this).getInventory();
  }


  /**
   * Builds a single TransactionSequence from a JSON array. Each recognized entry adds one step,
   * every step is queued before submit is called, and one callback carrying callbackId is attached
   * to the whole sequence. Combinations that the switches do not list are skipped without any
   * error. Source, type and operation must be non-null wherever a switch or equals call reads
   * them.
   */
  @Override
  public void processUserDataTransactions(String transactionsJson, String category, String reason, String subcategory, String customData, final String callbackId) {
    Type type = new TypeToken<ArrayList<UserDataTransaction.Transaction>>(){}.getType();
    // Each decoded Transaction supplies source, operation, type, entityId, amount and
    // uniquePlayerItem, and the loop below reads them.
    ArrayList<UserDataTransaction.Transaction> transactions = PelradexSDK.getInstance(this).getGson().fromJson(transactionsJson, type);

    UserDataTransaction.TransactionSequence transactionSequence = PelradexSDK.getInstance(this).beginUserDataTransaction();
    for (UserDataTransaction.Transaction transaction : transactions) {
      // For example, an entry with source "Wallet", operation "Add", entityId 3 and amount 50
      // becomes addCurrency(3, 50). The same entry with "Subtract" becomes subtractCurrency(3,
      // 50). Any other operation adds no step, and so does any source other than Wallet or
      // Inventory.
      switch (transaction.source) {
        case "Wallet":
          if (transaction.operation.equals("Add")) {
            transactionSequence.addCurrency(transaction.entityId, transaction.amount);
          } else if (transaction.operation.equals("Subtract")) {
            transactionSequence.subtractCurrency(transaction.entityId, transaction.amount);
          }
          break;
        case "Inventory":
          // Inventory entries branch on type before operation. A type other than Item, UniqueItem
          // or Gacha adds nothing to the sequence.
          switch (transaction.type) {
            case "Item":
              if (transaction.operation.equals("Add")) {
                transactionSequence.addItem(transaction.entityId, transaction.amount);
              } else if (transaction.operation.equals("Subtract")) {
                transactionSequence.subtractItem(transaction.entityId, transaction.amount);
              }
              break;
            case "UniqueItem":
              // Unique items pass the whole uniquePlayerItem object instead of entityId and
              // amount. Here "Subtract" maps to removeUniqueItem.
              switch (transaction.operation) {
                case "Update":
                  transactionSequence.updateUniqueItem(transaction.uniquePlayerItem);
                  break;
                case "Add":
                  transactionSequence.addUniqueItem(transaction.uniquePlayerItem);
                  break;
                case "Subtract":
                  transactionSequence.removeUniqueItem(transaction.uniquePlayerItem);
                  break;
              }
              break;
            case "Gacha":
              // The Gacha branch ignores operation and amount and uses only entityId.
              transactionSequence.openGacha(transaction.entityId);
              break;
          }
          break;
      }
    }

    // One callback object covers the whole sequence, so callbackId identifies the batch as a
    // whole, not each transaction in it.
    final UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackId);

    transactionSequence.addCustomCallback(customCallbacks);

    // Nothing is sent until this call, after the loop has queued every step. The bridge receives
    // reason before subcategory, but submit is given subcategory before reason.
    transactionSequence.submit(this, category, subcategory, reason, customData);
  }

  // Configuration
  @Override
  public String getPelradexGameData() {
    return PelradexSDK.getInstance(this).getPelradexGameData();
  }

  @Override
  public String getContainersConfiguration() {
    // The SDK returns an object here, not text, so it is encoded with the same Gson instance that
    // decodes the incoming JSON.
    return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
  }

  @Override
  public String getMissionsConfiguration() {
    // getMissionsConfiguration is always called with null as its argument.
    return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
  }

  // Store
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

  // User data
  @Override
  public void addCurrencyToWallet(int currencyId, int amount, String category, String reason, String subcategory, String customData, String callbackObject) {
    // The game's callbackObject string becomes the callback id. The bridge supplies category,
    // reason and subcategory in that order, but they are passed on as category, subcategory,
    // reason. The flag after customData is fixed to false. The three other wallet and inventory
    // methods below follow this same pattern.
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    PelradexSDK.getInstance(this).addCurrencyToWallet(currencyId, amount, category, subcategory, reason, customData, false, customCallbacks);
  }

  @Override
  public void subtractCurrencyFromWallet(int currencyId, int amount, String category, String reason, String subcategory, String customData, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    // The pattern matches addCurrencyToWallet: the callback id comes from callbackObject, reason
    // and subcategory are swapped, and the flag is false.
    PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, category, subcategory, reason, customData, false, customCallbacks);
  }

  @Override
  public void addItemToInventory(int itemId, int amount, String category, String reason, String subcategory, String customData, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    // The pattern matches the wallet methods, with an item id in place of a currency id.
    PelradexSDK.getInstance(this).addItemToInventory(itemId, amount, category, subcategory, reason, customData, false, customCallbacks);
  }

  @Override
  public void subtractItemFromInventory(int itemId, int amount, String category, String reason, String subcategory, String customData, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    PelradexSDK.getInstance(this).subtractItemFromInventory(itemId, amount, category, subcategory, reason, customData, false, customCallbacks);
  }

  @Override
  public String createUniqueItem(int itemId, String uniqueId) {
    // Returns the new item as JSON. The game can pass that text back to the three unique-item
    // methods below, which decode it into UniquePlayerItem with the same Gson.
    return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, uniqueId));
  }

  @Override
  public void addUniqueItemToInventory(String uniquePlayerItemJson, String category, String reason, String subcategory, String customData, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);

    // The SDK receives a decoded UniquePlayerItem, not the JSON string. Argument order and the
    // false flag follow the same pattern as the wallet methods.
    UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(uniquePlayerItemJson, UniquePlayerItem.class);
    PelradexSDK.getInstance(this).addUniqueItemToInventory(uniquePlayerItem, category, subcategory, reason, customData, false, customCallbacks);
  }

  @Override
  public void updateUniqueItemFromInventory(String uniquePlayerItemJson, String category, String reason, String subcategory, String customData, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(uniquePlayerItemJson, UniquePlayerItem.class);
    // Decoding and argument order are the same as in addUniqueItemToInventory. Only the SDK method
    // differs.
    PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniquePlayerItem, category, subcategory, reason, customData, false, customCallbacks);
  }

  @Override
  public void removeUniqueItemFromInventory(String uniquePlayerItemJson, String category, String reason, String subcategory, String customData, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(uniquePlayerItemJson, UniquePlayerItem.class);
    // Decoding and argument order are again the same as in addUniqueItemToInventory.
    PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniquePlayerItem, category, subcategory, reason, customData, false, customCallbacks);
  }

  @Override
  public void buyBundle(int bundleId, String category, String reason, String subcategory, String customData, String perkSelectionJson, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    Type type = new TypeToken<ArrayList<PerkItem>>(){}.getType();
    ArrayList<PerkItem> perks = null;

    // Unlike init and getLocalizationMap, a null perk selection is not replaced with an empty
    // collection. perks stays null and is passed on as null.
    if (perkSelectionJson != null) {
      perks = PelradexSDK.getInstance(this).getGson().fromJson(perkSelectionJson, type);
    }

    // buyBundle takes no boolean flag, unlike the wallet and inventory calls. Reason and
    // subcategory are still swapped.
    PelradexSDK.getInstance(this).buyBundle(bundleId, category, subcategory, reason, customData, perks, customCallbacks);
  }

  @Override
  public void openGacha(int gachaItemId, String category, String reason, String subcategory, String perkSelectionJson, String callbackObject) {
    UserDataCallbacks customCallbacks = new UserDataCallbacks();
    customCallbacks.setCallbackId(callbackObject);
    // Perk decoding works as in buyBundle: a null JSON argument leaves the list null.
    Type type = new TypeToken<ArrayList<PerkItem>>(){}.getType();
    ArrayList<PerkItem> perks = null;

    if (perkSelectionJson != null) {
      perks = PelradexSDK.getInstance(this).getGson().fromJson(perkSelectionJson, type);
    }

    // openGacha takes no customData argument, unlike buyBundle.
    PelradexSDK.getInstance(this).openGacha(gachaItemId, category, subcategory, reason, perks, false, customCallbacks);
  }

  @Override
  public void setCurrencyLimit(int currencyId, int limit) {
    // The limit is forwarded as given. No range check is made at this layer.
    PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, limit);
  }

  @Override
  public void setItemLimit(int itemId, int limit) {
    PelradexSDK.getInstance(this).setItemLimit(itemId, limit);
  }

  @Override
  public String getUserAllContainerProgress() {
    // The SDK returns objects, so the progress data is encoded to JSON before it crosses the
    // bridge.
    return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
  }

  @Override
  public String getUserAllMissionProgress() {
    // Mission progress is serialized in the same way as container progress.
    return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
  }

  @Override
  public void updateContainerAndMissionProgress(String containerProgressesJson, String missionProgressesJson, String category, String subcategory, String reason, String data) {
    // Here the bridge order is category, subcategory, reason, and it is passed on unchanged,
    // unlike the wallet and inventory methods. Both JSON arrays are decoded before the single SDK
    // call, so the SDK receives both lists in one call.
    Type containerProgressesType = new TypeToken<ArrayList<ContainerProgress>>(){}.getType();
    Type missionProgressesType = new TypeToken<ArrayList<MissionProgress>>(){}.getType();
    ArrayList<ContainerProgress> containerProgresses = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressesJson, containerProgressesType);
    ArrayList<MissionProgress> missionProgresses = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressesJson, missionProgressesType);

    PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgresses, missionProgresses, category, subcategory, reason, data);
  }

  @Override
  public void updateContainerProgress(String containerProgressesJson, String category, String subcategory, String reason, String data) {
    Type containerProgressesType = new TypeToken<ArrayList<ContainerProgress>>(){}.getType();
    // The JSON must be an array of container progress objects. It is decoded with the same Gson
    // before the SDK call.
    ArrayList<ContainerProgress> containerProgresses = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressesJson, containerProgressesType);

    PelradexSDK.getInstance(this).updateContainerProgress(containerProgresses, category, subcategory, reason, data);
  }

  @Override
  public void updateMissionProgress(String missionProgressesJson, String category, String subcategory, String reason, String data) {
    Type missionProgressesType = new TypeToken<ArrayList<MissionProgress>>(){}.getType();
    // Mission progress arrays are decoded with the same Gson, and category, subcategory and reason
    // are passed in their bridge order.
    ArrayList<MissionProgress> missionProgresses = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressesJson, missionProgressesType);

    PelradexSDK.getInstance(this).updateMissionProgress(missionProgresses, category, subcategory, reason, data);
  }

  @Override
  public void claimContainersReward(String containerProgressesJson, String category, String subcategory, String reason, String data) {
    Type containerProgressesType = new TypeToken<ArrayList<ContainerProgress>>(){}.getType();
    // The decoding matches updateContainerProgress. Only the SDK method called differs.
    ArrayList<ContainerProgress> containerProgresses = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressesJson, containerProgressesType);

    PelradexSDK.getInstance(this).claimContainersReward(containerProgresses, category, subcategory, reason, data);
  }

  @Override
  public void claimMissionsReward(String missionProgressesJson, String category, String subcategory, String reason, String data) {
    Type missionProgressesType = new TypeToken<ArrayList<MissionProgress>>(){}.getType();
    // The decoding matches updateMissionProgress. Only the SDK method called differs.
    ArrayList<MissionProgress> missionProgresses = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressesJson, missionProgressesType);

    PelradexSDK.getInstance(this).claimMissionsReward(missionProgresses, category, subcategory, reason, data);
  }

  @Override
  public String getImagePath(String imageName) {
    return PelradexSDK.getInstance(this).getImagePath(imageName);
  }

  @Override
  public void requestImage(String imageHostName, int resolution, String callbackObject) {
    // callbackObject is forwarded as a plain string, and the last argument is always null.
    PelradexSDK.getInstance(this).requestImage(imageHostName, resolution, callbackObject, null);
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
  public String getPelradexUserId() {
    // The bridge method getPelradexUserId forwards to getPelradexUID.
    return PelradexSDK.getInstance(this).getPelradexUID();
  }

  @Override
  public void setUserId(String provider, String id) {
    PelradexSDK.getInstance(this).setUserId(provider, id);
  }

  @Override
  public String getUserId_2() {
    // getUserId_2 forwards to the SDK's getUserId.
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
    // The SDK's second argument is always null from the bridge. The private state setter below
    // does the same.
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
    // The method is named get, but it returns nothing: it calls requestOtherUsersGameState and
    // hands usersJson on without decoding it.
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
  public void requestSplashScreen(String type) {
    PelradexSDK.getInstance(this).requestSplashScreen(type);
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
    // showTieredEventProgress forwards to the SDK method named showTierProgress.
    PelradexSDK.getInstance(this).showTierProgress(tieredEventId);
  }

  @Override
  public void claimTierReward(int tierId, int tieredEventId) {
    // tierId comes before tieredEventId in both the bridge signature and the SDK signature.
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
  public void showUnauthorizedDialog(String title, String message, String logout, String continues) {
    PelradexSDK.getInstance(this).showUnauthorizedDialog(title, message, logout, continues);
  }

  @Override
  public String isLoggedIn() {
    // String.valueOf turns the SDK's login state into text, because the bridge returns strings.
    return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
  }

  @Override
  public String getDeviceId_2() {
    // getDeviceId_2 forwards to the SDK's getDeviceId.
    return PelradexSDK.getInstance(this).getDeviceId();
  }

  @Override
  public void showNativeDialog(String title, String message, String okBtn) {
    PelradexSDK.getInstance(this).showNativeDialog(title, message, okBtn);
  }

  @Override
  public void setPluginInformation(final String pluginName, final String pluginVersion) {
    PelradexSDK.getInstance(this).setPluginInformation(pluginName, pluginVersion);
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
  public void requestFirebaseRemoteConfig(long fretchIntervalSeconds) {
    // The interval is forwarded unchanged, with the parameter name as it stands.
    PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(fretchIntervalSeconds);
  }

  @Override
  public void setFirebaseRemoteConfigDefaults(String defaultConfig) {
    PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(defaultConfig);
  }


  @Override
  public String getBooleanFirebaseRemoteConfig(String key, String namespace) {
    // Each typed getter converts its result with String.valueOf. For example, a long value of 42
    // reaches the game as "42". The string getter below needs no conversion.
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
  public String getFirebaseInstanceId () {
    return PelradexSDK.getInstance(this).getFirebaseInstanceId();
  }


  // Game Localization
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
    Type type = new TypeToken<String[]>(){}.getType();
    // keyParametersJson must be a JSON array of strings. For example, ["5","gold"] becomes a
    // two-element String[] for the positional getLocalization overload. There is no null guard
    // here, unlike getLocalizationMap.
    String[] args = PelradexSDK.getInstance(this).getGson().fromJson(keyParametersJson, type);

    return PelradexSDK.getInstance(this).getLocalization(contentSlug, contentKey, args);
  }

  @Override
  public String getLocalizationMap(String contentSlug, String contentKey, String keyParametersJson) {
    Type type = new TypeToken<HashMap<String, String>>(){}.getType();
    HashMap<String, String> map = new HashMap<>();
    // For a null argument, the empty map is passed instead of null. Any other value must be a JSON
    // object with string values.
    if (keyParametersJson != null)
      map = PelradexSDK.getInstance(this).getGson().fromJson(keyParametersJson, type);

    return PelradexSDK.getInstance(this).getLocalization(contentSlug, contentKey, map);
  }

  @Override
  public void recordCustomException(String exceptionName, String className, String threadName) {
    PelradexSDK.getInstance(this).recordCustomException(exceptionName, className, threadName);
  }

  @Override
  public void recordFPSValue(double fpsValue) {
    // The frame rate is forwarded as a double, with no conversion.
    PelradexSDK.getInstance(this).recordFPSValue(fpsValue);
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
  public String getFeatureVersionId(String featureId) {
    // The SDK's value is converted with String.valueOf so that the bridge returns text.
    return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureId));
  }

  @Override
  public void requestDangerousPermission(String permission, String rationale, String denyRationale) {
    // The bridge method requestDangerousPermission forwards to requestPermission with the same
    // three strings.
    PelradexSDK.getInstance(this).requestPermission(permission, rationale, denyRationale);
  }

  /**
   * Switches the environment that will be used to communicate with Pelradex servers. An app needs to be
   * uninstalled or the user needs to delete all app data for this setting to be reset.
   */
  public void setStagingEnvironment() {
    // Takes effect in the running SDK immediately. It also stores STAGING's name, so the
    // non-production branch in onCreate selects STAGING on later launches.
    PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
    PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
  }

  /**
   * Switches the environment that will be used to communicate with Pelradex servers. An app needs to be
   * uninstalled or the user needs to delete all app data for this setting to be reset.
   */
  public void setProductionEnvironment() {
    // Storing PRODUCTION's name has the same effect in onCreate as having no stored value, because
    // that name is also the default passed to getString.
    PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
    PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
  }

  @Override
  public void setApplicationPackageName(String applicationPackageName) {
    PelradexSDK.getInstance(this).setApplicationPackageName(applicationPackageName);
  }

  @Override
  public void addExternalId(final String partner, final String id) {
    // Partner and id are forwarded unchanged. removeExternalId below takes only the partner.
    PelradexSDK.getInstance(this).addExternalId(partner, id);
  }

  @Override
  public void removeExternalId(final String partner) {
    PelradexSDK.getInstance(this).removeExternalId(partner);
  }

  @Override
  public void showAppRatePopup(String title, String message, String yesText, String noText, int daysUntilPrompt, int launchesUntilPrompt) {
    // Both counts are forwarded unchanged. This layer does no checks on them.
    PelradexSDK.getInstance(this).showAppRatePopup(title, message, yesText, noText, daysUntilPrompt, launchesUntilPrompt);
  }

  @Override
  public void showAppSettings() {
    PelradexSDK.getInstance(this).showAppSettings();
  }
}
