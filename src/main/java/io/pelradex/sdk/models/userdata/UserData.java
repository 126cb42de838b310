package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

import java.util.HashMap;

/**
 * The user's data: ids, wallet, inventory, game states and the versions that tell which device
 * changed it last. Stored as JSON by the UserDataManager.
 */
public class UserData {

    private String userID;
    private String provider;
    /**
     * Wallet, inventory and game states have no default and stay null until set.
     */
    private Wallet wallet;
    private Inventory inventory;
    private GameState publicGameState;
    private GameState privateGameState;

    /**
     * Number of changes made on each device, by device id.
     */
    private HashMap<String, Integer> userDataVersions = new HashMap<>();
    /**
     * Gson writes null here when the stored JSON holds null. That overrides the initializer, which
     * is why the getter checks.
     */
    private UserDataMeta userDataMeta = new UserDataMeta();

    /**
     * Raised by the processing steps when server data changed the user data. Not stored.
     */
    public transient boolean updated;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public GameState getPublicGameState() {
        return publicGameState;
    }

    public void setPublicGameState(GameState publicGameState) {
        this.publicGameState = publicGameState;
    }

    public GameState getPrivateGameState() {
        return privateGameState;
    }

    public void setPrivateGameState(GameState privateGameState) {
        this.privateGameState = privateGameState;
    }

    /**
     * Replaces a null map, for example from stored JSON that held null, so callers never get null.
     */
    public HashMap<String, Integer> getUserDataVersions() {
        if (userDataVersions == null) {
            userDataVersions = new HashMap<>();
        }
        return userDataVersions;
    }

    /**
     * Same guard as getUserDataVersions: callers never get null.
     */
    public UserDataMeta getUserDataMeta() {
        if (userDataMeta == null) {
            userDataMeta = new UserDataMeta();
        }
        return userDataMeta;
    }
}
