/*
 * Classifies each app launch as a first install, an update or a normal start, and reports installs
 * and updates as tracked events. It does this by comparing the package's version code with the one
 * saved on the previous launch, plus a one-time install flag. reportAppStatus drives this through
 * checkAppStart and checkVersionCode, which read and write the SDK's key-value storage. The
 * install event also carries the referrer that InstallReferrerReceiver stores under
 * "installReferrer". Other helpers query a provider for a debug flag, show a dialog on the main
 * thread, format durations, probe for classes and open the app's settings screen.
 */
package io.pelradex.sdk.utils.device;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.List;
import java.util.Locale;

public class DeviceUtil {

    public static void reportAppStatus(Context context) {
        try {
            Event event = new Event(context);
            // checkAppStart overwrites the saved version code, so it must run once per launch. A
            // second call in the same launch would compare against the value just written and
            // return NORMAL.
            AppStart appStart = DeviceUtil.checkAppStart(context);
            if (appStart == AppStart.FIRST_TIME) {
                LoggingUtil.d("First time start");
                event.setName("install");

                // The stored "store" value may be null and is added unchanged.
                String store = PelradexSDK.getInstance(context).getStorageUtil().getString("store", null);
                event.addCustomData("store", store);
                // This is only present if InstallReferrerReceiver has already stored a referrer,
                // and it is skipped when absent.
                String referrer = getInstallReferrer(context);
                if (referrer != null) {
                    event.addCustomData("referrer", referrer);
                }
                PelradexSDK.getInstance(context).trackEvent(event, null);
            } else if (appStart == AppStart.UPDATE) {
                LoggingUtil.d("Update start ");
                event.setName("update");

                PelradexSDK.getInstance(context).trackEvent(event, null);
            }

            if (appStart == AppStart.NORMAL) {
                LoggingUtil.d("Normal start");
            } else {
                LoggingUtil.d("Special start");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Possible states of application startup.
     */
    enum AppStart {
        FIRST_TIME, UPDATE, NORMAL
    }

    private static AppStart checkAppStart(Context context) {
        AppStart appStart = AppStart.NORMAL;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The default of -1 marks that no version has been saved yet.
            int savedVersionCode = PelradexSDK.getInstance(context).getStorageUtil().getInt("appVersion", -1);
            int currentVersionCode = pInfo.versionCode;

            LoggingUtil.d("current version code " + currentVersionCode + " previous vc " + savedVersionCode);
            appStart = checkVersionCode(context, currentVersionCode, savedVersionCode);

            // Update version in preferences
            PelradexSDK.getInstance(context).getStorageUtil().putInt("appVersion", currentVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LoggingUtil.w("Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
        }
        return appStart;
    }

    private static AppStart checkVersionCode(Context context, int currentVersionCode, int savedVersionCode) {
        // Both conditions are required for FIRST_TIME. If the flag is already false but the saved
        // version reads -1 and the current version is 5, then -1 < 5 and the result is UPDATE.
        boolean isFirstTime = PelradexSDK.getInstance(context).getStorageUtil().getBoolean("spilSdkInstall", true);
        if (savedVersionCode == -1 && isFirstTime) {
            PelradexSDK.getInstance(context).getStorageUtil().putBoolean("spilSdkInstall", false);
            return AppStart.FIRST_TIME;
        } else if (savedVersionCode < currentVersionCode) {
            return AppStart.UPDATE;
        } else if (savedVersionCode > currentVersionCode) {
            // This is a downgrade, for example saved 7 and current 5, which is treated as a normal
            // start.
            LoggingUtil.w("Current version code (" + currentVersionCode + ") is less then the one recognized on last startup (" + savedVersionCode + "). Defenisvely assuming normal app start.");
            return AppStart.NORMAL;
        } else {
            return AppStart.NORMAL;
        }
    }

    /**
     * Returns the label of the first running process whose name resolves to installed application
     * info. Per-process lookup exceptions are ignored so the loop continues, and the result is
     * null when nothing resolves or ActivityManager is unavailable.
     */
    public static String getAppName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos;
        if (am != null) {
            procInfos = am.getRunningAppProcesses();
            String appName = null;

            final PackageManager pm = context.getPackageManager();
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                try {
                    appName = pm.getApplicationLabel(
                            pm.getApplicationInfo(procInfo.processName, PackageManager.GET_META_DATA)).toString();
                    if (appName != null) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            return appName;
        }
        return null;
    }

    /**
     * @param referrer The referral information
     * @return {@code true} if the information consists only of letters, digits, underscores and hyphens, else {@code false}
     */
    public static boolean isAlphaNumeric(String referrer) {
        // Because of "*", an empty string matches and returns true. "utm_source-1" returns true,
        // while "a b" returns false.
        String regexStr = "^[a-zA-Z0-9_-]*$";
        return referrer.matches(regexStr);
    }

    private static String getInstallReferrer(Context context) {
        return PelradexSDK.getInstance(context).getStorageUtil().getString("installReferrer", null);
    }

    public static boolean getDebugMode(Context context) {
        // Only the "debug" column of the first row is read and compared case-sensitively with
        // "true". A null cursor, an empty result or a SecurityException all give false, and
        // try-with-resources closes the cursor.
        String URL = "content://io.pelradex.sdk.android.application.provider.PelradexProvider";
        Uri contentURI = Uri.parse(URL);

        try (Cursor c = context.getContentResolver().query(contentURI, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String debug = c.getString(c.getColumnIndex("debug"));
                return debug.equals("true");
            } else {
                return false;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void showNativeDialog(final Context context, final String title, final String message, final String buttonText) {
        Resources resources = context.getResources();
        final int dialogHeader;

        // getIdentifier returns 0 when the host app defines no drawable with this name, so the
        // SDK's own header is used instead.
        int dialogHeader_custom = resources.getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        if (dialogHeader_custom != 0) {
            dialogHeader = dialogHeader_custom;
        } else {
            dialogHeader = R.drawable.permission_header;
        }

        // Posting to the main looper lets callers invoke this from any thread, since the dialog
        // must be built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(dialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(buttonText)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Negative input is clamped to 0, and hours do not wrap at 24. For example, 3725 gives
     * 01:02:05 and 90000 gives 25:00:00. Locale.ENGLISH keeps the digits ASCII.
     */
    public static String formatTime(long timeInSeconds){
        if(timeInSeconds < 0){
            timeInSeconds = 0;
        }
        int hours  = (int)(timeInSeconds / 3600);
        int minute = (int)((timeInSeconds % 3600) / 60);
        int second = (int)((timeInSeconds % 3600) % 60);

        String timeString = "";

        timeString += String.format(Locale.ENGLISH, "%02d",hours);
        timeString  += ":";
        timeString += String.format(Locale.ENGLISH, "%02d",minute);
        timeString  += ":";
        timeString += String.format(Locale.ENGLISH, "%02d",second);

        return timeString;
    }

    /**
     * Class.forName loads and initializes the class. NoClassDefFoundError is also caught, so a
     * class present but missing a dependency reports false.
     */
    public static boolean isClass(String className){
        try
        {
            Class.forName(className);
            return true;
        }
        catch( NoClassDefFoundError | ClassNotFoundException e )
        {
            return false;
        }
    }

    /**
     * Opens the system details screen for this package. Failures are printed rather than thrown.
     */
    public static void showAppSettings(Context context){
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (NullPointerException | ActivityNotFoundException e){
            e.printStackTrace();
        }
    }
}
