package io.pelradex.sdk.userdata.missiondata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * The player's container and mission progress. Updates and claims are sent to the server
 * ("updateUserMissionData"), which checks them against the mission configuration and the progress
 * it keeps; its "missionData" answer is stored here, and for a claim the rewards of the claimed
 * containers and missions are added to the player data.
 */
public class MissionDataManager {

    /**
     * Status of a container or mission. NULL means "no status filter" in the getters.
     */
    public enum Status {
        NULL, LOCKED, IN_PROGRESS, COMPLETED, CLAIMED
    }

    /**
     * Storage key of the progress JSON. After resetMissionDataProgress removes it, load returns
     * empty lists.
     */
    private static final String MISSION_DATA = "missionDataProgress";

    private Context context;

    /**
     * The stored progress, and the "missionData" answer with the changed entries.
     */
    private static class MissionData {
        ArrayList<ContainerProgress> containerProgress = new ArrayList<>();
        ArrayList<MissionProgress> missionProgress = new ArrayList<>();
    }

    public MissionDataManager(Context context) {
        this.context = context;
    }

    /**
     * Reads storage on every call and returns a new list. Status.NULL returns every entry.
     */
    public ArrayList<ContainerProgress> getUserAllContainerProgress(Status status) {
        ArrayList<ContainerProgress> result = new ArrayList<>();
        for (ContainerProgress containerProgress : load().containerProgress) {
            if (status == Status.NULL || status == containerProgress.status) {
                result.add(containerProgress);
            }
        }
        return result;
    }

