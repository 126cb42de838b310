package io.pelradex.sdk.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Splash screen and more apps through the activity bridge against the back-end stand-in
 * (splashscreen.json, moreapps.json).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void splashScreenIsShownThenClosed() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        host.requestSplashScreen("default");
        assertEquals(1, new JSONObject(TestHost.awaitUnity("SplashScreenAvailable")).getInt("id"));
        host.showSplashScreen();
        TestHost.awaitUnity("SplashScreenOpen");
        closePage(host, "https://apptracker.pelradex.io/files/pages/splashscreen.html");
        TestHost.awaitUnity("SplashScreenClosed");
    }

    @Test
    public void moreAppsAreShownThenClosed() {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        host.requestMoreApps();
        TestHost.awaitUnity("MoreAppsAvailable");
        host.playMoreApps();
        TestHost.awaitUnity("MoreAppsOpen");
        closePage(host, "https://apptracker.pelradex.io/files/pages/moreapps.html");
        TestHost.awaitUnity("MoreAppsClosed");
    }

    @Test
    public void aSplashScreenReplacedBeforeShownIsDroppedAndAnUnknownOneIsNotAvailable() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        host.requestSplashScreen("default");
        TestHost.awaitUnity("SplashScreenAvailable");
        host.requestSplashScreen("sale");
        // Requesting another screen before the first was shown reports the first (id 1) as
        // dropped, then offers id 2.
        assertEquals(1, TestHost.awaitRequest("droppedSplashscreen").customData.get("id").getAsInt());
        assertEquals(2, new JSONObject(TestHost.awaitUnity("SplashScreenAvailable")).getInt("id"));

        host.showSplashScreen();
        // Consume the intent this show started, so the check below sees only what the second show
        // starts.
        shadowOf(host).getNextStartedActivity();
        host.requestSplashScreen("unknown");
        TestHost.awaitUnity("SplashScreenNotAvailable");
        host.showSplashScreen();
        // After SplashScreenNotAvailable, showing starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static void closePage(PelradexUnityActivityWithAN host, String url) {
        // Builds the page from the intent the last show started, so this must run right after a
        // show.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The page's Close button.
        page.get().javascriptBridge.nativeMessage("close", "{}");
        // After Close, the activity is taken through pause, stop and destroy, as Android would end
        // it.
        page.pause().stop().destroy();
    }
}
