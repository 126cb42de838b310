package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * The heartbeat sent every minute while the app runs; it is never queued offline.
 */
public class HeartbeatEvent extends Event {

    public HeartbeatEvent(Context context) {
        super(context);
    }

    /**
     * Must be called before sending. Without it the body's "name" is JSON null.
     */
    public void setHeartBeat() {
        setName("heartBeat");
    }
}
