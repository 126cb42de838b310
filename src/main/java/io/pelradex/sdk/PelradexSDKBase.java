package io.pelradex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionBuilder;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.thread.PelradexHandlerThread;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class implements all the tracking functionality.
 */
public abstract class PelradexSDKBase {

    /**
     * Application context.
     */
    public Context context;
    /**
     * Stays "0.0.0" when the package lookup in the constructor throws.
     */
    public String appVersion = "0.0.0";
    protected PelradexHandlerThread handlerThread;
    public Handler handler;
    public Handler mainThreadHandler;
    public LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<>();
    public EventActionListener globalEventActionListener;
    protected boolean sdkInitialised;
    /**
     * Static, so these flags are shared by every instance rather than reset per SDK object.
     */
    protected static boolean sdkComponentsInitialised = false;
    protected static boolean sdkFeaturesInitialised = false;
    protected boolean isAppRunning;
    public boolean isShowingAgeGate;
    public boolean isShowingPrivacyPolicy;
    public boolean isShowingChildActivity;
    private boolean isGameUnpublished = false;

    private StorageUtil storageUtil;
    private final Gson gson;
    private String pelradexToken = null;
    protected boolean isCoppaSet = false;
    protected boolean coppaEnabled = false;
    /**
     * Static: setEnvironment on any instance changes the environment seen by all instances; the
     * default is PRODUCTION.
     */
    private static PelradexEnvironment ENVIRONMENT = PelradexEnvironment.PRODUCTION;
    private boolean isUnitTesting;

    public boolean firebaseInitialised;

    public HashMap<String, String> externalIds = new HashMap<>();
    public InitializationOptions initializationOptions;

    private Runnable heartbeatRunnable;
    private Runnable performanceRunnable;
    private static FileAssetsUtil fileAssetsUtil;

