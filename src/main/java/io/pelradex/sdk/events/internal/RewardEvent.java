package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * Reward token claims.
 */
public class RewardEvent extends Event {

    public RewardEvent(Context context) {
        super(context);
    }

    /**
     * Marks the event as a token claim; the backend tells events apart by this name.
     */
    public void setClaimTokenEvent() {
        setName("claimToken");
    }

    /**
     * Where the token came from ("deeplink", "pushnotification"), sent as custom data "rewardType".
     */
    public void setRewardType(String rewardType) {
        addCustomData("rewardType", rewardType);
    }
}
