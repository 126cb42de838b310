package io.pelradex.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Help center, native dialogs and the app rate popup through the activity bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void helpCenterAndNativeDialogAreShown() {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // The tags go into a tags query parameter with the comma encoded, e.g. "vip,coins" becomes
        // vip%2Ccoins.
        host.showZendeskWebViewHelpCenter("https://examplegame.zendesk.com/hc/en-us", "vip,coins");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        WebView webView = support.findViewById(R.id.support_web_view);
        assertEquals("https://examplegame.zendesk.com/hc/en-us?tags=vip%2Ccoins", shadowOf(webView).getLastLoadedUrl());
        support.findViewById(R.id.support_close).performClick();
        assertTrue(support.isFinishing());
        // Closing the support page clears the SDK's child-activity flag.
        assertFalse(PelradexSDK.getInstance(host).isShowingChildActivity);

        host.showNativeDialog("Update", "A new version is out.", "Got it");
        // The dialog exists only after the posted work has run.
        TestHost.step();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version is out.", ((TextView) dialog.findViewById(R.id.md_styled_dialog_description)).getText().toString());
        assertEquals("Got it", ((TextView) dialog.findViewById(R.id.md_styled_button_positive)).getText().toString());
        dialog.findViewById(R.id.md_styled_button_positive).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appRateWaitsForTheLaunchesAndOpensTheStore() {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // With the last argument 2, the first call shows nothing and the second call shows the
        // popup.
        host.showAppRatePopup("Like it?", "Rate us!", "Rate", "Later", 0, 2);
        TestHost.step();
        assertNull(ShadowDialog.getLatestDialog());

        host.showAppRatePopup("Like it?", "Rate us!", "Rate", "Later", 0, 2);
        TestHost.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.md_styled_button_positive).performClick();
        // Rate opens the store page for this app's own package.
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());

        // Reset, so the null check below cannot see the earlier dialog.
        ShadowDialog.reset();
        // Even with both counts at 0, a player who has rated is not asked again.
        host.showAppRatePopup("Like it?", "Rate us!", "Rate", "Later", 0, 0);
        TestHost.step();
        assertNull("rated once, never asked again", ShadowDialog.getLatestDialog());
    }
}
