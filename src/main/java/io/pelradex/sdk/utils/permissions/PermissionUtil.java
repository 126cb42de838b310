package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests runtime permissions from the SDK's activity. A permission with a rationale text is
 * explained in a dialog before the system asks; the answers arrive through
 * {@link PermissionBuilder#onRequestPermissionResult} and go to {@link PermissionCallbacks}.
 */
public class PermissionUtil {

    /**
     * The texts shown for one permission: the rationale before asking, denyRationale after a denial.
     * Either may be null, and then that dialog is not shown.
     */
    public static class PermissionRationaleTemp {
        public String rationale;
        public String denyRationale;
    }

    /**
     * Requests every dangerous permission the app's manifest declares and does not hold yet.
     */
    public static void requestAllDangerousPermissions(Context context, boolean alwaysShowRationale, boolean showRationale, boolean showDenied) {
        HashMap<String, PermissionRationaleTemp> permissions = new HashMap<>();
        for (String permission : getDangerousPermissions(context)) {
            // The texts stay null, so neither a rationale nor a deny dialog appears, whatever the
            // flags say.
            permissions.put(permission, new PermissionRationaleTemp());
        }
        // Already granted permissions are still included here; requestPermissions reports them as
        // granted without asking. An empty list means no request and no callback.
        if (!permissions.isEmpty()) {
            requestPermissions(context, permissions, alwaysShowRationale, showRationale, showDenied);
        }
    }

    /**
     * The AIR form: the rationale, when there is one, is always explained before the system asks.
     */
    public static void requestAllDangerousPermissionsForAir(Context context) {
        requestAllDangerousPermissions(context, true, true, true);
    }

    /**
     * The AIR form of a single request. Context comes last here.
     */
    public static void requestPermissionForAir(String permission, String rationale, String denied, Context context) {
        HashMap<String, PermissionRationaleTemp> permissions = new HashMap<>();
        PermissionRationaleTemp texts = new PermissionRationaleTemp();
        texts.rationale = rationale;
        texts.denyRationale = denied;
        permissions.put(permission, texts);
        // Both flags are forced on, so the rationale is shown before the first ask, not only after
        // a denial.
        requestPermissions(context, permissions, true, true, true);
    }

    /**
     * Permissions already granted are reported at once. For the others the rationale dialog is
     * shown first when showRationale is set and either alwaysShowRationale is set or Android says
     * the player should get an explanation (after an earlier denial). showDenied lets
     * PermissionBuilder show the deny text when the player refuses.
     *
     * @param permissions manifest permission name to its texts
     */
    public static void requestPermissions(final Context context, final HashMap<String, PermissionRationaleTemp> permissions, final boolean alwaysShowRationale, final boolean showRationale, final boolean showDenied) {
        // ActivityCompat.requestPermissions needs an Activity; with any other context nothing is
        // requested or reported.
        if (!(context instanceof Activity)) {
            LoggingUtil.e("Permissions can only be requested with an Activity as the Pelradex SDK context!");
            return;
        }
        final Activity activity = (Activity) context;

        // The dialog and the system request need the main thread; bridge calls may come from any
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Holds only permissions not granted yet; only these go to the system.
                final HashMap<String, PermissionRationaleTemp> missing = new HashMap<>();
                StringBuilder rationale = new StringBuilder();
                for (Map.Entry<String, PermissionRationaleTemp> entry : permissions.entrySet()) {
                    String permission = entry.getKey();
                    // Already granted: reported as true at once and never asked again.
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                        PelradexSDK.getInstance(activity).getPermissionCallbacks().permissionResponse(permission, true);
                        continue;
                    }
                    missing.put(permission, entry.getValue());

                    String text = entry.getValue().rationale;
                    // The rationales of all missing permissions are joined, one per line, into a
                    // single dialog.
                    if (showRationale && text != null && !text.isEmpty()
                            && (alwaysShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                        if (rationale.length() > 0) {
                            rationale.append("\n");
                        }
                        rationale.append(text);
                    }
                }

                // Everything was granted, and every callback has already gone out.
                if (missing.isEmpty()) {
                    return;
                }

                // There is no rationale to show, so the system is asked directly.
                if (rationale.length() == 0) {
                    PermissionBuilder.getInstance().request(activity, missing, showDenied);
                    return;
                }

                // The dialog has only an OK button, and the system request follows when it is
                // pressed.
                new MaterialStyledDialog.Builder(activity)
                        .setDescription(rationale.toString())
                        .setHeaderDrawable(getHeaderDrawable(activity))
                        .setPositiveText(activity.getString(R.string.permission_ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PermissionBuilder.getInstance().request(activity, missing, showDenied);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * A drawable named "permission_header_custom" in the host app overrides the default header.
     */
    static int getHeaderDrawable(Context context) {
        // getIdentifier returns 0 when the host app has no drawable with this name.
        int custom = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        return custom != 0 ? custom : R.drawable.permission_header;
    }

    private static List<String> getDangerousPermissions(Context context) {
        List<String> dangerous = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // null when the manifest requests no permissions.
            if (packageInfo.requestedPermissions == null) {
                return dangerous;
            }
            for (String permission : packageInfo.requestedPermissions) {
                try {
                    PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                    // The mask drops the flag bits, so a dangerous level combined with flags still
                    // counts as dangerous.
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        dangerous.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LoggingUtil.d("Unknown permission: " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Fails only if the app's own package is not found; the list is then empty.
            e.printStackTrace();
        }
        return dangerous;
    }
}
