package io.pelradex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lotame.android.CrowdControl;

import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.MoreAppsCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.config.firebase.FirebaseRemoteConfigManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.ServerDataEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.tier.TieredEventsCallbacks;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.agegate.AgeGateActivity;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.apprate.AppRateUtil;
import io.pelradex.sdk.utils.crash.FirebaseCrashlyticsUtil;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.gcm.RegisterDevice;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionCallbacks;
import io.pelradex.sdk.utils.permissions.PermissionUtil;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyActivity;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;
import io.pelradex.sdk.utils.server.ServerDataCallbacks;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * <h1>PelradexSDK</h1>
 * Pelradex entry point
 */
public class PelradexSDK extends PelradexSDKBase {

    /**
     * Lotame tracker
     */
    public CrowdControl lotameTracker;

    /**
     * Google Analytics Tracker
     */
    private Tracker mTracker;

    /**
     * Callbacks
     */
    private static InitializationDataCallbacks initializationDataCallbacks;
    private static MoreAppsCallbacks moreAppsCallbacks;
    private static PelradexGameDataCallbacks pelradexGameDataCallbacks;
    private static UserDataCallbacks userDataCallbacks;
    private static MissionConfigurationCallbacks missionConfigurationCallbacks;
    private static RewardCallbacks rewardCallbacks;
    private static ConfigDataCallbacks configDataCallbacks;
    private static SplashScreenCallbacks splashScreenCallbacks;
    private static DailyBonusCallbacks dailyBonusCallbacks;
    private static ImageLoadCallbacks imageLoadCallbacks;
    private static IAPCallbacks iapCallbacks;
    private static ServerDataCallbacks serverDataCallbacks;
    private static PermissionCallbacks permissionCallbacks;
    private static SocialCallbacks socialCallbacks;
    private static AgeGateCallbacks ageGateCallbacks;
    private static PrivacyPolicyCallbacks privacyPolicyCallbacks;
    private static PackagesCallbacks packagesCallbacks;
    private static PromotionsCallbacks promotionsCallbacks;
    private static TieredEventsCallbacks tieredEventsCallbacks;
    private static AssetBundlesCallbacks assetBundlesCallbacks;
    private static DeepLinkCallbacks deepLinkCallbacks;
    private static LocalizationCallbacks localizationCallbacks;

    /**
     * Pelradex SDK Constructor
     * <p>
     * Because Pelradex SDK uses the singleton pattern, this constructor is private. You can obtain
     * the instance of the Pelradex SDK using the getInstance() method
     *
     * @param context the application activity
     */
    private PelradexSDK(Context context) {
        super(context);
    }

    private static volatile PelradexSDK mInstance = null;
    private static final Object lock = new Object();

