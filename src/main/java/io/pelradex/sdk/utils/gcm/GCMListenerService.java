/*
 * Firebase messaging service that saves each new push token through GCMUtils and turns each
 * incoming data message into a response event for the SDK to process.
 */
package io.pelradex.sdk.utils.gcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

public class GCMListenerService extends FirebaseMessagingService {


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LoggingUtil.i("Received GCM Registration Token: " + token);
        // storeGCM writes to storage only when the token is new or has changed.
        GCMUtils.storeGCM(this, token);
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        LoggingUtil.d("Handling incoming notification");
        try {
            // A message without a data payload carries nothing to turn into an event.
            if (message.getData().isEmpty()) {
                LoggingUtil.e("no message found in message");
                return;
            }

            // The payload's "message" value must be a JSON string, which is parsed and then
            // serialized again before building the event. A missing key or invalid JSON throws, so
            // the catch below drops the message after printing the stack trace.
            JSONObject json = new JSONObject(message.getData().get("message"));
            ResponseEvent responseEvent = ResponseEvent.Build(json.toString());
            PelradexSDK.getInstance(this).processResponseEvent(responseEvent, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
