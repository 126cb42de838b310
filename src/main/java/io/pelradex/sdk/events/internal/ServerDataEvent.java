package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Requests of server data (the server time).
 */
public class ServerDataEvent extends Event {

    public ServerDataEvent(Context context) {
        super(context);
    }

    /**
     * Names the event as a server time request; a successful answer comes back as a "servertime"
     * response.
     */
    public void setRequestServerTime() {
        setName("requestServerTime");
    }

    /**
     * The server time cannot wait for the network: the game is told at once that it failed.
     */
    @Override
    public void handleNetworkError(Context context) {
        // The base handling is not called, so the game gets serverTimeRequestFailed with
        // ServerTimeRequestError right away.
        PelradexSDK.getInstance(context).getServerDataCallbacks().serverTimeRequestFailed(ErrorCodes.ServerTimeRequestError);
    }
}
