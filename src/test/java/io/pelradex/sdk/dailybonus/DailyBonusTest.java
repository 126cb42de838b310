package io.pelradex.sdk.dailybonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Daily bonus through the activity bridge against the back-end stand-in: day 1 of
 * dailybonus.json gives 100 coins (id 1); a new player has 100 coins.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

    @Test
    public void dailyBonusIsShownAndCollectedIntoTheWallet() throws Exception {
        PelradexUnityActivityWithAN host = start();

        host.requestDailyBonus();
        JSONObject config = new JSONObject(TestHost.awaitUnity("DailyBonusAvailable"));
        assertEquals(1, config.getInt("day"));
        // The stored config equals the JSON sent with DailyBonusAvailable.
        assertEquals(config.toString(), host.getDailyBonusConfig());

        host.showDailyBonus();
        TestHost.awaitUnity("DailyBonusOpen");
        // The started page is only recorded, not launched, so it is built by hand from the
        // captured intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // setContentView put the WebView as the content frame's first child.
        WebView webView = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://apptracker.pelradex.io/files/pages/dailybonus.html", shadowOf(webView).getLastLoadedUrl());

        // The page's Collect button.
        page.get().javascriptBridge.nativeMessage("collectDailyBonus", "{}");
        // close calls finish, so onDestroy sees isFinishing and reports DailyBonusClosed.
        page.get().javascriptBridge.nativeMessage("close", "{}");
        page.pause().stop().destroy();
        TestHost.awaitUnity("DailyBonusClosed");
        // Cleared when the page closes, so the session keeps running normally again.
        assertFalse(PelradexSDK.getInstance(host).isShowingChildActivity);

        JSONArray reward = new JSONArray(TestHost.awaitUnity("DailyBonusReward"));
        assertEquals(100, reward.getJSONObject(0).getInt("amount"));
        // Waits for the wallet update that follows the reward.
        TestHost.idle();
        // 100 starting coins plus the 100 bonus.
        assertEquals(200, coins(new JSONObject(host.getWallet())));
    }

    @Test
    public void noBonusOnceTodaysIsCollected() throws Exception {
        PelradexUnityActivityWithAN host = start();
        // Collecting works without a request or the page.
        host.collectDailyBonus();
        TestHost.awaitUnity("DailyBonusReward");

        host.requestDailyBonus();
        TestHost.awaitUnity("DailyBonusNotAvailable");
        assertNull(host.getDailyBonusConfig());

        host.showDailyBonus();
        // Showing sends a second NotAvailable and opens no page.
        assertEquals(2, count("DailyBonusNotAvailable"));
        assertNull(shadowOf(host).getNextStartedActivity());

        host.collectDailyBonus();
        TestHost.idle();
        // A second collect is refused: one reward only, and the balance stays 200.
        assertEquals(3, count("DailyBonusNotAvailable"));
        assertEquals(1, count("DailyBonusReward"));
        assertEquals(200, coins(new JSONObject(host.getWallet())));
    }

    private static PelradexUnityActivityWithAN start() {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        // The user data request creates the wallet the bonus is paid into.
        host.requestUserData();
        TestHost.idle();
        return host;
    }

    private static int count(String method) {
        int count = 0;
        synchronized (TestHost.unityMessages()) {
            for (String[] message : TestHost.unityMessages()) {
                if (message[0].equals(method)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int coins(JSONObject wallet) throws Exception {
        JSONArray currencies = wallet.getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getInt("id") == 1) {
                return currencies.getJSONObject(i).getInt("currentBalance");
            }
        }
        // -1 when coin id 1 is missing, which fails the balance checks.
        return -1;
    }
}
