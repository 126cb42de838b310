/*
 * Keeps the push token in SDK storage under "gcm_id" and checks whether Google Play services are
 * available. storeGCM compares an incoming token with the stored one before writing it, and
 * getGCMID reads it back.
 */
package io.pelradex.sdk.utils.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class GCMUtils {

    private static String TAG = "GcmUtilsPelradexSDK";

    /**
     * Writes only when the token is non-null and either nothing is stored yet or it differs from
     * the stored value. A null token never clears the stored one, and passing the same token again
     * changes nothing.
     */
    public static void storeGCM(Context context, String gcm) {

        String storedGCM = PelradexSDK.getInstance(context).getStorageUtil().getString("gcm_id", null);

        if (storedGCM == null && gcm != null) {
            // If there's no gcm stored yet, store it.
            LoggingUtil.d("Stored new token "+gcm);
            PelradexSDK.getInstance(context).getStorageUtil().putString("gcm_id", gcm);
        } else if (storedGCM != null && gcm != null && !storedGCM.equals(gcm)) {
            // update to new gcm if there's a difference
            LoggingUtil.d("Updated with new token "+gcm);
            PelradexSDK.getInstance(context).getStorageUtil().putString("gcm_id", gcm);
        } else {
            LoggingUtil.d("No token changes needed");
        }
    }

    public static String getGCMID(Context context) {
        // Returns an empty string rather than null when no token has been stored.
        return PelradexSDK.getInstance(context).getStorageUtil().getString("gcm_id", "");
    }

    public static boolean checkPlayServices(Context context) {
        // Any status other than SUCCESS, such as services missing, updating or disabled, counts as
        // unavailable.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (status != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }
}
