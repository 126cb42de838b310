package io.pelradex.sdk.google.dynamiclinks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import stubserver.Request;

/**
 * Deep links: the game opened by a link whose token (rewards.json "GIFTBOX") is claimed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String LINK = "https://examplegame.page.link/gift?token=GIFTBOX";

    @Test
    public void linkThatOpenedTheGameClaimsItsTokenOnce() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // The intent is set before init, as if the link had opened the game.
        host.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        host.init(false, false);

        assertEquals(LINK, new JSONObject(TestHost.awaitUnity("DeepLinkReceived")).getString("link"));
        Request claim = TestHost.awaitRequest("claimToken");
        assertEquals("GIFTBOX", claim.customData.get("token").getAsString());
        assertEquals("deeplink", claim.customData.get("rewardType").getAsString());
        JSONObject claimed = new JSONObject(TestHost.awaitUnity("RewardTokenClaimed"));
        assertEquals("deeplink", claimed.getString("rewardType"));
        // Reward id 7 is what rewards.json gives for GIFTBOX.
        assertEquals(7, claimed.getJSONArray("reward").getJSONObject(0).getInt("id"));

        // Resuming with the same opening intent does not handle the link again.
        PelradexSDK.getInstance(host).onResume();
        TestHost.idle();
        // Counting every received claimToken shows onResume did not claim the token again.
        assertEquals(1, BackendServer.received().stream().filter(request -> request.name.equals("claimToken")).count());
    }
}
