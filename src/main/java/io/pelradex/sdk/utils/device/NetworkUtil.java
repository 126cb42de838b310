package io.pelradex.sdk.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Network state helpers.
 */
public class NetworkUtil {

    /**
     * One receiver for the whole process, guarded by the class lock.
     */
    private static BroadcastReceiver networkStatusReceiver = null;

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Reports a connected network, not that the internet is actually reachable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Listens to connectivity changes while the app is in front. Registering twice keeps one
     * receiver.
     */
    public static synchronized void registerNetworkStatusReceiver(Context context) {
        if (networkStatusReceiver != null) {
            return;
        }
        networkStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only logs. Nothing else reacts to the change.
                LoggingUtil.d("Network status changed, internet available: " + isInternetAvailable(context));
            }
        };
        // The application context is used for both register and unregister, so they match whatever
        // context the callers pass.
        context.getApplicationContext().registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetworkStatusReceiver(Context context) {
        if (networkStatusReceiver == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(networkStatusReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        networkStatusReceiver = null;
    }
}
