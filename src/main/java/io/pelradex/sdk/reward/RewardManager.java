/*
 * Applies rewards granted by the server and starts token claims. processReward reports a server
 * failure through the reward callbacks. Otherwise it grants currency to the wallet, grants items
 * to the inventory or as new unique items, and collects external rewards, which
 * sendRewardsToExternal serializes and delivers as a claimed result. claimToken tracks a claim
 * event that carries the token.
 */
package io.pelradex.sdk.reward;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.RewardEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardManager {


    private static final String DeepLink = "deeplink";
    private static final String PushNotification = "pushnotification";

    /**
     * rewardSource must be non-null whenever serverStatus is true, even for a null reward list,
     * because it is lowercased and trimmed before the null check.
     */
    public static void processReward(Context context, ArrayList<Reward> reward, boolean serverStatus, String rewardSource, String errorMessage){

        if (!serverStatus){
            PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimFailed(rewardSource, ErrorCodes.RewardServerError.setMessage(errorMessage));
            return;
        }

        // Only the sources deeplink and pushnotification, matched ignoring case and surrounding
        // spaces, get a label. For example, " DeepLink " maps to "Deeplink From Client", and any
        // other source leaves the label empty.
        String internalRewardSource = "";

        if (rewardSource.toLowerCase().trim().equals(DeepLink)){
            internalRewardSource = "Deeplink From Client";
        }
        else if (rewardSource.toLowerCase().trim().equals(PushNotification)){
            internalRewardSource = "Push Notification From Client";
        }

        ArrayList<Reward> externalRewards = null;

        if (reward == null)
            return;

        for (int i = 0; i < reward.size(); i++){
            // Types are matched case-sensitively, and a reward of any other type is ignored; a
            // null type would throw from the switch.
            switch (reward.get(i).type){
                case "CURRENCY":{
                    PelradexSDK.getInstance(context).addCurrencyToWallet(reward.get(i).id, reward.get(i).amount, internalRewardSource, null, "sdk", null, false, null);
                    break;
                }
                case "ITEM":{

                    Item item = PelradexGameDataManager.getInstance(context).getItem(reward.get(i).id);

                    if (item == null){
                        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                        // A missing item is skipped; the remaining rewards are still processed.
                        break;
                    }

                    // A unique item is not added by id and amount. One new instance with a random
                    // UUID is passed to the user-data callbacks with zero values, so the reward
                    // amount is not used for it.
                    if (item.isUnique()){
                        UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
                        uniqueItem.setUniqueId(UUID.randomUUID().toString());
                        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniqueItem, 0, 0, 0, 0, internalRewardSource);
                    }
                    else {
                        PelradexSDK.getInstance(context).addItemToInventory(reward.get(i).id, reward.get(i).amount, internalRewardSource, null, "sdk", null, false, null);
                    }

                    break;
                }
                case "EXTERNAL":{

                    // External rewards are collected and sent together in one callback after the
                    // loop, keeping their original order.
                    if (externalRewards == null)
                        externalRewards = new ArrayList<>();

                    externalRewards.add(reward.get(i));
                    break;
                }
            }
        }

        if (externalRewards != null && !externalRewards.isEmpty())
            sendRewardsToExternal(context, externalRewards, rewardSource);

    }


    public static void claimToken(Context context, String token, String rewardSource){

        RewardEvent event = new RewardEvent(context);

        event.setClaimTokenEvent();
        event.setRewardType(rewardSource);
        event.addCustomData("token", token);

        PelradexSDK.getInstance(context).trackEvent(event, null);

    }


    public static void sendRewardsToExternal(Context context, ArrayList<Reward> reward, String rewardSource){
        // Serializes the rewards with Gson and then parses the result into a JSONArray for the
        // callback; if parsing fails, the callback receives null.
        String json = PelradexSDK.getInstance(context).getGson().toJson(reward, new TypeToken<ArrayList<Reward>>(){}.getType());

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimed(jsonArray, rewardSource);
    }
}
