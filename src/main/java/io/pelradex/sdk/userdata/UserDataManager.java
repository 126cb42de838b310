package io.pelradex.sdk.userdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.PelradexSDKBase;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.gamestate.GameStateManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user data (stored as JSON), syncs it with the server and owns the player data, game
 * state and mission data managers.
 *
 * Server answers, by action ("userdata" responses):
 * request       - the server's wallet, inventory, game states and device versions;
 * mergeConflict - both the device and the server have changes the other has not seen;
 * merge         - the result of a merge decision;
 * mergeFailed, lockError (a merge is pending), syncError (the server refused the data).
 * "gamestate" responses: update (the stored game states) and otherUsers (other users' public ones).
 */
public class UserDataManager {

    /**
     * Storage key of the user data JSON.
     */
    private static final String USER_DATA = "userData";

    private static UserDataManager mInstance;

    private Context context;
    private UserData userData;
    private PlayerDataManager playerDataManager;
    private GameStateManager gameStateManager;
    private MissionDataManager missionDataManager;

    /**
     * The local and remote data of the last merge conflict, handed to the game for its own merge.
     */
    private JSONObject conflictData;

    /**
     * How many times the user data was asked for again because it came before the game data.
     */
    private int gameDataWaits;

    private UserDataManager(Context context) {
        this.context = context;
    }

    public static synchronized UserDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDataManager(context);
        }
        return mInstance;
    }

    /**
     * Returns the stored user data (the same live object each call), or null when there is none.
     */
    public UserData getUserData() {
        // Read from storage only once; later calls return the cached object, so a change to it is
        // stored only through updateUserData.
        if (userData == null) {
            String json = PelradexSDK.getInstance(context).getStorageUtil().getString(USER_DATA, null);
            if (json != null) {
                userData = getGson().fromJson(json, UserData.class);
            }
        }
        return userData;
    }

    /**
     * Makes the given object the user data and stores it. Null is ignored.
     */
    public void updateUserData(UserData userData) {
        if (userData == null) {
            return;
        }
        this.userData = userData;
        // Stored as Gson JSON, which getUserData reads back after a restart.
        PelradexSDK.getInstance(context).getStorageUtil().putString(USER_DATA, getGson().toJson(userData));
    }

    /**
     * Counts one more change made on this device.
     */
    public UserData updateUserDataVersion(UserData userData) {
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);
        Integer version = userData.getUserDataVersions().get(deviceId);
        // One counter per device id: {"devA": 3} becomes 4 for devA, and a device's first change
        // gives 1.
        userData.getUserDataVersions().put(deviceId, version == null ? 1 : version + 1);
        return userData;
    }

    public UserData updateUserDataMeta(UserData userData) {
        // Milliseconds since the epoch, on the device clock.
        userData.getUserDataMeta().clientTime = System.currentTimeMillis();
        return userData;
    }

    public JSONObject createUserDataVersionsJson(HashMap<String, Integer> versions) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Integer> entry : versions.entrySet()) {
            // Copied as ints, for example {"devA": 4}, so the event carries plain JSON numbers.
            json.put(entry.getKey(), entry.getValue().intValue());
        }
        return json;
    }

    public PlayerDataManager getPlayerDataManager() {
        if (playerDataManager == null) {
            // Built on first use with the SDK's Gson, storage and asset helpers.
            playerDataManager = new PlayerDataManager(context, getGson(), PelradexSDK.getInstance(context).getStorageUtil(), PelradexSDKBase.getFileAssetsUtil());
        }
        return playerDataManager;
    }

    public GameStateManager getGameStateManager() {
        if (gameStateManager == null) {
            gameStateManager = new GameStateManager(context);
        }
        return gameStateManager;
    }

    public MissionDataManager getMissionDataManager() {
        if (missionDataManager == null) {
            missionDataManager = new MissionDataManager(context);
        }
        return missionDataManager;
    }

    /**
     * Asks the server for the user data. A device without user data gets an empty one first, and
     * an offline device gets its first-run values.
     */
    public void requestUserData() {
        // With the "userData" feature off nothing happens, not even the local setup.
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;

        UserData userData = getUserData();
        // A first run stores empty user data, so there is always data to send versions from and to
        // merge into.
        if (userData == null) {
            userData = new UserData();
            userData.setWallet(new Wallet());
            userData.setInventory(new Inventory());
            updateUserData(userData);
        }
        // Runs before the request, so an offline first run still has its first-run values.
        getPlayerDataManager().initialisePlayerDataIfNoInternet(userData);

        Event event = new Event(context);
        event.setName("requestUserData");
        addDeviceVersions(event, userData);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Sends the decision on a merge conflict: mergeType "local" keeps this device's data, "remote"
     * takes the server's, "merge" sends mergeData, the game's own merge of the two. "merge" without
     * mergeData hands the conflict's local and remote data to the game first.
     */
    public void mergeUserData(String mergeData, String mergeType) {
        // Nothing goes to the server here; the game must call again with its merged data.
        if ("merge".equals(mergeType) && mergeData == null) {
            // conflictData is null when no conflict came since the last merge or reset.
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(conflictData != null ? conflictData.toString() : null);
            return;
        }
        UserData userData = getUserData();
        Event event = new Event(context);
        event.setName("mergeUserData");
        event.addCustomData("mergeType", mergeType);
        try {
            // "local" rebuilds this device's data and ignores mergeData; "remote" without
            // mergeData sends only the type.
            if ("local".equals(mergeType) && userData != null) {
                event.addCustomData("mergeData", getLocalDataJson(userData));
            } else if (mergeData != null) {
                event.addCustomData("mergeData", new JSONObject(mergeData));
            }
        } catch (JSONException e) {
            // Sent as it is: the server answers that the merge failed.
            event.addCustomData("mergeData", mergeData);
        }
        // The device versions go along so the server can tell which changes this device has seen.
        if (userData != null) {
            addDeviceVersions(event, userData);
        }
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void resetUserData() {
        userData = null;
        // The conflict goes with the user data; the next getUserData returns null until new data
        // is stored.
        conflictData = null;
        PelradexSDK.getInstance(context).getStorageUtil().remove(USER_DATA);
    }

    public void showMergeConflictDialog(String title, String description, String local, String server, String cancelText) {
        showMergeDialog(title, description, local, server, cancelText);
    }

    public void showMergeFailedDialog(String title, String description, String local, String server, String cancelText) {
        showMergeDialog(title, description, local, server, cancelText);
    }

    /**
     * Its button takes the server's data in place of the data the server refused.
     */
    public void showSyncErrorDialog(final String title, final String description, final String buttonText) {
        final Activity activity = getActivity();
        // Without an activity no dialog is shown and the sync error stays unanswered.
        if (activity == null) return;
        // The dialog is built on the UI thread, because this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable: back and taps outside do not close it, so only the button closes
                // it, and the button takes the server's data.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(description)
                        .setCancelable(false)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mergeUserData(null, "remote");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The local and server buttons send that merge decision; cancel only closes the dialog.
     */
    private void showMergeDialog(final String title, final String description, final String local, final String server, final String cancelText) {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable; the neutral button only closes it, leaving conflictData for a
                // later decision.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(description)
                        .setCancelable(false)
                        .setPositiveButton(local, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mergeUserData(null, "local");
                            }
                        })
                        .setNegativeButton(server, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mergeUserData(null, "remote");
                            }
                        })
                        .setNeutralButton(cancelText, null)
                        .show();
            }
        });
    }

    /**
     * Processes the server's "userdata" and "gamestate" answers.
     */
    public void processResponse(ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        String action = responseEvent.getAction();
        UserDataCallbacks callbacks = PelradexSDK.getInstance(context).getUserDataCallbacks();

        // The response name is compared ignoring case; the actions must match exactly.
        if ("gamestate".equalsIgnoreCase(responseEvent.getName())) {
            if ("update".equals(action)) {
                getGameStateManager().processMyGameStateResponse(data.toString());
                callbacks.gameStateUpdated(data.toString());
            } else if ("otherUsers".equals(action)) {
                getGameStateManager().processOtherUsersGameStateResponse(data.toString());
            } else {
                getGameStateManager().processOtherUsersGameStateResponse(null);
            }
            return;
        }

        try {
            if ("request".equals(action)) {
                processUserDataRequest(data);
            } else if ("merge".equals(action)) {
                // The conflict is settled, so a later "merge" without data hands the game null.
                conflictData = null;
                UserData userData = getUserData();
                // Without local user data there is nothing to merge into, and no callback is sent.
                if (userData == null) return;
                // Server versions are adopted before clearing updated, because after a merge the
                // device has seen every server change.
                addServerVersions(userData, data);
                userData.updated = false;
                getPlayerDataManager().processPlayerDataUpdate(getWallet(data), getInventory(data));
                getGameStateManager().processMyGameStateResponse(data.toString());
                callbacks.userDataMergeSuccessful(getPlayerDataManager().getWallet(), getPlayerDataManager().getInventory(), getContainersJson(), getMissionsJson());
            } else if ("mergeConflict".equals(action)) {
                UserData userData = getUserData();
                JSONObject local = userData != null ? getLocalDataJson(userData) : new JSONObject();
                // A missing "remoteData" gives an empty object, so the game never receives null
                // here.
                JSONObject remote = data.optJSONObject("remoteData") != null ? data.getJSONObject("remoteData") : new JSONObject();
                conflictData = new JSONObject();
                conflictData.put("localData", local);
                conflictData.put("remoteData", remote);
                callbacks.userDataMergeConflict(local, remote);
            } else if ("mergeFailed".equals(action)) {
                // Copied through toString, so adding "reason" leaves the stored conflict
                // unchanged.
                JSONObject mergeData = conflictData != null ? new JSONObject(conflictData.toString()) : new JSONObject();
                mergeData.put("reason", data.optString("reason"));
                // mergeType is null when the answer has none.
                callbacks.userDataMergeFailed(mergeData, data.optString("mergeType", null));
            } else if ("lockError".equals(action)) {
                callbacks.userDataLockError();
            } else if ("syncError".equals(action)) {
                callbacks.userDataSyncError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A device ahead of the server sends its data; a device behind takes the server's as an
     * update; a device in step merges it in (this also gives a new player the first-run values).
     */
    private void processUserDataRequest(JSONObject data) {
        // A new player's first values come from the game data, which init asks for at the same
        // time: an answer that comes before it is asked for again a second later.
        if (PelradexGameDataManager.getInstance(context).getGameData() == null && gameDataWaits < 10) {
            // The answer is still processed below, even when a retry is scheduled.
            gameDataWaits++;
            PelradexSDK.getInstance(context).mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestUserData();
                }
            }, 1000);
        }
        UserData userData = getUserData();
        // The answer can come before any user data is stored, for example after a reset.
        if (userData == null) {
            userData = new UserData();
            userData.setWallet(new Wallet());
            userData.setInventory(new Inventory());
            updateUserData(userData);
        }
        HashMap<String, Integer> serverVersions = getVersions(data.optJSONObject("deviceVersions"));
        // Compared both ways. Local {"A": 3} against server {"A": 2} is only ahead; {"A": 2}
        // against {"A": 2, "B": 1} is behind; equal maps are neither; changes on both sides count
        // as behind.
        boolean deviceAhead = isAhead(userData.getUserDataVersions(), serverVersions);
        boolean deviceBehind = isAhead(serverVersions, userData.getUserDataVersions());

        // Only ahead: the device keeps its data and its own versions.
        if (deviceAhead && !deviceBehind) {
            getPlayerDataManager().pullPlayerDataChanges();
            sendUserDataAvailable();
            return;
        }

        // Every other case adopts the server's versions first, so the next request compares equal.
        addServerVersions(userData, data);
        userData.updated = false;
        // Behind takes the server's data as an update and sends no userDataAvailable here.
        if (deviceBehind) {
            getPlayerDataManager().processPlayerDataUpdate(getWallet(data), getInventory(data));
            getGameStateManager().processMyGameStateResponse(data.toString());
        } else {
            // In step, including a new player with no versions on either side, the server's data
            // initialises the player data.
            getPlayerDataManager().processPlayerDataInit(getWallet(data), getInventory(data), true);
            getGameStateManager().processMyGameStateResponse(data.toString());
            sendUserDataAvailable();
        }
    }

    private void sendUserDataAvailable() {
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(getPlayerDataManager().getWallet(), getPlayerDataManager().getInventory(), getContainersJson(), getMissionsJson());
    }

    private String getContainersJson() {
        return getGson().toJson(getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL));
    }

    private String getMissionsJson() {
        return getGson().toJson(getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL));
    }

    /**
     * The device's wallet, inventory and game states, in the shape the server sends them.
     */
    private JSONObject getLocalDataJson(UserData userData) {
        JSONObject json = new JSONObject();
        try {
            // Serialized with Gson and parsed back, so the wallet and inventory nest as JSON
            // objects, not strings.
            json.put("wallet", new JSONObject(getGson().toJson(userData.getWallet().BuildForJson())));
            json.put("inventory", new JSONObject(getGson().toJson(userData.getInventory().BuildForJson())));
            JSONArray gameStates = new JSONArray();
            // Only game states that exist are sent, each marked "public" or "private".
            if (userData.getPublicGameState() != null) {
                gameStates.put(new JSONObject().put("access", "public").put("data", userData.getPublicGameState().getData()));
            }
            if (userData.getPrivateGameState() != null) {
                gameStates.put(new JSONObject().put("access", "private").put("data", userData.getPrivateGameState().getData()));
            }
            json.put("gameStates", gameStates);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private Wallet getWallet(JSONObject data) {
        JSONObject wallet = data.optJSONObject("wallet");
        // Null when the answer has no "wallet".
        return wallet == null ? null : getGson().fromJson(wallet.toString(), Wallet.class);
    }

    private Inventory getInventory(JSONObject data) {
        JSONObject inventory = data.optJSONObject("inventory");
        return inventory == null ? null : getGson().fromJson(inventory.toString(), Inventory.class);
    }

    private void addDeviceVersions(Event event, UserData userData) {
        try {
            event.addCustomData("deviceVersions", createUserDataVersionsJson(userData.getUserDataVersions()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes for each device the higher of the local and the server's version.
     */
    private void addServerVersions(UserData userData, JSONObject data) {
        // Takes the higher version per device: local {"A": 3, "B": 1} and server {"A": 2, "B": 4}
        // give {"A": 3, "B": 4}; devices known only locally stay.
        for (Map.Entry<String, Integer> entry : getVersions(data.optJSONObject("deviceVersions")).entrySet()) {
            Integer local = userData.getUserDataVersions().get(entry.getKey());
            if (local == null || local < entry.getValue()) {
                userData.getUserDataVersions().put(entry.getKey(), entry.getValue());
            }
        }
    }

    private HashMap<String, Integer> getVersions(JSONObject json) {
        HashMap<String, Integer> versions = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A value that is not a number reads as 0.
                versions.put(key, json.optInt(key));
            }
        }
        return versions;
    }

    /**
     * True when the first versions have a change the second ones do not.
     */
    private boolean isAhead(HashMap<String, Integer> versions, HashMap<String, Integer> other) {
        for (Map.Entry<String, Integer> entry : versions.entrySet()) {
            Integer otherVersion = other.get(entry.getKey());
            // A device missing from the other map counts as 0: {"A": 1} is ahead of {}, and {} is
            // never ahead.
            if (entry.getValue() > (otherVersion == null ? 0 : otherVersion)) {
                return true;
            }
        }
        return false;
    }

    private Activity getActivity() {
        // Dialogs need the context the SDK holds to be an activity; an application context gives
        // no dialog.
        Context sdkContext = PelradexSDK.getInstance(context).context;
        if (sdkContext instanceof Activity) {
            return (Activity) sdkContext;
        }
        LoggingUtil.e("A dialog needs the SDK to be initialised with an activity");
        return null;
    }

    private Gson getGson() {
        return PelradexSDK.getInstance(context).getGson();
    }
}
