package io.pelradex.sdk.reward;

import static org.junit.Assert.assertEquals;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Request;

/**
 * Reward tokens through the activity bridge against the back-end stand-in (rewards.json).
 * A new player has 100 coins (id 1) and one sword (item 100).
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * WELCOME100 gives 100 coins, so a new player's 100 coins become 200.
     */
    @Test
    public void claimedTokenAddsItsCurrency() throws Exception {
        // Each test starts from a fresh player with the first-run wallet and inventory already
        // loaded.
        PelradexUnityActivityWithAN host = start();

        host.claimToken("WELCOME100", "deeplink");
        Request claim = TestHost.awaitRequest("claimToken");
        assertEquals("WELCOME100", claim.customData.get("token").getAsString());
        assertEquals("deeplink", claim.customData.get("rewardType").getAsString());
        // The wallet is read only after queued work has run, so the granted coins are already in
        // it.
        TestHost.idle();
        assertEquals(200, balance(new JSONObject(host.getWallet()).getJSONArray("currencies"), 1));
    }

    @Test
    public void externalRewardsGoToTheGameAndItemsToTheInventory() throws Exception {
        PelradexUnityActivityWithAN host = start();

        host.claimToken("GIFTBOX", "pushnotification");
        JSONObject claimed = new JSONObject(TestHost.awaitUnity("RewardTokenClaimed"));
        assertEquals("pushnotification", claimed.getString("rewardType"));
        JSONArray external = claimed.getJSONArray("reward");
        assertEquals(1, external.length());
        // Only the reward with id 7 is handed to the game. The item reward is not in this list and
        // lands in the inventory instead.
        assertEquals(7, external.getJSONObject(0).getInt("id"));
        TestHost.idle();
        // The starting sword plus the one from the gift makes 2.
        assertEquals(2, balance(new JSONObject(host.getInventory()).getJSONArray("items"), 100));
    }

    @Test
    public void failedClaimIsReported() throws Exception {
        PelradexUnityActivityWithAN host = start();

        host.claimToken("NOSUCHTOKEN", "deeplink");
        JSONObject failed = new JSONObject(TestHost.awaitUnity("RewardTokenClaimFailed"));
        assertEquals("deeplink", failed.getString("rewardType"));
        assertEquals("RewardServerError", failed.getJSONObject("error").getString("name"));
        assertEquals("Unknown token", failed.getJSONObject("error").getString("message"));
        // A refused claim leaves the starting 100 coins untouched.
        assertEquals(100, balance(new JSONObject(host.getWallet()).getJSONArray("currencies"), 1));
    }

    @Test
    public void unknownItemIsSkippedAndTheRestGranted() throws Exception {
        PelradexUnityActivityWithAN host = start();

        // Item 99999 is not in the game data; the 10 coins after it are still granted.
        host.claimToken("BROKENITEM", "deeplink");
        JSONObject error = new JSONObject(TestHost.awaitUnity("UserDataError"));
        assertEquals("ItemNotFound", error.getJSONObject("error").getString("name"));
        TestHost.idle();
        // 100 starting coins + 10 from the token = 110.
        assertEquals(110, balance(new JSONObject(host.getWallet()).getJSONArray("currencies"), 1));
    }

    private static PelradexUnityActivityWithAN start() {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        // Load the player's data and let it settle, so balances start at the first-run values.
        host.requestUserData();
        TestHost.idle();
        return host;
    }

    /** currentBalance of the currency, or amount of the item, with that id. */
    private static int balance(JSONArray entries, int id) throws Exception {
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getInt("id") == id) {
                JSONObject entry = entries.getJSONObject(i);
                // Currency entries carry currentBalance and item entries carry amount, so one
                // helper serves both lists.
                return entry.has("currentBalance") ? entry.getInt("currentBalance") : entry.getInt("amount");
            }
        }
        // An id that is not in the list counts as 0, e.g. an item the player never had.
        return 0;
    }
}
