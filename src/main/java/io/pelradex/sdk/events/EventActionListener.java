package io.pelradex.sdk.events;

import io.pelradex.sdk.events.response.ResponseEvent;

/**
 * Receives the backend's answer to an event. With skipProcessing set, the SDK does not process the
 * answer itself and only hands it to onResponse.
 */
public abstract class EventActionListener {

    /**
     * Set before the event is tracked. When false, the SDK processes the answer and also passes it
     * to onResponse.
     */
    public boolean skipProcessing = false;

    public abstract void onResponse(ResponseEvent responseEvent);
}
