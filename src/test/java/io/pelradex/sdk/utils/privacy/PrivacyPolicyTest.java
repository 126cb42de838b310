package io.pelradex.sdk.utils.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.initialization.InitializationOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Request;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    /** The screen the SDK asked Android to start, created as the system would. */
    private static PrivacyPolicyActivity openScreen(PelradexUnityActivityWithAN host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    @Test
    public void acceptingThePolicyInitialisesAndReportsIt() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        InitializationOptions options = new InitializationOptions();
        options.withPrivacyPolicy = true;
        options.withAutoProcessPrivacyPolicy = true;
        PelradexSDK.getInstance(host).init(host, options);
        // Idle runs any pending work, so a premature InitializationCompleted would be seen.
        TestHost.idle();
        assertNull("no init before consent", TestHost.lastUnity("InitializationCompleted"));

        PrivacyPolicyActivity screen = openScreen(host);
        // Accepting lets the held-back init go ahead.
        screen.findViewById(R.id.privacy_policy_accept).performClick();

        TestHost.awaitUnity("InitializationCompleted");
        assertTrue(new JSONObject(TestHost.awaitUnity("PrivacyPolicyStatus")).getBoolean("accepted"));
        assertTrue(screen.isFinishing());
        assertFalse(PelradexSDK.getInstance(host).isShowingChildActivity);
        // The SDK's getPrivValue gives an int. The host's, used below, gives a String.
        assertEquals(3, PelradexSDK.getInstance(host).getPrivValue());
        TestHost.idle();
    }

    @Test
    public void anAnsweredPolicyIsNotShownAgain() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        host.checkPrivacyPolicy();
        openScreen(host).findViewById(R.id.privacy_policy_accept).performClick();
        TestHost.awaitUnity("PrivacyPolicyStatus");
        TestHost.unityMessages().clear();

        // The accepted answer is reported again without the screen being started.
        host.checkPrivacyPolicy();
        TestHost.idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(new JSONObject(TestHost.awaitUnity("PrivacyPolicyStatus")).getBoolean("accepted"));
        TestHost.idle();
    }

    @Test
    public void coppaChosenAtInitHoldsAfterThePopupWasAccepted() {
        PelradexUnityActivityWithAN host = TestHost.launch();
        host.checkPrivacyPolicy();
        openScreen(host).findViewById(R.id.privacy_policy_accept).performClick();
        TestHost.awaitUnity("PrivacyPolicyStatus");

        // Init comes after the acceptance, so the popup's answer must not undo the COPPA chosen
        // here.
        host.init(true, true);
        TestHost.awaitUnity("InitializationCompleted");
        TestHost.idle();
        assertTrue(host.getLog().contains("COPPA enabled for the SDK. Lotame will not be initialized."));
    }

    @Test
    public void aPolicyClosedUnansweredOpensAgainOnResume() {
        PelradexUnityActivityWithAN host = TestHost.launch();
        host.checkPrivacyPolicy();
        // Finishing without an answer clears isShowingPrivacyPolicy, so the next onResume starts
        // the screen again.
        openScreen(host).finish();
        assertFalse(PelradexSDK.getInstance(host).isShowingPrivacyPolicy);

        PelradexSDK.getInstance(host).onResume();
        openScreen(host);
        // A screen closed unanswered sends no status to the game.
        assertNull(TestHost.lastUnity("PrivacyPolicyStatus"));
    }

    @Test
    public void settingsAreSavedAsThePrivValueAndSent() {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        host.showPrivacyPolicySettings();
        PrivacyPolicyActivity screen = openScreen(host);
        ((CheckBox) screen.findViewById(R.id.privacy_settings_ads)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.privacy_settings_content)).setChecked(true);
        screen.findViewById(R.id.privacy_settings_save).performClick();

        assertEquals("1", host.getPrivValue());
        Request request = TestHost.awaitRequest("privacyChanged");
        assertEquals(1, request.customData.get("privValue").getAsInt());
        assertTrue(screen.isFinishing());
        assertFalse(PelradexSDK.getInstance(host).isShowingChildActivity);
        TestHost.idle();
    }
}