    /**
     * Starts the worker thread before anything else; the thread sets handler once its looper is
     * ready.
     */
    PelradexSDKBase(Context context) {

        this.context = context;

        handlerThread = new PelradexHandlerThread("PelradexHandlerThread");
        handlerThread.setContext(context);
        handlerThread.start();

        mainThreadHandler = new Handler(Looper.getMainLooper());

        //init storage util
        storageUtil = StorageUtil.getInstance(context);

        // Instantiate the gson
        gson = new Gson();

        try {
            // Any failure is only printed and appVersion keeps its default.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Replaces the static instance on every construction; getFileAssetsUtil returns whichever
        // instance was created last.
        fileAssetsUtil = new FileAssetsUtil();

        // Init the Features Info
        FeaturesUtil.initFeaturesInformation(storageUtil, gson);
    }

    /**
     * Re-fetches the storage singleton if the field was cleared; context must be non-null for that
     * lookup.
     */
    public StorageUtil getStorageUtil() {
        if (storageUtil == null) {
            storageUtil = StorageUtil.getInstance(context);
            return storageUtil;
        }
        return storageUtil;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Sends an event to the API.
     *
     * @param event Event to send.
     */
    public void trackEvent(Event event) {
        trackEvent(event, null);
    }

    /**
     * Sends an event to the API.
     *
     * @param event          Event to send.
     * @param actionListener Callback for request events.
     */
    public synchronized void trackEvent(Event event, EventActionListener actionListener) {
        EventManager.getInstance(context).trackEvent(event, actionListener);
    }

    /**
     * Sends an event to API, queuing it to be sent later.
     *
     * @param event          Event to send.
     * @param actionListener Callback for request events.
     */
    public void trackEventQueued(Event event, EventActionListener actionListener) {
        EventManager.getInstance(context).trackEventQueued(event, actionListener);
    }

    /**
     * Sends a Special Event to the API.
     *
     * @param eventType      Constant for event to track.
     * @param data           A json object containing all the data required by that specific type of event.
     * @param actionListener CallBack for request events
     */
    public void trackSpecialEvent(String eventType, JSONObject data, EventActionListener actionListener) {
        // data must be non-null, or toString throws before the event reaches EventManager.
        LoggingUtil.d("TrackSpecialEvent: " + eventType + " Data: " + data.toString());
        EventManager.getInstance(context).trackSpecialEvent(eventType, data, actionListener);
    }

    /**
     * Process a response event.
     */
    public void processResponseEvent(final ResponseEvent responseEvent, String actionListenerId) {
        EventManager.getInstance(context).processResponseEvent(responseEvent, actionListenerId);
    }

    /**
     * Set plugin information when initialising Pelradex.
     */
    public void setPluginInformation(String pluginName, String pluginVersion) {
        getStorageUtil().putString("pluginName", pluginName);
        getStorageUtil().putString("pluginVersion", pluginVersion);
    }

    /**
     * Set the application package name.
     */
    public void setApplicationPackageName(String packageName) {
        getStorageUtil().putString("SpilApplicationPackageName", packageName);
    }

    /**
     * Get the application package name.
     */
    public String getApplicationPackageName() {
        // The stored name wins over the context; when neither exists, the result is an empty
        // string.
        if (getStorageUtil().getString("SpilApplicationPackageName", null) != null) {
            return getStorageUtil().getString("SpilApplicationPackageName", null);
        } else if (context == null) {
            return "";
        } else {
            // Caches the context package name so later calls are answered from storage.
            setApplicationPackageName(context.getPackageName());
            return context.getPackageName();
        }
    }

    public void setManualUUID() {
        UserIDGenerator.manualUUIDGeneration(context, null);
    }

    public void setManualUUID(String UUID) {
        UserIDGenerator.manualUUIDGeneration(context, UUID);
    }


    public void sendDataToUnity(String method, String data) {
        try {
            // "PelradexSDK" must match the receiving Unity GameObject name.
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        } catch (NoClassDefFoundError err) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionBuilder.getInstance().onRequestPermissionResult(context, requestCode, permissions, grantResults);
    }

    /**
     * Schedules a heartbeat every 60000 ms (one minute), preferring the worker handler and falling
     * back to the main thread.
     */
    protected void startHeartbeatSession() {
        try {
            final int interval = 60000; // Milisegundos: 60 segundos = 1 minuto
            heartbeatRunnable = new Runnable() {
                @Override
                public void run() {
                    HeartbeatEvent heartBeatEvent = new HeartbeatEvent(context);
                    heartBeatEvent.setHeartBeat();
                    ArrayList metrics;
                    // Metrics failures are swallowed, so the heartbeat is still sent without the
                    // "metrics" data.
                    try {
                        metrics = PerformanceUtil.getInstance(context).populatePerformanceMetrics();
                        JSONArray metricArray = new JSONArray(gson.toJson(metrics));
                        heartBeatEvent.addCustomData("metrics", metricArray);
                    } catch (Exception e) {

                    }
                    trackEvent(heartBeatEvent, null);
                    // Clears metrics after each heartbeat so each one covers only its own
                    // interval.
                    PerformanceUtil.getInstance(context).clearMetrics();
                    // Re-posts itself each time, which forms the repeating loop until
                    // stopHeartbeatSession removes it.
                    if (handler != null) {
                        handler.postDelayed(heartbeatRunnable, interval);
                    } else if (mainThreadHandler != null) {
                        mainThreadHandler.postDelayed(heartbeatRunnable, interval);
                    }
                }
            };
            if (handler != null) {
                handler.postDelayed(heartbeatRunnable, interval);
            } else if (mainThreadHandler != null) {
                mainThreadHandler.postDelayed(heartbeatRunnable, interval);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Must pick the same handler that startHeartbeatSession chose, or removeCallbacks misses the
     * pending runnable.
     */
    protected void stopHeartbeatSession() {
        if (handler != null) {
            handler.removeCallbacks(heartbeatRunnable);
        } else if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacks(heartbeatRunnable);
        }
    }

    /**
     * Records stats once right away, then every 9900 ms, only when handler is set.
     */
    protected void startPerformanceTracking() {
        final int interval = 9900; // Milisegundos: 9,9 segundos

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PerformanceUtil.getInstance(context).recordPerformanceStats();
                }
            });
        }

        performanceRunnable = new Runnable() {
            @Override
            public void run() {
                PerformanceUtil.getInstance(context).recordPerformanceStats();
                // Uses handler without a null check; this only runs after handler was non-null
                // when it was posted.
                handler.postDelayed(this, interval);
            }
        };

        if (handler != null) {
            handler.postDelayed(performanceRunnable, interval);
        }
    }

