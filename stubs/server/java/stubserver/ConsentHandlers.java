package stubserver;

import com.google.gson.JsonObject;

/**
 * Consent events: "privacyChanged" stores the player's privacy value (customData.privValue) and
 * answers it back as {name:"privacy", type:"privacy", action:"changed", data:{privValue}}.
 */
final class ConsentHandlers {

    static void register() {
        BackendServer.on("privacyChanged", req -> {
            int privValue = req.customData.has("privValue") ? req.customData.get("privValue").getAsInt() : -1;
            BackendServer.user(req.uid()).addProperty("privacyPrivValue", privValue);

            JsonObject data = new JsonObject();
            data.addProperty("privValue", privValue);
            return BackendServer.reply("privacy", "privacy", "changed", data);
        });
    }
}
