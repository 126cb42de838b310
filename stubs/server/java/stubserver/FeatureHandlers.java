/*
 * Daily bonus, splash screen, more apps and reward tokens: answers requestDailyBonus, collectDailyBonus,
 * requestSplashscreen, droppedSplashscreen, requestMoreApps and claimToken from dailybonus.json,
 * splashscreen.json, moreapps.json and rewards.json. Per user it keeps the day the daily bonus was last
 * collected, how many days were collected, and the tokens claimed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

final class FeatureHandlers {

    static void register() {
        // {url, type, day, days:[{day, reward:[...]}]} while today's bonus is not collected, else {}.
        BackendServer.on("requestDailyBonus", request -> {
            JsonObject user = BackendServer.user(request.uid());
            if (collectedToday(user)) {
                return BackendServer.reply("dailyBonus", "dailyBonus", "request", new JsonObject());
            }
            JsonObject config = BackendServer.data("dailybonus.json").getAsJsonObject();
            config.addProperty("day", today(user, config) + 1);
            return BackendServer.reply("dailyBonus", "dailyBonus", "request", config);
        });

        // {day, reward:[...]} with the day's rewards, or {} when today's bonus is already collected.
        BackendServer.on("collectDailyBonus", request -> {
            JsonObject user = BackendServer.user(request.uid());
            if (collectedToday(user)) {
                return BackendServer.reply("dailyBonus", "dailyBonus", "collect", new JsonObject());
            }
            JsonObject config = BackendServer.data("dailybonus.json").getAsJsonObject();
            int day = today(user, config);
            JsonObject collected = new JsonObject();
            collected.addProperty("day", day + 1);
            collected.add("reward", config.getAsJsonArray("days").get(day).getAsJsonObject().get("reward"));
            user.addProperty("dailyBonusCollectedOn", LocalDate.now().toString());
            user.addProperty("dailyBonusDaysCollected", user.has("dailyBonusDaysCollected") ? user.get("dailyBonusDaysCollected").getAsInt() + 1 : 1);
            return BackendServer.reply("dailyBonus", "dailyBonus", "collect", collected);
        });

        // The splash screen of the requested type {id, name, url}, or {} when there is none.
        BackendServer.on("requestSplashscreen", request -> {
            JsonObject screens = BackendServer.data("splashscreen.json").getAsJsonObject();
            String type = Request.string(request.customData, "type");
            JsonObject screen = type != null && screens.has(type) ? screens.getAsJsonObject(type) : new JsonObject();
            return BackendServer.reply("splashscreen", "splashscreen", "request", screen);
        });

        // Only recorded (received()); no answer.
        BackendServer.on("droppedSplashscreen", request -> null);

        BackendServer.on("requestMoreApps", request ->
                BackendServer.reply("moreApps", "moreApps", "request", BackendServer.data("moreapps.json").getAsJsonObject()));

        // {rewardType, reward:[...]} for a known token claimed the first time, else {rewardType, error}.
        BackendServer.on("claimToken", request -> {
            JsonObject user = BackendServer.user(request.uid());
            JsonObject tokens = BackendServer.data("rewards.json").getAsJsonObject();
            String token = Request.string(request.customData, "token");
            JsonObject result = new JsonObject();
            result.addProperty("rewardType", Request.string(request.customData, "rewardType"));

            if (!user.has("rewardClaimedTokens")) {
                user.add("rewardClaimedTokens", new JsonArray());
            }
            JsonArray claimed = user.getAsJsonArray("rewardClaimedTokens");
            if (token == null || !tokens.has(token)) {
                result.addProperty("error", "Unknown token");
            } else if (claimed.contains(new JsonPrimitive(token))) {
                result.addProperty("error", "Token already claimed");
            } else {
                claimed.add(token);
                result.add("reward", tokens.get(token));
            }
            return BackendServer.reply("reward", "token", "claim", result);
        });
    }

    private static boolean collectedToday(JsonObject user) {
        return user.has("dailyBonusCollectedOn") && user.get("dailyBonusCollectedOn").getAsString().equals(LocalDate.now().toString());
    }

    /** Index of today's bonus in the config's days: the days run in turn. */
    private static int today(JsonObject user, JsonObject config) {
        int collected = user.has("dailyBonusDaysCollected") ? user.get("dailyBonusDaysCollected").getAsInt() : 0;
        return collected % config.getAsJsonArray("days").size();
    }
}
