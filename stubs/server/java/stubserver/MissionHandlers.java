/*
 * Missions and tiered events: answers requestMissionConfig from missions.json and requestTieredEvents
 * from tiers.json (the events running now). Per user it keeps the container and mission progress
 * (updateUserMissionData, which also claims) and the progress on each tiered event (raised by
 * updateTieredEventProgress, claimed tier by tier with claimTierReward, shown with
 * showTieredEventProgress). Refused requests are answered with action "error" and a message.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

final class MissionHandlers {

    static void register() {
        // {containers, missions}.
        BackendServer.on("requestMissionConfig", request ->
                BackendServer.reply("missionConfig", "missionConfig", "update", BackendServer.data("missions.json").getAsJsonObject()));
        BackendServer.on("updateUserMissionData", MissionHandlers::updateUserMissionData);
        BackendServer.on("requestTieredEvents", MissionHandlers::requestTieredEvents);
        BackendServer.on("updateTieredEventProgress", MissionHandlers::updateTieredEventProgress);
        BackendServer.on("claimTierReward", MissionHandlers::claimTierReward);
        // {progress} of a running event; the SDK opens its progress screen.
        BackendServer.on("showTieredEventProgress", request -> {
            JsonObject tieredEvent = runningTieredEvent(request);
            if (tieredEvent == null) {
                return error("tieredEvent", "Unknown tiered event " + Request.string(request.customData, "tieredEventId"));
            }
            JsonObject data = new JsonObject();
            data.add("progress", progress(request, tieredEvent).deepCopy());
            return BackendServer.reply("tieredEvent", "tieredEvent", "show", data);
        });
    }

    /**
     * customData {containerProgress: [...], missionProgress: [...], claim, reason, ...}. An update
     * stores the entries as sent, but cannot set CLAIMED; a claim sets CLAIMED on entries stored as
     * COMPLETED. Every id must be in missions.json. One refused entry refuses the whole request.
     * Answers {containerProgress, missionProgress (the changed entries), reason}, action "update"
     * or "claim".
     */
    private static JsonObject updateUserMissionData(Request request) throws Exception {
        JsonObject config = BackendServer.data("missions.json").getAsJsonObject();
        boolean claim = request.customData.has("claim") && request.customData.get("claim").getAsBoolean();
        JsonObject user = BackendServer.user(request.uid());
        // Changes go to copies, kept only when every entry passes.
        JsonObject containers = child(user, "missionContainers").deepCopy();
        JsonObject missions = child(user, "missionMissions").deepCopy();
        JsonArray changedContainers = new JsonArray();
        JsonArray changedMissions = new JsonArray();

        String refusal = apply(request.customData.getAsJsonArray("containerProgress"), "containerId", config.getAsJsonArray("containers"), containers, claim, changedContainers);
        if (refusal == null) {
            refusal = apply(request.customData.getAsJsonArray("missionProgress"), "missionId", config.getAsJsonArray("missions"), missions, claim, changedMissions);
        }
        if (refusal != null) {
            return error("missionData", refusal);
        }
        user.add("missionContainers", containers);
        user.add("missionMissions", missions);

        JsonObject data = new JsonObject();
        data.add("containerProgress", changedContainers);
        data.add("missionProgress", changedMissions);
        data.add("reason", request.customData.get("reason"));
        return BackendServer.reply("missionData", "missionData", claim ? "claim" : "update", data);
    }

    /** Applies the entries to stored; returns why one is refused, or null. */
    private static String apply(JsonArray entries, String idKey, JsonArray configured, JsonObject stored, boolean claim, JsonArray changed) {
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            String id = Request.string(entry, idKey);
            if (find(configured, idKey, id) == null) {
                return "Unknown " + idKey.replace("Id", "") + " " + id;
            }
            JsonObject progress;
            if (claim) {
                progress = stored.getAsJsonObject(id);
                if (progress == null || !"COMPLETED".equals(Request.string(progress, "status"))) {
                    return id + " is not completed";
                }
                progress.addProperty("status", "CLAIMED");
            } else {
                if ("CLAIMED".equals(Request.string(entry, "status"))) {
                    return id + " can only be claimed with a claim";
                }
                progress = entry.deepCopy();
                stored.add(id, progress);
            }
            changed.add(progress.deepCopy());
        }
        return null;
    }

    /** {tieredEvents: the running events, progress: the user's progress on each}. */
    private static JsonObject requestTieredEvents(Request request) throws Exception {
        JsonArray running = new JsonArray();
        JsonArray progress = new JsonArray();
        for (JsonElement element : BackendServer.data("tiers.json").getAsJsonObject().getAsJsonArray("tieredEvents")) {
            if (isRunning(element.getAsJsonObject())) {
                running.add(element);
                progress.add(progress(request, element.getAsJsonObject()).deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("tieredEvents", running);
        data.add("progress", progress);
        return BackendServer.reply("tieredEvent", "tieredEvent", "update", data);
    }

    /** customData {tieredEventId, value}: adds value to the progress. Answers {progress}. */
    private static JsonObject updateTieredEventProgress(Request request) throws Exception {
        JsonObject tieredEvent = runningTieredEvent(request);
        if (tieredEvent == null) {
            return error("tieredEvent", "Unknown tiered event " + Request.string(request.customData, "tieredEventId"));
        }
        JsonObject progress = progress(request, tieredEvent);
        progress.addProperty("currentValue", progress.get("currentValue").getAsInt() + request.customData.get("value").getAsInt());
        JsonObject data = new JsonObject();
        data.add("progress", progress.deepCopy());
        return BackendServer.reply("tieredEvent", "tieredEvent", "progress", data);
    }

    /**
     * customData {tieredEventId, tierId}: a tier the progress has reached and that was not claimed
     * before. Answers {progress, rewards (the tier's)}.
     */
    private static JsonObject claimTierReward(Request request) throws Exception {
        JsonObject tieredEvent = runningTieredEvent(request);
        if (tieredEvent == null) {
            return error("tieredEvent", "Unknown tiered event " + Request.string(request.customData, "tieredEventId"));
        }
        String tierId = Request.string(request.customData, "tierId");
        JsonObject tier = find(tieredEvent.getAsJsonArray("tiers"), "id", tierId);
        if (tier == null) {
            return error("tieredEvent", "Unknown tier " + tierId);
        }
        JsonObject progress = progress(request, tieredEvent);
        JsonArray claimedTiers = progress.getAsJsonArray("claimedTiers");
        if (claimedTiers.contains(tier.get("id"))) {
            return error("tieredEvent", "Tier " + tierId + " is already claimed");
        }
        if (progress.get("currentValue").getAsInt() < tier.get("requiredValue").getAsInt()) {
            return error("tieredEvent", "Tier " + tierId + " is not reached yet");
        }
        claimedTiers.add(tier.get("id"));
        JsonObject data = new JsonObject();
        data.add("progress", progress.deepCopy());
        data.add("rewards", tier.get("rewards"));
        return BackendServer.reply("tieredEvent", "tieredEvent", "claim", data);
    }

    /** The running event named by customData.tieredEventId, or null. */
    private static JsonObject runningTieredEvent(Request request) throws Exception {
        JsonObject tieredEvent = find(BackendServer.data("tiers.json").getAsJsonObject().getAsJsonArray("tieredEvents"),
                "id", Request.string(request.customData, "tieredEventId"));
        return tieredEvent != null && isRunning(tieredEvent) ? tieredEvent : null;
    }

    private static boolean isRunning(JsonObject tieredEvent) {
        Instant now = Instant.now();
        return !now.isBefore(Instant.parse(tieredEvent.get("startDate").getAsString()))
                && now.isBefore(Instant.parse(tieredEvent.get("endDate").getAsString()));
    }

    /** The user's stored progress on the event, {tieredEventId, currentValue, claimedTiers}. */
    private static JsonObject progress(Request request, JsonObject tieredEvent) {
        JsonObject all = child(BackendServer.user(request.uid()), "tierProgress");
        String id = tieredEvent.get("id").getAsString();
        if (!all.has(id)) {
            JsonObject progress = new JsonObject();
            progress.add("tieredEventId", tieredEvent.get("id"));
            progress.addProperty("currentValue", 0);
            progress.add("claimedTiers", new JsonArray());
            all.add(id, progress);
        }
        return all.getAsJsonObject(id);
    }

    private static JsonObject find(JsonArray entries, String idKey, String id) {
        for (JsonElement element : entries) {
            if (element.getAsJsonObject().get(idKey).getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(String name, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        return BackendServer.reply(name, name, "error", data);
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }
}
