/*
 * Collects analytics events, adds device, session and user data to them, and hands them to
 * NetworkJob for delivery. Events that are not reserved are also copied to Firebase Analytics, and
 * some of them to lotameTracker. getInstance builds a single EventManager that owns three things:
 * a storage-backed queue of recently sent events, an in-memory IAP queue, and numbered persistence
 * buckets whose count lives both in storage and in a static field. trackEvent checks that the game
 * is published, that the name is whitelisted, that the privacy flag is set and that the name is
 * valid, then posts a network job on an SDK handler. Replies come back through a listener
 * registered in PelradexSDK.actionListenerList under a random key, and processResponseEvent
 * dispatches them. trackSpecialEvent builds events from raw JSON and routes a few names on
 * separate paths.
 */
package io.pelradex.sdk.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.gcm.GCMUtils;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.LimitedSizeQueue;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event Manager class handles event logic
 */
public class EventManager {

    // Singleton instance
    private static volatile EventManager mInstance = null;
    /**
     * Used for every storage, SDK and Firebase lookup; it is the context passed to whichever
     * getInstance call created the instance.
     */
    private Context context;

    // List used for storing recent sent events
    private LimitedSizeQueue<Event> recentSentEvents;

    // Index of the current persistence events bucket
    private static int currentPersistenceBucket;

    // List used for storing recent sent IAPEvents
    private LimitedSizeQueue<Event> recentIAPEvents;

    /**
     * Guards only the creation of the singleton in getInstance; the synchronized methods below
     * lock on the instance itself.
     */
    private static final Object lock = new Object();

    /**
     * Names allowed to reach the backend. While the list is empty, every name passes the check in
     * trackEvent. Nothing here fills it; callers fill it through the list returned by
     * getWhitelistedEvents.
     */
    private ArrayList<String> whitelistedEvents = new ArrayList<>();


