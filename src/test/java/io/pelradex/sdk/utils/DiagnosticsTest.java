package io.pelradex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Request;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void theIdsLogAndFpsTheGameGivesOrReadsAreThoseTheSdkUses() {
        PelradexUnityActivityWithAN activity = TestHost.initSdk();

        // The ids the game reads are the ones every event carries.
        Request sessionStart = TestHost.lastRequest("sessionStart");
        // The device id the game reads must equal the deviceId field of the sessionStart request.
        assertEquals(activity.getDeviceId_2(), sessionStart.data.get("deviceId").getAsString());
        assertEquals(activity.getPelradexUserId(), sessionStart.uid());

        // The log holds what the SDK logged, until the game clears it.
        assertTrue(activity.getLog().contains("Not firing a session start!"));
        activity.clearLog();
        assertEquals("", activity.getLog());

        // FPS values the game records go out with the next heartbeat's metrics.
        activity.recordFPSValue(48);
        activity.recordFPSValue(52);
        Request heartBeat = TestHost.awaitRequest("heartBeat");
        boolean found = false;
        // One metric with fps 50 is enough. If none matches, the heartbeat's whole custom data is
        // the failure message.
        for (JsonElement metric : heartBeat.customData.getAsJsonArray("metrics")) {
            found |= metric.getAsJsonObject().get("fps").getAsDouble() == 50;
        }
        assertTrue(heartBeat.customData.toString(), found);
    }

    @Test
    public void firebaseThatInitStartsGivesTheInstallationIdAndRecordsExceptions() {
        PelradexUnityActivityWithAN activity = TestHost.initSdk();

        String firebaseId = activity.getFirebaseInstanceId();
        assertNotNull(firebaseId);
        // A second call must give the same id, not a new one.
        assertEquals(firebaseId, activity.getFirebaseInstanceId());

        activity.recordCustomException("MyException", "GameManager", "main");
        // The exception counts as recorded when the log holds no "not recorded".
        assertFalse(activity.getLog(), activity.getLog().contains("not recorded"));
    }
}
