/*
 * One event as the back-end stand-in received it (see BackendServer).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Request {

    public String name;
    public JsonObject data = new JsonObject();
    public JsonObject customData = new JsonObject();
    public long ts;
    public boolean queued;
    public String token;

    static Request parse(String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        Request request = new Request();
        request.name = string(json, "name");
        if (json.has("data") && json.get("data").isJsonObject()) {
            request.data = json.getAsJsonObject("data");
        }
        if (json.has("customData") && json.get("customData").isJsonObject()) {
            request.customData = json.getAsJsonObject("customData");
        }
        request.ts = json.has("ts") ? json.get("ts").getAsLong() : 0;
        request.queued = json.has("queued") && json.get("queued").getAsBoolean();
        request.token = string(json, "token");
        return request;
    }

    public String uid() {
        return string(data, "uid");
    }

    static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
