package io.pelradex.sdk.tier;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.userdata.UserDataTransaction;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the tiered events the server sent and the player's progress on each. A tiered event has
 * tiers, each with a required value and rewards; the progress of an event is
 * {"tieredEventId": 1, "currentValue": 60, "claimedTiers": [1]}. The server keeps the progress
 * (the game raises it with "updateTieredEventProgress" events) and decides the claims.
 */
public class TieredEventsManager {

    /**
     * Created once under the class lock; the context of the first call is kept.
     */
    private static TieredEventsManager mInstance = null;
    private Context context;
    /**
     * Never null: an "update" answer without "tieredEvents" and a reset both leave an empty array,
     * so getAllTieredEvents returns "[]".
     */
    private JSONArray tieredEvents = new JSONArray();
    /**
     * Keyed by tieredEventId; each event keeps one progress entry, and the last one received wins.
     */
    private HashMap<Integer, JSONObject> progress = new HashMap<>();

    private TieredEventsManager(Context context) {
        this.context = context;
    }

    public static synchronized TieredEventsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TieredEventsManager(context);
        }
        return mInstance;
    }

    public void requestTieredEvents() {
        Event event = new Event(context);
        event.setName("requestTieredEvents");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public String getAllTieredEvents() {
        return tieredEvents.toString();
    }

    /**
     * Returns the tiered event as JSON, or null when there is none with this id.
     */
    public String getTieredEvent(int id) {
        JSONObject tieredEvent = findTieredEvent(id);
        return tieredEvent == null ? null : tieredEvent.toString();
    }

    /**
     * Returns the player's progress on the tiered event as JSON, or null when there is none.
     */
    public String getTieredEventProgress(int tieredEventId) {
        JSONObject eventProgress = progress.get(tieredEventId);
        return eventProgress == null ? null : eventProgress.toString();
    }

    /**
     * Asks the server for the rewards of the tier tierId of the tiered event tieredEventId; it grants them
     * only when the progress has reached the tier and the tier was not claimed before.
     */
    public void claimTierReward(int tierId, int tieredEventId) {
        Event event = new Event(context);
        event.setName("claimTierReward");
        event.addCustomData("tieredEventId", tieredEventId);
        event.addCustomData("tierId", tierId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Asks the server for the current progress of the tiered event tieredEventId; its answer opens the
     * progress screen.
     */
    public void showTierProgress(int tieredEventId) {
        Event event = new Event(context);
        event.setName("showTieredEventProgress");
        event.addCustomData("tieredEventId", tieredEventId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void resetTieredEvents() {
        // A new empty array rather than null keeps findTieredEvent and getAllTieredEvents working
        // after a reset.
        tieredEvents = new JSONArray();
        progress.clear();
    }

    JSONObject findTieredEvent(int id) {
        for (int i = 0; i < tieredEvents.length(); i++) {
            // The first event with a matching id wins; an event without "id" reads as 0 and so
            // matches id 0.
            if (tieredEvents.optJSONObject(i).optInt("id") == id) {
                return tieredEvents.optJSONObject(i);
            }
        }
        return null;
    }

    JSONObject findProgress(int id) {
        return progress.get(id);
    }

    /**
     * Handles the "tieredEvent" answers. "update": {"tieredEvents": [...], "progress": [...]};
     * "progress" and "show": {"progress": {...}}; "claim": {"progress": {...}, "rewards": [...]};
     * "error": {"message": "..."}.
     */
    public void processResponse(ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        TieredEventsCallbacks callbacks = PelradexSDK.getInstance(context).getTieredEventCallbacks();
        String action = responseEvent.getAction();

        // An error answer carries only "message" and changes nothing held here.
        if ("error".equals(action)) {
            callbacks.tieredEventsError(data.optString("message"));
            return;
        }
        if ("update".equals(action)) {
            // The whole list is replaced, not merged, and so is all progress below.
            tieredEvents = data.optJSONArray("tieredEvents") != null ? data.optJSONArray("tieredEvents") : new JSONArray();
            progress.clear();
            JSONArray progressArray = data.optJSONArray("progress");
            for (int i = 0; progressArray != null && i < progressArray.length(); i++) {
                // A progress entry without "tieredEventId" is stored under 0; with duplicate ids
                // the later entry replaces the earlier one.
                progress.put(progressArray.optJSONObject(i).optInt("tieredEventId"), progressArray.optJSONObject(i));
            }
            // The game hears which case it is: available when the server sent at least one event,
            // not available when it sent none.
            if (tieredEvents.length() > 0) {
                callbacks.tieredEventsAvailable();
            } else {
                callbacks.tieredEventsNotAvailable();
            }
            return;
        }

        // Every other action carries the progress of one event, stored before the claim, the open
        // or the refresh, so all of them read the new value.
        JSONObject eventProgress = data.optJSONObject("progress");
        int tieredEventId = eventProgress.optInt("tieredEventId");
        progress.put(tieredEventId, eventProgress);
        if ("claim".equals(action)) {
            // Rewards are added only for a granted claim, before the game hears of the new
            // progress.
            addRewards(data.optJSONArray("rewards"));
        }
        if ("show".equals(action)) {
            // Set before the screen starts; TierProgressActivity clears it when it finishes.
            PelradexSDK.getInstance(context).isShowingChildActivity = true;
            Intent intent = new Intent(context, TierProgressActivity.class);
            // Needed because the context may not be an activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tieredEventId", tieredEventId);
            context.startActivity(intent);
        } else {
            // "progress" and "claim" answers report the progress and redraw an open progress
            // screen; "show" reports nothing here.
            callbacks.tieredEventUpdated(eventProgress.toString());
            TierProgressActivity.refreshShowing();
        }
    }

    /**
     * Adds the tier's rewards to the player data in one transaction, which reports them through
     * playerDataUpdated.
     */
    private void addRewards(JSONArray rewards) {
        // Nothing is submitted for a missing or empty reward list.
        if (rewards == null || rewards.length() == 0) {
            return;
        }
        UserDataTransaction.TransactionSequence transactionSequence = UserDataTransaction.Builder();
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject reward = rewards.optJSONObject(i);
            // Types other than "CURRENCY" and "ITEM" are skipped; a missing "amount" adds 0.
            if ("CURRENCY".equals(reward.optString("type"))) {
                transactionSequence.addCurrency(reward.optInt("id"), reward.optInt("amount"));
            } else if ("ITEM".equals(reward.optString("type"))) {
                transactionSequence.addItem(reward.optInt("id"), reward.optInt("amount"));
            }
        }
        // All rewards of one claim go in a single transaction, labelled "Tiered Event Reward".
        transactionSequence.submit(context, "Tiered Event Reward", null, null, null);
    }
}
