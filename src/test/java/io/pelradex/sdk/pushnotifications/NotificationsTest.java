package io.pelradex.sdk.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.google.firebase.messaging.RemoteMessage;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.utils.gcm.GCMListenerService;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import stubserver.Request;

/**
 * Notifications against the back-end stand-in. The push message is
 * stubs/server/data/notification.json (id "push-0001", a reward of 50 coins).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void localNotificationShownThenDismissed() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        PelradexSDK.getInstance(host).showLocalNotification("Lives refilled", "Come back and play");
        // This id ties the dismissal request and the stored record to this notification.
        String id = TestHost.awaitRequest("notificationCreated").customData.get("uniqueNotificationId").getAsString();
        Notification notification = notifications(host).get(0);
        assertEquals("Lives refilled", shadowOf(notification).getContentTitle().toString());

        // The player swipes it away.
        notification.deleteIntent.send();
        Request dismissed = TestHost.awaitRequest("notificationDismissed");
        assertEquals(id, dismissed.customData.get("uniqueNotificationId").getAsString());
        // The list stored under "notificationDataList" records the dismissal.
        JSONObject stored = storedNotifications(host).getJSONObject(0);
        assertEquals(id, stored.getString("uniqueNotificationId"));
        assertTrue(stored.getBoolean("dismissed"));
    }

    @Test
    public void scheduledNotificationShownWhenItsAlarmFiresUnlessCancelled() throws Exception {
        // android-job keeps its JobManager in a static, which would still hold an earlier test's application.
        Field jobManager = JobManager.class.getDeclaredField("instance");
        jobManager.setAccessible(true);
        // With the static cleared, JobManager is created again with this test's application.
        jobManager.set(null, null);
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        // Both are set one minute ahead; the test does not wait but fires the remaining alarm
        // itself.
        PelradexSDK.getInstance(host).scheduleLocalNotification(new Date(System.currentTimeMillis() + 60000), "Daily bonus", "Your bonus is ready");
        int cancelled = PelradexSDK.getInstance(host).scheduleLocalNotification(new Date(System.currentTimeMillis() + 60000), "Cancelled", "Never shown");
        PelradexSDK.getInstance(host).cancelLocalNotification(cancelled);

        // As the system does: the remaining alarm fires android-job's receiver, which starts its service.
        AlarmManager alarmManager = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        // Cancelling removed its alarm, leaving the one for "Daily bonus".
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        shadowOf(alarmManager).getScheduledAlarms().get(0).operation.send();
        // Lets the receiver run and start the service before getNextStartedService reads it.
        TestHost.step();
        Robolectric.buildService(PlatformAlarmServiceExact.class, shadowOf(host.getApplication()).getNextStartedService()).create().startCommand(0, 1);

        TestHost.awaitRequest("notificationCreated");
        assertEquals(1, notifications(host).size());
        assertEquals("Daily bonus", shadowOf(notifications(host).get(0)).getContentTitle().toString());
    }

    @Test
    public void pushRewardReachesTheGameWhenItStarts() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        // Firebase hands the device its token, and the game registers the device.
        GCMListenerService service = Robolectric.setupService(GCMListenerService.class);
        // The token is handed over before registerDevice, which sends it.
        service.onNewToken("fcm-token-1");
        host.registerDevice("GooglePlay");
        assertEquals("fcm-token-1", TestHost.awaitRequest("registerDevice").customData.get("token").getAsString());

        push(BackendServer.data("notification.json").toString());
        assertEquals("push-0001", TestHost.awaitRequest("notificationReceived").customData.get("uniqueNotificationId").getAsString());
        assertEquals("A gift for you", shadowOf(notifications(host).get(0)).getContentTitle().toString());

        // The player opens the game from the notification: its start hands the reward over.
        TestHost.initSdk();
        JSONObject reward = notificationReward();
        assertEquals("1", reward.getString("currencyId"));
        assertEquals(50, reward.getInt("reward"));
    }

    @Test
    public void disabledNotificationsShowNothing() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        // Once disabled, neither local nor push notifications are shown, and the push is not
        // reported as received.
        host.disableNotification();
        PelradexSDK.getInstance(host).showLocalNotification("Lives refilled", "Come back and play");
        push(BackendServer.data("notification.json").toString());
        TestHost.idle();
        assertEquals(0, notifications(host).size());
        assertNull(TestHost.lastRequest("notificationReceived"));

        host.enableNotifications();
        PelradexSDK.getInstance(host).showLocalNotification("Lives refilled", "Come back and play");
        assertEquals(1, notifications(host).size());
    }

    @Test
    public void dismissedOrMalformedPushGivesNoReward() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        // Malformed JSON and a message without "message" are both dropped without showing
        // anything.
        push("{not json");
        push(null);
        TestHost.idle();
        assertEquals(0, notifications(host).size());

        push(BackendServer.data("notification.json").toString());
        notifications(host).get(0).deleteIntent.send();
        TestHost.awaitRequest("notificationDismissed");

        // After a dismissal, processing gives no reward and leaves no stored list.
        PelradexSDK.getInstance(host).processNotification();
        TestHost.idle();
        assertNull(notificationRewardOrNull());
        assertNull(PelradexSDK.getInstance(host).getStorageUtil().getString("notificationDataList", null));
    }

    /** A push message as Firebase hands it to the service; null sends one without a "message". */
    private static void push(String message) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        if (message != null) {
            builder.addData("message", message);
        } else {
            builder.addData("other", "value");
        }
        Robolectric.setupService(GCMListenerService.class).onMessageReceived(builder.build());
        // Lets the service's work run before the caller checks its results.
        TestHost.step();
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static JSONArray storedNotifications(Context context) throws Exception {
        return new JSONArray(PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null));
    }

    private static JSONObject notificationReward() throws Exception {
        // Polls for up to 30 seconds, running pending work between checks.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            JSONObject reward = notificationRewardOrNull();
            if (reward != null) {
                return reward;
            }
            TestHost.step();
        }
        throw new AssertionError("Unity never got the notification reward");
    }

    /** The eventData of the "notificationReward" response sent to Unity, or null. */
    private static JSONObject notificationRewardOrNull() throws Exception {
        // Locked so messages added while the list is read cannot break the iteration.
        synchronized (TestHost.unityMessages()) {
            for (String[] message : TestHost.unityMessages()) {
                // contains is only a quick filter; the name is checked once the message is parsed.
                if (message[0].equals("OnResponseReceived") && message[1].contains("notificationReward")) {
                    JSONObject response = new JSONObject(message[1]);
                    assertEquals("reward", response.getString("name"));
                    return response.getJSONObject("data").getJSONObject("eventData");
                }
            }
        }
        return null;
    }
}
