package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the permissions the SDK asked Android for, with their deny texts, until the activity hands
 * back the answers.
 */
public class PermissionBuilder {

    /**
     * The request code of every SDK permission request; answers with another code are not ours.
     */
    public static final int REQUEST_CODE = 4242;

    private static PermissionBuilder instance;

    /**
     * Permission to the text shown when it is denied (null for none).
     */
    private final HashMap<String, String> pending = new HashMap<>();

    public static PermissionBuilder getInstance() {
        if (instance == null) {
            instance = new PermissionBuilder();
        }
        return instance;
    }

    void request(Activity activity, HashMap<String, PermissionUtil.PermissionRationaleTemp> permissions, boolean showDenied) {
        for (Map.Entry<String, PermissionUtil.PermissionRationaleTemp> entry : permissions.entrySet()) {
            // With showDenied off the text is null, so refusing that permission shows no dialog.
            // An entry still pending from an earlier request is overwritten.
            pending.put(entry.getKey(), showDenied ? entry.getValue().denyRationale : null);
        }
        // Every SDK request uses REQUEST_CODE; the answers come back through
        // onRequestPermissionResult.
        ActivityCompat.requestPermissions(activity, permissions.keySet().toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Reports each answer to PermissionCallbacks, then shows the deny texts of the refused
     * permissions in one dialog that can open the app's settings.
     */
    public void onRequestPermissionResult(final Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        StringBuilder denied = new StringBuilder();
        // Both lengths bound the loop. An interrupted request delivers empty arrays, and then
        // nothing is reported.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // remove rather than get, so each deny text is used at most once and answered
            // permissions leave the map.
            String denyText = pending.remove(permissions[i]);
            if (!granted && denyText != null && !denyText.isEmpty()) {
                if (denied.length() > 0) {
                    denied.append("\n");
                }
                denied.append(denyText);
            }
            // Every answer is reported, granted or not, before any dialog appears.
            PelradexSDK.getInstance(context).getPermissionCallbacks().permissionResponse(permissions[i], granted);
        }

        // One dialog holds all deny texts, one per line. Only the positive button has a callback,
        // which opens the app's settings.
        if (denied.length() > 0) {
            new MaterialStyledDialog.Builder(context)
                    .setDescription(denied.toString())
                    .setHeaderDrawable(PermissionUtil.getHeaderDrawable(context))
                    .setPositiveText(context.getString(R.string.permission_settings))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            DeviceUtil.showAppSettings(context);
                        }
                    })
                    .setNegativeText(context.getString(R.string.permission_close))
                    .show();
        }
    }
}
