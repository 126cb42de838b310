package io.pelradex.sdk.utils.thread;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import io.pelradex.sdk.PelradexSDK;

/**
 * Worker thread of the SDK. Once its looper is ready it becomes the SDK's handler, on which events
 * are sent and background work runs.
 */
public class PelradexHandlerThread extends HandlerThread {

    private Context context;

    public PelradexHandlerThread(String name) {
        super(name);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs on this thread. getInstance waits until the SDK constructor that started the thread has
     * finished.
     */
    @Override
    protected void onLooperPrepared() {
        // setContext must have been called before the thread started. Until this runs, the SDK's
        // handler is not set.
        PelradexSDK.getInstance(context).handler = new Handler(getLooper());
    }
}
