package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Core events: SDK start-up (initializeSdk answers the game's SDK settings from data/core.json,
 * picked by the packageName the event carries), app status, sessions, heartbeat and server time.
 */
final class CoreHandlers {

    static void register() {
        BackendServer.on("initializeSdk", CoreHandlers::initializeSdk);
        BackendServer.on("requestServerTime", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("serverTime", System.currentTimeMillis() / 1000);
            return BackendServer.reply("serverTime", "serverTime", "request", data);
        });
        // Recorded only: the SDK has nothing to process for these.
        for (String name : new String[]{"install", "update", "sessionStart", "sessionStop", "heartBeat", "userChange"}) {
            BackendServer.on(name, request -> null);
        }
    }

    /** {whitelist: [...] (empty = every event allowed), gameUnpublished, features}. */
    private static JsonObject initializeSdk(Request request) throws Exception {
        JsonObject core = BackendServer.data("core.json").getAsJsonObject();
        String packageName = Request.string(request.data, "packageName");
        JsonObject data = new JsonObject();
        JsonObject whitelists = core.getAsJsonObject("whitelists");
        data.add("whitelist", packageName != null && whitelists.has(packageName) ? whitelists.get(packageName) : new JsonArray());
        boolean unpublished = false;
        for (int i = 0; i < core.getAsJsonArray("unpublishedPackages").size(); i++) {
            unpublished |= core.getAsJsonArray("unpublishedPackages").get(i).getAsString().equals(packageName);
        }
        data.addProperty("gameUnpublished", unpublished);
        data.add("features", core.get("features"));
        return BackendServer.reply("sdk", "sdk", "init", data);
    }
}
