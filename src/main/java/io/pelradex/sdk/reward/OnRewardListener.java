/*
 * Receives reward results: a received token, the result or failure of a claim, and a notification
 * reward string, each with its reward source where given.
 */
package io.pelradex.sdk.reward;

import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONArray;

public interface OnRewardListener {

    void onRewardTokenReceived(String token, JSONArray rewardInfo, String rewardSource);

    void onRewardTokenClaimed(JSONArray result, String rewardSource);

    void onRewardTokenClaimFailed(String rewardSource, ErrorCodes error);

    void onNotificationReceived(String notificationString);
}