    public ArrayList<MissionProgress> getUserAllMissionProgress(Status status) {
        ArrayList<MissionProgress> result = new ArrayList<>();
        for (MissionProgress missionProgress : load().missionProgress) {
            if (status == Status.NULL || status == missionProgress.status) {
                result.add(missionProgress);
            }
        }
        return result;
    }

    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containers, ArrayList<MissionProgress> missions, String category, String subcategory, String reason, String data) {
        sendMissionData(containers, missions, false, category, subcategory, reason, data);
    }

    public void updateContainerProgress(ArrayList<ContainerProgress> containers, String category, String subcategory, String reason, String data) {
        sendMissionData(containers, null, false, category, subcategory, reason, data);
    }

    public void updateMissionProgress(ArrayList<MissionProgress> missions, String category, String subcategory, String reason, String data) {
        sendMissionData(null, missions, false, category, subcategory, reason, data);
    }

    /**
     * Claims completed containers; only their ids are read.
     */
    public void claimContainersReward(ArrayList<ContainerProgress> containers, String category, String subcategory, String reason, String data) {
        sendMissionData(containers, null, true, category, subcategory, reason, data);
    }

    /**
     * Claims completed missions; only their ids are read.
     */
    public void claimMissionsReward(ArrayList<MissionProgress> missions, String category, String subcategory, String reason, String data) {
        sendMissionData(null, missions, true, category, subcategory, reason, data);
    }

    /**
     * Only the local copy is removed; no event is sent to the server.
     */
    public void resetMissionDataProgress() {
        PelradexSDK.getInstance(context).getStorageUtil().remove(MISSION_DATA);
    }

    /**
     * The names follow the player data events: category is sent as reason, subcategory as
     * reasonDetails, reason as location and data as transactionId.
     */
    private void sendMissionData(ArrayList<ContainerProgress> containers, ArrayList<MissionProgress> missions, boolean claim, String category, String subcategory, String reason, String data) {
        Gson gson = PelradexSDK.getInstance(context).getGson();
        Event event = new Event(context);
        event.setName("updateUserMissionData");
        // A null list is sent as an empty array, so the event always carries both keys.
        event.customData.add("containerProgress", gson.toJsonTree(containers == null ? new ArrayList<ContainerProgress>() : containers));
        event.customData.add("missionProgress", gson.toJsonTree(missions == null ? new ArrayList<MissionProgress>() : missions));
        event.addCustomData("claim", claim);
        event.addCustomData("reason", category);
        event.addCustomData("reasonDetails", subcategory);
        event.addCustomData("location", reason);
        event.addCustomData("transactionId", data);
        // No callback is passed here; the server's answer is handled by processResponse.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Handles the "missionData" answer: action "update" or "claim" with the changed entries and
     * the reason of the request, or "error" with the server's message.
     */
    public void processResponse(ResponseEvent responseEvent) {
        // A refused request stores nothing and gives no rewards.
        if ("error".equals(responseEvent.getAction())) {
            LoggingUtil.e("Mission data update refused: " + responseEvent.getData().optString("message"));
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
            return;
        }
        Gson gson = PelradexSDK.getInstance(context).getGson();
        // Gson builds MissionData through its no-arg constructor, so a key missing from the answer
        // leaves that list empty instead of null.
        MissionData changed = gson.fromJson(responseEvent.getData().toString(), MissionData.class);
        // isNull covers both a missing key and a JSON null. optString alone would turn a JSON null
        // into the text "null".
        String reason = responseEvent.getData().isNull("reason") ? null : responseEvent.getData().optString("reason");

        MissionData missionData = load();
        // Merge by id: each changed entry removes every stored entry with the same id, then goes
        // to the end. Stored order therefore follows the last change.
        for (ContainerProgress containerProgress : changed.containerProgress) {
            // Walks backwards so that removing an entry does not skip the one after it.
            for (int i = missionData.containerProgress.size() - 1; i >= 0; i--) {
                if (missionData.containerProgress.get(i).containerId.equals(containerProgress.containerId)) {
                    missionData.containerProgress.remove(i);
                }
            }
            missionData.containerProgress.add(containerProgress);
        }
        for (MissionProgress missionProgress : changed.missionProgress) {
            for (int i = missionData.missionProgress.size() - 1; i >= 0; i--) {
                if (missionData.missionProgress.get(i).missionId.equals(missionProgress.missionId)) {
                    missionData.missionProgress.remove(i);
                }
            }
            missionData.missionProgress.add(missionProgress);
        }
        // Stored before rewards and callbacks, so anything they read already sees the merged
        // progress.
        PelradexSDK.getInstance(context).getStorageUtil().putString(MISSION_DATA, gson.toJson(missionData));

        // Only a "claim" answer pays out; an "update" answer only stores progress.
        if ("claim".equals(responseEvent.getAction())) {
            addRewards(changed, reason);
        }

        // Passes the changed entries as objects and the full stored lists as JSON.
        PelradexSDK.getInstance(context).getUserDataCallbacks().missionDataUpdated(reason,
                new UpdatedMissionData(changed.containerProgress, changed.missionProgress),
                gson.toJson(missionData.containerProgress), gson.toJson(missionData.missionProgress));
    }

    /**
     * Adds the configured rewards of the claimed containers and missions to the player data in one
     * transaction, which reports them through playerDataUpdated.
     */
    private void addRewards(MissionData claimed, String reason) {
        ArrayList<Reward> rewards = new ArrayList<>();
        for (ContainerProgress containerProgress : claimed.containerProgress) {
            // A container missing from the configuration adds no reward, and the claim still
            // stands.
            Container container = MissionConfigurationManager.getInstance(context).getContainerConfiguration(containerProgress.containerId);
            if (container != null) {
                rewards.addAll(container.rewards);
            }
        }
        for (MissionProgress missionProgress : claimed.missionProgress) {
            Mission mission = MissionConfigurationManager.getInstance(context).getMissionConfiguration(missionProgress.missionId);
            if (mission != null) {
                rewards.addAll(mission.rewards);
            }
        }
        // Nothing to add, so no transaction is submitted.
        if (rewards.isEmpty()) {
            return;
        }

        UserDataTransaction.TransactionSequence transactionSequence = UserDataTransaction.Builder();
        for (Reward reward : rewards) {
            // Only CURRENCY and ITEM rewards are added; other types are passed over.
            if ("CURRENCY".equals(reward.type)) {
                transactionSequence.addCurrency(reward.id, reward.amount);
            } else if ("ITEM".equals(reward.type)) {
                transactionSequence.addItem(reward.id, reward.amount);
            }
        }
        Gson gson = PelradexSDK.getInstance(context).getGson();
        // The claimed entries go with the transaction as JSON, under the request's reason.
        transactionSequence.submit(context, reason, gson.toJson(claimed.containerProgress), gson.toJson(claimed.missionProgress), null);
    }

    private MissionData load() {
        String json = PelradexSDK.getInstance(context).getStorageUtil().getString(MISSION_DATA, null);
        // Nothing stored yet gives empty lists, not null.
        return json == null ? new MissionData() : PelradexSDK.getInstance(context).getGson().fromJson(json, MissionData.class);
    }
}
