/*
 * Saves the broadcast's "referrer" extra under "installReferrer" for DeviceUtil's install event.
 */
package io.pelradex.sdk.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Concatenating with "" stores the text "null" when the extra is missing.
            String referrer = "" + intent.getStringExtra("referrer");
            PelradexSDK.getInstance(context).getStorageUtil().putString("installReferrer", referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
