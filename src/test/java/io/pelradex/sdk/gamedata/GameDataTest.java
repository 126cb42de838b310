package io.pelradex.sdk.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Game data, packages and promotions through the activity bridge, from gamedata.json and
 * promotions.json of the back-end stand-in, which init requests.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    /**
     * The package with promotion 1, bought by buy().
     */
    private static final String GEMS_SMALL = "com.pelradex.example.gems_small";

    @Test
    public void gameDataRequestedAtInitReachesTheGame() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        TestHost.awaitUnity("GameDataAvailable");

        JSONObject gameData = new JSONObject(host.getPelradexGameData());
        assertEquals(2, gameData.getJSONArray("currencies").length());
        // Index 2 depends on the order of items in gamedata.json.
        assertEquals("Chest", gameData.getJSONArray("items").getJSONObject(2).getString("name"));
        assertEquals(2, new JSONArray(host.getAllPackages()).length());
        assertEquals("Most popular", new JSONObject(host.getPackage("com.pelradex.example.gems_large")).getString("discountLabel"));
    }

    @Test
    public void limitsAreKeptAndComeBackWithTheGameData() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        TestHost.awaitUnity("GameDataAvailable");

        // Currency 1 gets a limit of 500 and item 100 a limit of 2; both are checked again after
        // the reset.
        host.setCurrencyLimit(1, 500);
        host.setItemLimit(100, 2);
        // Awaiting the later call's request means both limits were sent before anything is read.
        TestHost.awaitRequest("setItemLimit");
        PelradexGameDataManager manager = PelradexGameDataManager.getInstance(host);
        assertEquals(500, manager.getGameData().getCurrenciesMap().get(1).getLimit());

        // Clearing the local game data shows the limits come back from the back end, not from
        // memory.
        manager.resetGameData();
        assertNull(host.getPelradexGameData());
        // Cleared so awaitUnity waits for the new GameDataAvailable, not the one from init.
        TestHost.unityMessages().clear();
        manager.requestGameData();
        TestHost.awaitUnity("GameDataAvailable");
        assertEquals(500, manager.getGameData().getCurrenciesMap().get(1).getLimit());
        assertEquals(2, manager.getItem(100).getLimit());
        // Item 100 is not a gacha; item 102 is.
        assertNull(manager.getGacha(100));
        assertNotNull(manager.getGacha(102));
    }

    @Test
    public void packagePromotionCountsEachPurchaseOnce() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        TestHost.awaitUnity("PromotionsAvailable");
        assertEquals(1, new JSONObject(host.getPackagePromotion(GEMS_SMALL)).getInt("id"));
        assertEquals(2, new JSONObject(host.getBundlePromotion(200)).getInt("id"));

        buy(host, "GPA.1", "token1");
        // Same transaction id and token: reported as a duplicate and counted once.
        buy(host, "GPA.1", "token1");
        assertNotNull(TestHost.lastRequest("iapPurchasedDuplicate"));
        assertEquals(1, TestHost.unityMessages().stream().filter(m -> m[0].equals("PromotionAmountBought")).count());
        assertEquals(1, new JSONObject(host.getPackagePromotion(GEMS_SMALL)).getInt("amountPurchased"));

        buy(host, "GPA.2", "token2");
        JSONObject bought = new JSONObject(TestHost.lastUnity("PromotionAmountBought"));
        assertEquals(2, bought.getInt("amountPurchased"));
        // Two purchases reach the maximum, so the promotion is no longer offered.
        assertTrue(bought.getBoolean("maxReached"));
        assertNull(host.getPackagePromotion(GEMS_SMALL));

        // The back end counted both purchases and sends the count with the promotions.
        TestHost.unityMessages().clear();
        host.requestPromotions();
        TestHost.awaitUnity("PromotionsAvailable");
        assertEquals(2, new JSONArray(host.getAllPromotions()).getJSONObject(0).getInt("amountPurchased"));
    }

    private static void buy(PelradexUnityActivityWithAN host, String transactionId, String token) throws Exception {
        JSONObject purchase = new JSONObject();
        purchase.put("skuId", GEMS_SMALL);
        purchase.put("transactionId", transactionId);
        purchase.put("token", token);
        host.trackEvent("iapPurchased", purchase.toString());
        TestHost.idle();
    }
}
