package io.pelradex.sdk.pushnotifications;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchScheduleTest {
    @Test
    public void schedule() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        int id = PelradexSDK.getInstance(host).scheduleLocalNotification(new Date(System.currentTimeMillis() + 3000), "Later", "msg");
        System.out.println("SCRATCH id=" + id);
        android.app.AlarmManager am = (android.app.AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        System.out.println("SCRATCH alarms=" + shadowOf(am).getScheduledAlarms().size());
        android.app.job.JobScheduler js = (android.app.job.JobScheduler) host.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        System.out.println("SCRATCH jobs=" + js.getAllPendingJobs().size());
        for (int i = 0; i < 60; i++) TestHost.step();
        System.out.println("SCRATCH notifications=" + shadowOf((android.app.NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        System.out.println("SCRATCH created=" + TestHost.lastRequest("notificationCreated"));
        int id2 = PelradexSDK.getInstance(host).scheduleLocalNotification(new Date(System.currentTimeMillis() + 60000), "Later", "msg");
        PelradexSDK.getInstance(host).cancelLocalNotification(id2);
        System.out.println("SCRATCH after cancel jobs=" + js.getAllPendingJobs().size() + " alarms=" + shadowOf(am).getScheduledAlarms().size());
    }
}
