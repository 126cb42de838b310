package io.pelradex.sdk.dailybonus;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests the daily bonus, shows its page and collects the day's reward.
 * The server answers "requestDailyBonus" with the action "request" and the daily bonus config
 * (at least the "url" of its page), or with empty data when no bonus is available today. It
 * answers "collectDailyBonus" with the action "collect" and the collected "reward" array.
 */
public class DailyBonusManager {

    /**
     * volatile makes the double-checked lock publish a fully built instance. The first caller's
     * context is kept.
     */
    private static volatile DailyBonusManager mInstance = null;
    private Context context;

    /**
     * The last daily bonus config received; null when no bonus is available.
     */
    private JSONObject dailyBonusConfig;

    private DailyBonusManager(Context context) {
        this.context = context;
    }

    public static DailyBonusManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DailyBonusManager.class) {
                if (mInstance == null) {
                    mInstance = new DailyBonusManager(context);
                }
            }
        }
        return mInstance;
    }

    public void requestDailyBonus() {
        Event event = new Event(context);
        event.setName("requestDailyBonus");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processResponse(ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();

        // Answers with any action other than "request" or "collect" are ignored.
        if (responseEvent.getAction().equals("request")) {
            // The presence of "url" is the only availability test. The whole data object, not just
            // the url, becomes the config and is passed on as JSON text.
            if (data.has("url")) {
                dailyBonusConfig = data;
                PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusAvailable(data.toString());
            } else {
                // A "request" answer without a url also clears a bonus received earlier.
                dailyBonusConfig = null;
                PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            }
        } else if (responseEvent.getAction().equals("collect")) {
            // Today's bonus is used up once collected.
            dailyBonusConfig = null;

            // A collect answer without a "reward" array reports no bonus. The config has already
            // been cleared.
            JSONArray rewardArray = data.optJSONArray("reward");
            if (rewardArray == null) {
                PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
                return;
            }

            // The rewards are processed before the game is told. The game then receives the raw
            // array text, not the parsed list.
            ArrayList<Reward> rewards = PelradexSDK.getInstance(context).getGson().fromJson(rewardArray.toString(), new TypeToken<ArrayList<Reward>>(){}.getType());
            RewardManager.processReward(context, rewards, true, "dailyBonus", null);
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusReward(rewardArray.toString());
        }
    }

    /**
     * Shows the daily bonus page if a bonus is available. Closing the page is reported by the
     * WebViewActivity.
     */
    public void showDailyBonus() {
        // There is no bonus until a "request" answer with a url arrives, and none again after a
        // collect or a reset.
        if (dailyBonusConfig == null) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            return;
        }

        WebViewActivity.open(context, dailyBonusConfig.optString("url"), WebViewActivity.DailyBonus);
        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusOpen();
    }

    /**
     * @return the daily bonus config as JSON, or null when no bonus is available
     */
    public String getDailyBonusConfig() {
        return dailyBonusConfig != null ? dailyBonusConfig.toString() : null;
    }

    /**
     * Sent whether or not a bonus is stored. The answer arrives through processResponse as
     * "collect".
     */
    public void sendCollectDailyBonus() {
        Event event = new Event(context);
        event.setName("collectDailyBonus");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Clears only the in-memory config. No callback is sent.
     */
    public void resetDailyBonusConfig() {
        dailyBonusConfig = null;
    }
}
