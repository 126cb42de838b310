package io.pelradex.sdk.assetbundles;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;

/**
 * Requests the game's asset bundles from the server and keeps the last answer in storage.
 */
public class AssetBundlesManager {

    /**
     * Not synchronized. The context of the first caller is kept for the life of the process.
     */
    private static AssetBundlesManager mInstance;

    private Context context;

    private AssetBundlesManager(Context context) {
        this.context = context;
    }

    public static AssetBundlesManager getInstance(Context context) {
        if (mInstance == null) {
            // A context passed on later calls is ignored.
            mInstance = new AssetBundlesManager(context);
        }
        return mInstance;
    }

    public void requestAssetBundles() {
        Event event = new Event(context);
        event.setName("requestAssetBundles");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processResponse(ResponseEvent responseEvent) {
        // Only "update" answers are stored and announced. Answers with any other action are
        // dropped.
        if (responseEvent.getAction().equals("update")) {
            // The whole data object replaces the previously stored bundles.
            PelradexSDK.getInstance(context).getStorageUtil().putString("assetBundles", responseEvent.getData().toString());
            PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesAvailable();
        }
    }

    /**
     * The last received asset bundles as JSON ({"assetBundles": [...]}), or null before any.
     */
    public String getAssetBundlesJSON() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString("assetBundles", null);
    }

    /**
     * Clears only the stored answer. No callback is sent.
     */
    public void resetAssetBundlesData() {
        PelradexSDK.getInstance(context).getStorageUtil().remove("assetBundles");
    }
}
