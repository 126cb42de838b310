package io.pelradex.sdk.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        BackendServer.received().clear();
        activity.init(false, false);
        // The components start again; the features (and InitializationCompleted) run once per process.
        TestHost.awaitRequest("initializeSdk");
    }
}
