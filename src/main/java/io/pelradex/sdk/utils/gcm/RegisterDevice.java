package io.pelradex.sdk.utils.gcm;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Registers the device's push token (stored by GCMListenerService.onNewToken) with the back end.
 */
public class RegisterDevice {

    /**
     * Sends "registerDevice" with the stored token; without a token yet nothing is sent.
     */
    public static void register(Context context) {
        String token = GCMUtils.getGCMID(context);

        // An empty token means none has been stored yet, so nothing is sent.
        if (token.isEmpty()) {
            LoggingUtil.d("No push token stored yet, device not registered");
            return;
        }

        Event event = new Event(context);
        event.setName("registerDevice");
        event.addCustomData("token", token);
        // No callback is passed, so the result of the registration is not reported.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }
}
