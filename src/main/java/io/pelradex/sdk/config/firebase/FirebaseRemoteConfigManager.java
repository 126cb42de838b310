package io.pelradex.sdk.config.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around FirebaseRemoteConfig. Each call fetches the shared instance, so nothing
 * is cached here. Calls that catch NoClassDefFoundError keep the app running when the Firebase
 * library is absent at runtime.
 */
public class FirebaseRemoteConfigManager {

    /**
     * Define the Firebase Remote Config default parameter values from a json object.
     * Nested json objects are stored as their string representation.
     * @param jsonString the json string that can be used to define the default values of the Firebase Remote Config parameters.
     */
    public static void setDefaultParameterValues(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            Map<String, Object> defaultConfigs = new HashMap<>();
            Object putValue;
            for (int i = 0; i < json.length(); i++) {
                String key = json.names().getString(i);
                // Nested objects are flattened to their JSON text, because default values here are
                // plain values rather than trees. For example, {"a":{"b":1}} stores key "a" as the
                // string {"b":1}. Every other value is stored as-is.
                if (json.get(key) instanceof JSONObject) {
                    putValue = json.getJSONObject(key).toString();
                } else {
                    putValue = json.get(key);
                }
                defaultConfigs.put(key, putValue);
            }
            // The defaults are applied asynchronously, so a lookup made right after this call may
            // not see them yet.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaultConfigs);
        } catch (NoClassDefFoundError | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch and activate the Firebase Remote Config and notify the config data callbacks on success.
     * The supplied cache expiration is currently not applied to the fetch.
     * @param context   The initializing activity.
     * @param cacheExpiration    The desired cache expiration.
     */
    public static void fetchFirebaseRemoteConfig(Context context, long cacheExpiration) {
        if (cacheExpiration == 0) {
            long fetchInterval = 43200;
        }
        try {
            // Fetching and activating happen in one step, so the listener only sees values that
            // are already active. Only a successful task notifies the config data callbacks. A
            // failure is just logged.
            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(
                    new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            try {
                                if (task.isSuccessful()) {
                                    // The context captured from the outer call is used to reach
                                    // the SDK singleton when the task completes.
                                    PelradexSDK.getInstance(context).getConfigDataCallbacks().firebaseRemoteConfigUpdated();
                                } else {
                                    if (task.getException() != null) {
                                        LoggingUtil.d(task.getException().toString());
                                    }
                                }
                            } catch (RuntimeExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the Firebase Remote Config value from the Firebase Remote Config Manager by key.
     * The namespace is currently not used for the lookup.
     * @param parameterKey  The parameter key.
     * @param nameSpace The namespace.
     * @return      The boolean value
     */
    public static boolean getBoolean(String parameterKey, String nameSpace) {
        boolean result;
        // A literal "null" string is treated the same as null. Both branches perform the same
        // lookup.
        if (nameSpace == null || nameSpace.equals("null")) {
            result = FirebaseRemoteConfig.getInstance().getBoolean(parameterKey);
        } else {
            result = FirebaseRemoteConfig.getInstance().getBoolean(parameterKey);
        }
        return result;
    }

    /**
     * Retrieve the Firebase Remote Config value from the Firebase Remote Config Manager by key.
     * The namespace is currently not used for the lookup.
     * @param parameterKey The parameter key.
     * @param nameSpace The namespace.
     * @return The double value.
     */
    public static double getDouble(String parameterKey, String nameSpace) {
        double result;
        if (nameSpace == null || nameSpace.equals("null")) {
            result = FirebaseRemoteConfig.getInstance().getDouble(parameterKey);
        } else {
            result = FirebaseRemoteConfig.getInstance().getDouble(parameterKey);
        }
        return result;
    }

    /**
     * Retrieve the Firebase Remote Config value from the Firebase Remote Config Manager by key.
     * The namespace is currently not used for the lookup.
     * @param parameterKey The parameter key.
     * @param nameSpace The namespace.
     * @return The long value.
     */
    public static long getLong(String parameterKey, String nameSpace) {
        long result;
        if (nameSpace == null || nameSpace.equals("null")) {
            result = FirebaseRemoteConfig.getInstance().getLong(parameterKey);
        } else {
            result = FirebaseRemoteConfig.getInstance().getLong(parameterKey);
        }
        return result;
    }

    /**
     * Retrieve the Firebase Remote Config value from the Firebase Remote Config Manager by key.
     * The namespace is currently not used for the lookup.
     * @param parameterKey The parameter key.
     * @param nameSpace The namespace.
     * @return The string value.
     */
    public static String getString(String parameterKey, String nameSpace) {
        String result;
        if (nameSpace == null || nameSpace.equals("null")) {
            result = FirebaseRemoteConfig.getInstance().getString(parameterKey);
        } else {
            result = FirebaseRemoteConfig.getInstance().getString(parameterKey);
        }
        return result;
    }

}
