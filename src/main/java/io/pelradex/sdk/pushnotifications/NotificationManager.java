package io.pelradex.sdk.pushnotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.models.notification.PelradexNotification;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Local and push notifications. Shown notifications are stored as a Gson list of
 * PelradexNotification under "notificationDataList"; each carries a delete intent to
 * NotificationDismissedReceiver with the extras "creationId" and "uniqueNotificationID".
 * Local notifications are scheduled as android-job requests with the tag "pelradexNotifications"
 * (NetworkJobCreator maps the tag to NotificationJob).
 */
public class NotificationManager {

    /**
     * Must match the tag NetworkJobCreator maps to NotificationJob. Jobs already scheduled under
     * an old tag would find no job to run.
     */
    private static final String TAG = "pelradexNotifications";
    private static final String CHANNEL_ID = "pelradexNotifications";
    private static final String ENABLED_KEY = "notificationsEnabled";
    private static final String DATA_LIST_KEY = "notificationDataList";

    /**
     * Shows the notification of a scheduled local notification when its time comes.
     */
    public static class NotificationJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            // The notification id is made when the job runs, so it differs from the job id
            // returned by scheduleLocalNotification.
            String id = UUID.randomUUID().toString();
            showLocalNotification(getContext(), params.getExtras().getString("title", ""), params.getExtras().getString("message", ""), id);
            // Sent even when notifications are disabled and nothing was shown, since
            // showLocalNotification does not report the outcome.
            sendNotificationEvent(getContext(), id, "notificationCreated", false, "local");
            return Result.SUCCESS;
        }
    }

    public static void enableNotifications(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean(ENABLED_KEY, true);
    }

    /**
     * While disabled, neither local nor push notifications are shown.
     */
    public static void disableNotifications(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean(ENABLED_KEY, false);
    }

    /**
     * Schedules a local notification at the given date; a date in the past shows it at once.
     *
     * @return the job id, which cancelLocalNotification takes
     */
    public static int scheduleLocalNotification(Date date, Context context, String title, String message) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("title", title);
        extras.putString("message", message);

        // Never below 1 ms. A date 5 s in the past gives max(1, -5000) = 1, so the job runs at
        // once.
        long delay = Math.max(1, date.getTime() - System.currentTimeMillis());

        return new JobRequest.Builder(TAG)
                .setExact(delay)
                .setExtras(extras)
                .build()
                .schedule();
    }

    public static void cancelLocalNotification(int id) {
        JobManager.instance().cancel(id);
    }

    public static void showLocalNotification(Context context, String title, String message, String id) {
        showNotification(context, title, message, id, null);
    }

    /**
     * Processes a push message (response name "notification"), data:
     * {"uniqueNotificationId": id, "title": title, "message": message,
     * "notificationReward": {"currencyName", "currencyId", "reward"} (optional)}.
     * The notification is shown and stored with its reward, and "notificationReceived" is sent.
     */
    public static void processResponse(Context context, ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        // Without an id from the server, a random UUID is used.
        String id = data.optString("uniqueNotificationId", UUID.randomUUID().toString());
        JSONObject reward = data.optJSONObject("notificationReward");

        // Only a notification that was shown is reported; while disabled, nothing is sent.
        if (showNotification(context, data.optString("title"), data.optString("message"), id, reward != null ? reward.toString() : null)) {
            sendNotificationEvent(context, id, "notificationReceived", false, "remote");
        }
    }

    /**
     * Hands the reward of every stored notification that was not dismissed to the game
     * (RewardCallbacks.sendNotificationRewards) and then clears the stored list.
     */
    public static void processNotificationData(Context context) {
        ArrayList<PelradexNotification> dataList = getDataList(context);

        for (PelradexNotification notification : dataList) {
            // Dismissed notifications and those without a reward are skipped. The list is then
            // removed either way, so each stored reward is handed over at most once.
            if (!notification.dismissed && notification.notificationReward != null) {
                PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(notification.notificationReward);
            }
        }

        PelradexSDK.getInstance(context).getStorageUtil().remove(DATA_LIST_KEY);
    }

    /**
     * @param queued true sends the event through the queue (trackEventQueued)
     * @param source "local" or "remote"
     */
    public static void sendNotificationEvent(Context context, String uniqueNotificationId, String eventName, boolean queued, String source) {
        Event event = new Event(context);
        event.setName(eventName);
        event.addCustomData("uniqueNotificationId", uniqueNotificationId);
        event.addCustomData("source", source);

        // Only the send path differs; the event's name and data are the same.
        if (queued) {
            PelradexSDK.getInstance(context).trackEventQueued(event, null);
        } else {
            PelradexSDK.getInstance(context).trackEvent(event, null);
        }
    }

    /**
     * Shows a notification that opens the app and stores it under "notificationDataList".
     *
     * @return false when notifications are disabled and nothing was shown
     */
    private static boolean showNotification(Context context, String title, String message, String id, String notificationReward) {
        // Counts as enabled when the flag was never stored.
        if (!PelradexSDK.getInstance(context).getStorageUtil().getBoolean(ENABLED_KEY, true)) {
            LoggingUtil.d("Notifications are disabled, notification not shown: " + id);
            return false;
        }

        // creationId 0 means "not set" to NotificationDismissedReceiver.
        int creationId = new Random().nextInt(Integer.MAX_VALUE) + 1;
        // creationId is the request code of both PendingIntents and the notify id. With
        // FLAG_UPDATE_CURRENT, a repeated code replaces the extras of the earlier intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23; apps targeting API 31 and up must give a
            // mutability flag.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        Intent dismissIntent = new Intent(context, NotificationDismissedReceiver.class);
        dismissIntent.putExtra("creationId", creationId);
        dismissIntent.putExtra("uniqueNotificationID", id);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26. Creating an existing channel again keeps the
            // user's settings for it.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDeleteIntent(PendingIntent.getBroadcast(context, creationId, dismissIntent, flags));

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher activity gets no content intent, so tapping the notification
        // opens nothing.
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, creationId, launchIntent, flags));
        }

        // The whole stored list is read, appended to and written back; it grows until
        // processNotificationData removes it.
        ArrayList<PelradexNotification> dataList = getDataList(context);
        dataList.add(new PelradexNotification(id, notificationReward));
        PelradexSDK.getInstance(context).getStorageUtil().putString(DATA_LIST_KEY, PelradexSDK.getInstance(context).getGson().toJson(dataList));

        notificationManager.notify(creationId, builder.build());
        return true;
    }

    private static ArrayList<PelradexNotification> getDataList(Context context) {
        String json = PelradexSDK.getInstance(context).getStorageUtil().getString(DATA_LIST_KEY, null);
        // No stored list yields a new, empty list.
        if (json == null) {
            return new ArrayList<>();
        }
        return PelradexSDK.getInstance(context).getGson().fromJson(json, new TypeToken<ArrayList<PelradexNotification>>() {
        }.getType());
    }
}
