package io.pelradex.sdk.splashscreen;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONObject;

/**
 * Requests a splash screen and shows its page.
 * The server answers "requestSplashscreen" with the action "request" and the splash screen
 * ("id", "url" of its page, ...), or with empty data when there is none for the requested type.
 * A splash screen received but never shown is reported back with "droppedSplashscreen".
 */
public class SplashscreenManager {

    private static volatile SplashscreenManager mInstance = null;
    private Context context;

    /**
     * The splash screen received and not shown yet; null when there is none.
     */
    private JSONObject splashscreen;

    private SplashscreenManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field; the context of the first call is kept for
     * every later call.
     */
    public static SplashscreenManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SplashscreenManager.class) {
                if (mInstance == null) {
                    mInstance = new SplashscreenManager(context);
                }
            }
        }
        return mInstance;
    }

    public void requestSplashScreen(String screenId) {
        Event event = new Event(context);
        event.setName("requestSplashscreen");
        event.addCustomData("type", screenId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processResponse(ResponseEvent responseEvent) {
        // Only the "request" answer is handled; any other action is ignored.
        if (!responseEvent.getAction().equals("request")) {
            return;
        }

        JSONObject data = responseEvent.getData();
        // An answer without "url" counts as no splash screen for the requested type.
        if (data.has("url")) {
            // A splash screen still pending is reported as dropped before the new one replaces it,
            // so each one received is either shown or dropped.
            dropSplashscreen();
            splashscreen = data;
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenAvailable(data.toString());
        } else {
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
        }
    }

    /**
     * Shows the splash screen received last. Closing the page is reported by the WebViewActivity.
     */
    public void showSplashscreen() {
        if (splashscreen == null) {
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
            return;
        }

        String url = splashscreen.optString("url");
        // Cleared before opening, so the same splash screen opens once and a later reset reports
        // nothing as dropped.
        splashscreen = null;
        WebViewActivity.open(context, url, WebViewActivity.SplashScreen);
        PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenOpen();
    }

    public void resetSplashscreen() {
        dropSplashscreen();
    }

    /**
     * Tells the server that the pending splash screen will not be shown.
     */
    private void dropSplashscreen() {
        if (splashscreen == null) {
            return;
        }

        Event event = new Event(context);
        event.setName("droppedSplashscreen");
        // optInt gives 0 when "id" is missing or not a number.
        event.addCustomData("id", splashscreen.optInt("id"));
        PelradexSDK.getInstance(context).trackEvent(event, null);
        // Cleared after the event, so a second call sends nothing.
        splashscreen = null;
    }
}
