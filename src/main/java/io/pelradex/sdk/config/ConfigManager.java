package io.pelradex.sdk.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the game config: the local one from the game's "defaultGameConfig.json" asset and the one
 * the server last sent, which is kept in storage. Values are read from the server config first.
 */
public class ConfigManager {

    private static final String SERVER_CONFIG = "pelradexGameConfig";

    private static ConfigManager mInstance = null;
    private Context context;
    private JSONObject localConfig;

    /**
     * The asset is read once, here. A missing or malformed file leaves an empty local config and
     * logs an error.
     */
    private ConfigManager(Context context) {
        this.context = context;
        try (InputStream inputStream = context.getAssets().open("defaultGameConfig.json");
             Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A")) {
            localConfig = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } catch (IOException | JSONException e) {
            LoggingUtil.e("Could not read the 'defaultGameConfig.json' file from the game's assets: " + e.getMessage());
            localConfig = new JSONObject();
        }
    }

    /**
     * The context of the first caller is kept. Later contexts are ignored.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigManager(context);
        }
        return mInstance;
    }

    public void requestConfig() {
        Event event = new Event(context);
        event.setName("requestConfig");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The server's answer replaces the stored server config.
     */
    public void processResponse(ResponseEvent responseEvent) {
        // The raw answer replaces the stored server config as a whole. Keys absent from the new
        // answer are lost, not merged.
        PelradexSDK.getInstance(context).getStorageUtil().putString(SERVER_CONFIG, responseEvent.getData().toString());
        PelradexSDK.getInstance(context).getConfigDataCallbacks().configUpdated();
    }

    /**
     * Returns the local config, or the server config once there is one.
     */
    public String getConfigAll(boolean local) {
        JSONObject serverConfig = getServerConfig();
        // With no stored server config, or with stored text that is not valid JSON, local=false
        // also returns the local config.
        return (local || serverConfig == null ? localConfig : serverConfig).toString();
    }

    /**
     * Returns the value of the key as a string, or null when neither config has it.
     */
    public String getConfigValue(String key) {
        JSONObject serverConfig = getServerConfig();
        // The server config wins only for keys it has. With server {"a":1} and local
        // {"a":2,"b":3}, "a" gives "1" and "b" gives "3". A server key holding JSON null gives
        // "null".
        Object value = serverConfig != null && serverConfig.has(key) ? serverConfig.opt(key) : localConfig.opt(key);
        return value == null ? null : value.toString();
    }

    public void resetConfig() {
        // Until the next answer arrives, values come from the local config. No callback is sent.
        PelradexSDK.getInstance(context).getStorageUtil().remove(SERVER_CONFIG);
    }

    private JSONObject getServerConfig() {
        String config = PelradexSDK.getInstance(context).getStorageUtil().getString(SERVER_CONFIG, null);
        try {
            return config == null ? null : new JSONObject(config);
        } catch (JSONException e) {
            // Stored text that does not parse is treated as no server config.
            return null;
        }
    }
}
