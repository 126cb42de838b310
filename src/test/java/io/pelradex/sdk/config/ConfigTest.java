package io.pelradex.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.config.internal.PelradexConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Config through the activity bridge: the example game's defaultGameConfig.json, then
 * config.json of the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void serverConfigReplacesTheLocalOneOnceRequested() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // Before init, values come from the local defaultGameConfig.json.
        assertEquals("Welcome to the example game!", host.getConfigValue("welcomeText"));

        host.init(false, false);
        host.requestGameConfig();
        TestHost.awaitUnity("ConfigUpdated");
        assertEquals("Welcome back from the server!", host.getConfigValue("welcomeText"));
        // false reads the server config (20), true the local one (10).
        assertEquals(20, new JSONObject(host.getConfigAll(false)).getInt("levelCount"));
        assertEquals(10, new JSONObject(host.getConfigAll(true)).getInt("levelCount"));
    }

    @Test
    public void keysMissingFromTheServerConfigAreReadLocally() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        // Waits for the config request that init sends.
        TestHost.awaitUnity("ConfigUpdated");

        // A key in neither config reads as null.
        assertNull(host.getConfigValue("noSuchKey"));
        // The SDK's own settings live only in the local config.
        assertEquals(1, new JSONObject(host.getConfigValue("androidSdkConfig")).getInt("version"));
        // Local value, trailing dot included.
        assertEquals("examplegame.", PelradexConfigManager.getInstance(host).spil.subDomain);
    }

    @Test
    public void aSettingOfTheWrongTypeLeavesItsSectionAtItsDefaults() {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // The server config the game got last time names the SDK's settings, and the game starts again.
        PelradexSDK.getInstance(host).getStorageUtil().putString("pelradexGameConfig",
                "{\"androidSdkConfig\": {\"version\": 1, \"spil\": {\"spilSubdomain\": {\"name\": \"examplegame\"}}}}");
        // The relaunch clears singletons but keeps stored preferences, so the saved server config
        // is read at start.
        host = TestHost.launch();
        // spilSubdomain is an object where a string is expected, so subDomain stays null.
        assertNull(PelradexConfigManager.getInstance(host).spil.subDomain);
    }
}
