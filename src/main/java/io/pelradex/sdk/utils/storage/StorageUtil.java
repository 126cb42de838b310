package io.pelradex.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the SDK, kept in the app's SharedPreferences.
 */
public class StorageUtil {

    private static final String PREFS_NAME = "pelradexSDKPrefs";

    /**
     * Keys that belong to the current user and are cleared before the user data is reset.
     */
    private static final String[] USER_SPECIFIC_KEYS = {"userData", "missionDataProgress", "walletInit", "inventoryInit"};

    private static volatile StorageUtil mInstance = null;
    private static final Object lock = new Object();

    private final SharedPreferences preferences;

    private StorageUtil(Context context) {
        // Application context, so the singleton holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; mInstance is volatile so other threads see a fully built object.
     * Only the first caller's context is used.
     */
    public static StorageUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new StorageUtil(context);
                }
            }
        }
        return mInstance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background; later reads in this process see the new value
        // at once.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes the stored data of the current user.
     */
    public void clearUserSpecificData() {
        // One editor, so all keys are removed in a single apply.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : USER_SPECIFIC_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Drops the singleton, so the next getInstance builds a new one.
     */
    public void resetStorageUtil() {
        // Stored data stays; only the instance is dropped.
        mInstance = null;
    }
}
