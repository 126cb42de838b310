package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.reward.OnRewardListener;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GDPR settings kept through storage, and results reaching a listener when one is set, else Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {

    @Test
    public void gdprSettingsAreReadBackAsSavedAndOffWhenNeverSaved() {
        PelradexSDK sdk = PelradexSDK.getInstance(TestHost.launch());
        // Settings never saved read as off.
        assertFalse(sdk.getGDPRSettings().get("withPersonalisedAds"));
        assertFalse(sdk.getGDPRSettings().get("withPersonalisedContent"));
        // -1 means nothing saved yet.
        assertEquals(-1, sdk.getPrivValue());

        sdk.setGDPRSettings(true, false);
        // Ads on with content off is stored as 2.
        assertEquals(2, sdk.getPrivValue());
        assertTrue(sdk.getGDPRSettings().get("withPersonalisedAds"));
        assertFalse(sdk.getGDPRSettings().get("withPersonalisedContent"));
    }

    @Test
    public void rewardsGoToTheListenerWhenSetElseToUnity() throws Exception {
        TestHost.launch();
        JSONArray reward = new JSONArray("[{\"type\":\"EXTERNAL\",\"id\":7,\"amount\":1}]");

        // Without a listener the result goes to Unity as JSON holding the reward and its source.
        new RewardCallbacks().rewardTokenClaimed(reward, "deeplink");
        JSONObject sent = new JSONObject(TestHost.lastUnity("RewardTokenClaimed"));
        assertEquals("deeplink", sent.getString("rewardType"));
        assertEquals(7, sent.getJSONArray("reward").getJSONObject(0).getInt("id"));

        // Cleared so the null check below sees only the listener case's messages.
        TestHost.unityMessages().clear();
        List<String> heard = new ArrayList<>();
        new RewardCallbacks(new OnRewardListener() {
            @Override
            public void onRewardTokenReceived(String token, JSONArray rewardInfo, String rewardSource) {
            }

            @Override
            public void onRewardTokenClaimed(JSONArray result, String rewardSource) {
                heard.add(rewardSource + " " + result.length());
            }

            @Override
            public void onRewardTokenClaimFailed(String rewardSource, ErrorCodes error) {
            }

            @Override
            public void onNotificationReceived(String notificationString) {
            }
        }).rewardTokenClaimed(reward, "deeplink");
        // The listener gets the source and the single reward entry. Nothing reaches Unity.
        assertEquals(List.of("deeplink 1"), heard);
        assertNull(TestHost.lastUnity("RewardTokenClaimed"));
    }
}
