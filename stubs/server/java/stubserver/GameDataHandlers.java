/*
 * Config, game data and promotions: answers requestConfig, requestGameData and requestPromotions from
 * config.json, gamedata.json and promotions.json, and showPromotionScreen with the page of a promotion.
 * Per user it keeps the currency and item limits set (setCurrencyLimit, setItemLimit), which the game
 * data answer carries, and how often each promotion was bought (boughtPromotion), which the promotions
 * answer carries.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class GameDataHandlers {

    static void register() {
        // The whole config object.
        BackendServer.on("requestConfig", request ->
                BackendServer.reply("config", "config", "request", BackendServer.data("config.json").getAsJsonObject()));

        // {currencies, items, bundles, shop, packages}, with the user's limits applied.
        BackendServer.on("requestGameData", request -> {
            JsonObject gameData = BackendServer.data("gamedata.json").getAsJsonObject();
            JsonObject user = BackendServer.user(request.uid());
            applyLimits(gameData.getAsJsonArray("currencies"), user.getAsJsonObject("gameDataCurrencyLimits"));
            applyLimits(gameData.getAsJsonArray("items"), user.getAsJsonObject("gameDataItemLimits"));
            return BackendServer.reply("gameData", "gameData", "request", gameData);
        });

        // Only recorded; no answer.
        BackendServer.on("setCurrencyLimit", request -> setLimit(request, "gameDataCurrencyLimits", "currencyId"));
        BackendServer.on("setItemLimit", request -> setLimit(request, "gameDataItemLimits", "itemId"));

        // {promotions:[...]}, each with the amount this user bought.
        BackendServer.on("requestPromotions", request -> {
            JsonArray promotions = BackendServer.data("promotions.json").getAsJsonArray();
            JsonObject bought = BackendServer.user(request.uid()).getAsJsonObject("promotionsBought");
            for (JsonElement promotion : promotions) {
                String id = promotion.getAsJsonObject().get("id").getAsString();
                promotion.getAsJsonObject().addProperty("amountPurchased", bought != null && bought.has(id) ? bought.get(id).getAsInt() : 0);
            }
            JsonObject data = new JsonObject();
            data.add("promotions", promotions);
            return BackendServer.reply("promotions", "promotions", "request", data);
        });

        // Counts the purchase; no answer.
        BackendServer.on("boughtPromotion", request -> {
            JsonObject bought = child(BackendServer.user(request.uid()), "promotionsBought");
            String id = Request.string(request.customData, "promotionId");
            bought.addProperty(id, bought.has(id) ? bought.get(id).getAsInt() + 1 : 1);
            return null;
        });

        // {promotionId, url} of a known promotion's page, else {}.
        BackendServer.on("showPromotionScreen", request -> {
            String id = Request.string(request.customData, "promotionId");
            JsonObject data = new JsonObject();
            for (JsonElement promotion : BackendServer.data("promotions.json").getAsJsonArray()) {
                if (promotion.getAsJsonObject().get("id").getAsString().equals(id)) {
                    data.addProperty("promotionId", Integer.parseInt(id));
                    data.addProperty("url", "https://apptracker.pelradex.io/files/pages/promotion.html");
                }
            }
            return BackendServer.reply("promotions", "promotions", "show", data);
        });
    }

    private static JsonObject setLimit(Request request, String key, String idKey) {
        child(BackendServer.user(request.uid()), key).add(Request.string(request.customData, idKey), request.customData.get("limit"));
        return null;
    }

    private static void applyLimits(JsonArray entities, JsonObject limits) {
        for (JsonElement entity : entities) {
            String id = entity.getAsJsonObject().get("id").getAsString();
            if (limits != null && limits.has(id)) {
                entity.getAsJsonObject().add("limit", limits.get(id));
            }
        }
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }
}
