package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * Game state requests and updates of the user data.
 */
public class UserDataEvent extends Event {

    public UserDataEvent(Context context) {
        super(context);
    }

    /**
     * These names are what the backend matches on, so renaming them changes the request.
     */
    public void setRequestOtherUsersGameState() {
        setName("requestOtherUsersGameState");
    }

    public void setUpdateGameState() {
        setName("updateGameState");
    }
}
