package io.pelradex.sdk.userdata;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONObject;

/**
 * Listener interface for handling user data-related events asynchronously.
 */
public interface OnUserDataListener {

    /**
     * Called when user data is successfully loaded or refreshed.
     *
     * @param wallet     JSON string of wallet status
     * @param inventory  JSON string of inventory
     * @param containers JSON string of claimed containers
     * @param missions   JSON string of claimed missions
     */
    void UserDataAvailable(String wallet, String inventory, String containers, String missions);

    /**
     * Called when a user data operation fails.
     *
     * @param error ErrorCodes providing detailed failure info
     */
    void UserDataError(ErrorCodes error);

    /**
     * Called when user data merge cannot automatically resolve conflicts.
     *
     * @param local  JSON object of the local player data
     * @param remote JSON object of the remote player data
     */
    void UserDataMergeConflict(JSONObject local, JSONObject remote);

    /**
     * Called when user data successfully merges.
     *
     * @param wallet     JSON string of the merged wallet
     * @param inventory  JSON string of the merged inventory
     * @param containers JSON string of merged claimed containers
     * @param missions   JSON string of merged claimed missions
     */
    void UserDataMergeSuccessful(String wallet, String inventory, String containers, String missions);

    /**
     * Called when merging local and remote user data fails. mergeData carries the local data, the
     * remote data and the reason for the failure, and mergeType names the kind of merge that was
     * attempted.
     */
    void UserDataMergeFailed(JSONObject mergeData, String mergeType);

    /**
     * Called whenever user data is locked.
     */
    void UserDataLockError();

    /**
     * Called when sync between local and online user data fails.
     */
    void UserDataSyncError();

    /**
     * Provides the current user data to be handled manually (e.g., for custom merging).
     *
     * @param userData JSON string of the current user data
     */
    void UserDataHandleMerge(String userData);

    /**
     * Called after a successful player data update (wallet and/or inventory).
     *
     * @param reason     The reason for the update (e.g., reward, purchase)
     * @param data       Represents the changes applied to the local UserData object
     * @param walletJson JSON string of the updated wallet
     * @param inventory  JSON string of the updated inventory
     */
    void PlayerDataUpdated(String reason, UpdatedUserData data, String walletJson, String inventory);

    /**
     * Called when the player obtains a new unique item.
     *
     * @param newItem Unique item shared across all players
     */
    void PlayerDataNewUniqueItem(UniquePlayerItem newItem);

    /**
     * Called when a gacha set is empty. Player needs to wait before trying again.
     */
    void PlayerDataEmptyGacha();

    /**
     * Called when the game state is updated.
     *
     * @param gameStateJson JSON string of the updated game state
     */
    void GameStateUpdated(String gameStateJson);

    /**
     * Called when another player's game state is retrieved and personalised.
     *
     * @param identifier The identifier of the game state
     * @param gameState  JSON object of the personalised game state
     */
    void OtherUsersGameStateLoaded(String identifier, JSONObject gameState);

    /**
     * Called after a successful mission update.
     *
     * @param reason        The reason for the mission update
     * @param data          Represents the extra information about the mission that was complete
     * @param containerJson JSON string of updated containers
     * @param missionJson   JSON string of updated missions
     */
    void MissionDataUpdated(String reason, UpdatedMissionData data, String containerJson, String missionJson);
}
