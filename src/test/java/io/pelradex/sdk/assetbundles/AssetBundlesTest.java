package io.pelradex.sdk.assetbundles;

import static org.junit.Assert.assertEquals;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Asset bundles through the activity bridge against the back-end stand-in's assetbundles.json.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetBundlesTest {

    @Test
    public void assetBundlesAreReceivedAndReadBack() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        host.requestAssetBundles();
        // The request is awaited first, so a stall shows whether the request or the answer is
        // missing.
        TestHost.awaitRequest("requestAssetBundles");
        TestHost.awaitUnity("AssetBundlesAvailable");
        JSONArray bundles = new JSONObject(host.getAssetBundles()).getJSONArray("assetBundles");
        // The example bundle list has two entries; the first is characters at version 3.
        assertEquals(2, bundles.length());
        assertEquals("characters", bundles.getJSONObject(0).getString("name"));
        assertEquals(3, bundles.getJSONObject(0).getInt("version"));
    }
}
