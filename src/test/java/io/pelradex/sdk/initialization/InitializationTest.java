package io.pelradex.sdk.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import stubserver.Request;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {

    @Test
    public void initStartsTheSdkAndTellsUnity() {
        PelradexUnityActivityWithAN activity = TestHost.launch();
        // launch creates the activity without calling init.
        assertNull("nothing is sent before init", TestHost.lastRequest("sessionStart"));

        activity.init(false, false);
        TestHost.awaitUnity("InitializationCompleted");

        Request initializeSdk = TestHost.awaitRequest("initializeSdk");
        assertEquals(activity.getPelradexUserId(), initializeSdk.uid());
        TestHost.awaitRequest("sessionStart");
        TestHost.awaitRequest("install");
        // The features the back end sent with its answer to initializeSdk.
        assertEquals("1", activity.getFeatureVersionId("userData"));
    }

    @Test
    public void initAfterOnDestroyStartsTheSdkAgain() {
        PelradexUnityActivityWithAN activity = TestHost.initSdk();

        activity.onDestroy();
        // Cleared so the await below sees only the initializeSdk sent by the second init.
        BackendServer.received().clear();
        activity.init(false, false);
        // The components start again; the features (and InitializationCompleted) run once per process.
        TestHost.awaitRequest("initializeSdk");
    }

    @Test
    public void aGameBroughtBackFromTheBackgroundByALinkHandlesIt() {
        PelradexUnityActivityWithAN activity = TestHost.initSdk();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // This is the order in which an activity comes back from the background; the new intent is
        // set while it is stopped.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplegame.page.link/gift?token=GIFTBOX")));
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);

        // The link is handled on resume, not only at init.
        TestHost.awaitUnity("DeepLinkReceived");
    }
}
