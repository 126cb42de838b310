/*
 * Handles the broadcast sent when a notification is dismissed. It always reports a
 * notificationDismissed event first. Then, when the intent carries a non-zero creation id and a
 * notification id, it loads the stored notification list from JSON, marks every entry with that id
 * as dismissed, and writes the list back.
 */
package io.pelradex.sdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.notification.PelradexNotification;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing extras default to 0 and null, and either default skips the stored-list update
        // below.
        int creationId = intent.getExtras().getInt("creationId", 0);
        String uniqueNotificationId = intent.getExtras().getString("uniqueNotificationID", null);

        NotificationManager.sendNotificationEvent(context, uniqueNotificationId, "notificationDismissed", false, "remote");

        if (creationId != 0 && uniqueNotificationId != null) {

            intent.getExtras().remove("creationId");
            intent.getExtras().remove("uniqueNotificationID");

            ArrayList<PelradexNotification> dataList;

            String json = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);

            if (json != null) {
                Type type = new TypeToken<ArrayList<PelradexNotification>>() {
                }.getType();
                dataList = PelradexSDK.getInstance(context).getGson().fromJson(json, type);
            } else {
                // With no stored list, an empty one is used, so the write below stores an empty
                // JSON array.
                dataList = new ArrayList<>();
            }

            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).uniqueNotificationId.equals(uniqueNotificationId)) {
                    dataList.get(i).dismissed = true;
                }
            }

            PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(dataList));
        }
    }
}
