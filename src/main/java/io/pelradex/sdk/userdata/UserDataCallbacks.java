package io.pelradex.sdk.userdata;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles user data operations and encapsilates callbacks for player data, including wallet,
 * inventory, missions, and player data merge states.
 */
public class UserDataCallbacks {

    /**
     * When this is null, every event goes to Unity through UnitySendMessage instead. When it is
     * set, Unity gets nothing.
     */
    private OnUserDataListener userDataListener = null;

    /**
     * The callback ID of the current operation in process (transaction sequence, mission update, etc.)
     * This is used to correlate the callback to the player's action.
     */
    private String callbackId;

    /**
     * Creates callbacks with no listener, so every event goes to Unity.
     */
    public UserDataCallbacks() {}

    /**
     * Constructs a UserDataCallbacks object with the specified listener
     *
     * @param userDataListener the listener to handle user data events asynchronously
     */
    public UserDataCallbacks(final OnUserDataListener userDataListener) {
        // A null listener here gives the same Unity-only routing as the no-argument constructor.
        this.userDataListener = userDataListener;
    }

    /**
     * Called when the player data is available. Calls either the registered OnUserDataListener
     * callback or a Unity callback.
     *
     * @param wallet     The player's wallet data as a JSON string.
     * @param inventory  The player's inventory data as a JSON string.
     * @param containers The player's claimed containers data as a JSON string.
     * @param missions   The player's claimed missions as a JSON string.
     */
    public void userDataAvailable(final String wallet, final String inventory, final String containers, final String missions) {
        // The listener receives the four raw strings. Only the Unity path wraps them into one JSON
        // object.
        if (userDataListener != null) {
            userDataListener.UserDataAvailable(wallet, inventory, containers, missions);
        } else {
            // org.json drops a key when it is given a null value, so a null argument leaves its
            // key out of the Unity payload instead of sending null.
            try {
                JSONObject resultJSON = new JSONObject();
                resultJSON.put("wallet", wallet);
                resultJSON.put("inventory", inventory);
                resultJSON.put("containers", containers);
                resultJSON.put("missions", missions);

                // "PelradexSDK" is the receiving GameObject name and the second argument is the
                // method name on it. Both must match the Unity side exactly.
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataAvailable", resultJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Called when there's an error during a player data update.
     *
     * @param errorCodes The error describing the reason for the failure.
     */
    public void userDataError(final ErrorCodes errorCodes) {
        // errorCodes must not be null, because its getters are read before any routing happens.
        LoggingUtil.d("Player data error with reason: " + errorCodes);
        try {
            Gson gson = new Gson();
            JSONObject resultJSON = new JSONObject();
            JSONObject errorJSON = new JSONObject();

            // The payload is built before choosing the listener or Unity. It is built this way
            // because the web view below needs it on either path.
            errorJSON.put("id", errorCodes.getId());
            errorJSON.put("name", errorCodes.getName());
            errorJSON.put("message", errorCodes.getMessage());
            errorJSON.put("errorContext", new JSONObject(gson.toJson(errorCodes.getErrorContext())));
            resultJSON.put("error", errorJSON);
            // The callbackId lets the receiver match this error to the operation that set it. The
            // listener path never receives it.
            if (callbackId != null) {
                resultJSON.put("callbackId", callbackId);
            }

            // The listener gets the ErrorCodes object itself. Only Unity and the web view get the
            // JSON form.
            if (userDataListener != null) {
                userDataListener.UserDataError(errorCodes);
            } else {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataError", resultJSON.toString());
            }

            // Sending to HTML in case the error came from web
            if (WebViewActivity.getActivity() != null) {
                // This runs whether or not a listener is set, so an error is also forwarded to an
                // open web view.
                WebViewActivity.getActivity().javascriptBridge.nativeMessage("userDataError", resultJSON.toString());
            }
        } catch (final NoClassDefFoundError | JSONException e) {
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                    "something went wrong with Unity");
        }
    }

    /**
     * Called when a conflict is detected during the merge process of local and online player data.
     * This method provides the local and remote player data for user decision-making.
     *
     * @param localUserData  The player data from the local game instance.
     * @param remoteUserData The player data from the remote server.
     */
    public void userDataMergeConflict(final JSONObject localUserData, final JSONObject remoteUserData) {
        // Both arguments must be non-null, since toString() is called on them before routing.
        LoggingUtil.d("Merge conflict detected. Local data: " + localUserData.toString() + "/n Remote data: " + remoteUserData);
        // The listener receives the two JSONObjects as they are. Unity receives them nested under
        // "localData" and "remoteData".
        if (userDataListener != null) {
            userDataListener.UserDataMergeConflict(localUserData, remoteUserData);
        } else {
            try {
                JSONObject resultJSON = new JSONObject();
                resultJSON.put("localData", localUserData);
                resultJSON.put("remoteData", remoteUserData);

                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeConflict", resultJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Called when the player data has been successfully merged from local to online.
     *
     * @param wallet     The merged wallet data as a JSON string.
     * @param inventory  The merged inventory data as a JSON string.
     * @param containers The player's claimed containers data as a JSON string.
     * @param missions   The player's claimed missions as a JSON string.
     */
    public void userDataMergeSuccessful(final String wallet, final String inventory, final String containers, final String missions) {
        // Unity receives the same four keys as in userDataAvailable, sent under a different method
        // name.
        LoggingUtil.d("User data merge successful!");
        if (userDataListener != null) {
            userDataListener.UserDataMergeSuccessful(wallet, inventory, containers, missions);
        } else {
            try {
                JSONObject resultJSON = new JSONObject();
                resultJSON.put("wallet", wallet);
                resultJSON.put("inventory", inventory);
                resultJSON.put("containers", containers);
                resultJSON.put("missions", missions);
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeSuccessful", resultJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Called when the merge of local and online player data failed.
     *
     * @param mergeData Local data, remote data and reason for fail
     * @param mergeType type of merge
     */
    public void userDataMergeFailed(final JSONObject mergeData, final String mergeType) {
        // mergeData is nested as an object under "mergeData", next to the "mergeType" string.
        LoggingUtil.d("User data merge failed!");
        if (userDataListener != null) {
            userDataListener.UserDataMergeFailed(mergeData, mergeType);
        } else {
            try {
                JSONObject resultJSON = new JSONObject();
                resultJSON.put("mergeData", mergeData);
                resultJSON.put("mergeType", mergeType);
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeFailed", resultJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Contains the information that a user's data is locked
     */
    public void userDataLockError() {
        // Unity receives an empty string because this event carries no data.
        LoggingUtil.d("Lock error occurred!");
        if (userDataListener != null) {
            userDataListener.UserDataLockError();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataLockError", "");
            } catch (final NoClassDefFoundError e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Contains the information tha the sync between local user data and online user data failed
     */
    public void userDataSyncError() {
        // Unity receives an empty string here too, because the event carries no data.
        LoggingUtil.d("Sync error occurred!");
        if (userDataListener != null) {
            userDataListener.UserDataSyncError();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataSyncError", "");
            } catch (final NoClassDefFoundError e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Primarily used for Unity to send the information back to our SDK
     *
     * @param playerDataJSON the current player data in JSON form
     */
    public void userDataHandleMerge(final String playerDataJSON) {
        // The string is passed through as it is. It is not wrapped in JSON, unlike most other
        // events.
        if (userDataListener != null) {
            userDataListener.UserDataHandleMerge(playerDataJSON);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataHandleMerge", playerDataJSON);
            } catch (final NoClassDefFoundError e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Called when the player data (wallet/inventory) is updated. Calls either the registered OnUserDataListener
     * callback or a Unity callback.
     *
     * @param reason     The reason for the update (e.g., "reward", "purchase").
     * @param details    UpdatedUserData object containing the data changed from the reason
     * @param wallet  The updated wallet data as a JSON string.
     * @param inventory  The updated inventory data as a JSON string.
     */
    public void playerDataUpdated(String reason, UpdatedUserData details, String wallet, String inventory) {
        // Only the listener path passes the UpdatedUserData object through untouched. Unity gets a
        // flattened JSON copy.
        if (userDataListener != null) {
            userDataListener.PlayerDataUpdated(reason, details, wallet, inventory);
        } else {
            try {
                Gson gson = new Gson();
                JSONObject changeJSON = new JSONObject();
                changeJSON.put("reason", reason);
                // details must be non-null on the Unity path, and so must its currencies, items
                // and uniqueItems lists, because they are read directly.
                changeJSON.put("bundleId", details.bundleId);
                changeJSON.put("gachaId", details.gachaId);
                changeJSON.put("gachaPosition", details.gachaPosition);

                JSONArray changedCurrenciesArray = new JSONArray();
                // Each entry is serialised with Gson and then re-parsed, so Unity sees the Gson
                // field names of each model class.
                for (PlayerCurrency changedCurrency : details.currencies) {
                    changedCurrenciesArray.put(new JSONObject(gson.toJson(changedCurrency)));
                }
                changeJSON.put("currencies", changedCurrenciesArray);

                JSONArray changedItemsArray = new JSONArray();
                for (PlayerItem changedItem : details.items) {
                    changedItemsArray.put(new JSONObject(gson.toJson(changedItem)));
                }
                changeJSON.put("items", changedItemsArray);

                JSONArray changedUniqueItemsArray = new JSONArray();
                for (UniquePlayerItem uniqueItem : details.uniqueItems) {
                    changedUniqueItemsArray.put(new JSONObject(gson.toJson(uniqueItem)));
                }
                changeJSON.put("uniqueItems", changedUniqueItemsArray);

                // perkItems is the only optional collection here. When it is null, the "perkItems"
                // key is left out.
                if (details.perkItems != null) {
                    changeJSON.put("perkItems", new JSONArray(gson.toJson(details.perkItems)));
                }
                // These values are parsed as JSON array text. A value that does not parse throws
                // JSONException, and the whole Unity message is then skipped with only a warning
                // logged.
                changeJSON.put("claimedContainers", new JSONArray(details.claimedContainers));
                changeJSON.put("claimedMissions", new JSONArray(details.claimedMissions));
                changeJSON.put("wallet", wallet);
                changeJSON.put("inventory", inventory);

                // The callbackId ties this update to the transaction or call that set it. It is
                // included only when set.
                if (callbackId != null) {
                    changeJSON.put("callbackId", callbackId);
                }

                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataUpdated", changeJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Called when the player has won a Unique Item. This item is shared across all players.
     * Calls either the registered OnUserDataListener callback or a Unity callback.
     *
     * @param item Unique item shared across all players
     * @param bundleId  Bundle id of new unique item
     * @param gachaId   Gacha id of new unique item
     * @param gachaPosition   Gacha position  of new unique item
     * @param tierId    Tier id of new unique item
     * @param reason    Reason for receiving new unique item
     */
    public void playerDataNewUniqueItem(final UniquePlayerItem item, final int bundleId,
                                        final int gachaId, final int gachaPosition, final int tierId, final String reason) {
        // The listener receives only the item. The bundle, gacha, tier and reason values reach
        // Unity only.
        if (userDataListener != null) {
            userDataListener.PlayerDataNewUniqueItem(item);
        } else {
            try {
                Gson gson = new Gson();
                JSONObject resultJSON = new JSONObject();
                JSONObject contentJSON = new JSONObject();

                contentJSON.put("uniqueItem", new JSONObject(gson.toJson(item)));
                contentJSON.put("bundleId", bundleId);
                contentJSON.put("gachaId", gachaId);
                contentJSON.put("gachaPosition", gachaPosition);
                contentJSON.put("tierId", tierId);
                contentJSON.put("reason", reason);
                // Unity receives the content nested under "newUniqueItemJSON", with "callbackId"
                // at the top level beside it.
                resultJSON.put("newUniqueItemJSON", contentJSON);

                if (callbackId != null) {
                    resultJSON.put("callbackId", callbackId);
                }
                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataNewUniqueItem", resultJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Called when the gacha is empty for the user's "tier choice".
     * The user needs to wait some minutes in order to "refill" the gacha.
     */
    public void playerDataEmptyGacha() {
        if (userDataListener != null) {
            userDataListener.PlayerDataEmptyGacha();
        } else {
            try {
                // Unity receives an empty payload because this event carries no data.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataEmptyGacha", "");
            } catch (final NoClassDefFoundError e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * This method should be called always that the game state is updated
     * or to provide to the current game state of the player
     *
     * @param gameStateJson a JSON string representing the game state, either the updated game state
     * or the current game state of the player
     */
    public void gameStateUpdated(final String gameStateJson){
        if (userDataListener != null) {
            userDataListener.GameStateUpdated(gameStateJson);
        } else {
            try {
                // The game state string is forwarded as it is, without wrapping.
                UnityPlayer.UnitySendMessage("PelradexSDK", "GameStateUpdated", gameStateJson);
            } catch (final NoClassDefFoundError e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * This method should be called always that another users game state is loaded and personalised
     * and returned to the player
     *
     * @param identifier The identifier for this game state
     * @param gameStateJSON a JSON object representing the game state
     */
    public void otherUsersGameStateLoaded(final String identifier, final JSONObject gameStateJSON){
        // gameStateJSON must be non-null, because toString() is called before routing.
        LoggingUtil.d("Other Users Game State loaded with provider: " + identifier + " and data: " + gameStateJSON.toString());
        if (userDataListener != null) {
            userDataListener.OtherUsersGameStateLoaded(identifier, gameStateJSON);
        } else {
            try {
                JSONObject resultJSON = new JSONObject();
                // The identifier is sent to Unity under the key "provider", not "identifier".
                resultJSON.put("provider", identifier);
                resultJSON.put("data", gameStateJSON);
                UnityPlayer.UnitySendMessage("PelradexSDK", "OtherUsersGameStateLoaded", resultJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Called when the player has successfully updated a mission
     *
     * @param reason        The reason for the update (e.g., "reward", "purchase").
     * @param updatedMissionData      Represents the extra information about the mission that was complete
     * @param containerJson The updated containers data as a JSON string.
     * @param missionJson   The updated missions data as a JSON string.
     */

    public void missionDataUpdated(String reason, UpdatedMissionData updatedMissionData, String containerJson, String missionJson) {
        // The listener receives the UpdatedMissionData object. Unity receives a JSON copy of its
        // progress lists.
        if (userDataListener != null) {
            userDataListener.MissionDataUpdated(reason, updatedMissionData, containerJson, missionJson);
        } else {
            try {
                Gson gson = new Gson();
                JSONObject changeJSON = new JSONObject();
                changeJSON.put("reason", reason);

                JSONArray containerProgressArray = new JSONArray();
                // updatedMissionData and both of its progress lists must be non-null on the Unity
                // path.
                for (ContainerProgress containerProgress : updatedMissionData.getContainerProgressList()) {
                    containerProgressArray.put(new JSONObject(gson.toJson(containerProgress)));
                }
                changeJSON.put("containerProgress", containerProgressArray);

                JSONArray missionProgressArray = new JSONArray();
                for (MissionProgress missionProgress : updatedMissionData.getMissionProgressList()) {
                    missionProgressArray.put(new JSONObject(gson.toJson(missionProgress)));
                }
                changeJSON.put("missionProgress", missionProgressArray);

                // These are put as strings, unlike claimedContainers in playerDataUpdated, which
                // is parsed into an array.
                changeJSON.put("containers", containerJson);
                changeJSON.put("missions", missionJson);

                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionDataUpdated", changeJSON.toString());
            } catch (final NoClassDefFoundError | JSONException e) {
                LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or " +
                        "something went wrong with Unity");
            }
        }
    }

    /**
     * Getter of the callback ID
     * @return the callback ID of the current operation
     */
    public String getCallbackId() {
        // This returns whatever was last set. Nothing in this class clears it, so it stays on
        // later events until it is replaced.
        return callbackId;
    }

    /**
     * Setter of the callback ID
     * @param callbackId the callback ID of the current operation
     */
    public void setCallbackId(String callbackId) {
        // Set this before the operation runs, so the error and update events it triggers carry
        // this ID.
        this.callbackId = callbackId;
    }
}
