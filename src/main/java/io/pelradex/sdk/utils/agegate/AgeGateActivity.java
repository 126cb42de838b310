package io.pelradex.sdk.utils.agegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.storage.StorageUtil;

/**
 * Asks the player's age range. Started by {@link PelradexSDK#checkAgeGate}; the answer is stored
 * and the flow goes on through checkAgeGate again, which reports it and continues the auto-process
 * options.
 */
public class AgeGateActivity extends Activity {

    private int requiredAge;
    private boolean shouldBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_gate);

        // The required age defaults to 12 and blocking defaults to off when the extras are
        // missing.
        requiredAge = getIntent().getIntExtra("ageGateRequirement", 12);
        shouldBlock = getIntent().getBooleanExtra("ageGateShouldBlock", false);

        // Stays set until the player answers, so a gate closed unanswered opens again when the
        // game resumes (PelradexSDK.onResume).
        getStorage().putBoolean("ageGateWasShowing", true);

        // The third value is the range's lowest age. With a required age of 13, "0-12" (0) fails
        // and "13-15" (13) passes.
        setAnswer(R.id.age_gate_0_12, "0-12", 0);
        setAnswer(R.id.age_gate_13_15, "13-15", 13);
        setAnswer(R.id.age_gate_16_plus, "16+", 16);
    }

    /**
     * @param age the lowest age of the range, compared with the required age
     */
    private void setAnswer(int buttonId, final String ageRange, final int age) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(ageRange, age);
            }
        });
    }

    /**
     * A player under the required age passes only when the gate does not block. A blocked player
     * keeps this screen with the blocked message.
     */
    private void answer(String ageRange, int age) {
        // With shouldBlock false every answer passes. For example, required 16, shouldBlock true
        // and "13-15" gives 13 >= 16, which is false, so the player is blocked.
        boolean passed = !shouldBlock || age >= requiredAge;

        StorageUtil storage = getStorage();
        storage.putBoolean("ageGateAsked", true);
        storage.putBoolean("ageGatePassed", passed);
        storage.putString("ageGateAge", ageRange);
        // Cleared on any answer, blocked ones too, so a blocked gate is not reopened on resume
        // through this flag.
        storage.putBoolean("ageGateWasShowing", false);

        if (passed) {
            // Finish first: it clears the showing flags, which the next step (privacy policy) sets
            // again.
            finish();
        } else {
            findViewById(R.id.age_gate_question).setVisibility(View.GONE);
            findViewById(R.id.age_gate_blocked).setVisibility(View.VISIBLE);
        }

        // Called for both outcomes. The callback flag comes from storage and defaults to false.
        PelradexSDK.getInstance(this).checkAgeGate(shouldBlock, requiredAge, storage.getBoolean("ageGateShouldTriggerCallback", false));
    }

    @Override
    public void finish() {
        PelradexSDK.getInstance(this).isShowingAgeGate = false;
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
        super.finish();
    }

    private StorageUtil getStorage() {
        return PelradexSDK.getInstance(this).getStorageUtil();
    }
}