    protected void stopPerformanceTracking() {
        if (handler != null) {
            handler.removeCallbacks(performanceRunnable);
        }
    }

    public void processIAPPurchaseEvent(Event event, String purchaseEvent) {
        IAPUtil.processIapPurchaseEvent(context, event, purchaseEvent);
    }

    public boolean isAppRunning() {
        return isAppRunning;
    }

    public String getPelradexUID() {
        return UserIDGenerator.getPelradexUserId(context);
    }

    /**
     * Returns an Instance Id generated by firebase.
     *
     * @return instanceId
     */
    public String getFirebaseInstanceId() {
        return UserIDGenerator.getFirebaseInstanceId();
    }

    /**
     * Loads "spilToken" from storage on first call and caches it; a stored null is reread on each
     * call.
     */
    public String getPelradexToken() {
        if (pelradexToken != null) {
            return pelradexToken;
        } else {
            pelradexToken = storageUtil.getString("spilToken", null);
            return pelradexToken;
        }
    }

    /**
     * Passing null removes the stored token instead of saving an empty value.
     */
    public void setPelradexToken(String pelradexToken) {
        this.pelradexToken = pelradexToken;
        if (pelradexToken != null) {
            storageUtil.putString("spilToken", pelradexToken);
        } else {
            storageUtil.remove("spilToken");
        }
    }

    /**
     * Deletes all the current log data
     */
    public void clearLog() {
        LoggingUtil.clearLog();
    }

    /**
     * Get all the current log data
     *
     * @return the logs with all its data
     */
    public String getLog() {
        return LoggingUtil.getLog();
    }

    public long getFeatureVersionId(String featureName) {
        return FeaturesUtil.getFeaturesVersionId(featureName);
    }

    public PelradexEnvironment getEnvironment() {
        return ENVIRONMENT;
    }

    /**
     * Sets the backend environment used by the SDK.
     */
    public void setEnvironment(PelradexEnvironment environment) {
        ENVIRONMENT = environment;
    }

    public void setGlobalEventActionListener(EventActionListener eventActionListener) {
        this.globalEventActionListener = eventActionListener;
    }

    /**
     * Enable COPPA for Spil
     */
    public void setCoppaEnabled(boolean  isCoppaEnabled) {
        // Writes storage and the cached value, so isCoppaEnabled answers the new value at once.
        storageUtil.putBoolean("coppaEnabled", isCoppaEnabled);
        coppaEnabled = isCoppaEnabled;
        isCoppaSet = true;
    }

    /**
     * Returns true when Coppa is enabled.
     * Returns false when Coppa is disabled or not set.
     * The stored value is read once and cached afterwards.
     */
    public boolean isCoppaEnabled() {
        if (isCoppaSet) {
            return coppaEnabled;
        } else {
            coppaEnabled = storageUtil.getBoolean("coppaEnabled", false);
            isCoppaSet = true;
            return coppaEnabled;
        }
    }

    /**
     * This method checks if the SDK is running in a Unit Test.
     *
     * @return True if unit testing is enabled, and False if it isn't
     */
    public boolean isUnitTesting() {
        return isUnitTesting;
    }

    /**
     * Marks whether the SDK is running in a unit test.
     */
    public void setUnitTesting(boolean unitTesting) {
        this.isUnitTesting = unitTesting;
    }

    public InitializationOptions getInitializationOptions() {
        return initializationOptions;
    }

    public boolean isGameUnpublished() {
        return isGameUnpublished;
    }

    public void setGameUnpublished(boolean gameUnpublished) {
        isGameUnpublished = gameUnpublished;
    }

    public static FileAssetsUtil getFileAssetsUtil() {
        return fileAssetsUtil;
    }
}
