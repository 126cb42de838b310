package stubserver;

/**
 * Notifications: the notification events are recorded (received()) and get an empty answer;
 * registerDevice keeps the device's push token in the user's state. The push message the back end
 * would send through Firebase Cloud Messaging is data/notification.json (name "notification").
 */
final class NotificationHandlers {

    static void register() {
        BackendServer.on("notificationCreated", request -> null);
        BackendServer.on("notificationReceived", request -> null);
        BackendServer.on("notificationDismissed", request -> null);

        BackendServer.on("registerDevice", request -> {
            BackendServer.user(request.uid()).addProperty("notificationToken", request.customData.get("token").getAsString());
            return null;
        });
    }
}
