/*
 * Each method first builds a JSON payload, then hands the raw arguments to the listener or sends
 * the payload string to Unity; the payload is built even when a listener is set. A missing Unity
 * player class is caught and logged as a warning, so calls made without Unity do not fail.
 */
package io.pelradex.sdk.reward;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends reward results to the registered listener if there is one. Otherwise it sends them as JSON
 * to the Unity "PelradexSDK" object.
 */
public class RewardCallbacks {

    /**
     * Null means results go to Unity; the no-argument constructor leaves it null.
     */
    private OnRewardListener rewardListener;

    public RewardCallbacks(){
        rewardListener = null;

    }

    public RewardCallbacks(OnRewardListener rewardListener){
        this.rewardListener = rewardListener;
    }

    /**
     * The Unity payload uses the keys token, reward and rewardType. A JSONException while putting
     * is printed, and the partly built object is still sent.
     */
    public void rewardTokenReceived(String token, JSONArray rewardInfo, String rewardSource) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("reward", rewardInfo);
            jsonObject.put("rewardType", rewardSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rewardListener != null){

            rewardListener.onRewardTokenReceived(token, rewardInfo, rewardSource);
        }
        else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenReceived", jsonObject.toString());

            } catch (NoClassDefFoundError e) {
                LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }


    }

    public void rewardTokenClaimed(JSONArray result, String rewardSource) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reward", result);
            jsonObject.put("rewardType", rewardSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rewardListener != null){

            rewardListener.onRewardTokenClaimed(result, rewardSource);
        }
        else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenClaimed", jsonObject.toString());

            } catch (NoClassDefFoundError e) {
                LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }

    }

    /**
     * With a null error, the listener receives null and Unity receives an empty error object, for
     * example {"rewardType":"x","error":{}}.
     */
    public void rewardTokenClaimFailed(String rewardSource, ErrorCodes error) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("rewardType", rewardSource);

            JSONObject err = new JSONObject();

            if (error != null){
                err.put("id", error.getId());
                err.put("name", error.getName());
                err.put("message", error.getMessage());
            }

            jsonObject.put("error", err);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rewardListener != null){

            rewardListener.onRewardTokenClaimFailed(rewardSource, error);
        }
        else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenClaimFailed", jsonObject.toString());

            } catch (NoClassDefFoundError e) {
                LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }



    }

    /**
     * Wraps the notification reward in a ResponseEvent named reward, with type notificationReward
     * and action receive, under eventData. The input must be a JSON object with currencyName,
     * currencyId and an integer reward. If parsing or any key fails, the fields read so far are
     * kept and the rest are missing.
     */
    public void sendNotificationRewards(String notificationRewardString){

        ResponseEvent notificationData = new ResponseEvent();

        notificationData.setName("reward");
        notificationData.setType("notificationReward");
        notificationData.setAction("receive");

        JSONObject jsonObject = new JSONObject();

        try {

            JSONObject json = new JSONObject(notificationRewardString);

            jsonObject.put("currencyName", json.getString("currencyName"));
            jsonObject.put("currencyId", json.getString("currencyId"));
            jsonObject.put("reward", json.getInt("reward"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        notificationData.addData("eventData", jsonObject);

        if (rewardListener != null){

            // The listener and Unity receive the same string from toStringNotification.
            rewardListener.onNotificationReceived(notificationData.toStringNotification());
        }
        else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "OnResponseReceived", notificationData.toStringNotification());

            } catch (NoClassDefFoundError e) {
                LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }

    }
}
