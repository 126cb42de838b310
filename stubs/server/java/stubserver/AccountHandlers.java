/*
 * Social login, in-app purchase validation, localization and asset bundles (see BackendServer).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AccountHandlers {

    /** Pelradex tokens handed out at login, mapped to "provider:id". */
    private static final Map<String, String> tokens = new HashMap<>();

    static void register() {
        BackendServer.on("userLogin", AccountHandlers::userLogin);
        BackendServer.on("userLogout", AccountHandlers::userLogout);
        BackendServer.on("userPlayAsGuest", r -> BackendServer.reply("social", "social", "playAsGuest", null));
        BackendServer.on("validateSubscription", AccountHandlers::validateSubscription);
        // There is no store here to check a purchase against: purchases are taken note of and
        // get an empty answer, never one that says paid.
        BackendServer.on("iapPurchased", r -> null);
        BackendServer.on("iapPurchasedNoToken", r -> null);
        BackendServer.on("iapPurchasedDuplicate", r -> null);
        BackendServer.on("requestLocalization", AccountHandlers::requestLocalization);
        BackendServer.on("localizationKeyNotFound", AccountHandlers::localizationKeyNotFound);
        BackendServer.on("requestAssetBundles", r -> BackendServer.reply("assetBundles", "assetBundles", "update",
                BackendServer.data("assetbundles.json").getAsJsonObject()));
    }

    /** Any non-empty social token is accepted: the providers cannot be asked here. */
    private static JsonObject userLogin(Request r) {
        String provider = Request.string(r.customData, "socialProvider");
        String id = Request.string(r.customData, "socialId");
        String socialToken = Request.string(r.customData, "socialToken");
        if (provider == null || id == null || socialToken == null || socialToken.isEmpty()) {
            return BackendServer.reply("social", "social", "loginError", message("Provider, id and social token are required"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, provider + ":" + id);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("socialProvider", provider);
        data.addProperty("socialId", id);
        return BackendServer.reply("social", "social", "login", data);
    }

    private static JsonObject userLogout(Request r) {
        if (r.token == null || tokens.remove(r.token) == null) {
            return BackendServer.reply("social", "social", "unauthorized", message("The session token is not valid"));
        }
        return BackendServer.reply("social", "social", "logout", null);
    }

    /** Valid when subscriptions.json knows the token for this SKU and it has not expired. */
    private static JsonObject validateSubscription(Request r) throws Exception {
        String skuId = Request.string(r.customData, "skuId");
        String token = Request.string(r.customData, "token");
        JsonObject subscriptions = BackendServer.data("subscriptions.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("skuId", skuId);
        data.addProperty("isSubscription", true);
        JsonObject subscription = token == null ? null : subscriptions.getAsJsonObject(token);
        if (subscription == null || !subscription.get("skuId").getAsString().equals(skuId)) {
            data.addProperty("valid", false);
            data.addProperty("reason", "Unknown subscription");
        } else if (subscription.get("expiryTimeMillis").getAsLong() < System.currentTimeMillis()) {
            data.addProperty("valid", false);
            data.addProperty("reason", "Subscription expired");
        } else {
            data.addProperty("valid", true);
        }
        return BackendServer.reply("iap", "iap", "validate", data);
    }

    private static JsonObject requestLocalization(Request r) throws Exception {
        String id = Request.string(r.customData, "localizationId");
        JsonObject localizations = BackendServer.data("localization.json").getAsJsonObject();
        if (id == null || !localizations.has(id)) {
            return BackendServer.reply("localization", "localization", "error", message("Unknown localization: " + id));
        }
        JsonObject data = new JsonObject();
        data.addProperty("localizationId", id);
        data.add("localization", localizations.get(id));
        return BackendServer.reply("localization", "localization", "update", data);
    }

    /** Kept in the user's state for whoever maintains the texts; no answer. */
    private static JsonObject localizationKeyNotFound(Request r) {
        JsonObject user = BackendServer.user(r.uid());
        if (!user.has("localizationMissingKeys")) {
            user.add("localizationMissingKeys", new JsonArray());
        }
        user.getAsJsonArray("localizationMissingKeys").add(r.customData);
        return null;
    }

    private static JsonObject message(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        return data;
    }
}
