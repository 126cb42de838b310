package io.pelradex.sdk.reward;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Processes the server's "reward" responses. The answer to claimToken has the data
 * {"rewardType": source, "reward": [rewards]} when the claim succeeded, and
 * {"rewardType": source, "error": message} when it failed.
 */
public class RewardResponse {

    public static void process(Context context, ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        // A missing rewardType gives an empty source, not null.
        String rewardSource = data.optString("rewardType", "");

        // An "error" key alone decides failure, whatever else the data holds. Rewards are then not
        // read.
        if (data.has("error")) {
            RewardManager.processReward(context, null, false, rewardSource, data.optString("error"));
            return;
        }

        JSONArray rewardArray = data.optJSONArray("reward");
        // Stays null, not an empty list, when "reward" is missing or not an array. processReward
        // still gets success true.
        ArrayList<Reward> rewards = null;
        if (rewardArray != null) {
            rewards = PelradexSDK.getInstance(context).getGson().fromJson(rewardArray.toString(), new TypeToken<ArrayList<Reward>>(){}.getType());
        }

        RewardManager.processReward(context, rewards, true, rewardSource, null);
    }
}
