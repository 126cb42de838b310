package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.JsonParser;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.reward.RewardResponse;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the backend (or a push message): {"name", "type", "action", "data"}.
 */
public class ResponseEvent {

    private String name;
    private String type;
    private String action;
    /**
     * Never null: Build keeps this empty object when "data" is missing, so readers need no null
     * check.
     */
    private JSONObject data = new JSONObject();

    public ResponseEvent() {
    }

    /**
     * Builds a response from its JSON text. A text that is not a JSON object gives an empty
     * response.
     */
    public static ResponseEvent Build(String json) {
        // Created before parsing, so a malformed text still yields a response whose null name
        // processData ignores.
        ResponseEvent responseEvent = new ResponseEvent();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The null fallback leaves a missing key null, which processData treats as nothing to
            // do.
            responseEvent.name = jsonObject.optString("name", null);
            responseEvent.type = jsonObject.optString("type", null);
            responseEvent.action = jsonObject.optString("action", null);
            // A "data" that is absent or is not an object leaves the empty default in place.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                responseEvent.data = data;
            }
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the response: " + json);
        }
        return responseEvent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * A key that is already present is overwritten.
     */
    public void addData(String key, JSONObject value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the response to the part of the SDK that processes it, by its name.
     */
    public void processData(Context context) {
        // Responses without a name, including ones that could not be parsed, are dropped.
        if (name == null) {
            return;
        }
        // Names match regardless of case, so "GameData" and "gamedata" reach the same manager.
        switch (name.toLowerCase()) {
            case "config":
                ConfigManager.getInstance(context).processResponse(this);
                break;
            case "gamedata":
                PelradexGameDataManager.getInstance(context).processResponse(this);
                break;
            case "promotions":
                PromotionsManager.getInstance(context).processResponse(this);
                break;
            case "userdata":
            // Both names are handled by the user data manager.
            case "gamestate":
                UserDataManager.getInstance(context).processResponse(this);
                break;
            case "missionconfig":
                MissionConfigurationManager.getInstance(context).processResponse(this);
                break;
            case "missiondata":
                // Mission data is reached through the user data manager, not through a singleton
                // of its own.
                UserDataManager.getInstance(context).getMissionDataManager().processResponse(this);
                break;
            case "tieredevent":
                TieredEventsManager.getInstance(context).processResponse(this);
                break;
            case "dailybonus":
                DailyBonusManager.getInstance(context).processResponse(this);
                break;
            case "splashscreen":
                SplashscreenManager.getInstance(context).processResponse(this);
                break;
            case "moreapps":
                AdManager.getInstance().processResponse(context, this);
                break;
            case "reward":
                RewardResponse.process(context, this);
                break;
            case "social":
                SocialManager.getInstance(context).processResponse(this);
                break;
            case "localization":
                LocalizationManager.getInstance(context).processResponse(this);
                break;
            case "assetbundles":
                AssetBundlesManager.getInstance(context).processResponse(this);
                break;
            case "iap":
                // IAP validation takes the data as JSON text rather than this response.
                IAPUtil.processValidateIAP(context, data.toString());
                break;
            case "notification":
                NotificationManager.processResponse(context, this);
                break;
            case "servertime":
                // optLong gives 0 when "serverTime" is missing or not a number, and that 0 is
                // still reported as a success.
                PelradexSDK.getInstance(context).getServerDataCallbacks().serverTimeRequestSuccess(data.optLong("serverTime"));
                break;
            case "sdk":
                processSdkResponse(context);
                break;
            default:
                // "privacy" and the answers to the game's own events need no processing.
                break;
        }
    }

    /**
     * The backend's settings for this game (its answer to initializeSdk): the event whitelist,
     * whether the game is unpublished and the features information.
     */
    private void processSdkResponse(Context context) {
        // A JSONException ends the method: keys before the faulty one stay applied, and later ones
        // are skipped.
        try {
            if (data.has("whitelist")) {
                JSONArray whitelist = data.getJSONArray("whitelist");
                ArrayList<String> whitelistedEvents = EventManager.getInstance(context).getWhitelistedEvents();
                // The list is only cleared when "whitelist" is present, so a reply without it
                // keeps the previous list.
                whitelistedEvents.clear();
                for (int i = 0; i < whitelist.length(); i++) {
                    whitelistedEvents.add(whitelist.getString(i));
                }
            }
            if (data.has("gameUnpublished")) {
                PelradexSDK.getInstance(context).setGameUnpublished(data.getBoolean("gameUnpublished"));
            }
            if (data.has("features")) {
                // FeaturesUtil takes a Gson JsonObject, so the org.json object is converted
                // through its text.
                FeaturesUtil.setFeaturesInformation(JsonParser.parseString(data.getJSONObject("features").toString()).getAsJsonObject());
            }
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the SDK settings: " + e.getMessage());
        }
    }

    /**
     * The response as JSON text, as it is sent to Unity's "OnResponseReceived".
     *
     * @param indent true for an indented text (for logs), false for a single line
     */
    public String toJSONString(boolean indent) {
        // A null name, type or action is left out of the output, because org.json put removes a
        // key when its value is null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            jsonObject.put("action", action);
            jsonObject.put("data", data);
            // toString(4) indents nested levels by four spaces.
            return indent ? jsonObject.toString(4) : jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to the keys that were put before the failure.
            return jsonObject.toString();
        }
    }

    /**
     * The response as it is sent to the game when it comes from a notification.
     */
    public String toStringNotification() {
        // Same single-line text as toString.
        return toJSONString(false);
    }

    @Override
    public String toString() {
        return toJSONString(false);
    }
}
