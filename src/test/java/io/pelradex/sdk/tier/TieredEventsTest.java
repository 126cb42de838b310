package io.pelradex.sdk.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import io.pelradex.sdk.R;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.mission.MissionsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TieredEventsTest {

    /** Init, the running tiered events received, and 60 points scored on "Coin Rush" (id 1). */
    private static PelradexUnityActivityWithAN initWithPoints() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        host.requestTieredEvents();
        TestHost.awaitUnity("TieredEventsAvailable");
        // 60 points reach Bronze (50) but not Silver (150).
        host.trackEvent("updateTieredEventProgress", "{\"tieredEventId\":1,\"value\":60}");
        assertEquals(60, new JSONObject(TestHost.awaitUnity("TieredEventUpdated")).getInt("currentValue"));
        TestHost.idle();
        return host;
    }

    @Test
    public void aReachedTierIsClaimedAndItsRewardAddedToTheWallet() throws Exception {
        PelradexUnityActivityWithAN host = initWithPoints();
        // The event that is over is not offered.
        JSONArray tieredEvents = new JSONArray(host.getAllTieredEvents());
        assertEquals(1, tieredEvents.length());
        assertEquals("Coin Rush", tieredEvents.getJSONObject(0).getString("name"));
        // The balance is taken before the claim, so the check adds the tier's 100 coins to
        // whatever the first-run wallet held.
        int coins = MissionsTest.balance(host, 1);

        // Cleared so the next wait finds the claim's update, not the one from the 60 points.
        TestHost.unityMessages().clear();
        host.claimTierReward(1, 1);
        JSONObject progress = new JSONObject(TestHost.awaitUnity("TieredEventUpdated"));
        assertEquals(1, progress.getJSONArray("claimedTiers").getInt(0));
        TestHost.awaitUnity("PlayerDataUpdated");
        assertEquals(coins + 100, MissionsTest.balance(host, 1));
        // The stored progress matches the update message exactly.
        assertEquals(progress.toString(), new JSONObject(host.getTieredEventProgress(1)).toString());
    }

    @Test
    public void theProgressScreenClaimsOnlyReachedTiers() throws Exception {
        PelradexUnityActivityWithAN host = initWithPoints();

        host.showTieredEventProgress(1);
        // The request is answered and the queue drained before the screen's intent is looked for.
        TestHost.awaitRequest("showTieredEventProgress");
        TestHost.idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TierProgressActivity.class.getName(), intent.getComponent().getClassName());
        TierProgressActivity screen = Robolectric.buildActivity(TierProgressActivity.class, intent).setup().get();
        TestHost.awaitUnity("TieredEventProgressOpen");

        // Rows: name, button for Bronze (50), Silver (150), Gold (300).
        ViewGroup tiers = screen.findViewById(R.id.tier_progress_tiers);
        // Child 1 is Bronze and child 3 is Gold. Gold stays disabled at 60 of 300 points.
        Button bronze = (Button) tiers.getChildAt(1);
        assertTrue(bronze.isEnabled());
        assertFalse(tiers.getChildAt(3).isEnabled());
        bronze.performClick();
        TestHost.awaitUnity("TieredEventUpdated");
        TestHost.idle();
        // Looked up again rather than reusing the earlier reference, so the check sees the row as
        // the screen now shows it.
        bronze = (Button) ((ViewGroup) screen.findViewById(R.id.tier_progress_tiers)).getChildAt(1);
        assertEquals("Claimed", bronze.getText().toString());
        assertFalse(bronze.isEnabled());

        // The server refuses a tier that is not reached.
        host.claimTierReward(2, 1);
        assertEquals("Tier 2 is not reached yet", new JSONObject(TestHost.awaitUnity("TieredEventsError")).getString("message"));

        screen.findViewById(R.id.tier_progress_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
