package io.pelradex.sdk.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;
import stubserver.Request;

/**
 * Player data and user data sync and game state, through the activity bridge
 * against the back-end stand-in. The game data gives 100 coins (id 1) and a sword (100) to a new
 * player; the shield (101) has a limit of 3 and the chest (102) is a gacha.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    @Test
    public void currencyAddedThenSubtractedReachesUnityAndTheBackEnd() throws Exception {
        PelradexUnityActivityWithAN host = start();

        // The last argument comes back as callbackId in the PlayerDataUpdated message. 100 + 50 =
        // 150.
        host.addCurrencyToWallet(1, 50, "Reward", "Level", "level-3", null, "addCoins");
        TestHost.idle();
        JSONObject added = new JSONObject(TestHost.awaitUnity("PlayerDataUpdated"));
        assertEquals("addCoins", added.getString("callbackId"));
        assertEquals(150, added.getJSONArray("currencies").getJSONObject(0).getInt("currentBalance"));

        host.subtractCurrencyFromWallet(1, 30, "Shop", "Upgrade", "sword", null, "spendCoins");
        TestHost.idle();
        // lastUnity, because the add's PlayerDataUpdated is still among the messages.
        JSONObject subtracted = new JSONObject(TestHost.lastUnity("PlayerDataUpdated"));
        assertEquals("spendCoins", subtracted.getString("callbackId"));
        assertEquals("Shop", subtracted.getString("reason"));
        JSONObject change = subtracted.getJSONArray("currencies").getJSONObject(0);
        assertEquals(120, change.getInt("currentBalance"));
        assertEquals(-30, change.getInt("delta"));
        // The wallet arrives as a JSON string inside the message and is parsed a second time.
        assertEquals(120, coins(new JSONObject(subtracted.getString("wallet"))));
        assertEquals(120, coins(new JSONObject(host.getWallet())));

        Request event = TestHost.lastRequest("updatePlayerData");
        assertEquals("Shop", event.customData.get("reason").getAsString());
        // The back end received the same 120 = 150 − 30.
        assertEquals(120, coins(new JSONObject(event.customData.get("wallet").toString())));
    }

    @Test
    public void transactionsApplyInOrderAndAFailingOneAppliesNothing() throws Exception {
        PelradexUnityActivityWithAN host = start();

        // 100 − 60 + 10 = 50. The message holds one entry for coin id 1 with the batch's net delta
        // of −50.
        host.processUserDataTransactions("[{\"source\":\"Wallet\",\"operation\":\"Subtract\",\"type\":\"Currency\",\"entityId\":1,\"amount\":60},"
                + "{\"source\":\"Inventory\",\"operation\":\"Add\",\"type\":\"Item\",\"entityId\":101,\"amount\":2},"
                + "{\"source\":\"Wallet\",\"operation\":\"Add\",\"type\":\"Currency\",\"entityId\":1,\"amount\":10}]",
                "Craft", "[]", "[]", "craft-1", "crafting");
        TestHost.idle();
        JSONObject updated = new JSONObject(TestHost.awaitUnity("PlayerDataUpdated"));
        assertEquals("crafting", updated.getString("callbackId"));
        JSONObject coins = updated.getJSONArray("currencies").getJSONObject(0);
        assertEquals(50, coins.getInt("currentBalance"));
        assertEquals(-50, coins.getInt("delta"));
        assertEquals(2, amount(new JSONObject(host.getInventory()), 101));
        assertEquals(50, coins(new JSONObject(TestHost.lastRequest("updatePlayerData").customData.get("wallet").toString())));
        // Event count before the failing batches. Each of them must leave it unchanged.
        int events = count("updatePlayerData");

        // The shield add alone would fit (2 → 3 within the limit of 3), but 500 exceeds the 50
        // coins. The whole batch is dropped and the shields stay at 2.
        host.processUserDataTransactions("[{\"source\":\"Inventory\",\"operation\":\"Add\",\"type\":\"Item\",\"entityId\":101,\"amount\":1},"
                + "{\"source\":\"Wallet\",\"operation\":\"Subtract\",\"type\":\"Currency\",\"entityId\":1,\"amount\":500}]",
                "Craft", "[]", "[]", "craft-2", "crafting");
        TestHost.idle();
        assertEquals("TransactionOperation", new JSONObject(TestHost.awaitUnity("UserDataError")).getJSONObject("error").getString("name"));
        assertEquals(2, amount(new JSONObject(host.getInventory()), 101));
        assertEquals(50, coins(new JSONObject(host.getWallet())));
        assertEquals(events, count("updatePlayerData"));

        // Subtractions that the balance covers one at a time but not together, and a subtraction
        // of an item the player does not own, are refused before anything is applied.
        TestHost.unityMessages().clear();
        // 50 covers 30 once, but not 30 + 30 = 60.
        host.processUserDataTransactions("[{\"source\":\"Wallet\",\"operation\":\"Subtract\",\"type\":\"Currency\",\"entityId\":1,\"amount\":30},"
                + "{\"source\":\"Wallet\",\"operation\":\"Subtract\",\"type\":\"Currency\",\"entityId\":1,\"amount\":30}]",
                "Craft", "[]", "[]", "craft-3", "crafting");
        TestHost.idle();
        assertEquals("TransactionOperation", errorName());
        assertEquals(50, coins(new JSONObject(host.getWallet())));
        TestHost.unityMessages().clear();
        // No chest (102) has been added yet, so subtracting one fails even though the coin add
        // before it would succeed.
        host.processUserDataTransactions("[{\"source\":\"Wallet\",\"operation\":\"Add\",\"type\":\"Currency\",\"entityId\":1,\"amount\":10},"
                + "{\"source\":\"Inventory\",\"operation\":\"Subtract\",\"type\":\"Item\",\"entityId\":102,\"amount\":1}]",
                "Craft", "[]", "[]", "craft-4", "crafting");
        TestHost.idle();
        assertEquals("TransactionOperation", errorName());
        assertEquals(50, coins(new JSONObject(host.getWallet())));
        assertEquals(events, count("updatePlayerData"));
    }

    @Test
    public void gameStateIsSetAndReadBackFromTheBackEnd() throws Exception {
        PelradexUnityActivityWithAN host = start();
        // The game states are stored under this player, so the same id can read them back later.
        host.setUserId("facebook", "alice");
        host.setPublicGameState("{\"level\":7}");
        TestHost.idle();
        host.setPrivateGameState("tutorial-done");
        TestHost.idle();
        assertTrue(TestHost.awaitUnity("GameStateUpdated").contains("tutorial-done"));

        // The same player on a new install: the back end gives both game states back.
        UserDataManager.getInstance(host).resetUserData();
        assertNull(host.getPublicGameState());
        host.setUserId("facebook", "alice");
        host.requestUserData();
        TestHost.idle();
        assertEquals("{\"level\":7}", host.getPublicGameState());
        assertEquals("tutorial-done", host.getPrivateGameState());

        // "nobody" has no stored state and is left out of data instead of appearing with an empty
        // value.
        host.getOtherUsersGameState("facebook", "[\"alice\",\"nobody\"]");
        TestHost.idle();
        JSONObject loaded = new JSONObject(TestHost.awaitUnity("OtherUsersGameStateLoaded"));
        assertEquals("facebook", loaded.getString("provider"));
        assertEquals("{\"level\":7}", loaded.getJSONObject("data").getString("alice"));
        assertFalse(loaded.getJSONObject("data").has("nobody"));
    }

    @Test
    public void changesTheBalanceOrLimitsForbidAreRefused() throws Exception {
        PelradexUnityActivityWithAN host = start();
        int events = count("updatePlayerData");

        // 101 is one more than the 100 coins owned.
        host.subtractCurrencyFromWallet(1, 101, "Shop", "Upgrade", null, null, "tooMuch");
        TestHost.idle();
        assertEquals("CurrencyOperation", errorName());
        host.addItemToInventory(999, 1, "Reward", "Level", null, null, "unknown");
        TestHost.idle();
        assertEquals("ItemOperation", errorName());
        // 4 shields exceed the limit of 3. Exactly 3 is accepted below.
        host.addItemToInventory(101, 4, "Reward", "Level", null, null, "overLimit");
        TestHost.idle();
        assertEquals("ItemOperation", errorName());
        assertEquals(100, coins(new JSONObject(host.getWallet())));
        assertEquals(0, amount(new JSONObject(host.getInventory()), 101));
        // None of the refused changes reached the back end.
        assertEquals(events, count("updatePlayerData"));

        host.addItemToInventory(101, 3, "Reward", "Level", null, null, "atLimit");
        TestHost.idle();
        assertEquals(3, amount(new JSONObject(host.getInventory()), 101));
    }

    @Test
    public void aBoughtBundleGivesAGachaThatOpensIntoOneOfItsContents() throws Exception {
        PelradexUnityActivityWithAN host = start();
        // The starter pack costs 50 coins and gives a shield and a chest.
        host.buyBundle(200, "Shop", "Starter", null, null, null, "buy");
        host.buyBundle(200, "Shop", "Starter", null, null, null, "buy");
        host.buyBundle(200, "Shop", "Starter", null, null, null, "buy");
        TestHost.idle();
        assertEquals("BundleOperation", errorName());
        assertEquals(200, new JSONObject(TestHost.lastUnity("PlayerDataUpdated")).getInt("bundleId"));
        assertEquals(0, coins(new JSONObject(host.getWallet())));
        assertEquals(2, amount(new JSONObject(host.getInventory()), 102));

        host.openGacha(102, "Open", "Chest", null, null, "open");
        TestHost.idle();
        JSONObject opened = new JSONObject(TestHost.lastUnity("PlayerDataUpdated"));
        assertEquals(102, opened.getInt("gachaId"));
        JSONObject inventory = new JSONObject(host.getInventory());
        assertEquals(1, amount(inventory, 102));
        JSONObject wallet = new JSONObject(host.getWallet());
        // The content is chosen at random, so each position is checked against its own reward. 0:
        // coins 0 + 50. 1: a third shield after the two from the packs. Otherwise currency 2
        // reaches 8.
        switch (opened.getInt("gachaPosition")) {
            case 0:
                assertEquals(50, coins(wallet));
                break;
            case 1:
                assertEquals(3, amount(inventory, 101));
                break;
            default:
                assertEquals(8, balance(wallet, 2));
        }

        // Opened in a sequence, the gacha is still the one reported when a change follows it.
        TestHost.unityMessages().clear();
        // One of the two shields from the packs is subtracted, so this cannot fail for lack of a
        // shield.
        host.processUserDataTransactions("[{\"source\":\"Inventory\",\"operation\":\"Subtract\",\"type\":\"Item\",\"entityId\":101,\"amount\":1},"
                + "{\"source\":\"Inventory\",\"operation\":\"Add\",\"type\":\"Gacha\",\"entityId\":102,\"amount\":1},"
                + "{\"source\":\"Wallet\",\"operation\":\"Add\",\"type\":\"Currency\",\"entityId\":1,\"amount\":1}]",
                "Open", "[]", "[]", "open-2", "opening");
        TestHost.idle();
        assertEquals(102, new JSONObject(TestHost.awaitUnity("PlayerDataUpdated")).getInt("gachaId"));
        host.addItemToInventory(102, 1, "Reward", "Chest", null, null, "chest");
        TestHost.idle();

        // Emptying the chest's content in the game data makes the next open report an empty gacha.
        PelradexGameDataManager.getInstance(host).getItem(102).getContent().clear();
        host.openGacha(102, "Open", "Chest", null, null, "open");
        TestHost.idle();
        TestHost.awaitUnity("PlayerDataEmptyGacha");
        assertEquals(1, amount(new JSONObject(host.getInventory()), 102));
    }

    @Test
    public void aChangeMadeElsewhereIsAConflictSettledByTheMergeDialog() throws Exception {
        PelradexUnityActivityWithAN host = start();
        host.setUserId("facebook", "bob");
        host.addCurrencyToWallet(1, 1, "Reward", "Level", null, null, "first");
        TestHost.idle();

        // Another device of the same player spends coins.
        JsonObject stored = BackendServer.user("facebook:bob").getAsJsonObject("userdata");
        // A version from another device makes the stored data count as changed elsewhere, so the
        // next sync from this device conflicts.
        stored.getAsJsonObject("deviceVersions").addProperty("other-device", 1);
        for (JsonElement currency : stored.getAsJsonObject("wallet").getAsJsonArray("currencies")) {
            if (currency.getAsJsonObject().get("id").getAsInt() == 1) {
                currency.getAsJsonObject().addProperty("currentBalance", 7);
            }
        }

        host.addCurrencyToWallet(1, 1, "Reward", "Level", null, null, "second");
        TestHost.idle();
        JSONObject conflict = new JSONObject(TestHost.awaitUnity("UserDataMergeConflict"));
        assertEquals(7, coins(conflict.getJSONObject("remoteData").getJSONObject("wallet")));
        // Local coins: 100 + 1 + 1 = 102. The other device left 7.
        assertEquals(102, coins(conflict.getJSONObject("localData").getJSONObject("wallet")));

        // While the conflict is unsettled, further changes get UserDataLockError.
        host.addCurrencyToWallet(1, 1, "Reward", "Level", null, null, "third");
        TestHost.idle();
        TestHost.awaitUnity("UserDataLockError");

        host.showMergeConflictDialog("Conflict", "Which progress do you keep?", "This device", "Other device", "Later");
        TestHost.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is "Other device", so the remote 7 coins win.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        JSONObject merged = new JSONObject(TestHost.awaitUnity("UserDataMergeSuccessful"));
        assertEquals(7, coins(new JSONObject(merged.getString("wallet"))));
        assertEquals(7, coins(new JSONObject(host.getWallet())));
        // Settling the conflict clears the back end's lock on this player.
        assertFalse(stored.get("locked").getAsBoolean());
    }

    /** The SDK started as the game starts it, until the new player has the first-run values. */
    private static PelradexUnityActivityWithAN start() {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        // Waits for the game data, which supplies the new player's first-run coins and sword.
        TestHost.awaitUnity("GameDataAvailable");
        TestHost.idle();
        return host;
    }

    private static String errorName() throws Exception {
        return new JSONObject(TestHost.awaitUnity("UserDataError")).getJSONObject("error").getString("name");
    }

    private static int coins(JSONObject wallet) throws Exception {
        return balance(wallet, 1);
    }

    private static int balance(JSONObject wallet, int currencyId) throws Exception {
        JSONArray currencies = wallet.getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getInt("id") == currencyId) {
                return currencies.getJSONObject(i).getInt("currentBalance");
            }
        }
        // −1 keeps a missing currency apart from a zero balance.
        return -1;
    }

    private static int amount(JSONObject inventory, int itemId) throws Exception {
        JSONArray items = inventory.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == itemId) {
                return items.getJSONObject(i).getInt("amount");
            }
        }
        return 0;
    }

    private static int count(String eventName) {
        int count = 0;
        // Iterated under the list's own lock, so requests arriving during the count cannot break
        // the loop.
        synchronized (BackendServer.received()) {
            for (Request request : BackendServer.received()) {
                if (eventName.equals(request.name)) {
                    count++;
                }
            }
        }
        return count;
    }
}
