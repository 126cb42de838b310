package io.pelradex.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.PlatformJobService;

import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.network.NetworkJob;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.BackendServer;
import stubserver.Request;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void aCustomEventGoesOutWithTheDefaultParametersAndItsAnswerReachesUnity() throws Exception {
        // Each test starts the SDK through TestHost and checks both the request the back end
        // received and the messages sent to Unity.
        PelradexUnityActivityWithAN activity = TestHost.initSdk();

        activity.trackEvent("levelComplete", "{\"level\": 3, \"hero\": \"knight\"}");

        Request request = TestHost.awaitRequest("levelComplete");
        assertEquals(3, request.customData.get("level").getAsInt());
        assertEquals("knight", request.customData.get("hero").getAsString());
        assertEquals(activity.getPelradexUserId(), request.uid());
        assertEquals(activity.getDeviceId_2(), request.data.get("deviceId").getAsString());
        // These keys are checked only for presence, since their values (ids, timestamps, locale)
        // change from run to run.
        for (String key : new String[]{"id", "ts", "sessionId", "tto", "locale", "apiVersion", "os", "packageName", "externalIds"}) {
            assertTrue(key, request.data.has(key));
        }
        // The answer reaches Unity after the request returns and lastUnity does not wait, so
        // pending work is run first.
        TestHost.idle();
        JSONObject answer = new JSONObject(TestHost.lastUnity("OnResponseReceived"));
        assertEquals("levelComplete", answer.getString("name"));
        assertEquals("ack", answer.getString("action"));
    }

    @Test
    public void anEventMadeOfflineIsKeptAndSentOnceTheNetworkIsBack() throws Exception {
        PelradexUnityActivityWithAN activity = TestHost.initSdk();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be put back once the event has been stored.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the device reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.trackEvent("offlineEvent", "{\"level\": 4}");
        activity.requestServerTime();
        TestHost.idle();
        // The server time cannot wait: the game hears at once that it failed.
        assertEquals("ServerTimeRequestError", new JSONObject(TestHost.awaitUnity("ServerTimeRequestFailed")).getString("name"));

        assertNull(TestHost.lastRequest("offlineEvent"));
        // Offline, the event is not sent but stored, and getPersistenceEventsList(1) reads it
        // back.
        assertEquals("offlineEvent", EventManager.getInstance(activity).getPersistenceEventsList(1).get(0).getName());
        // The event and the server time request were both made offline, yet one job is scheduled
        // for them.
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(NetworkJob.PersistJob.TAG);
        assertEquals(1, jobs.size());

        // The network is back, and the system runs the job android-job scheduled.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The scheduled request's job id is what the platform would pass in the JobParameters.
        PlatformJobService service = runJob(jobs.iterator().next().getJobId());

        Request request = TestHost.awaitRequest("offlineEvent");
        TestHost.idle();
        // The job must report itself finished once the stored requests are sent.
        assertTrue(shadowOf(service).getIsJobFinished());
        // queued marks a request sent from the stored queue rather than right away.
        assertTrue(request.queued);
        assertEquals(4, request.customData.get("level").getAsInt());
        // The failed server time request was stored too, so Unity later hears of its success as
        // well.
        assertTrue(TestHost.lastRequest("requestServerTime").queued);
        TestHost.awaitUnity("ServerTimeRequestSuccess");
        // Once sent, the stored queue is empty, so the event cannot go out a second time.
        assertTrue(EventManager.getInstance(activity).getPersistenceEventsList(1).isEmpty());
    }

    @Test
    public void requestServerTimeReachesServerDataCallbacks() {
        PelradexUnityActivityWithAN activity = TestHost.initSdk();

        activity.requestServerTime();

        long serverTime = Long.parseLong(TestHost.awaitUnity("ServerTimeRequestSuccess"));
        // The server time is in seconds, so it is compared with currentTimeMillis / 1000; 60
        // seconds allows for a slow run.
        assertTrue(Math.abs(serverTime - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void anEventWithAnInvalidNameIsNotSent() {
        PelradexUnityActivityWithAN activity = TestHost.initSdk();

        // The space and "!" make this name invalid. The valid event after it is awaited, so both
        // calls have been handled before the check that the first never went out.
        activity.trackEvent("level complete!", "{}");
        activity.trackEvent("levelComplete", "{}");

        TestHost.awaitRequest("levelComplete");
        TestHost.idle();
        assertNull(TestHost.lastRequest("level complete!"));
    }

    @Test
    public void onlyWhitelistedEventsAreSent() {
        // launch without init, so the package name is set before init reads it.
        PelradexUnityActivityWithAN activity = TestHost.launch();
        activity.setApplicationPackageName("io.pelradex.whitelistedgame");
        activity.init(false, false);
        TestHost.awaitUnity("InitializationCompleted");

        activity.trackEvent("shopOpened", "{}");
        activity.trackEvent("levelComplete", "{}");

        TestHost.awaitRequest("levelComplete");
        TestHost.idle();
        assertNull(TestHost.lastRequest("shopOpened"));
        assertNull("feature requests are not whitelisted either", TestHost.lastRequest("requestGameData"));
    }

    @Test
    public void anUnpublishedGameSendsNothingAfterTheBackendSaidSo() {
        PelradexUnityActivityWithAN activity = TestHost.launch();
        activity.setApplicationPackageName("io.pelradex.archivedgame");
        activity.init(false, false);
        TestHost.awaitUnity("InitializationCompleted");

        activity.trackEvent("levelComplete", "{}");
        activity.requestServerTime();
        TestHost.idle();

        // Only initializeSdk reaches the back end; after its answer the event and the server time
        // request are dropped, and Unity hears no success.
        assertEquals(1, BackendServer.received().size());
        assertEquals("initializeSdk", TestHost.lastRequest("initializeSdk").name);
        assertNull(TestHost.lastUnity("ServerTimeRequestSuccess"));
    }

    @Test
    public void coppaLeavesTheDeviceIdsOut() {
        PelradexUnityActivityWithAN activity = TestHost.launch();
        activity.init(false, true);
        TestHost.awaitUnity("InitializationCompleted");

        Request request = TestHost.awaitRequest("sessionStart");
        assertFalse(request.data.has("deviceId"));
        assertFalse(request.data.has("androidId"));
        assertFalse(request.data.has("googleAdvertisingId"));
        assertEquals(activity.getPelradexUserId(), request.uid());
    }

    /** What the system does when the job's requirements are met: it starts android-job's service. */
    private static PlatformJobService runJob(int jobId) {
        // The parameter types must match the platform constructor exactly; only the job id matters
        // here.
        JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // setupService also creates the service before onStartJob is called.
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        service.onStartJob(parameters);
        return service;
    }
}
