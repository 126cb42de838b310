package io.pelradex.sdk.utils.apprate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.storage.StorageUtil;

/**
 * Asks the player to rate the app once enough days and calls (launches) have passed.
 */
public class AppRateUtil {

    /**
     * 86,400,000 ms. It is a long, so days times this value cannot overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Each call counts as a launch. The dialog shows when at least launchesUntilPrompt calls and
     * daysUntilPrompt days since the first counted call have passed. The positive option opens the
     * store page and never asks again; the negative one starts counting days and launches anew.
     */
    public static void showAppRatePopup(final Context context, final String title, final String message, final String positive, final String negative, int daysUntilPrompt, int launchesUntilPrompt) {
        final StorageUtil storage = PelradexSDK.getInstance(context).getStorageUtil();
        if (storage.getBoolean("appRateDone", false)) {
            return;
        }

        // Counted before the checks and stored at once. Counting stops once appRateDone is set.
        int launches = storage.getInt("appRateLaunches", 0) + 1;
        storage.putInt("appRateLaunches", launches);
        // 0 means no first launch has been stored yet.
        long firstLaunch = storage.getLong("appRateFirstLaunch", 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            storage.putLong("appRateFirstLaunch", firstLaunch);
        }

        // For example, with 5 launches and 3 days the dialog can show from the fifth call that
        // comes at least 259,200,000 ms after the first counted call. Zero for both shows it on
        // the first call.
        if (launches < launchesUntilPrompt || System.currentTimeMillis() < firstLaunch + daysUntilPrompt * DAY_MILLIS) {
            return;
        }

        // Posted to the main looper, so callers may be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Closing the dialog without a button changes nothing, so every later call past
                // the thresholds asks again.
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(R.drawable.permission_header)
                        .setPositiveText(positive)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                storage.putBoolean("appRateDone", true);
                                openStorePage(context);
                            }
                        })
                        .setNegativeText(negative)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Starts the count again from this moment.
                                storage.putInt("appRateLaunches", 0);
                                storage.putLong("appRateFirstLaunch", System.currentTimeMillis());
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The store app's page for this package, or the web page when no store app is installed.
     */
    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            // NEW_TASK lets this start from a context that is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Used when nothing handles the market scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