    /**
     * Pelradex SDK getInstance
     * <p>
     * Pelradex SDK uses the singleton pattern to protect the inner state of the application. Thus,
     * to obtain the instance of the Pelradex SDK you should use this method
     *
     * @param activity the application activity
     * @return the Pelradex SDK instance
     */
    public static PelradexSDK getInstance(Activity activity) {
        // Double-checked locking. The first check avoids taking the lock on every call, and the
        // second stops two threads that both saw null from building two instances. mInstance is
        // volatile so a thread outside the lock never sees a half-built instance.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexSDK(activity);
                }
            }
        }
        return mInstance;
    }

    /**
     * Pelradex SDK getInstance
     * <p>
     * Pelradex SDK uses the singleton pattern to protect the inner state of the application. Thus,
     * to obtain the instance of the Pelradex SDK you should use this method
     *
     * @param context the context
     * @return the Pelradex SDK instance
     */
    public static PelradexSDK getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexSDK(context);
                }
            }
        }
        // An Application context stored earlier is replaced once an Activity is passed in, because
        // the SDK starts activities and dialogs from this context. An Activity already stored is
        // never swapped back to an Application.
        if ((mInstance.context instanceof Application) && (context instanceof Activity)) {
            mInstance.context = context;
        }
        return mInstance;
    }

    /**
     * Reset the Pelradex context
     */
    public static void resetContext() {
        // Clears both the context and the singleton, so the next getInstance builds a fresh
        // instance.
        if (mInstance != null) {
            mInstance.context = null;

            mInstance = null;
        }
    }

    /**
     * Reset the Pelradex context with an activity
     */
    public static void resetContext(Context context) {
        // Only an Activity replaces the context. Other contexts are ignored.
        if ((context instanceof Activity)) {
            if (mInstance != null) {
                mInstance.context = context;
            }
        }
    }

    /**
     * <h2>Register Device</h2>
     * <p>
     * Updates the store parameter of the user within the storage util,
     * reports the app status and registers the device
     *
     * @param store the flavor name
     */
    public void registerDevice(String store) {
        try {
            // Amazon builds use a fixed store id. Other builds record the installer package, which
            // can be null.
            if (store.equals("Amazon")) {
                PelradexSDK.getInstance(context).getStorageUtil().putString("store", "com.amazon.venezia");
            } else {
                PelradexSDK.getInstance(context).getStorageUtil().putString("store", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
            }
        } catch (Exception | Error e) {
            PelradexSDK.getInstance(context).getStorageUtil().putString("store", "com.android.vending");
        }

        // Notifications are enabled before the device is registered.
        NotificationManager.enableNotifications(context);
        RegisterDevice.register(context);
        DeviceUtil.reportAppStatus(context);
        IAPUtil.initIAP(context, store);
    }

    /**
     * <h2>Confirm User Id change</h2>
     * <p>
     * Should be called after changing the user id to confirm the changes
     */
    public void confirmUserIdChange() {
        InitializationManager.confirmUserIdChange(context);
    }

    /**
     * <h2>Enable Notifications</h2>
     */
    public void enableNotifications() {
        NotificationManager.enableNotifications(context);
    }

    /**
     * <h2>Disable Notifications</h2>
     */
    public void disableNotifications() {
        NotificationManager.disableNotifications(context);
    }

    /**
     * <h2>Schedule Local Notifications</h2>
     *
     * @param date    the date-time for when to show the notification
     * @param title   the title of the notification
     * @param message the message of the notification
     * @return the notification id
     */
    public int scheduleLocalNotification(Date date, String title, String message) {
        return NotificationManager.scheduleLocalNotification(date, context, title, message);
    }

    /**
     * <h2>Cancel Local Notifications</h2>
     *
     * @param id the notification id
     */
    public void cancelLocalNotification(int id) {
        NotificationManager.cancelLocalNotification(id);
    }

    /**
     * <h2>Processing Notification</h2>
     * <p>
     * Processes the notification data
     */
    public void processNotification() {
        NotificationManager.processNotificationData(context);
    }

    /**
     * <h2>Show Local Notification</h2>
     * <p>
     * Shows a local notification and sends a notification created event
     *
     * @param title   the title of the notification
     * @param message the message of the notification
     */
    public void showLocalNotification(String title, String message) {
        // The same random id ties the shown notification to its "notificationCreated" event.
        String id = UUID.randomUUID().toString();
        NotificationManager.showLocalNotification(context, title, message, id);
        NotificationManager.sendNotificationEvent(context, id, "notificationCreated", false, "local");
    }

    /**
     * <h2>Set User Id</h2>
     * <p>
     * Sets the user id and the provider for that id
     *
     * @param provider the provider e.g. 'pelradex', 'firebase', etc.
     * @param id       the user id
     */
    public void setUserId(String provider, String id) {
        // When no user data exists yet, a new record is created with an empty wallet and an empty
        // inventory so it can be saved.
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData != null) {
            userData.setUserID(id);
            userData.setProvider(provider);
        } else {
            userData = new UserData();
            userData.setWallet(new Wallet());
            userData.setInventory(new Inventory());
            userData.setUserID(id);
            userData.setProvider(provider);
        }
        UserDataManager.getInstance(context).updateUserData(userData);
    }

    /**
     * <h2>Get User Id</h2>
     * <p>
     * Returns the user id
     *
     * @return the user id
     */
    public String getUserId() {
        if (UserDataManager.getInstance(context).getUserData() != null) {
            return UserDataManager.getInstance(context).getUserData().getUserID();
        }
        return null;
    }

    /**
     * <h2>Get User Provider</h2>
     * <p>
     * Returns the provider you set for a user id
     *
     * @return the user provider
     */
    public String getUserProvider() {
        if (UserDataManager.getInstance(context).getUserData() != null) {
            return UserDataManager.getInstance(context).getUserData().getProvider();
        }
        return null;
    }

    /**
     * <h2>Set Public GameState</h2>
     * <p>
     * Sets the public game state
     *
     * @param gameState            the game state
     * @param eventActionListener  the callback update
     */
    public void setPublicGameState(String gameState, EventActionListener eventActionListener) {
        UserDataManager.getInstance(context).getGameStateManager().setPublicGameState(gameState, eventActionListener);
    }

    /**
     * <h2>Get Public GameState</h2>
     * <p>
     * Returns the public game state
     *
     * @return the public game state
     */
    public String getPublicGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getPublicGameState();
    }

    /**
     * <h2>Set Private GameState</h2>
     * <p>
     * Sets the private game state
     *
     * @param gameState            the game state
     * @param eventActionListener  the callback update
     */
    public void setPrivateGameState(String gameState, EventActionListener eventActionListener) {
        UserDataManager.getInstance(context).getGameStateManager().setPrivateGameState(gameState, eventActionListener);
    }

    /**
     * <h2>Get Private GameState</h2>
     * <p>
     * Returns the private game state
     *
     * @return the private game state
     */
    public String getPrivateGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getPrivateGameState();
    }

    /**
     * <h2>Show Merge Conflict Dialog</h2>
     * <p>
     * Shows a merge conflict dialog
     *
     * @param title       the title of the dialog
     * @param description the message of the dialog
     * @param local       the title of the local button
     * @param server      the title of the server button
     * @param cancelText  the title of the cancel button
     */
    public void showMergeConflictDialog(String title, String description, String local, String server, String cancelText) {
        UserDataManager.getInstance(context).showMergeConflictDialog(title, description, local, server, cancelText);
    }

    /**
     * <h2>Show Sync Error Dialog</h2>
     * <p>
     * Shows a sync error dialog
     *
     * @param title       the title of the dialog
     * @param description the message of the dialog
     * @param buttonText  the title of the ok button
     */
    public void showSyncErrorDialog(String title, String description, String buttonText) {
        UserDataManager.getInstance(context).showSyncErrorDialog(title, description, buttonText);
    }

    /**
     * <h2>Show Merge Failed Dialog</h2>
     * <p>
     * Shows a dialog saying that User Data merge failed
     *
     * @param title       the title of the dialog
     * @param description the message of the dialog
     * @param local       the title of the local data button
     * @param server      the title of the server data button
     * @param cancelText  the title of the cancel button
     */
    public void showMergeFailedDialog(String title, String description, String local, String server, String cancelText) {
        UserDataManager.getInstance(context).showMergeFailedDialog(title, description, local, server, cancelText);
    }

    /**
     * <h2>Request More Apps</h2>
     * <p>
     * Requests the 'more apps' ad content
     * <p>
     * Use {{@link #getMoreAppsCallbacks()}} to get notified of the ad status
     */
    public void requestMoreApps() {
        AdManager.getInstance().requestMoreApps(context);
    }

    /**
     * <h2>Play More Apps</h2>
     * <p>
     * Displays the 'more apps' ad content
     * <p>
     * Use {{@link #getMoreAppsCallbacks()}} to get notified of the ad status
     */
    public void playMoreApps(){

        AdManager.getInstance().playMoreApps(context);
    }

    /**
     * <h2>Request Config</h2>
     * <p>
     * Requests the game config
     */
    public void requestConfig() {
        ConfigManager.getInstance(context).requestConfig();
    }

    /**
     * <h2>Get All Config</h2>
     * <p>
     * Returns the local or server JSON with all the config variables
     * <p>
     * Params
     *
     * @param local whether to return local data or server data
     * @return the config JSON
     */
    public String getConfigAll(boolean local) {
        return ConfigManager.getInstance(context).getConfigAll(local);
    }

    /**
     * <h2>Get Config Value</h2>
     * <p>
     * Returns the value of a config key as a string
     *
     * @param key the key
     * @return the value as a string
     */
    public String getConfigValue(String key) {
        return ConfigManager.getInstance(context).getConfigValue(key);
    }

    /**
     * <h2>Validate Subscription</h2>
     * <p>
     * Validates subscription on the server
     *
     * @param skuId         the SKU id of the subscription
     * @param transactionId the transaction id of the purchase
     * @param token         the purchase token
     */
    public void validateSubscription(String skuId, String transactionId, String token) {
        IAPUtil.validateSubscription(context, skuId, transactionId, token);
    }

    public String getAllPackages() {
        return PackageManager.getInstance(context).getAllPackages();
    }

    public String getPackage(String id) {
        return PackageManager.getInstance(context).getPackage(id);
    }

    public String getAllPromotions() {
        return PromotionsManager.getInstance(context).getPromotions();
    }

    public String getBundlePromotion(int bundleId) {
        return PromotionsManager.getInstance(context).getBundlePromotion(bundleId);
    }

    public String getPackagePromotion(String packageId) {
        return PromotionsManager.getInstance(context).getPackagePromotion(packageId);
    }

    /**
     * <h2>Request GameData</h2>
     * <p>
     * Request game data
     */
    public void requestGameData() {
        PelradexGameDataManager.getInstance(context).requestGameData();
    }

    /**
     * <h2>Request Mission Configuration</h2>
     * <p>
     * Request mission configuration data
     */
    public void requestMissionConfiguration() {
        MissionConfigurationManager.getInstance(context).requestMissionConfig();
    }

    /**
     * <h2>Request Promotions Data</h2>
     * <p>
     * Requests the promotions data
     */
    public void requestPromotions() {
        PromotionsManager.getInstance(context).requestPromotions();
    }

    /**
     * <h2>Show Promotions</h2>
     * <p>
     * Shows specific promotion screen
     */
    public void showPromotionScreen(int promotionId) {
        PromotionsManager.getInstance(context).showPromotionScreen(promotionId);
    }

    /**
     * <h2>Get Containers Configuration Data</h2>
     * <p>
     * Returns a list of all the containers
     */
    public ArrayList<Container> getContainersConfiguration() {
        return MissionConfigurationManager.getInstance(context).getContainersConfiguration();
    }

    /**
     * <h2>Get Container Configuration</h2>
     * <p>
     * Returns a container configuration
     */
    public Container getContainerConfiguration(String containerId) {
        return MissionConfigurationManager.getInstance(context).getContainerConfiguration(containerId);
    }

    /**
     * <h2>Get Missions Configuration depending on the container</h2>
     * <p>
     * Returns a list of all the missions, depending on the container
     */
    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfiguration(containerId);
    }

    /**
     * <h2>Get Missions Configuration depending on their prerequisites</h2>
     * <p>
     * Returns a list of all the missions, depending on their prerequisites
     */
    public ArrayList<Mission> getMissionsConfigurationWithPrerequisites(ArrayList<String> prerequisites) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfigurationWithPrerequisites(prerequisites);
    }

    /**
     * <h2>Get Missions Configuration depending on their unlocks</h2>
     * <p>
     * Returns a list of all the missions, depending on their unlocks
     */
    public ArrayList<Mission> getMissionsConfigurationWithUnlocks(ArrayList<String> unlockedBy) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfigurationWithUnlocks(unlockedBy);
    }

    /**
     * <h2>Get Mission Configuration</h2>
     * <p>
     * Returns a specific mission data
     */
    public Mission getMissionConfiguration(String missionId) {
        return MissionConfigurationManager.getInstance(context).getMissionConfiguration(missionId);
    }

    /**
     * <h2>Request User Data</h2>
     * <p>
     * Requests the user data
     */
    public void requestUserData() {
        UserDataManager.getInstance(context).requestUserData();
    }

    /**
     * <h2>Merge user data</h2>
     * <p>
     * Should be called after making a user merge decision
     */
    public void mergeUserData(String mergeData, String mergeType) {
        UserDataManager.getInstance(context).mergeUserData(mergeData, mergeType);
    }

    /**
     * <h2>Update user data</h2>
     * <p>
     * Should be called after making changes to the user data
     */
    public void updateUserData(UserData userData) {
        UserDataManager.getInstance(context).updateUserData(userData);
    }

    /**
     * <h2>Update Player Data</h2>
     * <p>
     * Pulls the player data changes
     */
    public void updatePlayerData() {
        UserDataManager.getInstance(context).getPlayerDataManager().pullPlayerDataChanges();
    }

    /**
     * <h2>Request Other Users Game State</h2>
     * <p>
     * Requests some other user's game state
     *
     * @param provider  the provider of the user ids
     * @param usersJson the user ids, as a JSON array
     */
    public void requestOtherUsersGameState(String provider, String usersJson) {
        UserDataManager.getInstance(context).getGameStateManager().requestOtherUsersGameState(provider, usersJson);
    }

    /**
     * <h2>Get User Data JSON</h2>
     * <p>
     * Returns the userdata in JSON format
     *
     * @return the user data JSON
     */
    public String getUserDataJSON() {
        Gson gson = new Gson();
        return gson.toJson(UserDataManager.getInstance(context).getUserData());
    }

    /**
     * <h2>Get User Data</h2>
     * <p>
     * Returns the userdata
     *
     * @return the user data
     */
    public UserData getUserData() {
        return UserDataManager.getInstance(context).getUserData();
    }

    /**
     * <h2>Get Wallet</h2>
     * <p>
     * Returns the wallet as a JSON string
     *
     * @return the wallet
     */
    public String getWallet() {
        return UserDataManager.getInstance(context).getPlayerDataManager().getWallet();
    }

    /**
     * <h2>Get GameData</h2>
     * <p>
     * Returns the PelradexGameData values
     *
     * @return the pelradex game data JSON values
     */
    public String getPelradexGameData() {
        return PelradexGameDataManager.getInstance(context).getGameDataJSON();
    }

    /**
     * <h2>Get Inventory</h2>
     * <p>
     * Returns the inventory as a JSON string
     *
     * @return the inventory
     */
    public String getInventory() {
        return UserDataManager.getInstance(context).getPlayerDataManager().getInventory();
    }

    public UserDataTransaction.TransactionSequence beginUserDataTransaction() {
        return UserDataTransaction.Builder();
    }

    public UpdatedUserData addCurrencyToWallet(int currencyId, int delta, String category, String subcategory, String reason, String customData, boolean skipUIOnSuccess, UserDataCallbacks callbacks) {
        UserDataCallbacks currentCallback;

        if (callbacks != null) {
            currentCallback = callbacks;
        } else {
            // The shared getter creates and stores a default instance when none is set, so
            // currentCallback is never null here.
            currentCallback = getInstance(context).getUserDataCallbacks();
        }

        // Zero is rejected along with negatives. The error callback fires only when UI is not
        // skipped, and null is returned in both cases.
        if (delta <= 0) {
            if (!skipUIOnSuccess) {
                currentCallback.userDataError(ErrorCodes.CurrencyOperation);
            }
            LoggingUtil.e("Delta value should not be negative!");
            return null;
        }

        return UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(currencyId, delta, category, subcategory, reason, customData, null, skipUIOnSuccess, currentCallback);
    }

    public UpdatedUserData subtractCurrencyFromWallet(int currencyId, int delta, String category, String subcategory, String reason, String customData, boolean skipUIOnSuccess, UserDataCallbacks callbacks) {
        UserDataCallbacks currentCallback;

        if (callbacks != null) {
            currentCallback = callbacks;
        } else {
            currentCallback = getInstance(context).getUserDataCallbacks();
        }

        if (delta <= 0) {
            if (!skipUIOnSuccess) {
                currentCallback.userDataError(ErrorCodes.CurrencyOperation);
            }
            LoggingUtil.e("Delta value should not be negative!");
            return null;
        }

        // The caller passes a positive amount and it is negated here, so updateWallet always gets
        // a negative delta for a subtraction. For example, delta 5 becomes -5.
        return UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(currencyId, -delta, category, subcategory, reason, customData, null, skipUIOnSuccess, currentCallback);
    }

    public UpdatedUserData addItemToInventory(int itemId, int amount, String category, String subcategory, String reason, String customData, boolean skipUIOnSuccess, UserDataCallbacks callbacks) {
        UserDataCallbacks currentCallback;

        if (callbacks != null) {
            currentCallback = callbacks;
        } else {
            currentCallback = getInstance(context).getUserDataCallbacks();
        }

        if (amount <= 0) {
            if (!skipUIOnSuccess) {
                currentCallback.userDataError(ErrorCodes.ItemOperation);
            }
            LoggingUtil.e("Amount value should not be negative!");
            return null;
        }

        return UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(itemId, amount, PlayerDataManager.Add, category, subcategory, reason, customData, null, skipUIOnSuccess, currentCallback);
    }

    public UpdatedUserData subtractItemFromInventory(int itemId, int amount, String category, String subcategory, String reason, String customData, boolean skipUIOnSuccess, UserDataCallbacks callbacks) {
        UserDataCallbacks currentCallback;

        if (callbacks != null) {
            currentCallback = callbacks;
        } else {
            currentCallback = getInstance(context).getUserDataCallbacks();
        }

        if (amount <= 0) {
            if (!skipUIOnSuccess) {
                currentCallback.userDataError(ErrorCodes.ItemOperation);
            }
            LoggingUtil.e("Amount value should not be negative!");
            return null;
        }

        return UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(itemId, amount, PlayerDataManager.Subtract, category, subcategory, reason, customData, null, skipUIOnSuccess, currentCallback);
    }

    public UniquePlayerItem createUniqueItem(int itemId, String uniqueId) {
        return UserDataManager.getInstance(context).getPlayerDataManager().createUniqueItem(itemId, uniqueId);
    }

    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem item, String category, String subcategory, String reason, String customData, boolean skipUIOnSuccess, UserDataCallbacks callbacks) {
        return UserDataManager.getInstance(context).getPlayerDataManager().addUniqueItemToInventory(item, category, subcategory, reason, customData, skipUIOnSuccess, callbacks);
    }

    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem item, String category, String subcategory, String reason, String customData, boolean skipUIOnSuccess, UserDataCallbacks callbacks) {
        return UserDataManager.getInstance(context).getPlayerDataManager().updateUniqueItemFromInventory(item, category, subcategory, reason, customData, skipUIOnSuccess, callbacks);
    }

    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem item, String category, String subcategory, String reason, String customData, boolean skipUIOnSuccess, UserDataCallbacks callbacks) {
        return UserDataManager.getInstance(context).getPlayerDataManager().removeUniqueItemFromInventory(item, category, subcategory, reason, customData, skipUIOnSuccess, callbacks);
    }

    public void buyBundle(int bundleId, String category, String subcategory, String reason, String customData, ArrayList<PerkItem> perks, UserDataCallbacks callbacks) {
        UserDataManager.getInstance(context).getPlayerDataManager().buyBundle(bundleId, category, subcategory, reason, customData, perks, callbacks);
    }

    public void openBundle(int bundleId, int instanceId, String category, String subcategory, String reason, ArrayList<PerkItem> perks, UserDataCallbacks callbacks) {
        UserDataManager.getInstance(context).getPlayerDataManager().openBundle(bundleId, instanceId, category, subcategory, reason, perks, callbacks);
    }

    public UpdatedUserData openGacha(int itemId, String category, String subcategory, String reason, ArrayList<PerkItem> perks, boolean doNotUpdate, UserDataCallbacks callbacks) {
        return UserDataManager.getInstance(context).getPlayerDataManager().openGacha(itemId, category, subcategory, reason, perks, doNotUpdate, callbacks);
    }

    public void setCurrencyLimit(int id, int value) {
        PelradexGameDataManager.getInstance(context).setCurrencyLimit(id, value);
    }

    public void setItemLimit(int id, int value) {
        PelradexGameDataManager.getInstance(context).setItemLimit(id, value);
    }

    /**
     * <h2>Get User All Containers Progress</h2>
     * <p>
     * Returns a list of all the user's containers progress
     */
    public ArrayList<ContainerProgress> getUserAllContainerProgress() {
        return UserDataManager.getInstance(context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL);
    }

    /**
     * <h2>Get User All Missions Progress</h2>
     * <p>
     * Returns a list of all the user's missions progress
     */
    public ArrayList<MissionProgress> getUserAllMissionProgress() {
        return UserDataManager.getInstance(context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL);
    }

    /**
     * <h2>Update User's Container and Mission Progress</h2>
     * <p>
     * Updates the Container and Mission progress
     */
    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containers, ArrayList<MissionProgress> missions, String category, String subcategory, String reason, String data) {
        UserDataManager.getInstance(context).getMissionDataManager().updateContainerAndMissionProgress(containers, missions, category, subcategory, reason, data);
    }

    /**
     * <h2>Update User's Container Progress</h2>
     * <p>
     * Updates the Container progress
     */
    public void updateContainerProgress(ArrayList<ContainerProgress> containers, String category, String subcategory, String reason, String data) {
        UserDataManager.getInstance(context).getMissionDataManager().updateContainerProgress(containers, category, subcategory, reason, data);
    }

    /**
     * <h2>Update User's Mission Progress</h2>
     * <p>
     * Updates the Mission progress
     */
    public void updateMissionProgress(ArrayList<MissionProgress> missions, String category, String subcategory, String reason, String data) {
        UserDataManager.getInstance(context).getMissionDataManager().updateMissionProgress(missions, category, subcategory, reason, data);
    }

    /**
     * <h2>Claim Container's Reward</h2>
     * <p>
     * Claims the rewards of the given containers
     */
    public void claimContainersReward(ArrayList<ContainerProgress> containers, String category, String subcategory, String reason, String data) {
        UserDataManager.getInstance(context).getMissionDataManager().claimContainersReward(containers, category, subcategory, reason, data);
    }

    /**
     * <h2>Claim Missions's Reward</h2>
     * <p>
     * Claims the rewards of the given missions
     */
    public void claimMissionsReward(ArrayList<MissionProgress> missions, String category, String subcategory, String reason, String data) {
        UserDataManager.getInstance(context).getMissionDataManager().claimMissionsReward(missions, category, subcategory, reason, data);
    }

    /**
     * <h2>Reset Wallet</h2>
     * <p>
     * Wipes player wallet data
     */
    public void resetWallet() {
        UserDataManager.getInstance(context).getPlayerDataManager().resetWallet();
    }

    /**
     * <h2>Reset Inventory</h2>
     * <p>
     * Wipes player inventory data
     */
    public void resetInventory() {
        UserDataManager.getInstance(context).getPlayerDataManager().resetInventory();
    }

    /**
     * <h2>Reset Player Data</h2>
     * <p>
     * Wipes player wallet and inventory data
     */
    public void resetPlayerData() {
        UserDataManager.getInstance(context).getPlayerDataManager().resetPlayerData(true);
    }

    /**
     * <h2>Reset Missions Data</h2>
     * <p>
     * Wipes mission data
     */
    public void resetMissionData() {
        UserDataManager.getInstance(context).getMissionDataManager().resetMissionDataProgress();
    }

    public String getImagePath(String imageName) {
        return ImageLoaderUtil.getInstance(context).getImageLocalPath(imageName);
    }

    public void requestImage(String imageName, int size, String type, ImageLoadCallbacks callbacks) {
        ImageLoaderUtil.getInstance(context).requestImage(imageName, size, type, callbacks);
    }

    public void preloadItemAndBundleImages() {
        ImageLoaderUtil.getInstance(context).preloadImages();
    }

    public void clearDiskCache() {
        ImageLoaderUtil.getInstance(context).clearDiskCache();
    }

    /**
     * <h2>Get Bitmap Image</h2>
     * <p>
     * Returns the Bitmap of the given image
     */
    public Bitmap getBitmapImage(String imageName) {
        return ImageLoaderUtil.getInstance(context).getBitmapImage(imageName);
    }

    /**
     * <h2>Show Zendesk WebView Help Center</h2>
     * <p>
     * Shows a in-app webiew of a Zendesk Help Center with its support incentive
     *
     * @param httpsHelpCenterUrl the https help center url for zendesk
     * @param tags               the tags for the incentive offer (separated by commas)
     */
    public void showZendeskWebViewHelpCenter(String httpsHelpCenterUrl, String tags) {
        // Set before the activity starts, so reportActivityStop ignores the pause that follows.
        PelradexSDK.getInstance(context).isShowingChildActivity = true;
        Intent intent = new Intent(context, SupportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webViewUrl", httpsHelpCenterUrl);
        intent.putExtra("tags", tags);
        context.startActivity(intent);
    }

    /**
     * <h2>Request Daily Bonus</h2>
     * <p>
     * Requests the daily bonus data
     * <p>
     * Use {{@link #getDailyBonusCallbacks()}} to get notified of the status
     */
    public void requestDailyBonus() {
        DailyBonusManager.getInstance(context).requestDailyBonus();
    }

    /**
     * Show Daily Bonus
     * <p>
     * Shows the daily bonus UI and content if available
     *
     */
    public void showDailyBonus() {
        DailyBonusManager.getInstance(context).showDailyBonus();
    }

    /**
     * <h2>Get Daily Bonus Config</h2>
     * <p>
     * Returns the JSON data of the daily bonus config
     */
    public String getDailyBonusConfig() {
        return DailyBonusManager.getInstance(context).getDailyBonusConfig();
    }

    /**
     * Collect Daily Bonus
     * <p>
     * Collects the current day's bonus
     */
    public void collectDailyBonus() {
        DailyBonusManager.getInstance(context).sendCollectDailyBonus();
    }

    /**
     * <h2>Request Splash Screen</h2>
     * <p>
     * Requests the splash screen data
     */
    public void requestSplashScreen(String screenId) {
        SplashscreenManager.getInstance(context).requestSplashScreen(screenId);
    }

    /**
     * <h2>Show Splash Screen</h2>
     * <p>
     * Shows the splash screen
     */
    public void showSplashScreen() {
        SplashscreenManager.getInstance(context).showSplashscreen();
    }

    /**
     * <h2>Request all dangerous Permissions</h2>
     * <p>
     * Requests for all dangerous permissions.
     */
    public void requestAllDangerousPermissions() {
        PermissionUtil.requestAllDangerousPermissions(context, false, true, true);
    }

    /**
     * <h2>Request all dangerous Permissions</h2>
     * <p>
     * Requests for all dangerous permissions through the AIR flow, only if the flag is true.
     */
    public void requestAllDangerousPermissions(boolean shouldAlertOnRationaleDenied) {
        // Does nothing when the flag is false.
        if (shouldAlertOnRationaleDenied) {
            PermissionUtil.requestAllDangerousPermissionsForAir(context);
        }
    }

    /**
     * <h2>Request Permissions</h2>
     * <p>
     * Requests a permission with its rationale texts
     *
     * @param typePermission the androidmanifest type of permission
     * @param explanation    the rationale text
     * @param denied         the text needed to say that permission is denied
     */
    public void requestPermission(String typePermission, String explanation, String denied) {
        // Wraps a single permission with its rationale texts in the map form that PermissionUtil
        // expects.
        HashMap<String, PermissionUtil.PermissionRationaleTemp> permissionRationaleTempMap = new HashMap<>();
        PermissionUtil.PermissionRationaleTemp permissionRationaleTemp = new PermissionUtil.PermissionRationaleTemp();
        permissionRationaleTemp.rationale = explanation;
        permissionRationaleTemp.denyRationale = denied;
        permissionRationaleTempMap.put(typePermission, permissionRationaleTemp);

        PermissionUtil.requestPermissions(context, permissionRationaleTempMap, false, true, true);
    }

    /**
     * <h2>Request Permissions</h2>
     * <p>
     * Requests a permission through the AIR flow, only if setToShowDialog is true
     *
     * @param typePermission  the androidmanifest type of permission
     * @param explanation     the rationale text
     * @param denied          the text needed to say that permission is denied
     * @param setToShowDialog whether to request the permission
     */
    public void requestPermission(String typePermission, String explanation, String denied, boolean setToShowDialog) {
        if (setToShowDialog) {
            PermissionUtil.requestPermissionForAir(typePermission, explanation, denied, context);
        }
    }

    /**
     * <h2>Claim Token</h2>
     * <p>
     * Claim a token
     *
     * @param token        the token to claim
     * @param rewardSource the source of the reward, sent as its reward type
     */
    public void claimToken(String token, String rewardSource) {
        RewardManager.claimToken(context, token, rewardSource);
    }

    /**
     * <h2>Request FirebaseDynamicLink</h2>
     * <p>
     * Requests the firebase deep links
     */
    public void requestDynamicLinkApi() {
        // Skipped entirely when there is no background handler.
        if (handler == null) {
            return;
        }

        // The dynamic link request runs 2000 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                DeepLinkManager.requestFirebaseDynamicLinkApi(context);
            }
        }, 2000);
    }

    /**
     * <h2>Request server time</h2>
     * <p>
     * Fires the server time event
     */
    public void requestServerTime() {
        ServerDataEvent serverDataEvent = new ServerDataEvent(context);
        serverDataEvent.setRequestServerTime();
        trackEvent(serverDataEvent, null);
    }

    /**
     * <h2>Request Tiered Events</h2>
     * <p>
     * Requests tiered events from the server
     */
    public void requestTieredEvents() {
        TieredEventsManager.getInstance(context).requestTieredEvents();
    }

    /**
     * <h2>Get All Tiered Events</h2>
     * <p>
     * Retrieves all tiered events
     */
    public String getAllTieredEvents() {
        return TieredEventsManager.getInstance(context).getAllTieredEvents();
    }

    /**
     * <h2>Get Tiered Event</h2>
     * <p>
     * Retrieves a specific tiered event
     */
    public String getTieredEvent(int id) {
        return TieredEventsManager.getInstance(context).getTieredEvent(id);
    }

    /**
     * <h2>Get Tiered Event Progress</h2>
     * <p>
     * Retrieves the progress values for a given event
     *
     * @param tieredEventId the id of the tiered event
     */
    public String getTieredEventProgress(int tieredEventId) {
        return TieredEventsManager.getInstance(context).getTieredEventProgress(tieredEventId);
    }

    /**
     * <h2>Claim Tier Reward</h2>
     * <p>
     * Claims the tier reward of a given tiered event
     *
     * @param tierId        the id of the tier
     * @param tieredEventId the id of the tiered event
     */
    public void claimTierReward(int tierId, int tieredEventId) {
        TieredEventsManager.getInstance(context).claimTierReward(tierId, tieredEventId);
    }

    /**
     * <h2>Show Tiered Event Progress</h2>
     * <p>
     * Shows the progress of a given tiered event
     *
     * @param tieredEventId the id of the tiered event
     */
    public void showTierProgress(int tieredEventId) {
        TieredEventsManager.getInstance(context).showTierProgress(tieredEventId);
    }

    /**
     * <h2>User Login</h2>
     * <p>
     * Logs the user in with a social provider
     *
     * @param provider the social media provider
     * @param id       the social media id
     * @param token    the social media token
     * @param email    the social media email
     */
    public void userLogin(String provider, String id, String token, String email) {
        SocialManager.getInstance(context).userLogin(provider, id, token, email);
    }

    /**
     * <h2>User Logout</h2>
     * <p>
     * Logs the user out
     *
     * @param userRequest whether the function is called by the user or not
     */
    public void userLogout(boolean userRequest) {
        SocialManager.getInstance(context).userLogout(userRequest);
    }

    /**
     * <h2>User Play As Guest</h2>
     * <p>
     * Continue playing as guest
     */
    public void userPlayAsGuest() {
        SocialManager.getInstance(context).userPlayAsGuest();
    }

    /**
     * <h2>Show UnAuthorized Dialog</h2>
     * <p>
     * Shows a dialog that asks the user to log out or continue as guest
     *
     * @param title     the dialog title
     * @param content   the dialog content
     * @param logout    the dialog logout button title
     * @param continues the dialog continue as guest button title
     */
    public void showUnauthorizedDialog(String title, String content, String logout, String continues) {
        SocialManager.getInstance(context).showUnauthorizedDialog(title, content, logout, continues);
    }

    /**
     * Get Iap Details
     * <p>
     * Returns a JSON with the IAP Details
     */
    public String getIapDetails(String skus) {

        // skus must be a JSON array of strings, for example ["a","b"].
        String[] skusList = getGson().fromJson(skus, String[].class);
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skusList));
        // Only "GooglePlay" and "Amazon" are supported. Any other store returns null.
        if (IAPUtil.store.equals("GooglePlay")){
            return IAPUtil.getGooglePlayIapDetails(context, skuList);
        } else if (IAPUtil.store.equals("Amazon")){
            return IAPUtil.getAmazonIapDetails(context, skuList);
        }

        return null;
    }

    /**
     * <h2>Is Logged In</h2>
     * <p>
     * Returns true if user is logged in
     *
     */
    public boolean isLoggedIn() {
        // A user counts as logged in whenever a Pelradex token is present.
        return this.getPelradexToken() != null;
    }

    /**
     * <h2>Get Device Id</h2>
     * <p>
     * Returns the device id
     */
    public String getDeviceId() {
        return UserIDGenerator.getUniqueDeviceId(context);
    }

    /**
     * <h2>Show Native Dialog</h2>
     * <p>
     * Shows a dialog that allows for customization of title, message and single choice button.
     *
     * @param title   the dialog custom title
     * @param content the dialog custom content
     * @param okBtn   the dialog custom ok button
     */
    public void showNativeDialog(String title, String content, String okBtn) {
        DeviceUtil.showNativeDialog(context, title, content, okBtn);
    }

    /**
     * <h2>Set Privacy Settings</h2>
     * <p>
     * Saves the privacy settings for the user
     */
    public void setGDPRSettings(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        int privValue = 0;
        // The choice is packed as two bits: content is bit 0 and ads is bit 1. Content only gives
        // 1, ads only gives 2, both give 3, and neither gives 0. getGDPRSettings and
        // initialiseLotame read this same encoding, so changing it means changing them too.
        if (!withPersonalisedContent && !withPersonalisedAds) {
            privValue = 0;
        } else if (withPersonalisedContent && !withPersonalisedAds) {
            privValue = 1;
        } else if (!withPersonalisedContent && withPersonalisedAds) {
            privValue = 2;
        } else if (withPersonalisedContent && withPersonalisedAds) {
            privValue = 3;
        }
        savePrivValue(privValue);
    }

    /**
     * <h2>Get Privacy Settings</h2>
     * <p>
     * Returns the privacy settings of this user
     */
    public HashMap<String, Boolean> getGDPRSettings() {
        boolean withPersonalisedContent = false;
        boolean withPersonalisedAds = false;

        // An unset value (-1) or any value outside 0..3 falls to default and leaves both flags
        // false.
        switch (getPrivValue()) {
            case 0:
                withPersonalisedContent = false;
                withPersonalisedAds = false;
                break;
            case 1:
                withPersonalisedContent = true;
                withPersonalisedAds = false;
                break;
            case 2:
                withPersonalisedContent = false;
                withPersonalisedAds = true;
                break;
            case 3:
                withPersonalisedContent = true;
                withPersonalisedAds = true;
                break;
            default:
                break;
        }

        HashMap<String, Boolean> privacyOptions = new HashMap<>();
        privacyOptions.put("withPersonalisedAds", withPersonalisedAds);
        privacyOptions.put("withPersonalisedContent", withPersonalisedContent);
        return privacyOptions;
    }

    /**
     * Save Priv Value
     * <p>
     * Save the privValue which is an integer unique per GDPR choice
     *
     * @param value the GDPR choice value
     */
    public void savePrivValue(int value) {
        getStorageUtil().putInt("gdprStatus", value);
    }

    /**
     * Get Priv Value
     * <p>
     * Return the privValue which is an integer unique per GDPR choice
     */
    public int getPrivValue() {
        // Returns -1 when no choice was ever saved. getGDPRSettings maps that to both options off
        // through its default branch.
        return getStorageUtil().getInt("gdprStatus", -1);
    }

    public void requestAssetBundles() {
        AssetBundlesManager.getInstance(context).requestAssetBundles();
    }

    public String getAssetBundles() {
        return AssetBundlesManager.getInstance(context).getAssetBundlesJSON();
    }

    public void requestFirebaseRemoteConfig(long cacheExpiration) {
        FirebaseRemoteConfigManager.fetchFirebaseRemoteConfig(context, cacheExpiration);
    }

    public void setFirebaseRemoteConfigDefaults(String defaultParametersJSON) {
        FirebaseRemoteConfigManager.setDefaultParameterValues(defaultParametersJSON);
    }

    public boolean getBooleanFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getBoolean(key, namespace);
    }

    public double getDoubleFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getDouble(key, namespace);
    }

    public long getLongFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getLong(key, namespace);
    }

    public String getStringFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getString(key, namespace);
    }

    public void requestLocalization(String localizationId, boolean forceUpdate) {
        LocalizationManager.getInstance(context).requestLocalization(localizationId, forceUpdate);
    }

    public String getLocalization(String contentSlug, String contentKey) {
        return LocalizationManager.getInstance(context).getLocalization(contentSlug, contentKey);
    }

    public String getLocalization(String contentSlug, String contentKey, String... keyParameters) {
        return LocalizationManager.getInstance(context).getLocalization(contentSlug, contentKey, keyParameters);
    }

    public String getLocalization(String contentSlug, String contentKey, HashMap<String, String> keyParameters) {
        return LocalizationManager.getInstance(context).getLocalization(contentSlug, contentKey, keyParameters);
    }

    public void showAppSettings() {
        DeviceUtil.showAppSettings(context);
    }

    public InitializationDataCallbacks getInitializationDataCallbacks() {
        if (initializationDataCallbacks != null) {
            return initializationDataCallbacks;
        }
        // Unlike most getters below, this one does not store the default it creates, so every call
        // gets a new empty instance until a real one is set.
        return new InitializationDataCallbacks();
    }

    public void setInitializationDataCallbacks(InitializationDataCallbacks callbacks) {
        PelradexSDK.initializationDataCallbacks = callbacks;
    }

    public MoreAppsCallbacks getMoreAppsCallbacks() {
        if (moreAppsCallbacks != null) {
            return moreAppsCallbacks;
        }
        // Same as above: the default instance is not kept between calls.
        return new MoreAppsCallbacks();
    }

    public void setMoreAppsCallbacks(MoreAppsCallbacks callbacks) {
        PelradexSDK.moreAppsCallbacks = callbacks;
    }

    public PelradexGameDataCallbacks getGameDataCallbacks() {
        if (pelradexGameDataCallbacks != null) {
            return pelradexGameDataCallbacks;
        }
        // The default is stored, so later calls return this same instance until a setter replaces
        // it.
        pelradexGameDataCallbacks = new PelradexGameDataCallbacks();
        return pelradexGameDataCallbacks;
    }

    public void setGameDataCallbacks(PelradexGameDataCallbacks callbacks) {
        PelradexSDK.pelradexGameDataCallbacks = callbacks;
    }

    public UserDataCallbacks getUserDataCallbacks() {
        if (userDataCallbacks != null) {
            return userDataCallbacks;
        }
        userDataCallbacks = new UserDataCallbacks();
        return userDataCallbacks;
    }

    public void setUserDataCallbacks(UserDataCallbacks callbacks) {
        PelradexSDK.userDataCallbacks = callbacks;
    }

    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() {
        if (missionConfigurationCallbacks != null) {
            return missionConfigurationCallbacks;
        }
        missionConfigurationCallbacks = new MissionConfigurationCallbacks();
        return missionConfigurationCallbacks;
    }

    public void setMissionConfigurationCallbacks(MissionConfigurationCallbacks callbacks) {
        PelradexSDK.missionConfigurationCallbacks = callbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        if (rewardCallbacks != null) {
            return rewardCallbacks;
        }
        rewardCallbacks = new RewardCallbacks();
        return rewardCallbacks;
    }

    public void setRewardCallbacks(RewardCallbacks callbacks) {
        PelradexSDK.rewardCallbacks = callbacks;
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        if (configDataCallbacks != null) {
            return configDataCallbacks;
        }
        configDataCallbacks = new ConfigDataCallbacks();
        return configDataCallbacks;
    }

    public void setConfigDataCallbacks(ConfigDataCallbacks callbacks) {
        PelradexSDK.configDataCallbacks = callbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        if (splashScreenCallbacks != null) {
            return splashScreenCallbacks;
        }
        splashScreenCallbacks = new SplashScreenCallbacks();
        return splashScreenCallbacks;
    }

    public void setSplashScreenCallbacks(SplashScreenCallbacks callbacks) {
        PelradexSDK.splashScreenCallbacks = callbacks;
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        if (dailyBonusCallbacks != null) {
            return dailyBonusCallbacks;
        }
        dailyBonusCallbacks = new DailyBonusCallbacks();
        return dailyBonusCallbacks;
    }

    public void setDailyBonusCallbacks(DailyBonusCallbacks callbacks) {
        PelradexSDK.dailyBonusCallbacks = callbacks;
    }

    public ImageLoadCallbacks getImageLoadCallbacks() {
        if (imageLoadCallbacks != null) {
            return imageLoadCallbacks;
        }
        imageLoadCallbacks = new ImageLoadCallbacks();
        return imageLoadCallbacks;
    }

    public void setImageLoadCallbacks(ImageLoadCallbacks callbacks) {
        PelradexSDK.imageLoadCallbacks = callbacks;
    }

    public IAPCallbacks getIapCallbacks() {
        if (iapCallbacks != null) {
            return iapCallbacks;
        }
        iapCallbacks = new IAPCallbacks();
        return iapCallbacks;
    }

    public void setIapCallbacks(IAPCallbacks callbacks) {
        PelradexSDK.iapCallbacks = callbacks;
    }

    public ServerDataCallbacks getServerDataCallbacks() {
        if (serverDataCallbacks != null) {
            return serverDataCallbacks;
        }
        serverDataCallbacks = new ServerDataCallbacks();
        return serverDataCallbacks;
    }

    public void setServerDataCallbacks(ServerDataCallbacks callbacks) {
        PelradexSDK.serverDataCallbacks = callbacks;
    }

    public PermissionCallbacks getPermissionCallbacks() {
        if (permissionCallbacks != null) {
            return permissionCallbacks;
        }
        permissionCallbacks = new PermissionCallbacks();
        return permissionCallbacks;
    }

    public void setPermissionCallbacks(PermissionCallbacks callbacks) {
        PelradexSDK.permissionCallbacks = callbacks;
    }

    public SocialCallbacks getSocialCallbacks() {
        if (socialCallbacks != null) {
            return socialCallbacks;
        }
        socialCallbacks = new SocialCallbacks();
        return socialCallbacks;
    }

    public void setSocialCallbacks(SocialCallbacks callbacks) {
        PelradexSDK.socialCallbacks = callbacks;
    }

    public AgeGateCallbacks getAgeGateCallbacks() {
        if (ageGateCallbacks != null) {
            return ageGateCallbacks;
        }
        ageGateCallbacks = new AgeGateCallbacks();
        return ageGateCallbacks;
    }

    public void setAgeGateCallbacks(AgeGateCallbacks callbacks) {
        PelradexSDK.ageGateCallbacks = callbacks;
    }

    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() {
        if (privacyPolicyCallbacks != null) {
            return privacyPolicyCallbacks;
        }
        privacyPolicyCallbacks = new PrivacyPolicyCallbacks();
        return privacyPolicyCallbacks;
    }

    public void setPrivacyPolicyCallbacks(PrivacyPolicyCallbacks callbacks) {
        PelradexSDK.privacyPolicyCallbacks = callbacks;
    }

    public PackagesCallbacks getPackagesCallbacks() {
        if (packagesCallbacks != null) {
            return packagesCallbacks;
        }
        packagesCallbacks = new PackagesCallbacks();
        return packagesCallbacks;
    }

    public void setPackagesCallbacks(PackagesCallbacks callbacks) {
        PelradexSDK.packagesCallbacks = callbacks;
    }

    public PromotionsCallbacks getPromotionsCallbacks() {
        if (promotionsCallbacks != null) {
            return promotionsCallbacks;
        }
        promotionsCallbacks = new PromotionsCallbacks();
        return promotionsCallbacks;
    }

    public void setPromotionsCallbacks(PromotionsCallbacks callbacks) {
        PelradexSDK.promotionsCallbacks = callbacks;
    }

    public TieredEventsCallbacks getTieredEventCallbacks() {
        if (tieredEventsCallbacks != null) {
            return tieredEventsCallbacks;
        }
        tieredEventsCallbacks = new TieredEventsCallbacks();
        return tieredEventsCallbacks;
    }

    public void setTieredEventCallbacks(TieredEventsCallbacks callbacks) {
        PelradexSDK.tieredEventsCallbacks = callbacks;
    }

    public AssetBundlesCallbacks getAssetBundlesCallbacks() {
        if (assetBundlesCallbacks != null) {
            return assetBundlesCallbacks;
        }
        assetBundlesCallbacks = new AssetBundlesCallbacks();
        return assetBundlesCallbacks;
    }

    public void setAssetBundlesCallbacks(AssetBundlesCallbacks callbacks) {
        PelradexSDK.assetBundlesCallbacks = callbacks;
    }

    public DeepLinkCallbacks getDeepLinkCallbacks() {
        if (deepLinkCallbacks != null) {
            return deepLinkCallbacks;
        }
        deepLinkCallbacks = new DeepLinkCallbacks();
        return deepLinkCallbacks;
    }

    public void setDeepLinkCallbacks(DeepLinkCallbacks callbacks) {
        PelradexSDK.deepLinkCallbacks = callbacks;
    }

    public LocalizationCallbacks getLocalizationCallbacks() {
        if (localizationCallbacks != null) {
            return localizationCallbacks;
        }
        localizationCallbacks = new LocalizationCallbacks();
        return localizationCallbacks;
    }

    public void setLocalizationCallbacks(LocalizationCallbacks callbacks) {
        PelradexSDK.localizationCallbacks = callbacks;
    }

    /**
     * <h2>Report Activity Start</h2>
     * <p>
     * Starts a new app session if the app is not already running and the privacy policy was accepted.
     */
    public void reportActivityStart() {
        // A session starts only after consent is stored. isAppRunning stops a second start from
        // firing.
        boolean isPrivacyPolicyAccepted = getStorageUtil().getBoolean("privacyPolicyStatus2", false);

        if (!isAppRunning && isPrivacyPolicyAccepted) {
            isAppRunning = true;
            // The session is started before the "sessionStart" event is tracked.
            SessionUtil.startSession(context);

            Event sessionStart = new Event(context);
            sessionStart.setName("sessionStart");
            trackEvent(sessionStart, null);

            startHeartbeatSession();
            startPerformanceTracking();
        } else {
            LoggingUtil.i("App already running or Privacy Policy not accepted! Not firing a session start!");
        }
    }

    /**
     * <h2>Report Activity Stop</h2>
     * <p>
     * Stops the app session if the app is running, the privacy policy was accepted and no child activity is showing.
     */
    public void reportActivityStop() {
        boolean isPrivacyPolicyAccepted = getStorageUtil().getBoolean("privacyPolicyStatus2", false);

        if (isAppRunning && isPrivacyPolicyAccepted) {
            // While an SDK activity such as the gate, policy or support view is in front, pausing
            // does not end the session.
            if (isShowingChildActivity) {
                return;
            }

            isAppRunning = false;

            // The "sessionStop" event is tracked before the session is stopped.
            Event sessionStop = new Event(context);
            sessionStop.setName("sessionStop");
            trackEvent(sessionStop, null);

            SessionUtil.stopSession(context);
            stopHeartbeatSession();
            stopPerformanceTracking();
        } else {
            LoggingUtil.i("App is not running or Privacy Policy not accepted! Not firing new session stop!");
        }
    }

    /**
     * Pelradex Init.
     * <p>
     * Applies the initialization options and either shows the age gate, the privacy policy or initialises the SDK directly.
     */
    public synchronized void init(Activity activity, InitializationOptions options) {
        if (options == null) {
            LoggingUtil.e("Pelradex SDK cannot initialize! Initialization options are null!");
            return;
        }

        if (activity == null) {
            LoggingUtil.e("Pelradex SDK cannot initialize! Activity is null!");
            return;
        }

        // The Activity must be the SDK context before onCreate and before the permission request,
        // because both use context.
        PelradexSDK.resetContext(activity);

        onCreate();
        requestAllDangerousPermissions();

        this.initializationOptions = options;
        setPluginInformation(initializationOptions.getPluginName(), initializationOptions.getPluginVersion());
        setEnvironment(initializationOptions.getEnvironment());
        setInitializationDataCallbacks(initializationOptions.getInitializationDataCallbacks());
        setMoreAppsCallbacks(initializationOptions.getMoreAppsCallbacks());
        setGameDataCallbacks(initializationOptions.getPelradexGameDataCallbacks());
        setUserDataCallbacks(initializationOptions.getUserDataCallbacks());
        setMissionConfigurationCallbacks(initializationOptions.getMissionConfigurationCallbacks());
        setRewardCallbacks(initializationOptions.getRewardCallbacks());
        setConfigDataCallbacks(initializationOptions.getConfigDataCallbacks());
        setSplashScreenCallbacks(initializationOptions.getSplashScreenCallbacks());
        setDailyBonusCallbacks(initializationOptions.getDailyBonusCallbacks());
        setImageLoadCallbacks(initializationOptions.getImageLoadCallbacks());
        setIapCallbacks(initializationOptions.getIapCallbacks());
        setServerDataCallbacks(initializationOptions.getServerDataCallbacks());
        setPermissionCallbacks(initializationOptions.getPermissionCallbacks());
        setSocialCallbacks(initializationOptions.getSocialCallbacks());
        setAgeGateCallbacks(initializationOptions.getAgeGateCallbacks());
        setPrivacyPolicyCallbacks(initializationOptions.getPrivacyPolicyCallbacks());
        setPackagesCallbacks(initializationOptions.getPackagesCallbacks());
        setPromotionsCallbacks(initializationOptions.getPromotionsCallbacks());
        setTieredEventCallbacks(initializationOptions.getTieredEventsCallbacks());
        setAssetBundlesCallbacks(initializationOptions.getAssetBundlesCallbacks());
        setDeepLinkCallbacks(initializationOptions.getDeepLinkCallbacks());
        setLocalizationCallbacks(initializationOptions.getLocalizationCallbacks());

        // Only one path runs, in this priority: age gate, then privacy policy, then direct init.
        // The first two only show UI here. Init follows later through checkAgeGate or
        // checkPrivacyPolicy when auto-process is enabled.
        if (initializationOptions.isWithAgeGate()) {
            if (initializationOptions.getAgeGateOptions() == null) {
                LoggingUtil.e("Pelradex SDK age gate cannot be shown! Age Gate Options are null!");
                return;
            }
            LoggingUtil.d("Pelradex SDK age gate requested at init point due to options");
            checkAgeGate(initializationOptions.getAgeGateOptions().shouldBlock, initializationOptions.getAgeGateOptions().requiredAge, true);
        } else if (initializationOptions.isWithPrivacyPolicy()) {
            LoggingUtil.d("Pelradex SDK privacy policy requested at init point due to options");
            checkPrivacyPolicy(true);
        } else {
            // Ids saved earlier are loaded first, then ids from the options are merged in. On a
            // duplicate partner key, the value from the options wins. The merged map is saved
            // back.
            String data = getStorageUtil().getString("externalPartnersIds", null);
            if (data != null) {
                Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                externalIds = getGson().fromJson(data, type);
            }
            externalIds.putAll(initializationOptions.getExternalIds());
            getStorageUtil().putString("externalPartnersIds", getGson().toJson(externalIds));

            // Marks the policy as accepted so the private init() below passes its consent check on
            // this path.
            getStorageUtil().putBoolean("privacyPolicyStatus2", true);
            getStorageUtil().putBoolean("privacyPolicyPopupAsked2", false);
            LoggingUtil.w("Pelradex SDK will initialise without Privacy Policy consent or Age Gate!");
            setCoppaEnabled(initializationOptions.isCoppaEnabled());
            init();
        }
    }

    public synchronized void init(boolean isPrivacyPolicyAccepted, boolean isCoppaEnabled, HashMap<String, String> externalPartners) {
        String data = getStorageUtil().getString("externalPartnersIds", null);
        if (data != null) {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            externalIds = getGson().fromJson(data, type);
        }
        // Stored ids load first, and then the passed partners overwrite any matching keys before
        // the map is saved.
        externalIds.putAll(externalPartners);
        getStorageUtil().putString("externalPartnersIds", getGson().toJson(externalIds));
        init(isPrivacyPolicyAccepted, isCoppaEnabled);
    }

    public synchronized void init(boolean isPrivacyPolicyAccepted, boolean isCoppaEnabled) {
        // Passing false still stores the policy as accepted and the popup as not asked, so the
        // private init() below goes ahead.
        if (!isPrivacyPolicyAccepted) {
            getStorageUtil().putBoolean("privacyPolicyStatus2", true);
            getStorageUtil().putBoolean("privacyPolicyPopupAsked2", false);
            LoggingUtil.w("Pelradex SDK will initialise without Privacy Policy consent!");
        }
        setCoppaEnabled(isCoppaEnabled);
        init();
    }

    private synchronized void init() {
        // Reads consent from storage, not from a parameter, so every entry point has to have
        // written "privacyPolicyStatus2" first.
        boolean isPrivacyPolicyAccepted = getStorageUtil().getBoolean("privacyPolicyStatus2", false);
        if (!isPrivacyPolicyAccepted) {
            LoggingUtil.w("Privacy Policy not accepted! SDK will not initialise!");
            return;
        }

        if (sdkInitialised) {
            LoggingUtil.w("SDK already initialised!");
            return;
        }

        // Set before the components are started so that a repeated init call returns early instead
        // of starting everything twice.
        sdkInitialised = true;

        initComponents();

        InitializationManager.initializeSDK(context);

        // Features start 8000 ms after the components. If both handlers are null, initFeatures is
        // never scheduled from here.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Looks up the singleton when the task runs, not when it was posted.
                    PelradexSDK.getInstance(context).initFeatures();
                }
            }, 8000);
        } else if (mainThreadHandler != null) {
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PelradexSDK.getInstance(context).initFeatures();
                }
            }, 8000);
        }
    }

    /**
     * The features only need to be initialised once in the SDK lifecycle and should be called after
     * a slight delay from the SDK components initialisation.
     */
    public synchronized void initFeatures() {
        // Runs at most once. onDestroy clears sdkInitialised and sdkComponentsInitialised but not
        // this flag.
        if (sdkFeaturesInitialised) {
            return;
        }

        LoggingUtil.d("Initialising SDK Features");
        sdkFeaturesInitialised = true;

        // The session is started before device registration and before the data requests below.
        reportActivityStart();

        if (initializationOptions != null) {
            registerDevice(initializationOptions.getStore());
        } else {
            registerDevice("GooglePlay");
        }

        requestConfig();
        requestGameData();
        requestMissionConfiguration();
        requestPromotions();
        requestUserData();
        requestAssetBundles();
        requestDynamicLinkApi();
        processNotification();

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Fires 2000 ms after the requests are sent, not after their responses arrive.
                    getInitializationDataCallbacks().initializationCompleted();
                }
            }, 2000);
        } else if (mainThreadHandler != null) {
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    getInitializationDataCallbacks().initializationCompleted();
                }
            }, 2000);
        }
    }

    /**
     * The components only need to be initialised once in the SDK lifecycle and should be called on SDK start (first init).
     */
    public synchronized void initComponents() {
        // Runs at most once until onDestroy clears the flag.
        if (sdkComponentsInitialised) {
            return;
        }

        LoggingUtil.d("Initialising SDK Components");
        sdkComponentsInitialised = true;

        PelradexConfigManager.getInstance(context).setDebugMode(context);
        initialiseFirebase();
        initialiseGoogleAnalytics();
        initialiseLotame();
        NetworkUtil.registerNetworkStatusReceiver(context);
    }

    /**
     * <h2>Reset Data</h2>
     * <p>
     * Resets all data including userdata and requests it again.
     * Fails with error callbacks if there is no internet and the user is logged in.
     */
    public void resetData() {
        // Stops only when the device is offline and a user is logged in. Each data area then gets
        // its reset error and nothing is cleared.
        if (!NetworkUtil.isInternetAvailable(context) && isLoggedIn()) {
            PelradexSDK.getInstance(context).getConfigDataCallbacks().configError(ErrorCodes.ConfigResetError);
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GameDataResetError);
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UserDataResetError);
            return;
        }

        ConfigManager.getInstance(context).resetConfig();
        requestConfig();

        PackageManager.getInstance(context).resetPackages();
        PelradexGameDataManager.getInstance(context).resetGameData();
        requestGameData();

        MissionConfigurationManager.getInstance(context).resetMissionConfiguration();
        requestMissionConfiguration();

        PromotionsManager.getInstance(context).resetPromotionData();
        requestPromotions();

        // User-specific storage is cleared before the user data is reset and requested again.
        StorageUtil.getInstance(context).clearUserSpecificData();

        UserDataManager.getInstance(context).resetUserData();

        // A pending social id and provider are written into the fresh user data before
        // requestUserData. They are then cleared so they are applied only once.
        if ((SocialManager.getInstance(context).getSocialId() != null) && (SocialManager.getInstance(context).getSocialProvider() != null)) {
            setUserId(SocialManager.getInstance(context).getSocialProvider(), SocialManager.getInstance(context).getSocialId());
            SocialManager.getInstance(context).setSocialId(null);
            SocialManager.getInstance(context).setSocialProvider(null);
        }
        requestUserData();

        SocialManager.getInstance(context).resetSocialManager();

        TieredEventsManager.getInstance(context).resetTieredEvents();
        StorageUtil.getInstance(context).resetStorageUtil();
        EventManager.getInstance(context).resetEventManager();
        PelradexConfigManager.getInstance(context).resetPelradexConfigManager();
        AssetBundlesManager.getInstance(context).resetAssetBundlesData();
        requestAssetBundles();
        DailyBonusManager.getInstance(context).resetDailyBonusConfig();
        DailyBonusManager.getInstance(context).requestDailyBonus();
        SplashscreenManager.getInstance(context).resetSplashscreen();
    }

    /**
     * <h2>Initialise Lotame</h2>
     * <p>
     * Initializes Lotame if included in the build
     */
    public void initialiseLotame() {
        try {
            if (PelradexSDK.getInstance(context).isCoppaEnabled()) {
                LoggingUtil.w("COPPA enabled for the SDK. Lotame will not be initialized.");
                return;
            }
            // Under the encoding in setGDPRSettings, only 2 and 3 include personalised ads. Values
            // 0 and 1, and -1 for a choice never saved, all skip Lotame.
            if (getPrivValue() < 2) {
                LoggingUtil.w("Personalized ads not turned on. Lotame will not be initialized.");
                return;
            }

            // A client id of 0 means Lotame is not configured.
            int lotameId = PelradexConfigManager.getInstance(context).lotame.clientId;
            if (lotameId != 0) {
                CrowdControl.enableDebug(true);
                lotameTracker = new CrowdControl(context, lotameId, CrowdControl.Protocol.HTTPS);
                lotameTracker.startSession();
                LoggingUtil.d("Lotame initialized");
            } else {
                LoggingUtil.d("No Lotame key configured. Lotame will not be initialized!");
            }
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Lotame Module not included! If you want to use Lotame please include the pelradex-sdk-lotame dependency");
        }
    }

    /**
     * <h2>Initialise Google Analytics</h2>
     */
    private synchronized void initialiseGoogleAnalytics() {
        try {
            LoggingUtil.d("Enabling Google Analytics");
            // The tracker is created once and reused on later calls.
            if (mTracker == null) {
                mTracker = GoogleAnalytics.getInstance(context).newTracker(PelradexConfigManager.getInstance(context).googleServices.analyticsId);
                mTracker.enableExceptionReporting(true);
                mTracker.enableAutoActivityTracking(true);
            }
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Google Analytics couldn't be initialised. Please make sure you have the necessary dependencies and you included the 'googleAnalyticsId' key-value in your 'defaultGameConfig.json' file");
        }
    }

    /**
     * Initialise Firebase
     */
    private void initialiseFirebase() {
        // Firebase is skipped when no application id is configured.
        if (!PelradexConfigManager.getInstance(context).firebase.applicationId.isEmpty()) {
            LoggingUtil.d("Enabling Firebase");
            FirebaseOptions options =
                    new FirebaseOptions.Builder()
                            .setApplicationId(PelradexConfigManager.getInstance(context).firebase.applicationId)
                            .setApiKey(PelradexConfigManager.getInstance(context).firebase.apiKey)
                            .setGcmSenderId(PelradexConfigManager.getInstance(context).firebase.gcmSenderId)
                            .setDatabaseUrl(PelradexConfigManager.getInstance(context).firebase.databaseUrl)
                            .setStorageBucket(PelradexConfigManager.getInstance(context).firebase.storageBucket)
                            .setProjectId(PelradexConfigManager.getInstance(context).firebase.projectId)
                            .build();

            // Under unit tests, the options are built but FirebaseApp is not initialised and
            // firebaseInitialised stays unchanged.
            if (!isUnitTesting()) {
                // A start after onDestroy keeps the default FirebaseApp made by the first one.
                if (FirebaseApp.getApps(context).isEmpty()) {
                    FirebaseApp.initializeApp(context, options);
                }
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                mFirebaseAnalytics.setUserId(getPelradexUID());
                FirebaseCrashlytics.getInstance().setUserId(UserIDGenerator.getPelradexUserId(context));
                firebaseInitialised = true;
                UserIDGenerator.getFirebaseInstanceId(context);
            }
        }
    }

    public void recordCustomException(String exceptionName, String className, String threadName) {
        FirebaseCrashlyticsUtil.recordCustomException(exceptionName, className, threadName);
    }

    public void recordFPSValue(double value) {

        PerformanceUtil.getInstance(context).recordFPSStat(value);
    }

    /**
     * <h2>Check Age Gate</h2>
     */
    public synchronized void checkAgeGate(boolean shouldBlock, int requiredAge, boolean shouldTriggerCallback) {
        getStorageUtil().putBoolean("ageGateShouldBlock", shouldBlock);
        getStorageUtil().putInt("ageGateRequiredAge", requiredAge);

        getStorageUtil().putBoolean("ageGateShouldTriggerCallback", shouldTriggerCallback);

        boolean isAgeGatePassed = getStorageUtil().getBoolean("ageGatePassed", false);
        boolean isAgeGateAsked = getStorageUtil().getBoolean("ageGateAsked", false);

        // The gate opens only when it is not already showing and has never been answered. The
        // passed flag is cleared first so a gate left unfinished counts as not passed.
        if (!isShowingAgeGate && !isAgeGateAsked) {
            getStorageUtil().putBoolean("ageGatePassed", false);
            isShowingAgeGate = true;
            // Makes reportActivityStop ignore the pause caused by the gate activity, so the
            // session keeps running.
            isShowingChildActivity = true;
            Intent intent = new Intent(context, AgeGateActivity.class);
            intent.putExtra("ageGateRequirement", requiredAge);
            intent.putExtra("ageGateShouldBlock", shouldBlock);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (shouldTriggerCallback) {
                // Falls back to "0-12" when no age was stored. is16Plus is true only for the exact
                // string "16+".
                String ageRange = getStorageUtil().getString("ageGateAge", "0-12");
                boolean is16Plus = false;
                if (ageRange.equals("16+")) {
                    is16Plus = true;
                }

                // Auto-continues only when the gate was passed. It goes on to the privacy policy
                // if that is requested, and to init otherwise.
                if ((initializationOptions != null) && initializationOptions.isWithAutoProcessAgeGate() && isAgeGatePassed) {
                    if (initializationOptions.isWithPrivacyPolicy()) {
                        checkPrivacyPolicy(true);
                    } else {
                        init(false, initializationOptions.isCoppaEnabled());
                    }
                }

                getAgeGateCallbacks().ageGateStatus(isAgeGatePassed, ageRange, is16Plus);
            }
        }
    }

    /**
     * <h2>Check Privacy Policy</h2>
     */
    public synchronized void checkPrivacyPolicy(boolean shouldTriggerCallback) {
        getStorageUtil().putBoolean("privacyPolicyShouldTriggerCallback", shouldTriggerCallback);

        boolean isPrivacyPolicyAccepted = getStorageUtil().getBoolean("privacyPolicyStatus2", false);
        boolean isPrivacyPolicyAsked = getStorageUtil().getBoolean("privacyPolicyPopupAsked2", false);

        // The policy opens only when it is not already showing and has never been asked. Status is
        // set to false until the user answers.
        if (!isShowingPrivacyPolicy && !isPrivacyPolicyAsked) {
            getStorageUtil().putBoolean("privacyPolicyStatus2", false);
            isShowingPrivacyPolicy = true;
            isShowingChildActivity = true;
            Intent intent = new Intent(context, PrivacyPolicyActivity.class);
            intent.putExtra("openId", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (shouldTriggerCallback) {
                // Auto-init runs only when the policy was accepted and auto-processing is enabled.
                if ((initializationOptions != null) && isPrivacyPolicyAccepted && initializationOptions.isWithAutoProcessPrivacyPolicy()) {
                    init(true, coppaEnabled);
                }

                getPrivacyPolicyCallbacks().privacyPolicyStatus(isPrivacyPolicyAccepted);
            }
        }
    }

    /**
     * <h2>Show Privacy Policy Settings</h2>
     */
    public synchronized void showPrivacyPolicySettings() {
        isShowingChildActivity = true;
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra("openId", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * <h2>Add External Id</h2>
     */
    public void addExternalId(String partner, String id) {
        // The whole map is saved again after each change, so storage always matches externalIds.
        externalIds.put(partner, id);
        getStorageUtil().putString("externalPartnersIds", getGson().toJson(externalIds));
    }

    /**
     * <h2>Remove External Id</h2>
     */
    public void removeExternalId(String partner) {
        externalIds.remove(partner);
        getStorageUtil().putString("externalPartnersIds", getGson().toJson(externalIds));
    }

    /**
     * <h2>Show App Rate Popup</h2>
     * <p>
     * Shows a popup asking the user to submit an app store rating
     *
     * @param title                the title of the dialog
     * @param message              the message of the dialog
     * @param optionTextPositive   the title for the positive option button
     * @param optionTextNegative   the title for the negative option button
     * @param daysUntilPrompt      the number of days until we prompt the user again
     * @param launchesUntilPrompt  the number of launches until we prompt the user again
     */
    public void showAppRatePopup(String title, String message, String optionTextPositive, String optionTextNegative, int daysUntilPrompt, int launchesUntilPrompt) {
        AppRateUtil.showAppRatePopup(context, title, message, optionTextPositive, optionTextNegative, daysUntilPrompt, launchesUntilPrompt);
    }

    public void onCreate() {
        PelradexConfigManager.getInstance(context).retrieveGoogleAdvertisingId(context);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
        // These flags are read back from storage so an age gate or policy flow left open can
        // continue when the app resumes. The required age defaults to 12.
        boolean ageGateWasShowing = getStorageUtil().getBoolean("ageGateWasShowing", false);
        boolean ageGateShouldBlock = getStorageUtil().getBoolean("ageGateShouldBlock", false);
        int ageGateRequiredAge = getStorageUtil().getInt("ageGateRequiredAge", 12);
        boolean ageGateShouldTriggerCallback = getStorageUtil().getBoolean("ageGateShouldTriggerCallback", false);

        boolean privacyPolicyWasShowing = getStorageUtil().getBoolean("privacyPolicyWasShowing", false);
        boolean privacyPolicyShouldTriggerCallback = getStorageUtil().getBoolean("privacyPolicyShouldTriggerCallback", false);

        // A pending age gate takes precedence over a pending policy. A session starts only when
        // neither is pending.
        if (ageGateWasShowing) {
            checkAgeGate(ageGateShouldBlock, ageGateRequiredAge, ageGateShouldTriggerCallback);
        } else if (privacyPolicyWasShowing) {
            checkPrivacyPolicy(privacyPolicyShouldTriggerCallback);
        } else {
            reportActivityStart();

            if (sdkInitialised) {
                requestDynamicLinkApi();
                NetworkUtil.registerNetworkStatusReceiver(context);
            }
        }
    }

    public void onPause() {
        // The session stops before the network receiver is removed and recent events are saved.
        reportActivityStop();
        NetworkUtil.unregisterNetworkStatusReceiver(context);
        EventManager.getInstance(context).saveRecentEvents();
    }

    public void onDestroy() {
        // Stops the session only when one was started.
        if (SessionUtil.isSessionStarted()) {
            SessionUtil.stopSession(context);
        }

        DeepLinkManager.processedDeepLinkUrl = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }

        if (handlerThread != null) {
            // quitSafely exists only from API 18. Older devices fall back to quit.
            if (Build.VERSION.SDK_INT >= 18) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }

        sdkInitialised = false;
        sdkComponentsInitialised = false;
        // Drops the context and the singleton, so the next getInstance builds a new instance.
        context = null;
        mInstance = null;
    }

    public void onBackPressed() {
    }
}
