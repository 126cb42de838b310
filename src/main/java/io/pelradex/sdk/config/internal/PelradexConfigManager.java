/*
 * Builds one shared configuration object for the SDK. The first getInstance call reads the
 * "androidSdkConfig" JSON string from PelradexSDK. It parses that string in one of two ways: as
 * named section objects when a "version" key is present, or as flat keys when it is not. The
 * results go into five public section models that other code reads directly. The constructor also
 * sets the debug flag from DeviceUtil. It then loads the advertising ID from storage, or, when
 * none is stored, starts a background lookup through Play services that saves the ID it gets.
 */
package io.pelradex.sdk.config.internal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.config.Chartboost;
import io.pelradex.sdk.models.config.Firebase;
import io.pelradex.sdk.models.config.GoogleServices;
import io.pelradex.sdk.models.config.Lotame;
import io.pelradex.sdk.models.config.Spil;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PelradexConfigManager {
    /**
     * Guards only the creation step in getInstance; it is not used anywhere else.
     */
    private static final Object lock = new Object();
    /**
     * Marked volatile so double-checked locking is sound: a thread that sees a non-null value also
     * sees the manager's fully built state.
     */
    private static volatile PelradexConfigManager mInstance = null;

    /**
     * The section fields are public and can be replaced as a whole during parsing. They start as
     * default objects, so a section that is missing from the JSON is never left null.
     */
    public Lotame lotame;
    public Chartboost chartboost;
    public Firebase firebase;
    public GoogleServices googleServices;
    public Spil spil;
    /**
     * Stays null until it is read from storage or the background lookup returns.
     */
    private String googleAdvertisingId = null;
    /**
     * Stays false unless setDebugMode runs. If init throws before it reaches setDebugMode, debug
     * mode stays off.
     */
    private boolean debugModeEnabled;

    /**
     * Get the PelradexConfig Manager Instance.
     * @param context         The application Context.
     * @return                The PelradexConfigManager instance.
     */
    public static PelradexConfigManager getInstance(final Context context) {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building a manager.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    // The whole constructor runs under the lock on the caller's thread, including
                    // JSON parsing and the storage read.
                    mInstance = new PelradexConfigManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * PelradexConfigManager constructor.
     * @param context         The activity Context.
     */
    private PelradexConfigManager(Context context) {
        // Defaults are created before any parsing. A parse failure or an absent section therefore
        // still leaves usable objects.
        lotame = new Lotame();
        chartboost = new Chartboost();
        firebase = new Firebase();
        googleServices = new GoogleServices();
        spil = new Spil();
        try {
            // Try new Json Structure.
            JSONObject defaultJsonConfig = new JSONObject(PelradexSDK.getInstance(context).getConfigValue("androidSdkConfig"));
            // Only the presence of "version" picks the parse path; its value is just logged. A
            // non-integer "version" makes getInt throw, which skips both init paths.
            if (defaultJsonConfig.has("version")) {
                // New structure.
                int version = defaultJsonConfig.getInt("version");
                LoggingUtil.w("New Pelradex Config Structure detected! Using version: " + version);
                init(context, defaultJsonConfig);
            } else {
                // Old Structure.
                LoggingUtil.e("Old Pelradex Config detected! Using old initialisation! Please update your Pelradex Configuration to the new format!");
                deprecatedInit(context, defaultJsonConfig);
            }
        } catch (NullPointerException | JSONException e) {
            Uri docs = Uri.parse("https://goo.gl/zHzmXJ");
            LoggingUtil.e("Could not retrieve the 'androidSdkConfig' json object from the 'defaultGameConfig.json' file. Please make sure to include this file into your application and include the json object following a similar structure as found here: " + docs);
        }

        // Runs whatever the parsing outcome, so the advertising ID is always requested.
        retrieveGoogleAdvertisingId(context);
    }

    /**
     * Initialize the config manager from the new json structure.
     * @param context the application context.
     */
    private void init(Context context, JSONObject defaultJsonConfig) {
        Gson gson = PelradexSDK.getInstance(context).getGson();
        try {
            // The inner catch covers only malformed section content. If a key exists but its value
            // is not a JSON object, getJSONObject throws JSONException, and the outer catch ends
            // the method.
            if (defaultJsonConfig.has("lotame")) {
                // Only the lotame section tolerates malformed content and goes on to the next
                // section. A JsonSyntaxException from any other section ends this method.
                try {
                    // Gson maps the section's JSON text onto the model class and replaces the
                    // default object.
                    lotame = gson.fromJson(defaultJsonConfig.getJSONObject("lotame").toString(), Lotame.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("Lotame Configuration is missing from 'defaultGameConfig.json'!");
            }
            if (defaultJsonConfig.has("chartboost")) {
                chartboost = gson.fromJson(defaultJsonConfig.getJSONObject("chartboost").toString(), Chartboost.class);
            } else {
                LoggingUtil.e("Chartboost Configuration is missing from 'defaultGameConfig.json'!");
            }
            if (defaultJsonConfig.has("firebase")) {
                firebase = gson.fromJson(defaultJsonConfig.getJSONObject("firebase").toString(), Firebase.class);
            } else {
                LoggingUtil.e("Firebase Configuration is missing from 'defaultGameConfig.json'!");
            }
            if (defaultJsonConfig.has("googleServices")) {
                googleServices = gson.fromJson(defaultJsonConfig.getJSONObject("googleServices").toString(), GoogleServices.class);
            } else {
                LoggingUtil.e("Google Services Configuration are missing from 'defaultGameConfig.json'!");
            }
            if (defaultJsonConfig.has("spil")) {
                spil = gson.fromJson(defaultJsonConfig.getJSONObject("spil").toString(), Spil.class);
            } else {
                LoggingUtil.e("Pelradex Configuration is missing from 'defaultGameConfig.json'!");
            }
            // An exception thrown by an earlier section skips this call, so debug mode stays
            // off.
            setDebugMode(context);
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the config manager from the old json structure.
     * @param context the application context.
     */
    private void deprecatedInit(Context context, JSONObject defaultJsonConfig) {
        // Only these three sections are recreated here. The other two keep the defaults set in the
        // constructor.
        chartboost = new Chartboost();
        googleServices = new GoogleServices();
        spil = new Spil();
        try {
            if (defaultJsonConfig.has("chartBoostAppId")) {
                chartboost.appId = defaultJsonConfig.getString("chartBoostAppId");
            } else {
                LoggingUtil.e("Missing 'chartBoostAppId' key-value from 'defaultGameConfig.json'");
            }
            if (defaultJsonConfig.has("chartBoostAppSignature")) {
                chartboost.appSignature = defaultJsonConfig.getString("chartBoostAppSignature");
            } else {
                LoggingUtil.e("Missing 'chartBoostAppSignature' key-value from 'defaultGameConfig.json'");

            }
            if (defaultJsonConfig.has("googleIAPKey")) {
                googleServices.IAPKey = defaultJsonConfig.getString("googleIAPKey");
            } else {
                LoggingUtil.e("Missing 'googleIAPKey' key-value from 'defaultGameConfig.json'");
            }
            if (defaultJsonConfig.has("googleAnalyticsId")) {
                googleServices.analyticsId = defaultJsonConfig.getString("googleAnalyticsId");
            } else {
                LoggingUtil.e("Missing 'googleAnalyticsId' key-value from 'defaultGameConfig.json'");

            }
            // A stored override flag takes priority over the JSON. The stored subdomain is used
            // as-is, without an added dot, and is null if nothing was stored.
            if (PelradexSDK.getInstance(context).getStorageUtil().getBoolean("spilSubdomainOverride", false)) {
                spil.subDomain = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSubdomain", null);
            } else if (defaultJsonConfig.has("spilSubdomain")) {
                spil.subDomain = defaultJsonConfig.getString("spilSubdomain");
                // Adds a trailing dot so the value can be placed directly before a domain. For
                // example, "eu" becomes "eu.", while an empty string stays empty.
                if (!spil.subDomain.equals("")) {
                    spil.subDomain = spil.subDomain + ".";
                }
            } else {
                spil.subDomain = "";
                LoggingUtil.i("No Pelradex Custom Domain set. Defaulting to the regular domain.");
            }
            setDebugMode(context);
        } catch (JSONException e) {
            Uri docs = Uri.parse("https://goo.gl/zHzmXJ");
            LoggingUtil.e("Could not retrieve the 'androidSdkConfig' json object from the 'defaultGameConfig.json' file. Please make sure to include this file into your application and include the json object following a similar structure as found here: " + docs);
        }
    }
    /**
     * Returns the Google Advertising ID.
     * @return The Google Advertising ID String or null if it has not been retrieved.
     */
    public String getGoogleAdvertisingId() {
        // Returns null while the background lookup is still pending, or when Play services is
        // unavailable and no ID was stored.
        try {
            return googleAdvertisingId;
        } catch (NullPointerException e) {
            return"";
        }
    }

    /**
     * Returns if the Debug mode is enabled or not.
     * @return  Debug mode boolean.
     */
    public boolean isDebugModeEnabled(){
        return debugModeEnabled;
    }

    /**
     * Method used to set the debug mode. Sets the debugModeEnabled boolean & the LoggingUtils full logging flag
     * @param context the application context.
     */
    public void setDebugMode(final Context context) {
        // DeviceUtil alone decides the mode. This method never turns fullLogging back off, so once
        // it is enabled it stays enabled.
        debugModeEnabled = DeviceUtil.getDebugMode(context);
        if (debugModeEnabled) {
            LoggingUtil.d("PelradexSDK Debug Mode On!");
            // The Toast is posted to the main looper because it must be shown there. Whether the
            // app is running is checked when the post runs, not when it is queued.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (PelradexSDK.getInstance(context).isAppRunning()) {
                        Toast.makeText(context, "PelradexSDK Debug Mode On!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            LoggingUtil.fullLogging = true;
        }
    }

    /**
     * Retrieve and Set the googleAdvertisingId instance variable, either from storage or,
     * if not stored yet, from the Google Ad Provider in the background.
     * @param context the application context.
     */
    public void retrieveGoogleAdvertisingId(final Context context) {
        try {
            googleAdvertisingId = PelradexSDK.getInstance(context).getStorageUtil().getString("googleAdvertisingId", null);
            // The network lookup starts only when storage has no ID and Play services reports
            // SUCCESS. A stored ID always wins and is never refreshed here.
            if (googleAdvertisingId == null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            // doInBackground runs off the main thread, where the blocking ID call
                            // is allowed. Any listed failure returns null.
                            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        } catch (NullPointerException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    @Override
                    protected void onPostExecute(String advertisingId) {
                        // onPostExecute assigns the result even when it is null. Only a non-null
                        // ID is saved, which lets later launches skip the lookup.
                        googleAdvertisingId = advertisingId;
                        if (googleAdvertisingId != null) {
                            PelradexSDK.getInstance(context).getStorageUtil().putString("googleAdvertisingId", googleAdvertisingId);
                        }
                    }
                }.execute();
            }
        } catch (NoClassDefFoundError | Exception e){
            // The catch also covers NoClassDefFoundError, for when Play services classes are
            // absent at runtime. Only the exception's class name goes into the message.
            LoggingUtil.e("Something went wrong retrieving the Google Advertising ID. Exception was: " + e.getClass().getSimpleName());
            e.printStackTrace();
        }
    }

    /**
     * Used to reset the instance from the mInstance variable so we can start a new sequence without restarting the app.
     */
    public void resetPelradexConfigManager() {
        // Only clears the shared reference. Callers still holding the old manager keep using it.
        // The next getInstance builds a new one, which parses the config again and reloads the
        // advertising ID.
        mInstance = null;
    }
}
