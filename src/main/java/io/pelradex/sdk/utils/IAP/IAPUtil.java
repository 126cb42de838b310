/*
 * Attaches store prices to in-app purchase events and sends them through the SDK's event tracking,
 * setting aside repeats and purchases without a token. initIAP records the store and, for Google
 * Play, sets up whichever billing backend is on the classpath: AIDL first, then the Billing
 * Library. Asynchronous setup callbacks set iapLibrary and isInitialised. processIapPurchaseEvent
 * routes each purchase by store and backend, builds a priced iapPurchased event or falls back to
 * the original, and hands it to checkAndSendIAPEvent. AIDL purchases wait in
 * queuedIAPPurchasedSkus until their price query answers. processValidateIAP handles server
 * verdicts and caches valid subscriptions for validateSubscription.
 */
package io.pelradex.sdk.utils.IAP;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonElement;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.iap.IAPProduct;
import io.pelradex.sdk.utils.IAP.google.IabHelper;
import io.pelradex.sdk.utils.IAP.google.IabResult;
import io.pelradex.sdk.utils.IAP.google.Inventory;
import io.pelradex.sdk.utils.IAP.google.SkuDetails;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPUtil {

    /**
     * Helper for the AIDL backend, created only when the AIDL service class is found; the AIDL
     * purchase path checks it for null before querying.
     */
    public static IabHelper mHelper;
    /**
     * Client for the Billing Library backend; getGooglePlayIapDetails passes it to
     * getIapDetailsAsync, which emits an empty list when it is null.
     */
    public static BillingClient billingClient;
    /**
     * Stays NONE until a backend is chosen. AIDL is set before its setup result is known, while
     * BILLING_LIBRARY is set only after a successful connection, so purchases arriving earlier
     * take the no-info path.
     */
    private static GoogleIAPLibrary iapLibrary = GoogleIAPLibrary.NONE;
    /**
     * Set true only by a successful setup callback, and checked by initGoogleIAP so a second call
     * after success sets nothing up again.
     */
    private static boolean isInitialised = false;

    /**
     * Per SKU, the custom data maps of AIDL purchases still waiting for their price query; every
     * read and write synchronizes on the map itself, and an entry is removed by whichever query
     * result or fallback handles it first.
     */
    private static final HashMap<String, List<HashMap<String, String>>> queuedIAPPurchasedSkus = new HashMap<>();

    /**
     * SKUs the server reported as valid subscriptions; only true is ever stored, and nothing in
     * this class removes entries, so a SKU stays validated for the life of the process.
     */
    private static HashMap<String, Boolean> validatedSubscriptions = new HashMap<>();

    /**
     * Null and "GooglePlay" both select Google Play everywhere in this class; "Amazon" selects the
     * Amazon routes, and any other value matches no branch in initIAP or processIapPurchaseEvent.
     */
    public static String store;

    public static void initIAP(Context context, String store){
        IAPUtil.store = store;
        if(store == null || store.equals("GooglePlay")){
            // A null store is treated as Google Play, the same rule processIapPurchaseEvent
            // applies.
            initGoogleIAP(context);
        } else if(store.equals("Amazon")) {

        }
    }

    private static void initGoogleIAP(Context context){
        String googlePublicKey = PelradexConfigManager.getInstance(context).googleServices.IAPKey;
        // Setup runs only with a non-empty public key from the config and when no backend has
        // finished setup yet; otherwise only an error is logged.
        if (context != null && googlePublicKey != null && googlePublicKey.length() > 0 && !isInitialised) {
            String AIDL_SERVICE = "com.android.vending.billing.IInAppBillingService$Stub";
            String BILLING_LIBRARY = "com.android.billingclient.api.BillingClient";
            // AIDL is checked first, so it wins when both libraries are present.
            if(DeviceUtil.isClass(AIDL_SERVICE)) {
                try {
                    // Chosen before setup finishes, so a failed setup still routes purchases to
                    // the AIDL path, which then sees isInitialised false and sends the original
                    // event without price.
                    iapLibrary = GoogleIAPLibrary.AIDL;
                    mHelper = new IabHelper(context, googlePublicKey);

                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                LoggingUtil.d("PelradexSDK IAP: Problem setting up In-app Billing: " + result);
                            } else {
                                LoggingUtil.d("PelradexSDK IAP: In-app Billing with AIDL is fully set up!");
                                isInitialised = true;
                            }
                        }
                    });
                } catch (Error e) {
                    // Only Error is caught in this branch, so an Exception thrown while creating
                    // the helper or starting setup reaches the caller.
                    e.printStackTrace();
                    LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library.");
                }
            } else if (DeviceUtil.isClass(BILLING_LIBRARY)) {
                try {
                    // The update listener does nothing, because this class uses the client only to
                    // query SKU details; purchases reach it through processIapPurchaseEvent
                    // instead.
                    billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            return;
                        }
                    }).build();

                    // The connection is asynchronous, so iapLibrary and isInitialised change only
                    // when this callback reports OK.
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                isInitialised = true;
                                iapLibrary = GoogleIAPLibrary.BILLING_LIBRARY;
                                LoggingUtil.d("PelradexSDK IAP: In-app Billing with Billing Library is fully set up!");
                            } else {
                                LoggingUtil.d("PelradexSDK IAP: Failed to initialize Billing Library");
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {

                        }
                    });
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library.");
                }
            }  else {
                LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library. No IAP library found. Please either use AIDL or the Billing Library");
            }

        } else {
            LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library. If you're using Google in-app purchases please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
        }
    }

    /**
     * Flattens the event's custom data into a string map with getAsString, so its values are
     * expected to be JSON primitives. For Google Play, incoming localPrice and localCurrency are
     * dropped so the queried values replace them; for example {"skuId":"gems","localPrice":"1.99"}
     * becomes {skuId=gems}. The Amazon route keeps them.
     */
    public static void processIapPurchaseEvent(Context context, Event event, String sku){
        HashMap<String, String> customData = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : event.customData.getAsJsonObject().entrySet())
        {
            if((store == null || store.equals("GooglePlay")) && (entry.getKey().equals("localPrice") || entry.getKey().equals("localCurrency")))
                continue;
            customData.put(entry.getKey(), entry.getValue().getAsString());
        }
        // A store value other than null, "GooglePlay" or "Amazon" sends no event at all.
        if(store == null || store.equals("GooglePlay")){
            processGoogleIapPurchaseEvent(context, event, sku, customData);
        } else if(store.equals("Amazon")) {
            processAmazonIapPurchaseEvent(context, event, sku, customData);
        }
    }

    /**
     * Routes by the backend chosen at setup; with NONE the original event is sent without price or
     * currency.
     */
    private static void processGoogleIapPurchaseEvent(Context context, Event event, String sku, HashMap<String, String> customData) {
        if(iapLibrary == GoogleIAPLibrary.AIDL) {
            processGoogleIapPurchaseEventAIDL(context, event, sku, customData);
        } else if(iapLibrary == GoogleIAPLibrary.BILLING_LIBRARY) {
            processGoogleIapPurchaseEventBillingLibrary(context, event, sku, customData);
        } else {
            processGoogleIapPurchaseEventNoInfo(context, event);
        }
    }

    private static void processGoogleIapPurchaseEventAIDL(Context context, final Event event, final String sku, final HashMap<String, String> customData) {
        LoggingUtil.d("PelradexSDK IAP: Google IAP Purchase detected, retrieving price and currency for SKU \"" + sku + "\" using AIDL");

        try {
            // Without a helper, a finished setup or a SKU there is nothing to query, so the
            // original event is sent unchanged.
            if (mHelper == null || !isInitialised || sku == null) {
                if (mHelper == null) {
                    LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
                }
                if (sku == null) {
                    LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because SKU was null.");
                }
                checkAndSendIAPEvent(event, context);
                return;
            }

            // The data is queued before the query starts so the listener can find it. A second
            // purchase of the same SKU made before an answer arrives joins the same list, and
            // whichever query answers first sends both.
            synchronized (queuedIAPPurchasedSkus) {
                List<HashMap<String, String>> customDataArray = queuedIAPPurchasedSkus.get(sku);
                if (customDataArray == null) {
                    customDataArray = new ArrayList<>();
                }
                customDataArray.add(customData);
                queuedIAPPurchasedSkus.put(sku, customDataArray);
            }

            // Query the local price and currency of the SKU, then send an iapPurchased event for every
            // queued purchase of it, with the price, currency and token added to its custom data.
            final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    try {
                        if (result.isFailure()) {
                            LoggingUtil.d("PelradexSDK IAP: queryAvailableProducts onQueryInventoryFinished FAILED");
                            // On a failed query the original event is sent only if this purchase's
                            // data is still queued.
                            sendQueuedPurchaseWithoutPrice(context, event, sku, customData);
                            return;
                        }

                        LoggingUtil.d("PelradexSDK IAP: queryAvailableProducts onQueryInventoryFinished SUCCESS");


                        // Only this SKU was asked for, so one product is expected; zero means the
                        // SKU is unknown to the store.
                        List<SkuDetails> skuDetailsList = inventory.getAllProducts();
                        if (skuDetailsList.size() > 1) {
                            LoggingUtil.e("PelradexSDK IAP: Google IAP query by SKU returned more than one product, this is not supposed to happen and may cause bugs! Please inform the Pelradex SDK team.");
                        }

                        if (skuDetailsList.size() == 0) {
                            LoggingUtil.e("PelradexSDK IAP: Provided SKU could not retrieve any products. Please revise the SKU parameter that is being sent to the SDK!");
                        }

                        for (SkuDetails skuDetails : skuDetailsList) {

                            List<HashMap<String, String>> customDataArray;

                            synchronized (queuedIAPPurchasedSkus) {
                                // Removing the whole list at once means each queued purchase is
                                // sent by only one query result, even when several queries for the
                                // same SKU answer.
                                customDataArray = queuedIAPPurchasedSkus.remove(skuDetails.getSku());
                            }

                            if (customDataArray != null && customDataArray.size() > 0) {
                                for (HashMap<String, String> customData : customDataArray) {
                                    IAPEvent iapEvent = new IAPEvent(context);
                                    iapEvent.setIAPPurchasedEvent();
                                    if (customData != null && !customData.isEmpty()) {
                                        for (Map.Entry<String, String> entry : customData.entrySet()) {
                                            iapEvent.addCustomData(entry.getKey(), entry.getValue());
                                        }
                                    }

                                    // Keeps only digits, dots and commas, so "$1,234.56" becomes
                                    // "1,234.56" and "€ 0,99" becomes "0,99"; the separators are
                                    // left as the store formats them.
                                    String localPrice = skuDetails.getPrice();
                                    if (localPrice != null && localPrice.length() > 0) {
                                        StringBuilder priceBuilder = new StringBuilder();

                                        for (char c : localPrice.toCharArray()) {
                                            if (Character.isDigit(c) || c == '.' || c == ',') {
                                                priceBuilder.append(c);
                                            }
                                        }

                                        localPrice = priceBuilder.toString();
                                    }

                                    iapEvent.addCustomData("localPrice", localPrice);
                                    iapEvent.addCustomData("localCurrency", skuDetails.getPriceCurrencyCode());
                                    // the unparsed price string as returned by Google
                                    iapEvent.addCustomData("rawPrice", skuDetails.getPrice());

                                    // Null when the inventory holds no owned purchase for this
                                    // SKU, which sends the token choice below to the transactionId
                                    // fallback.
                                    io.pelradex.sdk.utils.IAP.google.Purchase purchase = inventory.getPurchase(skuDetails.getSku());

                                    // A token already in the custom data wins. Otherwise the
                                    // inventory's purchase token is used, then the transactionId
                                    // as a last resort. A missing transactionId, like a "GPA."
                                    // one, leaves the event without a token.
                                    if (!iapEvent.customData.has("token") || iapEvent.customData.get("token") == null || iapEvent.customData.get("token").getAsString().equals("")) {
                                        if (purchase != null) {
                                            iapEvent.addCustomData("token", purchase.getToken());
                                        } else {
                                            // fall back to the transactionId as token, unless it starts with "GPA."
                                            String transactionId = iapEvent.getCustomDataAsString("transactionId");
                                            if (transactionId != null && !transactionId.startsWith("GPA.")) {
                                                iapEvent.addCustomData("token", transactionId);
                                            }
                                        }
                                    }

                                    // Each queued purchase goes through the token and duplicate
                                    // checks on its own.
                                    checkAndSendIAPEvent(iapEvent, context);
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        LoggingUtil.w("PelradexSDK IAP: One or more required values has a null value. Please verify that you send the correct IAP information!");
                    }
                }
            };

            // The query covers only this purchase's SKU.
            final List<String> additionalSkuList = new ArrayList<>();
            additionalSkuList.add(sku);

            ((Activity) context).runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    try {
                        mHelper.queryInventoryAsync(true, additionalSkuList, null, mQueryFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        LoggingUtil.d("PelradexSDK IAP: Error: " + e.toString());
                        // Another asynchronous helper operation is still running, so this purchase
                        // falls back to sending its original event if it is still queued.
                        sendQueuedPurchaseWithoutPrice(context, event, sku, customData);
                    }
                }
            }));
        } catch (NullPointerException e) {
            e.printStackTrace();
            LoggingUtil.w("PelradexSDK IAP: One or more required values has a null value. Please verify that you send the correct IAP information!");
        }
    }

    /**
     * Sends a queued purchase whose price query failed without price and currency, unless a query
     * of the same SKU has already taken it from the queue.
     */
    private static void sendQueuedPurchaseWithoutPrice(Context context, Event event, String sku, HashMap<String, String> customData) {
        // Removing under the lock decides who sends: if the query listener already took the list,
        // this returns and the purchase is not sent twice.
        synchronized (queuedIAPPurchasedSkus) {
            List<HashMap<String, String>> customDataArray = queuedIAPPurchasedSkus.get(sku);
            if (customDataArray == null || !customDataArray.remove(customData)) {
                return;
            }
        }
        checkAndSendIAPEvent(event, context);
    }

    /**
     * Unlike the AIDL path, nothing is queued here: each call has its own listener and sends
     * exactly one event for the purchase it was given.
     */
    private static void processGoogleIapPurchaseEventBillingLibrary(Context context, Event event, String SKU, HashMap<String, String> customData) {
        LoggingUtil.d("PelradexSDK IAP: Google IAP Purchase detected, retrieving price and currency for SKU \"" + SKU + "\" using Billing Library");
        try {
            List<String> skuList = new ArrayList<> ();
            skuList.add(SKU);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            // If the isSubscription field is present, query for subscriptions. Else, query for in-app products.
            if (event.customData.has("isSubscription")) {
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            } else {
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }

            // A null billingClient throws a NullPointerException here, which the outer catch turns
            // into sending the original event.
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                         @Nullable List<com.android.billingclient.api.SkuDetails> skuDetailsList) {

                            try {
                                // Tracks whether a matching SKU produced a priced event, so that
                                // the original event is sent once when none did.
                                boolean sent = false;
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
                                            // If the response has no matching SKU, or the response
                                            // code is not OK, the original event is sent below,
                                            // as it is when the callback throws.
                                            if(skuDetails.getSku().equals(SKU)) {
                                                // No token is added in this path, so the event
                                                // carries only a token already in the caller's
                                                // custom data; without one checkAndSendIAPEvent
                                                // renames it to iapPurchasedNoToken.
                                                IAPEvent iapEvent = new IAPEvent(context);
                                                iapEvent.setIAPPurchasedEvent();

                                                if (customData != null && !customData.isEmpty()) {
                                                    for (HashMap.Entry<String, String> entry : customData.entrySet()) {
                                                        iapEvent.addCustomData(entry.getKey(), entry.getValue());
                                                    }
                                                }

                                                String localPrice = skuDetails.getPrice();
                                                // The price is assumed non-null here; a null would
                                                // throw into the catch below, which sends the
                                                // original event.
                                                if (localPrice.length() > 0) {
                                                    StringBuilder priceBuilder = new StringBuilder();
                                                    for (char c : localPrice.toCharArray()) {
                                                        if (Character.isDigit(c) || c == '.' || c == ',') {
                                                            priceBuilder.append(c);
                                                        }
                                                    }
                                                    localPrice = priceBuilder.toString();
                                                }

                                                iapEvent.addCustomData("localPrice", localPrice);
                                                iapEvent.addCustomData("localCurrency", skuDetails.getPriceCurrencyCode());
                                                iapEvent.addCustomData("rawPrice", skuDetails.getPrice());

                                                checkAndSendIAPEvent(iapEvent, context);
                                                sent = true;
                                            }
                                        }
                                    }
                                }
                                if (!sent) {
                                    checkAndSendIAPEvent(event, context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
                                checkAndSendIAPEvent(event, context);
                            }
                        }
                    }
            );
        // If the Google billing library is missing or needed values are null, send the iapPurchased event without the additional data.
        } catch (NoClassDefFoundError | NullPointerException e) {
            e.printStackTrace();
            LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
            checkAndSendIAPEvent(event, context);
        }
    }

    /**
     * Reached while no backend is set up, including before an asynchronous Billing Library
     * connection has finished.
     */
    private static void processGoogleIapPurchaseEventNoInfo(Context context, Event event) {
        LoggingUtil.d("PelradexSDK IAP: No billing implementation detected. Will send event without price and currency code.");
        checkAndSendIAPEvent(event, context);
    }

    /**
     * Returns the billing library's details of the given SKUs as a JSON array of IAPProduct.
     */
    public static String getGooglePlayIapDetails(Context context, ArrayList<String> skuIds){
        // Blocks the calling thread until the query's listener emits; with no billingClient it
        // returns an empty JSON array at once.
        return PelradexSDK.getInstance(context).getGson().toJson(getIapDetailsAsync(billingClient, skuIds).blockingFirst());
    }

    /**
     * Emits exactly one list and then completes. Each subscription runs a new query, and only
     * in-app products are requested, so subscription SKUs never appear in the result.
     */
    public static Observable<ArrayList<IAPProduct>> getIapDetailsAsync(final BillingClient billingClient, final ArrayList<String> skuIds) {
        return Observable.create(new ObservableOnSubscribe<ArrayList<IAPProduct>>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<ArrayList<IAPProduct>> observableEmitter) {
                final ArrayList<IAPProduct> result = new ArrayList<>();

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);

                // Checked inside subscribe, so subscribers still get an empty list and a
                // completion instead of an error.
                if (billingClient == null) {
                    observableEmitter.onNext(result);
                    observableEmitter.onComplete();
                    return;
                }

                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                             @Nullable List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                                // A non-OK response or a null list emits an empty list; SKUs the
                                // store does not know are simply absent.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        for (com.android.billingclient.api.SkuDetails skuDetail : skuDetailsList) {
                                            IAPProduct iapProduct = new IAPProduct();
                                            iapProduct.skuId = skuDetail.getSku();
                                            iapProduct.price = skuDetail.getPrice();
                                            iapProduct.currency = skuDetail.getPriceCurrencyCode();

                                            result.add(iapProduct);
                                        }
                                    }
                                }
                                observableEmitter.onNext(result);
                                observableEmitter.onComplete();
                            }
                        }
                );
            }
        });
    }

    /**
     * No price lookup is made for Amazon: the caller's own localPrice and localCurrency pass
     * through. Any exception while building the new event sends the original one instead.
     */
    private static void processAmazonIapPurchaseEvent(Context context, Event event, String sku, HashMap<String, String> customData) {
        try {
            IAPEvent iapEvent = new IAPEvent(context);
            iapEvent.setIAPPurchasedEvent();

            if (customData != null && !customData.isEmpty()) {
                for (HashMap.Entry<String, String> entry : customData.entrySet()) {
                    iapEvent.addCustomData(entry.getKey(), entry.getValue());
                }
            }

            checkAndSendIAPEvent(iapEvent, context);
        } catch (Exception e) {
            checkAndSendIAPEvent(event, context);
        }
    }

    public static String getAmazonIapDetails(Context context, ArrayList<String> skuIds){
        return "";
    }

    /**
     * Synchronized on the class so the duplicate check and the add to the recent-events list
     * happen as one step for concurrent callers. A purchase ends one of three ways: renamed
     * iapPurchasedNoToken, renamed iapPurchasedDuplicate, or counted toward its promotion,
     * recorded and tracked under its own name.
     */
    private static synchronized void checkAndSendIAPEvent(Event event, Context context) {
        String skuId = event.getCustomDataAsString("skuId");
        String trId = event.getCustomDataAsString("transactionId");
        String token = null;

        if (event.customData.has("token")) {
            token = event.getCustomDataAsString("token");
        }

        // A null and an empty token both count as missing; such events are tracked but never
        // recorded, so they never make a later event a duplicate.
        if(token == null || token.equals("")){
            LoggingUtil.w("PelradexSDK IAP: IAP Purchased is missing the token! Canceling sending the original event! Sending a NO TOKEN event!");
            event.setName("iapPurchasedNoToken");
            PelradexSDK.getInstance(context).trackEvent(event, null);
            return;
        }

        ArrayList<Event> iapEventArray = EventManager.getInstance(context).getRecentIAPEvents().list;
        for(int i = 0; i < iapEventArray.size(); i++){
            // A duplicate needs the same skuId, transactionId and token as a recent event. skuId
            // and transactionId are called on directly, so both must be present whenever recent
            // events exist.
            if(skuId.equals(iapEventArray.get(i).getCustomDataAsString("skuId")) &&
                    trId.equals(iapEventArray.get(i).getCustomDataAsString("transactionId")) &&
                    iapEventArray.get(i).customData.has("token") &&
                    token.equals(iapEventArray.get(i).getCustomDataAsString("token"))){
                LoggingUtil.w("PelradexSDK IAP: IAP Purchased event already sent! Removing duplicate! Creating duplicate event for tracking!");
                event.setName("iapPurchasedDuplicate");
                PelradexSDK.getInstance(context).trackEvent(event, null);
                return;
            }
        }

        // A promotion bound to this SKU gets its purchase count raised by one, from 2 to 3 for
        // example, before the bought promotion is sent.
        if (PromotionsManager.getInstance(context).getPackagePromotionObject(skuId) != null) {
            int amountPurchased = PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).getAmountPurchased();
            PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).setAmountPurchased(amountPurchased + 1);
            PromotionsManager.getInstance(context).sendBoughtPromotion(skuId);
        }

        //add to recent iap events array.
        EventManager.getInstance(context).getRecentIAPEvents().add(event);

        //send event
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Parses the server's validation answer. "valid" is required: without it a JSONException is
     * caught and only printed, so neither callback runs. A missing skuId reaches the callbacks as
     * an empty string.
     */
    public static void processValidateIAP(Context context, String responseData) {
        try {
            JSONObject jsonObj = new JSONObject(responseData);
            boolean valid = jsonObj.getBoolean("valid");
            String reason = null;
            boolean isSubscription = false;
            String skuId = "";

            if (jsonObj.has("reason")) {
                reason = jsonObj.getString("reason");
            }

            if (jsonObj.has("isSubscription")) {
                isSubscription = jsonObj.getBoolean("isSubscription");
            }

            if (jsonObj.has("skuId")) {
                skuId = jsonObj.getString("skuId");
            }

            if (valid) {
                if (isSubscription) {
                    // Only valid subscriptions are cached, so an invalid one is requested again on
                    // each validateSubscription call.
                    validatedSubscriptions.put(skuId, true);
                }
                PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);
            } else {
                PelradexSDK.getInstance(context).getIapCallbacks().iapInvalid(skuId, reason);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * A cached SKU is reported valid at once with no request; otherwise a validateSubscription
     * event is tracked, and the server's answer comes back through processValidateIAP.
     */
    public static void validateSubscription(Context context, String skuId, String trid, String token) {
        if (validatedSubscriptions.containsKey(skuId)) {
            //already validated, notify
            PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);
            return;
        }

        IAPEvent event = new IAPEvent(context);
        event.setValidateSubscription();
        event.addCustomData("skuId", skuId);
        event.addCustomData("transactionId", trid);
        event.addCustomData("token", token);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Which Google billing backend initGoogleIAP chose, read by processGoogleIapPurchaseEvent to
     * route purchases.
     */
    enum GoogleIAPLibrary {
        NONE,
        AIDL,
        BILLING_LIBRARY
    }
}
