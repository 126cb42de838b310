package io.pelradex.sdk.userdata.gamestate;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.internal.UserDataEvent;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStateManager {

    private Context context;

    public static final String Provider = "provider";
    public static final String Users = "users";

    /**
     * Minimum interval in milliseconds between two sets of the same access type before a warning
     * is logged.
     */
    public static final int frequencyLimit = 1000;

    private static final String intervalTimeString = "Interval time: " + frequencyLimit + "ms";

    public GameStateManager(Context context) {
        this.context = context;
    }

    public void requestOtherUsersGameState(String provider, String users) {
        //check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;

        //send the request to the server
        UserDataEvent event = new UserDataEvent(context);
        event.setRequestOtherUsersGameState();
        event.addCustomData(Provider, provider);
        // If users is not a JSON array string, the game gets an error and nothing is sent.
        JSONArray usersJson = null;
        try {
            usersJson = new JSONArray(users);
        }
        catch (JSONException e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GameStateOtherUsersServerError);
            return;
        }
        event.addCustomData(GameStateManager.Users, usersJson);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processMyGameStateResponse(String result) {
        if (result == null) return;
        try {
            UserData userData = UserDataManager.getInstance(context).getUserData();

            JSONObject resultsJson = new JSONObject(result);
            if (resultsJson.has("gameStates")) {
                JSONArray gameStatesJSON = resultsJson.getJSONArray("gameStates");
                for (int i = 0; i < gameStatesJSON.length(); i++) {
                    String access = null;
                    if (gameStatesJSON.getJSONObject(i).has("access")) {
                        access = gameStatesJSON.getJSONObject(i).getString("access");
                    }
                    String data = null;
                    if (gameStatesJSON.getJSONObject(i).has("data")) {
                        data = gameStatesJSON.getJSONObject(i).getString("data");
                    }
                    // Entries missing access or data are skipped silently. If no user data exists,
                    // nothing is applied, but updateUserData below still runs with null.
                    if (access != null && data != null && userData != null) {
                        GameState gs = new GameState(access);
                        gs.setData(data);

                        // Any access value other than "public" or "private" is ignored. Later
                        // entries with the same access overwrite earlier ones.
                        if (gs.getAccess().equals("public")) {
                            userData.setPublicGameState(gs);
                        }
                        else if (gs.getAccess().equals("private")) {
                            userData.setPrivateGameState(gs);
                        }
                    }
                }

            }

            //update user data with the data received from the server
            UserDataManager.getInstance(context).updateUserData(userData);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result or a malformed body reports a server error. A missing provider or gameStates
     * is ignored, so the callback sees neither success nor error.
     */
    public void processOtherUsersGameStateResponse(String result) {
        if (result != null) {
            try {
                JSONObject resultsJson = new JSONObject(result);
                String provider = null;
                if (resultsJson.has(Provider)) {
                    provider = resultsJson.getString(Provider);
                }
                JSONObject gameStates = null;
                if (resultsJson.has("gameStates")) {
                    gameStates = resultsJson.getJSONObject("gameStates");
                }

                if (provider != null && gameStates != null) {
                    //notify user that new data is available
                    PelradexSDK.getInstance(context).getUserDataCallbacks().otherUsersGameStateLoaded(provider, gameStates);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GameStateOtherUsersServerError);
            }

        }
        else {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GameStateOtherUsersServerError);
        }
    }

    //----------------------Public Game State Operations---------------------\\

    /**
     * Stores the public state data for the current user and sends it to the server.<BR>
     * If the user has triggered the operation within the previous {@link #frequencyLimit} milliseconds, an error is logged.<BR>
     * For private user data, please use {@link #setPrivateGameState(String, EventActionListener)} <BR><BR>
     *
     * Game State data doesn't need to be in JSON format. This parameter should be a string containing any type of data (stringified JSON, XML, etc.).<BR>
     *
     * @param data the game state data
     * @param eventActionListener listener passed on when the event is tracked
     */
    public void setPublicGameState(String data, EventActionListener eventActionListener) {
        //check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        // The public state needs both a non-empty user id and a provider. The private setter has
        // no such check and creates empty user data instead.
        if (userData == null || userData.getUserID() == null || userData.getUserID().length() <= 0 || userData.getProvider() == null || userData.getProvider().length() <= 0) {
            //trigger an error
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.PublicGameStateOperation);
        }
        else {
            //check whether the user has done this operation within the specified time limit
            if (!isAllowedOperationByFrequency(userData, "public")) {
                // Only logs; the state is still stored and sent below, so the frequency limit
                // never blocks the operation.
                LoggingUtil.e("Operation triggered too frequently. Please reduce the amount of calls done for this operation: " +
                        "setPublicGameState. "+ intervalTimeString);
            }

            //set the game data
            GameState publicGameState = new GameState("public");
            publicGameState.setData(data);
            // The time is stamped only on the locally built state; the server response path
            // creates GameState objects without it, so after a server load the next call is never
            // limited.
            publicGameState.setLastOperationTime(System.currentTimeMillis());
            userData.setPublicGameState(publicGameState);

            //update the user data
            UserData userDataWithUpdatedVersion = UserDataManager.getInstance(context).updateUserDataVersion(userData);
            UserData userDataWithUpdatedMeta = UserDataManager.getInstance(context).updateUserDataMeta(userDataWithUpdatedVersion);
            UserDataManager.getInstance(context).updateUserData(userDataWithUpdatedMeta);

            // The server payload is an array of one object holding data and access, the same shape
            // that processMyGameStateResponse reads.
            JSONArray gameStatesJSON = new JSONArray();
            JSONObject gameStateJSON = new JSONObject();
            try {
                gameStateJSON.put("data", data);
                gameStateJSON.put("access", "public");
                gameStatesJSON.put(gameStateJSON);

                //send the new UserData to the servers
                UserDataEvent event = new UserDataEvent(context);
                event.setUpdateGameState();
                event.addCustomData("gameStates", gameStatesJSON);

                //add the deviceVersions JSONObject to the event
                JSONObject deviceVerObj = UserDataManager.getInstance(context).createUserDataVersionsJson(userDataWithUpdatedMeta.getUserDataVersions());
                event.addCustomData("deviceVersions", deviceVerObj);

                //send the event
                PelradexSDK.getInstance(context).trackEvent(event, eventActionListener);
            }
            catch (JSONException e) {
                // The public setter reports JSON failures through the error callback. The private
                // setter below only prints them.
                e.printStackTrace();
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.PublicGameStateOperation);
            }
        }
    }

    /**
     * Attempts to retrieve the public data for the currently logged in user.<BR><BR>
     * In the event the data hasn't been loaded yet it will return a null value.
     *
     * @return the public game state data, or null
     */
    public String getPublicGameState() {
        //check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        // Each call re-reads user data from the manager; the returned value reflects the current
        // stored object at each step.
        if (UserDataManager.getInstance(context).getUserData() != null && UserDataManager.getInstance(context).getUserData().getPublicGameState() != null) {
            return UserDataManager.getInstance(context).getUserData().getPublicGameState().getData();
        }
        return null;
    }

    //----------------------Private Game State Operations---------------------\\

    /**
     * Stores the private state data for the current user and sends it to the server.<BR>
     * If the user has triggered the operation within the previous {@link #frequencyLimit} milliseconds, an error is logged.<BR>
     * For public user data, please use {@link #setPublicGameState(String, EventActionListener)} <BR><BR>
     *
     * Game State data doesn't need to be in JSON format. This parameter should be a string containing any type of data (stringified JSON, XML, etc.).<BR>
     *
     * @param data the game state data
     * @param eventActionListener listener passed on when the event is tracked
     */
    public void setPrivateGameState(String data, EventActionListener eventActionListener) {
        //check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;

        UserData userData = UserDataManager.getInstance(context).getUserData();
        // A missing user data object is replaced by an empty one with a new wallet and inventory,
        // so private state can be set before any login.
        if (userData == null) {
            userData = new UserData();
            userData.setWallet(new Wallet());
            userData.setInventory(new Inventory());
            // Stored before the state is set so later getUserData calls see the same object. The
            // updateUserData calls below store it again with the new state.
            UserDataManager.getInstance(context).updateUserData(userData);
        }
        //check whether the user has done this operation within the specified time limit
        if (!isAllowedOperationByFrequency(userData, "private")) {
            // Only logs; the private state is still stored and sent, so calls inside the interval
            // are not dropped.
            LoggingUtil.e("Operation triggered too frequently. Please reduce the amount of calls done for this operation: " +
                    "setPrivateGameState. "+ intervalTimeString);
        }

        //set the game data
        GameState privateGameState = new GameState("private");
        privateGameState.setData(data);
        privateGameState.setLastOperationTime(System.currentTimeMillis());
        userData.setPrivateGameState(privateGameState);

        //update the user data
        UserData userDataWithUpdatedVersion = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        UserData userDataWithUpdatedMeta = UserDataManager.getInstance(context).updateUserDataMeta(userDataWithUpdatedVersion);
        UserDataManager.getInstance(context).updateUserData(userDataWithUpdatedMeta);

        JSONArray gameStatesJSON = new JSONArray();
        JSONObject gameStateJSON = new JSONObject();
        try {
            gameStateJSON.put("data", data);
            gameStateJSON.put("access", "private");
            gameStatesJSON.put(gameStateJSON);

            //send the new UserData to the servers
            UserDataEvent event = new UserDataEvent(context);
            event.setUpdateGameState();
            event.addCustomData("gameStates", gameStatesJSON);

            //add the deviceVersions JSONObject to the event
            JSONObject deviceVerObj = UserDataManager.getInstance(context).createUserDataVersionsJson(userDataWithUpdatedMeta.getUserDataVersions());
            event.addCustomData("deviceVersions", deviceVerObj);

            //send the event
            PelradexSDK.getInstance(context).trackEvent(event, eventActionListener);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the private state data for the currently logged in user.<BR><BR>
     *
     * If no user data exists yet, an empty one is created first.<BR>
     * Returns null if no private game state is set.
     *
     * @return the private game state data, or null
     */
    public String getPrivateGameState() {
        //check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        //Forcefully generate the user data to avoid null pointer exceptions
        if (UserDataManager.getInstance(context).getUserData() == null) {
            // Getting the private state has a side effect: it creates and stores empty user data
            // when none exists.
            UserData newUserData = new UserData();
            newUserData.setWallet(new Wallet());
            newUserData.setInventory(new Inventory());
            UserDataManager.getInstance(context).updateUserData(newUserData);
        }
        // Re-fetched after the possible creation above, so this access is expected to be non-null
        // here.
        if (UserDataManager.getInstance(context).getUserData().getPrivateGameState() != null) {
            return UserDataManager.getInstance(context).getUserData().getPrivateGameState().getData();
        }
        return null;
    }

    //------------Helper functions--------------\\

    private boolean isAllowedOperationByFrequency(UserData userData, String access) {
        long lastOperationTime = 0;
        if (access.equals("public")) {
            if (userData.getPublicGameState() != null) lastOperationTime = userData.getPublicGameState().getLastOperationTime();
        }
        else if (access.equals("private")) {
            if (userData.getPrivateGameState() != null) lastOperationTime = userData.getPrivateGameState().getLastOperationTime();
        }
        // Strictly greater than: a call exactly 1000 ms after the last one is still too frequent.
        // With no earlier state the start time is 0, so the first call always passes. An access
        // other than "public" or "private" also starts at 0 and always passes.
        return (System.currentTimeMillis() - lastOperationTime > frequencyLimit);
    }


}
