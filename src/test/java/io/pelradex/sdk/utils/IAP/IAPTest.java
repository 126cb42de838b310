package io.pelradex.sdk.utils.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.config.internal.PelradexConfigManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import stubserver.Request;

/**
 * In-app purchases through the activity bridge against the back-end stand-in's
 * subscriptions.json. No store answers here, so purchases go out without price data.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPTest {

    @Test
    public void subscriptionValidatedThenCachedAndExpiredOneInvalid() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        host.validateSubscription("vip.monthly", "GPA.1", "sub-token-active");
        assertEquals("vip.monthly", new JSONObject(TestHost.awaitUnity("IAPValid")).getString("skuId"));
        // The first validation reaches the back end exactly once.
        assertEquals(1, count("validateSubscription"));

        // Valid once: answered from the cache, without asking the back end.
        TestHost.unityMessages().clear();
        host.validateSubscription("vip.monthly", "GPA.1", "sub-token-active");
        TestHost.awaitUnity("IAPValid");
        // Idle lets any late request reach the back end before counting, so a cache miss would
        // show as 2.
        TestHost.idle();
        assertEquals(1, count("validateSubscription"));

        host.validateSubscription("vip.yearly", "GPA.2", "sub-token-expired");
        JSONObject invalid = new JSONObject(TestHost.awaitUnity("IAPInvalid"));
        assertEquals("vip.yearly", invalid.getString("skuId"));
        assertEquals("Subscription expired", invalid.getString("reason"));
    }

    @Test
    public void purchaseWithoutTokenOrSentTwiceIsMarked() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        // With a key the billing library is started; it finds no store and answers unavailable.
        PelradexConfigManager.getInstance(host).googleServices.IAPKey = "test-public-key";
        host.registerDevice("GooglePlay");
        TestHost.idle();
        assertNotNull(IAPUtil.billingClient);
        assertFalse(IAPUtil.billingClient.isReady());

        host.trackEvent("iapPurchased", "{\"skuId\":\"gems.100\",\"transactionId\":\"GPA.10\"}");
        TestHost.awaitRequest("iapPurchasedNoToken");

        String purchase = "{\"skuId\":\"gems.100\",\"transactionId\":\"GPA.11\",\"token\":\"purchase-token\"}";
        host.trackEvent("iapPurchased", purchase);
        Request sent = TestHost.awaitRequest("iapPurchased");
        assertFalse("no store, no price data", sent.customData.has("localPrice"));
        // The same transactionId a second time goes out as iapPurchasedDuplicate. The count below
        // proves only one iapPurchased was sent.
        host.trackEvent("iapPurchased", purchase);
        assertEquals("GPA.11", TestHost.awaitRequest("iapPurchasedDuplicate").customData.get("transactionId").getAsString());
        TestHost.idle();
        assertEquals(1, count("iapPurchased"));
        // Neither purchase makes the SDK tell the game IAPValid.
        assertNull(TestHost.lastUnity("IAPValid"));
    }

    /**
     * Counts the back-end requests named NAME. The loop holds the list's lock, so it sees a
     * consistent list only if whoever adds to it locks the same list.
     */
    private static int count(String name) {
        int count = 0;
        List<Request> received = BackendServer.received();
        synchronized (received) {
            for (Request request : received) {
                if (request.name.equals(name)) {
                    count++;
                }
            }
        }
        return count;
    }
}
