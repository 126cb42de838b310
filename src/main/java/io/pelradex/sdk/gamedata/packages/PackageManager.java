package io.pelradex.sdk.gamedata.packages;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the IAP packages of the game data answer, each identified by its "packageId" (the store
 * SKU), kept in storage.
 */
public class PackageManager {

    private static final String PACKAGES = "pelradexPackages";

    private static PackageManager mInstance = null;
    private Context context;

    private PackageManager(Context context) {
        this.context = context;
    }

    public static synchronized PackageManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PackageManager(context);
        }
        return mInstance;
    }

    public void setPackages(JSONArray packages) {
        // A null array changes nothing and sends no callback; an empty array is stored as "[]".
        if (packages != null) {
            PelradexSDK.getInstance(context).getStorageUtil().putString(PACKAGES, packages.toString());
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesAvailable();
        }
    }

    public String getAllPackages() {
        // With nothing stored, the result is an empty array text, never null.
        return PelradexSDK.getInstance(context).getStorageUtil().getString(PACKAGES, "[]");
    }

    /**
     * Returns the package with the given id, or null.
     */
    public String getPackage(String id) {
        // The stored text is parsed on every call, and the first entry whose packageId matches is
        // returned.
        try {
            JSONArray packages = new JSONArray(getAllPackages());
            for (int i = 0; i < packages.length(); i++) {
                JSONObject pack = packages.getJSONObject(i);
                if (pack.optString("packageId").equals(id)) {
                    return pack.toString();
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends the search, and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public void resetPackages() {
        PelradexSDK.getInstance(context).getStorageUtil().remove(PACKAGES);
    }
}
