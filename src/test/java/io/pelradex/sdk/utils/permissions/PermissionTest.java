package io.pelradex.sdk.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import io.pelradex.sdk.R;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void aDeniedRequestIsReportedAndExplained() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        host.requestDangerousPermission(CAMERA, "The camera scans codes.", "Without the camera codes cannot be scanned.");
        TestHost.step();

        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        // The test plays the system here: it answers the request with the request's own code and
        // permissions.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        JSONObject response = new JSONObject(TestHost.awaitUnity("PermissionResponse"));
        assertEquals(CAMERA, response.getString("permission"));
        assertFalse(response.getBoolean("granted"));

        // After a denial, the dialog shows the second text, the one for a refused permission.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Without the camera codes cannot be scanned.",
                ((TextView) dialog.findViewById(R.id.md_styled_dialog_description)).getText().toString());
        // The positive button opens the app's settings screen and closes the dialog.
        dialog.findViewById(R.id.md_styled_button_positive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theRationaleIsShownBeforeAskingAgain() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // With a rationale due, the first text is shown before any system request is made.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        host.requestDangerousPermission(CAMERA, "The camera scans codes.", "Denied.");
        TestHost.step();
        assertFalse("not asked before the rationale", askedFor(host, CAMERA));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The camera scans codes.",
                ((TextView) dialog.findViewById(R.id.md_styled_dialog_description)).getText().toString());
        // Confirming the rationale is what sends the system request.
        dialog.findViewById(R.id.md_styled_button_positive).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new JSONObject(TestHost.awaitUnity("PermissionResponse")).getBoolean("granted"));
    }

    @Test
    public void aGrantedPermissionIsReportedWithoutAsking() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // The permission is already granted, so the answer goes to the game at once and the system
        // is not asked.
        shadowOf(host.getApplication()).grantPermissions(CAMERA);
        host.requestDangerousPermission(CAMERA, "The camera scans codes.", "Denied.");

        assertTrue(new JSONObject(TestHost.awaitUnity("PermissionResponse")).getBoolean("granted"));
        assertFalse(askedFor(host, CAMERA));
    }

    /** Whether the last system request (launch asks for the manifest's dangerous permissions) holds PERMISSION. */
    private static boolean askedFor(PelradexUnityActivityWithAN host, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // Null when nothing was ever requested. Only the last request is looked at, so an earlier
        // request for PERMISSION is missed.
        return request != null && java.util.Arrays.asList(request.requestedPermissions).contains(permission);
    }
}
