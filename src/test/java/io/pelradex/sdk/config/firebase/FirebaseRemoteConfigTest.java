package io.pelradex.sdk.config.firebase;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Firebase remote config through the bridge: defaults, a fetch, and the four getters.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigTest {

    @Test
    public void defaultsThenFetchedValues() {
        PelradexUnityActivityWithAN host = TestHost.launch();

        // Empty defaults first, then the full set replaces them.
        host.setFirebaseRemoteConfigDefaults("{}");
        host.setFirebaseRemoteConfigDefaults("{\"welcomeText\": \"Hello\", \"showBanner\": false, \"ratio\": 0.5, \"maxLives\": 3, \"shop\": {\"open\": true}}");
        assertEquals("Hello", host.getStringFirebaseRemoteConfig("welcomeText", null));
        // All getters return strings; a boolean reads as "false".
        assertEquals("false", host.getBooleanFirebaseRemoteConfig("showBanner", null));
        // A nested object reads back as compact JSON.
        assertEquals("{\"open\":true}", host.getStringFirebaseRemoteConfig("shop", null));

        Map<String, Object> server = new HashMap<>();
        server.put("showBanner", true);
        server.put("maxLives", 5);
        FirebaseRemoteConfig.setServerValues(server);
        host.requestFirebaseRemoteConfig(0);
        TestHost.awaitUnity("FirebaseRemoteConfigUpdated");

        assertEquals("true", host.getBooleanFirebaseRemoteConfig("showBanner", "null"));
        assertEquals("5", host.getLongFirebaseRemoteConfig("maxLives", null));
        // ratio is absent from the server values, so its default 0.5 stays.
        assertEquals("0.5", host.getDoubleFirebaseRemoteConfig("ratio", null));
        // Unknown keys give empty text and "0", not the null default passed in.
        assertEquals("", host.getStringFirebaseRemoteConfig("unknownKey", null));
        assertEquals("0", host.getLongFirebaseRemoteConfig("unknownKey", null));
    }
}
