package io.pelradex.sdk.utils.userid;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.UUID;

/**
 * Generates and stores the ids of this install: the device id, the Pelradex user id and the
 * Firebase instance id.
 */
public class UserIDGenerator {

    /**
     * Kept in memory only, so it is null again in each new process until fetched.
     */
    private static String firebaseInstanceId = null;

    /**
     * A random id made on first use and stored, so it stays the same for this install.
     */
    public static String getUniqueDeviceId(Context context) {
        String deviceId = PelradexSDK.getInstance(context).getStorageUtil().getString("pelradexDeviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            PelradexSDK.getInstance(context).getStorageUtil().putString("pelradexDeviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * The Pelradex user id; one is generated and stored on first use.
     */
    public static String getPelradexUserId(Context context) {
        String uid = PelradexSDK.getInstance(context).getStorageUtil().getString("pelradexUserId", null);
        if (uid == null) {
            // This also stores the new id, so later calls return the same one.
            uid = manualUUIDGeneration(context, null);
        }
        return uid;
    }

    /**
     * Stores the given id as the Pelradex user id, or a new random one when uuid is null.
     */
    public static String manualUUIDGeneration(Context context, String uuid) {
        // A given id overwrites any stored one without checks.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        PelradexSDK.getInstance(context).getStorageUtil().putString("pelradexUserId", uuid);
        return uuid;
    }

    /**
     * Fetches the Firebase instance id in the background; getFirebaseInstanceId() returns it once
     * it arrived. Firebase must have been initialised.
     */
    public static void getFirebaseInstanceId(Context context) {
        try {
            // Only success sets the id; on failure it stays as it was.
            FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String id) {
                    firebaseInstanceId = id;
                }
            });
        } catch (Exception | NoClassDefFoundError e) {
            // Exceptions, for example from an uninitialised Firebase, and a missing Firebase
            // library are only logged.
            LoggingUtil.e("Could not retrieve the Firebase instance id: " + e.getMessage());
        }
    }

    /**
     * The Firebase instance id, or null when it has not been retrieved.
     */
    public static String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }
}
