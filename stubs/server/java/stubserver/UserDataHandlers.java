/*
 * User data of the back-end stand-in: each user's wallet, inventory, game states and device versions
 * (how many changes each device made), kept in memory under "userdata" of BackendServer.user(key),
 * the key being the external user id (provider:userId) when the SDK sends one, else the uid.
 * A device's update is applied when it has seen every change of the other devices; when it has not,
 * the answer is a merge conflict and the user's data stays locked until a mergeUserData decision.
 * A new user starts from stubs/server/data/userdata.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class UserDataHandlers {

    static void register() {
        BackendServer.on("requestUserData", UserDataHandlers::requestUserData);
        BackendServer.on("userChange", UserDataHandlers::requestUserData);
        BackendServer.on("updatePlayerData", UserDataHandlers::updatePlayerData);
        BackendServer.on("updateGameState", UserDataHandlers::updateGameState);
        BackendServer.on("mergeUserData", UserDataHandlers::mergeUserData);
        BackendServer.on("requestOtherUsersGameState", UserDataHandlers::requestOtherUsersGameState);
    }

    /** Answers the stored data, or a conflict when both sides have changes the other has not seen. */
    private static JsonObject requestUserData(Request request) throws Exception {
        JsonObject state = state(request);
        JsonObject deviceVersions = versions(request);
        if (isAhead(state.getAsJsonObject("deviceVersions"), deviceVersions, null) && isAhead(deviceVersions, state.getAsJsonObject("deviceVersions"), null)) {
            return conflict(state);
        }
        return BackendServer.reply("userdata", "userdata", "request", payload(state));
    }

    /** Stores the wallet and inventory the device sent; no answer when they are taken. */
    private static JsonObject updatePlayerData(Request request) throws Exception {
        JsonObject state = state(request);
        if (isStale(request, state)) {
            return null;
        }
        JsonObject refusal = refusal(request, state);
        if (refusal != null) {
            return refusal;
        }
        JsonObject wallet = request.customData.getAsJsonObject("wallet");
        JsonObject inventory = request.customData.getAsJsonObject("inventory");
        if (!isValid(wallet, inventory)) {
            return BackendServer.reply("userdata", "userdata", "syncError", new JsonObject());
        }
        state.add("wallet", wallet);
        state.add("inventory", inventory);
        addVersions(state, versions(request));
        return null;
    }

    /** Stores the game states sent and answers all the user's game states. */
    private static JsonObject updateGameState(Request request) throws Exception {
        JsonObject state = state(request);
        if (isStale(request, state)) {
            return null;
        }
        JsonObject refusal = refusal(request, state);
        if (refusal != null) {
            return refusal;
        }
        for (JsonElement gameState : request.customData.getAsJsonArray("gameStates")) {
            JsonObject entry = gameState.getAsJsonObject();
            state.getAsJsonObject("gameStates").add(entry.get("access").getAsString(), entry.get("data"));
        }
        addVersions(state, versions(request));
        JsonObject data = new JsonObject();
        data.add("gameStates", gameStates(state));
        return BackendServer.reply("gamestate", "gamestate", "update", data);
    }

    /**
     * mergeType "local" and "merge" store the sent mergeData (wallet, inventory and game states),
     * "remote" keeps the server's data; all end the lock and answer the resulting data.
     */
    private static JsonObject mergeUserData(Request request) throws Exception {
        JsonObject state = state(request);
        String mergeType = Request.string(request.customData, "mergeType");
        JsonElement mergeData = request.customData.get("mergeData");
        if ("local".equals(mergeType) || "merge".equals(mergeType)) {
            if (mergeData == null || !mergeData.isJsonObject() || !isValid(mergeData.getAsJsonObject().get("wallet"), mergeData.getAsJsonObject().get("inventory"))) {
                return mergeFailed(mergeType, "The merged data needs a valid wallet and inventory");
            }
            JsonObject merged = mergeData.getAsJsonObject();
            state.add("wallet", merged.get("wallet"));
            state.add("inventory", merged.get("inventory"));
            if (merged.has("gameStates")) {
                for (JsonElement gameState : merged.getAsJsonArray("gameStates")) {
                    JsonObject entry = gameState.getAsJsonObject();
                    state.getAsJsonObject("gameStates").add(entry.get("access").getAsString(), entry.get("data"));
                }
            }
        } else if (!"remote".equals(mergeType)) {
            return mergeFailed(mergeType, "Unknown merge type: " + mergeType);
        }
        addVersions(state, versions(request));
        state.addProperty("locked", false);
        JsonObject data = payload(state);
        data.addProperty("mergeType", mergeType);
        return BackendServer.reply("userdata", "userdata", "merge", data);
    }

    /** The public game states of the listed users of one provider, by user id. */
    private static JsonObject requestOtherUsersGameState(Request request) {
        String provider = Request.string(request.customData, "provider");
        JsonElement users = request.customData.get("users");
        if (provider == null || users == null || !users.isJsonArray()) {
            return BackendServer.reply("gamestate", "gamestate", "error", new JsonObject());
        }
        JsonObject gameStates = new JsonObject();
        for (JsonElement user : users.getAsJsonArray()) {
            JsonObject state = BackendServer.user(provider + ":" + user.getAsString()).getAsJsonObject("userdata");
            if (state != null && state.getAsJsonObject("gameStates").has("public")) {
                gameStates.add(user.getAsString(), state.getAsJsonObject("gameStates").get("public"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("provider", provider);
        data.add("gameStates", gameStates);
        return BackendServer.reply("gamestate", "gamestate", "otherUsers", data);
    }

    /** An update older than one already stored from the same device (they can arrive out of order). */
    private static boolean isStale(Request request, JsonObject state) {
        String deviceId = Request.string(request.data, "deviceId");
        return deviceId != null && version(state.getAsJsonObject("deviceVersions"), deviceId) > version(versions(request), deviceId);
    }

    /** The answer refusing an update: the data is locked, or other devices made changes the sender has not seen. */
    private static JsonObject refusal(Request request, JsonObject state) {
        if (state.get("locked").getAsBoolean()) {
            return BackendServer.reply("userdata", "userdata", "lockError", new JsonObject());
        }
        if (isAhead(state.getAsJsonObject("deviceVersions"), versions(request), Request.string(request.data, "deviceId"))) {
            return conflict(state);
        }
        return null;
    }

    private static JsonObject conflict(JsonObject state) {
        state.addProperty("locked", true);
        JsonObject data = new JsonObject();
        data.add("remoteData", payload(state));
        return BackendServer.reply("userdata", "userdata", "mergeConflict", data);
    }

    private static JsonObject mergeFailed(String mergeType, String reason) {
        JsonObject data = new JsonObject();
        data.addProperty("mergeType", mergeType);
        data.addProperty("reason", reason);
        return BackendServer.reply("userdata", "userdata", "mergeFailed", data);
    }

    /** Wallet and inventory as objects, with no negative balance or amount. */
    private static boolean isValid(JsonElement wallet, JsonElement inventory) {
        if (wallet == null || !wallet.isJsonObject() || inventory == null || !inventory.isJsonObject()) {
            return false;
        }
        for (JsonElement currency : list(wallet.getAsJsonObject(), "currencies")) {
            if (currency.getAsJsonObject().get("currentBalance").getAsInt() < 0) {
                return false;
            }
        }
        for (JsonElement item : list(inventory.getAsJsonObject(), "items")) {
            if (item.getAsJsonObject().get("amount").getAsInt() < 0) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject payload(JsonObject state) {
        JsonObject data = new JsonObject();
        data.add("wallet", state.get("wallet").deepCopy());
        data.add("inventory", state.get("inventory").deepCopy());
        data.add("gameStates", gameStates(state));
        data.add("deviceVersions", state.get("deviceVersions").deepCopy());
        return data;
    }

    private static JsonArray gameStates(JsonObject state) {
        JsonArray gameStates = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject("gameStates").entrySet()) {
            JsonObject gameState = new JsonObject();
            gameState.addProperty("access", entry.getKey());
            gameState.add("data", entry.getValue());
            gameStates.add(gameState);
        }
        return gameStates;
    }

    /** The user's data, created from userdata.json on first use. */
    private static JsonObject state(Request request) throws Exception {
        JsonObject user = BackendServer.user(userKey(request));
        if (!user.has("userdata")) {
            JsonObject state = BackendServer.data("userdata.json").getAsJsonObject();
            state.add("gameStates", new JsonObject());
            state.add("deviceVersions", new JsonObject());
            state.addProperty("locked", false);
            user.add("userdata", state);
        }
        return user.getAsJsonObject("userdata");
    }

    private static String userKey(Request request) {
        JsonElement external = request.data.get("externalUserId");
        if (external != null && external.isJsonObject()) {
            return Request.string(external.getAsJsonObject(), "provider") + ":" + Request.string(external.getAsJsonObject(), "userId");
        }
        return request.uid();
    }

    private static JsonObject versions(Request request) {
        JsonElement versions = request.customData.get("deviceVersions");
        return versions != null && versions.isJsonObject() ? versions.getAsJsonObject() : new JsonObject();
    }

    /** True when the first versions hold a change (of a device other than skipped) the second lack. */
    private static boolean isAhead(JsonObject versions, JsonObject other, String skipped) {
        for (Map.Entry<String, JsonElement> entry : versions.entrySet()) {
            if (!entry.getKey().equals(skipped) && entry.getValue().getAsInt() > version(other, entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    private static void addVersions(JsonObject state, JsonObject sent) {
        JsonObject stored = state.getAsJsonObject("deviceVersions");
        for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
            if (entry.getValue().getAsInt() > version(stored, entry.getKey())) {
                stored.add(entry.getKey(), entry.getValue());
            }
        }
    }

    private static int version(JsonObject versions, String deviceId) {
        JsonElement version = versions.get(deviceId);
        return version == null ? 0 : version.getAsInt();
    }

    private static JsonArray list(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }
}
