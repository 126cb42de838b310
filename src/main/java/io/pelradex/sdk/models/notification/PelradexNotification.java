package io.pelradex.sdk.models.notification;

/**
 * A shown notification as stored (Gson list) under the storage key "notificationDataList".
 * NotificationDismissedReceiver marks it dismissed; NotificationManager.processNotificationData
 * hands the reward of each notification that was not dismissed to the game.
 */
public class PelradexNotification {

    public String uniqueNotificationId;

    public boolean dismissed;

    // The reward a push message carried as JSON ({"currencyName", "currencyId", "reward"}), or null.
    public String notificationReward;

    /**
     * dismissed starts false, so the reward is handed over unless the notification is marked
     * dismissed later.
     */
    public PelradexNotification(String uniqueNotificationId, String notificationReward) {
        this.uniqueNotificationId = uniqueNotificationId;
        this.notificationReward = notificationReward;
    }
}
