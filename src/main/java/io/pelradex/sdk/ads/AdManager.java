package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.web.WebViewActivity;

/**
 * Requests and shows the 'more apps' page. The ad networks were removed from the SDK: the
 * content is a page named by the server, which answers "requestMoreApps" with
 * {"url": page}, or with empty data when there is nothing to show.
 */
public class AdManager {

    /**
     * volatile makes the double-checked lock publish a fully built instance.
     */
    private static volatile AdManager mInstance = null;

    /**
     * The page of the last 'more apps' answer; null when none is available.
     */
    private String moreAppsUrl;

    public static AdManager getInstance() {
        if (mInstance == null) {
            synchronized (AdManager.class) {
                if (mInstance == null) {
                    mInstance = new AdManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The answer is handled in processResponse, not by a listener.
     */
    public void requestMoreApps(Context context) {
        Event event = new Event(context);
        event.setName("requestMoreApps");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processResponse(Context context, ResponseEvent responseEvent) {
        // A missing "url", as in an empty answer, leaves null, and the game is told nothing is
        // available.
        moreAppsUrl = responseEvent.getData().optString("url", null);

        if (moreAppsUrl != null) {
            PelradexSDK.getInstance(context).getMoreAppsCallbacks().moreAppsAvailable();
        } else {
            PelradexSDK.getInstance(context).getMoreAppsCallbacks().moreAppsNotAvailable();
        }
    }

    /**
     * Shows the 'more apps' page. Closing it is reported by the WebViewActivity.
     */
    public void playMoreApps(Context context) {
        // Nothing received yet, or the last answer named no page.
        if (moreAppsUrl == null) {
            PelradexSDK.getInstance(context).getMoreAppsCallbacks().moreAppsNotAvailable();
            return;
        }

        // The page stays stored after it is opened, so it can be shown again without a new
        // request.
        WebViewActivity.open(context, moreAppsUrl, WebViewActivity.MoreApps);
        PelradexSDK.getInstance(context).getMoreAppsCallbacks().moreAppsOpen();
    }
}
