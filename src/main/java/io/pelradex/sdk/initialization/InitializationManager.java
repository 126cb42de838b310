package io.pelradex.sdk.initialization;

import android.content.Context;

import com.evernote.android.job.JobManager;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.network.NetworkJobCreator;

/**
 * Starts the SDK on the backend side.
 */
public class InitializationManager {

    /**
     * Registers the SDK's background jobs (offline events, local notifications) and sends
     * "initializeSdk"; the backend answers with the game's SDK settings (whitelist, unpublished,
     * features).
     */
    public static void initializeSDK(Context context) {
        // Registered before initializeSdk is tracked, so jobs for events held back while offline
        // can already be created.
        JobManager.create(context).addJobCreator(new NetworkJobCreator());

        Event event = new Event(context);
        event.setName("initializeSdk");
        // The backend's answer comes back as an "sdk" response and is applied by ResponseEvent.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Tells the backend that the game changed the Pelradex user id (setManualUUID); the new id goes
     * with the event's default data.
     */
    public static void confirmUserIdChange(Context context) {
        Event event = new Event(context);
        event.setName("userChange");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }
}
