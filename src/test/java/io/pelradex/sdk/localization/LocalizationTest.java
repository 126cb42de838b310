package io.pelradex.sdk.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import stubserver.Request;

/**
 * Localization through the activity bridge against the back-end stand-in's localization.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {

    @Test
    public void localizationIsReceivedAndReadWithParameters() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        host.requestLocalization("en", false);
        assertEquals("en", new JSONObject(TestHost.awaitUnity("LocalizationReceived")).getString("localizationId"));

        assertEquals("Play", host.getLocalization("menu", "play"));
        // The JSON array fills the placeholders in order: "Ann", then "3".
        assertEquals("Welcome back, Ann! Level 3 awaits.", host.getLocalizationArgs("menu", "welcome", "[\"Ann\",\"3\"]"));
        // The JSON object fills placeholders by name: amount 5, currency gems.
        assertEquals("You have 5 gems.", host.getLocalizationMap("menu", "coins", "{\"amount\":\"5\",\"currency\":\"gems\"}"));

        // A missing key gives null and reports localizationKeyNotFound with the id, slug and key.
        assertNull(host.getLocalization("menu", "quit"));
        Request missing = TestHost.awaitRequest("localizationKeyNotFound");
        assertEquals("en", missing.customData.get("localizationId").getAsString());
        assertEquals("menu", missing.customData.get("contentSlug").getAsString());
        assertEquals("quit", missing.customData.get("contentKey").getAsString());
    }

    @Test
    public void keptPerIdUntilForcedAndUnknownIdsFail() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        host.requestLocalization("nl", false);
        TestHost.awaitUnity("LocalizationReceived");
        host.requestLocalization("en", false);
        // "en" arrives without an awaited message; running pending work is enough before reading
        // it.
        TestHost.idle();
        assertEquals("Play", host.getLocalization("menu", "play"));

        // Kept: switching back to "nl" asks the back end nothing.
        int requests = BackendServer.received().size();
        host.requestLocalization("nl", false);
        TestHost.idle();
        assertEquals(requests, BackendServer.received().size());
        assertEquals("Spelen", host.getLocalization("menu", "play"));

        // Forcing asks the back end again even though "nl" is kept: exactly one more request.
        host.requestLocalization("nl", true);
        TestHost.idle();
        assertEquals(requests + 1, BackendServer.received().size());

        // An unknown id fails and leaves "nl" in use.
        host.requestLocalization("xx", false);
        assertEquals("Unknown localization: xx", new JSONObject(TestHost.awaitUnity("LocalizationError")).getString("message"));
        assertEquals("Spelen", host.getLocalization("menu", "play"));
    }
}
