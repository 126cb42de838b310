package io.pelradex.sdk.utils.agegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {

    /**
     * Takes the activity the SDK asked Android to start and checks that it is the gate. It then
     * creates it through setup(), as the system would.
     */
    private static AgeGateActivity openGate(PelradexUnityActivityWithAN host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AgeGateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AgeGateActivity.class, intent).setup().get();
    }

    @Test
    public void anAnswerUnderTheRequiredAgeIsBlocked() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // Blocking is on and the required age is 13, so the 0-12 answer fails.
        host.checkAgeGate(true, 13);
        AgeGateActivity gate = openGate(host);
        gate.findViewById(R.id.age_gate_0_12).performClick();

        JSONObject status = new JSONObject(TestHost.awaitUnity("AgeGateStatus"));
        assertFalse(status.getBoolean("passed"));
        assertEquals("0-12", status.getString("ageRange"));
        assertFalse(status.getBoolean("is16Plus"));
        // The gate stays in front with the blocked message.
        assertFalse(gate.isFinishing());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.age_gate_blocked).getVisibility());
    }

    @Test
    public void anAnsweredGateIsNotShownAgain() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        host.checkAgeGate(true, 13);
        AgeGateActivity gate = openGate(host);
        gate.findViewById(R.id.age_gate_16_plus).performClick();
        assertTrue(gate.isFinishing());
        assertFalse(PelradexSDK.getInstance(host).isShowingAgeGate);
        TestHost.awaitUnity("AgeGateStatus");
        TestHost.unityMessages().clear();

        // The stored answer is reported again without the gate being started.
        host.checkAgeGate(true, 13);
        TestHost.idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        JSONObject status = new JSONObject(TestHost.awaitUnity("AgeGateStatus"));
        assertTrue(status.getBoolean("passed"));
        assertTrue(status.getBoolean("is16Plus"));
    }

    @Test
    public void aPassedGateInitialisesWithTheCoppaOfTheOptions() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        InitializationOptions options = new InitializationOptions();
        options.withAgeGate = true;
        options.ageGateOptions = new InitializationOptions.AgeGateOptions();
        options.ageGateOptions.requiredAge = 13;
        options.withAutoProcessAgeGate = true;
        // Cleared so that a COPPA message from earlier in the run cannot fail the check below.
        host.clearLog();
        PelradexSDK.getInstance(host).init(host, options);
        openGate(host).findViewById(R.id.age_gate_16_plus).performClick();

        TestHost.awaitUnity("InitializationCompleted");
        TestHost.idle();
        // After a 16 plus answer, the init runs without the COPPA message.
        assertFalse(host.getLog().contains("COPPA enabled"));
    }

    @Test
    public void aGateWithoutBlockingLetsAYoungerPlayerThrough() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.launch();
        // Blocking is off, so an answer under 13 still passes and its range is reported.
        host.checkAgeGate(false, 13);
        openGate(host).findViewById(R.id.age_gate_0_12).performClick();

        JSONObject status = new JSONObject(TestHost.awaitUnity("AgeGateStatus"));
        assertTrue(status.getBoolean("passed"));
        assertEquals("0-12", status.getString("ageRange"));
    }
}
