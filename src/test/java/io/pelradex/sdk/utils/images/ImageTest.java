package io.pelradex.sdk.utils.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Images through the activity bridge: the game data's images, served by the back-end
 * stand-in, land in the disk cache under the names ImageFileNameGenerator gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @Test
    public void requestedImageIsReportedWithItsLocalFile() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        TestHost.awaitUnity("GameDataAvailable");
        String url = new JSONObject(host.getPelradexGameData()).getJSONArray("items").getJSONObject(0).getString("imageUrl");

        host.requestImage(url, 64, "SwordIcon");
        JSONObject result = new JSONObject(TestHost.awaitUnity("ImageLoadSuccess"));
        assertEquals("SwordIcon", result.getJSONObject("imageContext").getString("type"));
        String localPath = result.getString("localPath");
        File file = new File(URI.create(localPath));
        assertEquals(new ImageFileNameGenerator().generate(url), file.getName());
        assertEquals(79, file.length());
        // getImagePath gives the same URI string as the success message.
        assertEquals(localPath, host.getImagePath(url));

        // A query after the file's name stays out of the cache file's name.
        String signed = url + "?key=a1.b2/c3";
        TestHost.unityMessages().clear();
        host.requestImage(signed, 64, "SwordIcon");
        TestHost.awaitUnity("ImageLoadSuccess");
        assertTrue(host.getImagePath(signed).endsWith(".png"));
    }

    @Test
    public void missingImageIsReportedAsFailed() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        String url = "https://apptracker.pelradex.io/files/images/missing.png";

        host.requestImage(url, 64, "MissingIcon");
        JSONObject result = new JSONObject(TestHost.awaitUnity("ImageLoadFailed"));
        assertEquals("ImageLoadFailedError", result.getJSONObject("error").getString("name"));
        assertEquals(url, result.getJSONObject("imageContext").getString("imageURL"));
        // A failed load leaves no cached path.
        assertNull(host.getImagePath(url));
    }

    @Test
    public void preloadCachesEveryGameDataImageUntilTheCacheIsCleared() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        TestHost.awaitUnity("GameDataAvailable");
        // The banner is never requested directly, so only the preload can put its file on disk.
        String banner = "https://apptracker.pelradex.io/files/images/banner.png";

        host.preloadItemAndBundleImages();
        TestHost.awaitUnity("ImagePreLoadingCompleted");
        assertTrue(new File(URI.create(host.getImagePath(banner))).exists());

        host.clearDiskCache();
        // After clearing, the lookup gives null rather than a stale path.
        assertNull(host.getImagePath(banner));
    }
}
