/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config), which no
 * registry here serves. Defaults and fetched values are kept in memory. The "server" values that a
 * fetch activates are whatever setServerValues was given (by a test or the example host); the
 * back-end stand-in is not Firebase. The getters read the active value, else the default, and
 * convert as Firebase does (false, 0 and "" when a key has neither).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private static final Map<String, String> serverValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** The values that the next fetchAndActivate activates. */
    public static void setServerValues(Map<String, Object> values) {
        serverValues.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            serverValues.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** Replaces the defaults. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Activates the server values; the result tells whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(serverValues);
        active.clear();
        active.putAll(serverValues);
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        return value != null && TRUE.matcher(value).matches();
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getValue(key));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        String value = getValue(key);
        return value != null ? value : "";
    }

    /**
     * An active value that does not convert gives false or 0 here. Firebase instead falls back to
     * the default.
     */
    private String getValue(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.get(key);
    }
}
