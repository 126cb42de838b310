package io.pelradex.sdk.utils.error;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors reported to the game through the callbacks, each with an id, a name and a message.
 */
public enum ErrorCodes {
    LoadFailed(1, "LoadFailed", "Data container is empty!"),
    ItemNotFound(2, "ItemNotFound", "Item does not exist!"),
    CurrencyNotFound(3, "CurrencyNotFound", "Currency does not exist!"),
    CurrencyOperation(4, "CurrencyOperation", "Error updating wallet!"),
    ItemOperation(5, "ItemOperation", "Error updating inventory!"),
    BundleOperation(6, "BundleOperation", "Error adding bundle!"),
    GachaOperation(7, "GachaOperation", "Error opening gacha!"),
    WalletNotFound(8, "WalletNotFound", "No wallet data stored!"),
    InventoryNotFound(9, "InventoryNotFound", "No inventory data stored!"),
    TransactionOperation(10, "TransactionOperation", "Error processing the user data transaction!"),
    PublicGameStateOperation(11, "PublicGameStateOperation", "Cannot save a public game state without a user id and provider!"),
    GameStateOtherUsersServerError(12, "GameStateOtherUsersServerError", "Error getting the game state of other users!"),
    UserDataResetError(13, "UserDataResetError", "User data cannot be reset without an internet connection!"),
    ConfigResetError(14, "ConfigResetError", "Config cannot be reset without an internet connection!"),
    GameDataResetError(15, "GameDataResetError", "Game data cannot be reset without an internet connection!"),
    RewardServerError(16, "RewardServerError", "Error processing the reward!"),
    ImageLoadFailedError(17, "ImageLoadFailedError", "Error loading the image!"),
    ServerTimeRequestError(18, "ServerTimeRequestError", "Error retrieving the server time!");

    private final int id;
    private final String name;
    /**
     * An enum constant exists once, so a message set here stays on the constant and is seen by
     * every later report of the same error.
     */
    private String message;
    /**
     * Shared like the message: entries added here stay for every later use of this constant.
     */
    private final HashMap<String, Object> errorContext = new HashMap<>();

    ErrorCodes(int id, String name, String message) {
        this.id = id;
        this.name = name;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Replaces the message of this error, for instance with the text the server sent.
     */
    public ErrorCodes setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Extra details of the error; an empty object when there are none.
     */
    public HashMap<String, Object> getErrorContext() {
        return errorContext;
    }

    /**
     * The error as the callbacks send it to the game: {"id", "name", "message"}.
     */
    public JSONObject toJSON() {
        // errorContext is not part of this JSON; only id, name and message are sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            // A null message leaves the "message" key out, because put with a null value removes
            // the key.
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