    /**
     * Constructor for singleton instance
     *
     * @param context context for current class
     */
    private EventManager(Context context) {
        this.context = context;
        // The constructor reads storage, so it runs before currentPersistenceBucket is set from
        // "spilSDKPersistenceSize".
        recentSentEvents = retrieveRecentEvents();
        currentPersistenceBucket = getPersistenceListSize();
        // IAP events are kept only in memory, capped at 50, and start empty on every construction,
        // unlike recentSentEvents, which is reloaded from storage.
        recentIAPEvents = new LimitedSizeQueue<>(50);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from each building a manager. The context argument matters only on the call that creates the
     * instance; later calls ignore it.
     */
    public static EventManager getInstance(Context context) {
        // Double check locking pattern
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new EventManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Track an event: adds the default parameters and sends it on the SDK handler
     *
     * @param finalEvent
     *        Final Event object constructed from CommonEvents
     * @param actionListener
     *        Callback that returns server response to the developer
     */
    public void trackEvent(Event finalEvent, final EventActionListener actionListener) {

        // Do not send event and save network traffic if game has been marked as 'unpublished'
        if (PelradexSDK.getInstance(context).isGameUnpublished()) {
            // An archived game still feeds Firebase through trackFirebaseEvent, but nothing is
            // queued for the backend.
            LoggingUtil.e("Event " + finalEvent.getName() + " will not be sent because the game with package: " + PelradexSDK.getInstance(context).getApplicationPackageName() + " has been archived. Please request to un-archive it with the administrators of this product.");
            trackFirebaseEvent(finalEvent);
            return;
        }

        // The whitelist filters only when it is non-empty. For example, with ["levelStart"] in the
        // list, an event named "levelComplete" is logged as rejected and goes to Firebase only.
        if (!whitelistedEvents.isEmpty() && !whitelistedEvents.contains(finalEvent.getName())) {
            LoggingUtil.e("Event " + finalEvent.getName() + " will not be sent because it has not been whitelisted by the Pelradex Backend. Visit the Pelradex Console to whitelist your event or contact a Pelradex representative.");
            trackFirebaseEvent(finalEvent);
            return;
        }

        try {
            // Nothing is sent anywhere, Firebase included, until the stored "privacyPolicyStatus2"
            // flag is true; an absent flag reads as false.
            if(PelradexSDK.getInstance(context).getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
                // A name that fails DeviceUtil.isAlphaNumeric is not sent to the backend, but it
                // still reaches trackFirebaseEvent and trackLotameEvent below.
                if (DeviceUtil.isAlphaNumeric(finalEvent.getName())) {
                    LoggingUtil.d("Tracking event: " + finalEvent.toString());
                    // Defaults are added here on the caller's thread, so the stored event id
                    // counter advances before the job is posted.
                    finalEvent = addDefaultParameters(finalEvent);
                    Handler handler;
                    // The SDK's own handler is preferred and the main-thread handler is the
                    // fallback. With neither present, the method returns before the Firebase and
                    // lotameTracker calls as well.
                    if (PelradexSDK.getInstance(context).handler != null) {
                        handler = PelradexSDK.getInstance(context).handler;
                    } else if (PelradexSDK.getInstance(context).mainThreadHandler != null) {
                        handler = PelradexSDK.getInstance(context).mainThreadHandler;
                    } else {
                        LoggingUtil.e("Error sending event due to sending thread not being present: " + finalEvent.getName());
                        return;
                    }

                    final Event eventToSend = finalEvent;
                    // NetworkJob.addJob runs on the chosen handler's thread, not the caller's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new NetworkJob().addJob(context, eventToSend, new EventActionListener() {
                                @Override
                                public void onResponse(ResponseEvent event) {
                                    // Each response gets a fresh random key, under which the
                                    // caller's listener is stored and later looked up in
                                    // processResponseEvent.
                                    final String actionListenerId = UUID.randomUUID().toString();
                                    // Remove 50 elements if total size of list > threshold
                                    if(PelradexSDK.getInstance(context).actionListenerList.size() > 100) {
                                        int removed = 0;
                                        int max = 50;
                                        // Remove key value pairs in a safe manner
                                        Iterator it = PelradexSDK.getInstance(context).actionListenerList.keySet().iterator();
                                        // The removed != max test stops after exactly 50 removals;
                                        // hasNext covers the case where fewer entries remain.
                                        while(it.hasNext() && removed != max) {
                                            removed++;
                                            it.next();
                                            it.remove();
                                        }
                                    }
                                    // The listener is registered before processResponseEvent runs
                                    // so that it can be found there by actionListenerId.
                                    PelradexSDK.getInstance(context).actionListenerList.put(actionListenerId, actionListener);
                                    PelradexSDK.getInstance(context).processResponseEvent(event, actionListenerId);
                                }
                            });
                        }
                    });
                } else {
                    LoggingUtil.e("Event name is invalid! Please only use a-z, A-Z, 0-9, -, _ characters for your event name!");
                }
                // Runs for both valid and invalid names; only valid names had defaults added
                // above.
                trackFirebaseEvent(finalEvent);
                trackLotameEvent(finalEvent);
            } else {
                // Privacy policy status not set, the event is dropped
                LoggingUtil.e("Pelradex SDK not initialised! Event with name: " + finalEvent.getName() + " will not be sent!");
            }
        } catch (Exception e) {
            // Any failure in the checks or the posting is printed and swallowed, and the caller's
            // listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * Builds a Bundle from the event's customData and logs it through FirebaseAnalytics, but only
     * when the SDK marks Firebase initialised and the name is not reserved. Values are mapped by
     * type: booleans stay booleans, numbers become longs, strings shorter than 100 characters stay
     * strings, JSON null becomes the text "null", and objects or non-empty arrays become nested
     * bundles through getFirebaseBundleFromJson.
     */
    private void trackFirebaseEvent(Event finalEvent){
        if(PelradexSDK.getInstance(context).firebaseInitialised){
            if(!isReservedEvent(finalEvent)){
                Bundle params = new Bundle();
                for (Map.Entry<String, JsonElement> param : finalEvent.customData.entrySet()) {
                    // A JSON null is stored as the string "null". None of the later type checks
                    // match it, so it is written once.
                    if (param.getValue().isJsonNull()) {
                        params.putString(param.getKey(), "null");
                    }
                    if (param.getValue().isJsonPrimitive()) {
                        if (param.getValue().getAsJsonPrimitive().isBoolean()) {
                            params.putBoolean(param.getKey(), param.getValue().getAsJsonPrimitive().getAsBoolean());
                        } else if (param.getValue().getAsJsonPrimitive().isString()) {
                            // Strings of 100 characters or more are left out entirely rather than
                            // shortened.
                            if (param.getValue().getAsJsonPrimitive().getAsString().length() < 100) {
                                params.putString(param.getKey(), param.getValue().getAsJsonPrimitive().getAsString());
                            }
                        } else if (param.getValue().getAsJsonPrimitive().isNumber()) {
                            // getAsLong drops any fraction, so 2.7 is sent as 2.
                            params.putLong(param.getKey(), param.getValue().getAsJsonPrimitive().getAsLong());
                        }
                    }
                    // At this top level an empty array is skipped, while an object is converted
                    // even when it is empty.
                    if ((param.getValue().isJsonArray() && param.getValue().getAsJsonArray().size() > 0) || param.getValue().isJsonObject()) {
                        Bundle arrayBundle = getFirebaseBundleFromJson(param.getValue());
                        params.putBundle(param.getKey(), arrayBundle);
                    }
                }

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                // Logs under the event's name unchanged, including names that failed the
                // alphanumeric check in trackEvent.
                mFirebaseAnalytics.logEvent(finalEvent.getName(), params);
                LoggingUtil.d("PelradexSDK Firebase Event: " + "###" + finalEvent.getName() + "###" + " With Params: " + finalEvent.customData.toString());
            }
        }
    }

    /**
     * Only ad events recognised by isLotameAdvertisementEvent and the purchase event pass. For
     * each, eventName, pelradexUID and every customData entry are added to lotameTracker, then
     * bcp() is posted on the SDK handler.
     */
    private void trackLotameEvent(Event finalEvent){
        try {
            if(PelradexSDK.getInstance(context).lotameTracker != null && PelradexSDK.getInstance(context).lotameTracker.isInitialized()){
                if(!isReservedEvent(finalEvent)){
                    if(isLotameAdvertisementEvent(finalEvent) || isLotamePurchaseEvent(finalEvent)) {
                        PelradexSDK.getInstance(context).lotameTracker.add("eventName", finalEvent.getName());
                        PelradexSDK.getInstance(context).lotameTracker.add("pelradexUID", PelradexSDK.getInstance(context).getPelradexUID());
                        for (Map.Entry<String, JsonElement> param : finalEvent.customData.entrySet()) {
                            // getAsString renders primitives. A value it cannot render, such as a
                            // JSON object, throws, and the outer catch absorbs the error, so bcp()
                            // is not posted for that event.
                            PelradexSDK.getInstance(context).lotameTracker.add(param.getKey(), param.getValue().getAsString());
                        }

                        // Without the SDK handler, the values are added but bcp() is not called
                        // for this event.
                        if(PelradexSDK.getInstance(context).handler != null) {
                            PelradexSDK.getInstance(context).handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // bcp() runs on the handler thread; any IOException or
                                        // NullPointerException it throws is printed, not rethrown.
                                        PelradexSDK.getInstance(context).lotameTracker.bcp();
                                    } catch (NullPointerException | IOException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        LoggingUtil.d("PelradexSDK Lotame Event: " + "###" + finalEvent.getName() + "###" + " With Params: " + finalEvent.customData.toString());
                    }
                }
            }
        } catch (Exception | NoClassDefFoundError e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
        }
    }

    /**
     * Make event transmission
     *
     * @param finalEvent
     *        Final Event object constructed from CommonEvents
     * @param actionListener
     *        Callback that returns server response to the developer
     */
    public void trackEventQueued(Event finalEvent, EventActionListener actionListener) {
        try {
            // Unlike trackEvent, this path adds no defaults, runs no checks, does no Firebase
            // logging and registers no listener. The event is marked queued and handed straight to
            // NetworkJob with the caller's listener, on the calling thread. Heartbeat events are
            // dropped with an info log.
            if (!(finalEvent instanceof HeartbeatEvent)) {
                finalEvent.setQueued(true);
                new NetworkJob().addJob(context, finalEvent, actionListener);
            } else {
                LoggingUtil.i("Event cancelled: " + finalEvent.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translate events from a special form into CommonEvents
     * Responses are forwarded to Unity
     *
     * @param eventName name of the event
     * @param jsonObject custom data belonging to event
     * @param eventActionListener callback to be executed after event has returned from server
     */
    public void trackSpecialEvent(final String eventName, final JSONObject jsonObject, final EventActionListener eventActionListener) {
        // Builds a plain Event from the name and every key of jsonObject, then routes it by the
        // lowercased, trimmed name, so " IapPurchased " matches "iappurchased".
        Event event = new Event(context);
        event.setName(eventName);

        try {
            // Iterates by index over names(); an empty object skips the loop and yields an event
            // with no custom data.
            for (int i = 0; i < jsonObject.length(); i++) {
                String key = jsonObject.names().getString(i);
                // org.json yields Integer, Long or Double for numbers depending on their form and
                // size, so each wrapper type has its own branch. Any other value, such as
                // JSONObject.NULL, is stored as the text "INVALID PARAMETER TYPE".
                if (jsonObject.get(key) instanceof String) {
                    event.addCustomData(key, jsonObject.getString(key));
                } else if (jsonObject.get(key) instanceof Integer) {
                    event.addCustomData(key, jsonObject.getInt(key));
                } else if (jsonObject.get(key) instanceof Boolean) {
                    event.addCustomData(key, jsonObject.getBoolean(key));
                } else if (jsonObject.get(key) instanceof Double) {
                    event.addCustomData(key, jsonObject.getDouble(key));
                } else if (jsonObject.get(key) instanceof Long) {
                    event.addCustomData(key, jsonObject.getLong(key));
                } else if (jsonObject.get(key) instanceof JSONObject) {
                    event.addCustomData(key, jsonObject.getJSONObject(key));
                } else if (jsonObject.get(key) instanceof JSONArray) {
                    event.addCustomData(key, jsonObject.getJSONArray(key));
                } else {
                    event.addCustomData(key, "INVALID PARAMETER TYPE");
                }
            }

            if (eventName.toLowerCase().trim().equals("iappurchased")) {
                IAPEvent iapEvent = new IAPEvent(context);
                iapEvent.setIAPPurchasedEvent();
                // The IAPEvent takes over the customData gathered above from the plain event.
                iapEvent.customData = event.customData;

                String skuId = iapEvent.getCustomDataAsString("skuId");
                String transactionId = iapEvent.getCustomDataAsString("transactionId");

                // A missing skuId or transactionId marks a test call, which is tracked directly.
                // With both present, PelradexSDK.processIAPPurchaseEvent takes over using the SKU.
                if (skuId == null || transactionId == null) {
                    // Test mode call
                    LoggingUtil.d("iappurchased detected in test mode");
                    this.trackEvent(iapEvent, new EventActionListener() {
                        @Override
                        public void onResponse(ResponseEvent response) {
                            if (eventActionListener != null) {
                                eventActionListener.onResponse(response);
                            }

                            // Every response is also forwarded as JSON to sendDataToUnity under
                            // "OnResponseReceived", whether or not the caller supplied a listener.
                            PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", response.toJSONString(false));
                        }
                    });
                } else {
                    // Production call
                    LoggingUtil.d("iappurchased detected, retrieving price and currency for SKU \"" + skuId + "\"");
                    PelradexSDK.getInstance(context).processIAPPurchaseEvent(iapEvent, skuId);
                }
            } else if (eventName.toLowerCase().trim().equals("updateplayerdata")) {
                // Update player data
                if (event.customData.has("wallet")) {
                    try {
                        // The wallet value is read as a string and reparsed into a JSONObject so
                        // that it is sent nested. The old entry is removed only after parsing
                        // succeeds, so a parse failure leaves it as it was.
                        JSONObject walletObject = new JSONObject(event.getCustomDataAsString("wallet"));
                        event.customData.remove("wallet");
                        event.addCustomData("wallet", walletObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (event.customData.has("inventory")) {
                    try {
                        // Same treatment as wallet: nested on success, left untouched when the
                        // string is not a JSON object.
                        JSONObject inventoryObject = new JSONObject(event.getCustomDataAsString("inventory"));
                        event.customData.remove("inventory");
                        event.addCustomData("inventory", inventoryObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rewrites trackingOnly as the boolean that getCustomDataAsBoolean returns,
                // replacing whatever form the caller sent.
                event.addCustomData("trackingOnly", event.getCustomDataAsBoolean("trackingOnly"));
                // updatePlayerData passes the caller's listener straight through, without the
                // sendDataToUnity forwarding used on the other paths.
                this.trackEvent(event, eventActionListener);
            } else if (eventName.toLowerCase().trim().equals("requestrewardvideo")) {
                // Request reward video
                LoggingUtil.w("Ad part is removed from Pelradex SDK");
            } else {
                // The requestrewardvideo branch above only logs a warning: nothing is sent and
                // eventActionListener is never called. Every other name goes through trackEvent
                // with the same forwarding wrapper as the test-mode purchase path.
                this.trackEvent(event, new EventActionListener() {
                    @Override
                    public void onResponse(ResponseEvent response) {
                        if (eventActionListener != null) {
                            eventActionListener.onResponse(response);
                        }

                        PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", response.toJSONString(false));
                    }
                });
            }
        } catch (JSONException e) {
            // A JSONException anywhere above ends the call, so the event is neither tracked nor
            // answered.
            e.printStackTrace();
        }
    }

    /**
     * Mutates and returns the same event, adding the fields sent with every event. With COPPA
     * enabled, deviceId, googleAdvertisingId and androidId are left out.
     */
    @SuppressLint("HardwareIds")
    private Event addDefaultParameters(Event event){
        // Each call consumes one value of the stored eventId counter.
        event.setEventId(getInstance(context).getEventId());

        event.addData("id", event.getEventId());
        event.addData("ts", event.getTimestamp());

        if(!PelradexSDK.getInstance(context).isCoppaEnabled()){
            event.addData("deviceId", UserIDGenerator.getUniqueDeviceId(context));
        }

        event.addData("uid", UserIDGenerator.getPelradexUserId(context));
        event.addData("gcmId", GCMUtils.getGCMID(context));

        Locale locale;
        // From API 24 the first entry of the locale list is the primary locale; older versions
        // expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        event.addData("locale", locale.toString());
        event.addData("appVersion", PelradexSDK.getInstance(context).appVersion);
        // A fixed version string sent with every event.
        event.addData("apiVersion", "5.0.0");

        String pluginName = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginName", null);
        String pluginVersion = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginVersion", null);

        // Plugin fields are sent only as a pair; if either is missing, both are omitted.
        if (pluginName != null && pluginVersion != null) {
            event.addData("pluginName", pluginName);
            event.addData("pluginVersion", pluginVersion);
        }

        event.addData("os", "Android");
        event.addData("osVersion", Build.VERSION.RELEASE);
        event.addData("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        event.addData("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The offset is in minutes and includes daylight saving. For UTC+1 during summer time,
        // 3,600,000 + 3,600,000 ms divided by 60,000 gives "120"; zones west of UTC give negative
        // values.
        event.addData("timezoneOffset", "" + ((calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (1000 * 60)));

        event.addData("tto", SessionUtil.getTotalTimeOpen(context));
        event.addData("sessionId", SessionUtil.getSessionId(context));
        event.addData("sessionDuration", SessionUtil.getSessionDuration());

        String store = PelradexSDK.getInstance(context).getStorageUtil().getString("store", null);
        // store is added even when it was never set, in which case the value is null.
        event.addData("store", store);

        String googleAdvertisingId = PelradexConfigManager.getInstance(context).getGoogleAdvertisingId();
        if (googleAdvertisingId != null && !PelradexSDK.getInstance(context).isCoppaEnabled()) {
            event.addData("googleAdvertisingId", googleAdvertisingId);
        }

        try {
            if(!PelradexSDK.getInstance(context).isCoppaEnabled()){
                // A NullPointerException while reading ANDROID_ID is swallowed so that the
                // remaining fields are still added.
                event.addData("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        } catch (NullPointerException ignored) {
        }

        // Check if user is merged or linked to Pelradex User ID and add relevant information
        if (UserDataManager.getInstance(context).getUserData() != null) {
            // externalUserId is attached only when the stored user data has both a provider and a
            // user id.
            String userProvider = UserDataManager.getInstance(context).getUserData().getProvider();
            String userID = UserDataManager.getInstance(context).getUserData().getUserID();

            if (userProvider != null && userID != null) {
                try {
                    JSONObject externalUserIdObject = new JSONObject();
                    externalUserIdObject.put("provider", userProvider);
                    externalUserIdObject.put("userId", userID);
                    event.addData("externalUserId", externalUserIdObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Add external user ids
        try {
            // externalIds is always added, as an empty array when no ids are registered. Each
            // entry has the form {"provider": key, "id": value}.
            JSONArray userIds = new JSONArray();
            for (Map.Entry<String, String> entry : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject idObject = new JSONObject();
                idObject.put("provider", entry.getKey());
                idObject.put("id", entry.getValue());
                userIds.put(idObject);
            }
            event.addData("externalIds", userIds);
        } catch (JSONException ignored) {
        }

        return event;
    }

    /**
     * Receive event from server, process data and call developer listener with data
     *
     * @param responseEvent
     *        Response event received from the server
     * @param actionListenerId
     *        Key of the listener registered for this response
     */
    public void processResponseEvent(ResponseEvent responseEvent, String actionListenerId) {
        // A null actionListenerId, or an id whose listener was already dropped, means no per-call
        // callback; the response is still processed.
        EventActionListener actionListener = null;
        if (actionListenerId != null) {
            actionListener = PelradexSDK.getInstance(context).actionListenerList.get(actionListenerId);
        }

        // A null responseEvent does nothing at all, and any registered listener stays in the map.
        if (responseEvent != null) {
            LoggingUtil.d("Event Received: " + responseEvent);
            LoggingUtil.i("Event Received: " + responseEvent);
            // The condition reads as (listener present and not skipProcessing) or no listener. In
            // those cases processData runs before any callback. A listener with skipProcessing set
            // gets the response without processData.
            if (actionListener != null && !actionListener.skipProcessing || actionListener == null) {
                responseEvent.processData(context);
                if (actionListener != null) {
                    actionListener.onResponse(responseEvent);
                }

                // globalEventActionListener sees every response in both branches, always after the
                // per-call listener.
                if(PelradexSDK.getInstance(context).globalEventActionListener != null) {
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(responseEvent);
                }

                // Remove current listener from list, callback already called
                PelradexSDK.getInstance(context).actionListenerList.remove(actionListenerId);
            } else {
                actionListener.onResponse(responseEvent);
                if(PelradexSDK.getInstance(context).globalEventActionListener != null) {
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(responseEvent);
                }
                // Remove current listener from list, callback already called
                PelradexSDK.getInstance(context).actionListenerList.remove(actionListenerId);
            }
        }
    }

    /**
     * Recursively turns a JSON object or array into a Bundle, using the same value rules as
     * trackFirebaseEvent. Array elements are keyed "key_0", "key_1" and so on. A primitive or null
     * passed in directly yields an empty bundle.
     */
    private Bundle getFirebaseBundleFromJson(JsonElement jsonElement){
        Bundle params = new Bundle();
        if(jsonElement.isJsonObject()){
            for (Map.Entry<String, JsonElement> param : jsonElement.getAsJsonObject().entrySet()) {
                if (param.getValue().isJsonNull()) {
                    params.putString(param.getKey(), "null");
                }
                if (param.getValue().isJsonPrimitive()) {
                    if (param.getValue().getAsJsonPrimitive().isBoolean()) {
                        params.putBoolean(param.getKey(), param.getValue().getAsJsonPrimitive().getAsBoolean());
                    } else if (param.getValue().getAsJsonPrimitive().isString()) {
                        if (param.getValue().getAsJsonPrimitive().getAsString().length() < 100) {
                            params.putString(param.getKey(), param.getValue().getAsJsonPrimitive().getAsString());
                        }
                    } else if (param.getValue().getAsJsonPrimitive().isNumber()) {
                        params.putLong(param.getKey(), param.getValue().getAsJsonPrimitive().getAsLong());
                    }
                }
                // Unlike at the top level, a nested empty array becomes an empty bundle here.
                if (param.getValue().isJsonArray() || param.getValue().isJsonObject()) {
                    Bundle innerBundle = getFirebaseBundleFromJson(param.getValue());
                    params.putBundle(param.getKey(), innerBundle);
                }
            }
        } else if(jsonElement.isJsonArray()){
            int arrayCount = 0;
            for (JsonElement param : jsonElement.getAsJsonArray()) {
                // The counter advances for every element, including long strings that are skipped,
                // so keys keep their array positions. For example, in ["a", null, true], the value
                // true is stored under "key_2".
                String key = "key_" + arrayCount;
                if (param.isJsonNull()) {
                    params.putString(key, "null");
                }
                if (param.isJsonPrimitive()) {
                    if (param.getAsJsonPrimitive().isBoolean()) {
                        params.putBoolean(key, param.getAsJsonPrimitive().getAsBoolean());
                    } else if (param.getAsJsonPrimitive().isString()) {
                        if (param.getAsJsonPrimitive().getAsString().length() < 100) {
                            params.putString(key, param.getAsJsonPrimitive().getAsString());
                        }
                    } else if (param.getAsJsonPrimitive().isNumber()) {
                        params.putLong(key, param.getAsJsonPrimitive().getAsLong());
                    }
                }
                if (param.isJsonArray() || param.isJsonObject()) {
                    Bundle innerBundle = getFirebaseBundleFromJson(param);
                    params.putBundle(key, innerBundle);
                }

                arrayCount++;
            }
        }

        return params;
    }

    /**
     * Retrieve recent sent events from storage
     *
     * @return list of recent sent events
     */
    private LimitedSizeQueue<Event> retrieveRecentEvents() {
        // Capacity is 100, and the parsed list replaces the queue's list directly. A missing or
        // unparseable "spilSDKRecentEventList" entry gives an empty list.
        LimitedSizeQueue<Event> recentEvents = new LimitedSizeQueue<>(100);
        String recentEventsStringList = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSDKRecentEventList", null);
        if (recentEventsStringList != null) {
            try {
                recentEvents.list = PelradexSDK.getInstance(context).getGson().fromJson(recentEventsStringList, new TypeToken<ArrayList<Event>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // set new recent events list if result is not parseable
                recentEvents.list = new ArrayList<>();
            }
        } else {
            recentEvents.list = new ArrayList<>();
        }
        return recentEvents;
    }

    /**
     * Save recent events to SharedPreferences
     */
    public synchronized void saveRecentEvents() {
        // Overwrites the stored entry with the whole in-memory list serialised by Gson.
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKRecentEventList", PelradexSDK.getInstance(context).getGson().toJson(recentSentEvents.list));
    }

    /**
     * Returns list of recently sent events
     *
     * @return list of recently sent events
     */
    public synchronized LimitedSizeQueue<Event> getRecentSentEvents() {
        // Returns the live queue, not a copy, so changes made through it are seen by
        // addToRecentSentEvents and saveRecentEvents.
        return recentSentEvents;
    }

    /**
     * Adds event to recently sent list
     *
     * @param event event to be added
     */
    public synchronized void addToRecentSentEvents(Event event) {
        getRecentSentEvents().add(event);
    }

    /**
     * Returns the persistence events stored in the given bucket
     *
     * @return list of persistence events
     */
    public synchronized ArrayList<Event> getPersistenceEventsList(int bucketNumber) {
        try {
            // Each bucket lives under its own storage key: "spilSDKPersistenceSpilEvents" followed
            // by the bucket number, so bucket 2 is under "spilSDKPersistenceSpilEvents2". A
            // missing key or malformed JSON gives an empty list and leaves storage untouched.
            String eventList = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSDKPersistenceSpilEvents" + bucketNumber, null);
            if (eventList == null) {
                return new ArrayList<>();
            } else {
                // return an empty list if result is not parseable
                try {
                    return PelradexSDK.getInstance(context).getGson().fromJson(eventList, new TypeToken<ArrayList<Event>>() {
                    }.getType());
                } catch (JsonSyntaxException ignored) {
                    return new ArrayList<>();
                }
            }
        } catch (Error | Exception e) {
            // If reading fails, the stored bucket is removed and an empty list is returned
            e.printStackTrace();
            ArrayList<Event> events = new ArrayList<>();
            PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + bucketNumber);
            return events;
        }
    }

    /**
     * Save persistence events to SharedPreferences
     */
    public synchronized void savePersistenceEventsList(ArrayList<Event> eventDataList, int bucketNumber) {
        try {
            // On success the caller's list is left unchanged and the stored bucket fully
            // overwritten.
            String jsonString = PelradexSDK.getInstance(context).getGson().toJson(eventDataList);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + bucketNumber, jsonString);
        } catch (Error | Exception e) {
            // If saving fails, the list is cleared and stored empty
            e.printStackTrace();
            eventDataList.clear();
            String jsonString = PelradexSDK.getInstance(context).getGson().toJson(eventDataList);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + bucketNumber, jsonString);
        }
    }


    /**
     * Empties the caller's list and deletes the bucket's key, then lowers the bucket count by one
     * unless it is already 1. The decrement happens whichever bucket number was cleared: with a
     * count of 3, clearing bucket 1 leaves a count of 2.
     */
    public synchronized void clearPersistenceEventDataList(ArrayList<Event> eventDataList, int bucketNumber) {
        eventDataList.clear();
        PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + bucketNumber);

        if (EventManager.currentPersistenceBucket > 1) {
            EventManager.currentPersistenceBucket--;
            PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", EventManager.currentPersistenceBucket);
        }
    }

    /**
     * Adds event to persistence data list
     *
     * @param eventData event to be added
     */
    public synchronized void addToPersistenceEventDataList(Event eventData) {
        // Appends to the current bucket while it holds fewer than 51 events, so a bucket fills up
        // to 51. A full bucket is saved as it is, the count is raised and persisted under
        // "spilSDKPersistenceSize", and the new event starts the next bucket alone. For example,
        // with bucket 1 full, the event goes to bucket 2 and the size becomes 2.
        ArrayList<Event> eventList = getPersistenceEventsList(currentPersistenceBucket);
        if (eventList.size() < 51) {
            eventList.add(eventData);
            savePersistenceEventsList(eventList, currentPersistenceBucket);
        } else {
            savePersistenceEventsList(eventList, currentPersistenceBucket);
            currentPersistenceBucket += 1;
            PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", currentPersistenceBucket);
            ArrayList<Event> newEventList = new ArrayList<>();
            newEventList.add(eventData);
            savePersistenceEventsList(newEventList, currentPersistenceBucket);
        }
    }

    /**
     * Get persistence list size from Storage Util
     *
     * @return Returns current persistence bucket count. Returns 1 if value is not set.
     */
    public synchronized int getPersistenceListSize() {
        try {
            // A missing key and a failed read both give 1, so bucket numbering starts at 1.
            return PelradexSDK.getInstance(context).getStorageUtil().getInt("spilSDKPersistenceSize", 1);
        } catch (Error | Exception e) {
            return 1;
        }
    }

    public LimitedSizeQueue<Event> getRecentIAPEvents() {
        // Ensures callers never receive a queue whose list is null, for instance after
        // setRecentIAPEvents supplied one.
        if (recentIAPEvents.list == null) {
            recentIAPEvents.list = new ArrayList<Event>();
            return recentIAPEvents;
        } else {
            return recentIAPEvents;
        }
    }

    public void setRecentIAPEvents(LimitedSizeQueue<Event> recentIAPEvents) {
        // Replaces the queue wholesale; the 50-entry limit set in the constructor applies only if
        // the new queue carries it.
        this.recentIAPEvents = recentIAPEvents;
    }

    /**
     * Get and increment the event id counter
     *
     * @return the event id
     */
    public long getEventId() {
        // Returns the stored value and then stores that value plus one, so the first call returns
        // 0 and the next returns 1. The counter persists across restarts through storage.
        long eventId = PelradexSDK.getInstance(context).getStorageUtil().getLong("eventId", 0);
        PelradexSDK.getInstance(context).getStorageUtil().putLong("eventId", eventId + 1);
        return eventId;
    }

    /**
     * Get and increment the send id counter
     *
     * @return the send id
     */
    public long getSendId() {
        // Same read-then-increment scheme as getEventId, with its own "sendId" key.
        long sendId = PelradexSDK.getInstance(context).getStorageUtil().getLong("sendId", 0);
        PelradexSDK.getInstance(context).getStorageUtil().putLong("sendId", sendId + 1);
        return sendId;
    }

    /**
     * Matches exact, case-sensitive names. Reserved events are kept out of Firebase and
     * lotameTracker, though trackEvent still sends them to the backend.
     */
    public static boolean isReservedEvent(Event event){
        if (event.getName().equals("requestAssetBundles") || event.getName().equals("requestConfig") || event.getName().equals("requestGameData") || event.getName().equals("setCurrencyLimit") ||
                event.getName().equals("setItemLimit") || event.getName().equals("heartBeat") || event.getName().equals("validateSubscription") || event.getName().equals("initializeSdk") ||
                event.getName().equals("userChange") || event.getName().equals("requestMissionConfig") || event.getName().equals("updateUserMissionData") || event.getName().equals("requestMoreApps") ||
                event.getName().equals("requestSplashscreen") || event.getName().equals("requestDailyBonus") || event.getName().equals("droppedSplashscreen") || event.getName().equals("requestPromotions") ||
                event.getName().equals("showPromotionScreen") || event.getName().equals("boughtPromotion") || event.getName().equals("claimToken") || event.getName().equals("requestServerTime") ||
                event.getName().equals("userLogin") || event.getName().equals("userLogout") || event.getName().equals("userPlayAsGuest") || event.getName().equals("requestTieredEvents") ||
                event.getName().equals("updateTieredEventProgress") || event.getName().equals("claimTierReward") || event.getName().equals("showTieredEventProgress") || event.getName().equals("requestUserData") ||
                event.getName().equals("mergeUserData") || event.getName().equals("requestOtherUsersGameState") || event.getName().equals("updateGameState") || event.getName().equals("updatePlayerData") ||
                event.getName().equals("advertisementInitialized") || event.getName().equals("requestLocalization") || event.getName().equals("localizationKeyNotFound")
                || event.getName().equals("install") || event.getName().equals("update") || event.getName().equals("privacyChanged") || event.getName().equals("sessionStart")|| event.getName().equals("sessionStop")
                || event.getName().equals("error")) {
            return true;
        }

        return false;
    }

    /**
     * Exact, case-sensitive names of the ad callbacks that trackLotameEvent forwards.
     */
    public static boolean isLotameAdvertisementEvent(Event event){
        if (event.getName().equals("bannerDidClick") || event.getName().equals("bannerDidDisplay") || event.getName().equals("bannerDidHide") || event.getName().equals("bannerDidMonetize") ||
                event.getName().equals("interstitialDidClick") || event.getName().equals("interstitialDidDisplay") || event.getName().equals("interstitialDidClose") || event.getName().equals("interstitialDidMonetize") ||
                event.getName().equals("rewardedVideoDidClick") || event.getName().equals("rewardedVideoDidClose") || event.getName().equals("rewardedVideoDidDismiss")) {
            return true;
        }

        return false;
    }

    public static boolean isLotamePurchaseEvent(Event event){
        // Only the exact, case-sensitive name "iapPurchased" counts.
        if (event.getName().equals("iapPurchased")) {
            return true;
        }

        return false;
    }

    public ArrayList<String> getWhitelistedEvents() {
        // Returns the live list, so entries a caller adds take effect in trackEvent immediately.
        return whitelistedEvents;
    }

    public void resetEventManager(){
        // Clears only the static reference. The next getInstance builds a fresh manager that
        // reloads recent events and the bucket count from storage, overwriting the static
        // currentPersistenceBucket, while code still holding the old object keeps using it.
        mInstance = null;
    }
}
