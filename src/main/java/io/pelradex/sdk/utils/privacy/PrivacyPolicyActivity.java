package io.pelradex.sdk.utils.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.HashMap;

/**
 * The privacy policy popup ("openId" 0, started by {@link PelradexSDK#checkPrivacyPolicy}) and
 * the privacy settings ("openId" 1, {@link PelradexSDK#showPrivacyPolicySettings}). Accepting the
 * popup stores the consent and goes on through checkPrivacyPolicy, which reports it and continues
 * into init when auto-processing. Every choice is saved as the privacy value and sent as
 * "privacyChanged".
 */
public class PrivacyPolicyActivity extends Activity {

    private boolean isPopup;
    private CheckBox adsCheckBox;
    private CheckBox contentCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // A missing "openId" extra opens the popup.
        isPopup = getIntent().getIntExtra("openId", 0) == 0;
        adsCheckBox = findViewById(R.id.privacy_settings_ads);
        contentCheckBox = findViewById(R.id.privacy_settings_content);

        if (isPopup) {
            // Stays set until the player answers, so a popup closed unanswered opens again when
            // the game resumes (PelradexSDK.onResume).
            getStorage().putBoolean("privacyPolicyWasShowing", true);
        } else {
            showSettings();
        }

        findViewById(R.id.privacy_policy_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting consents to both personalised ads and personalised content.
                save(true, true);
            }
        });
        findViewById(R.id.privacy_policy_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings();
            }
        });
        findViewById(R.id.privacy_settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(adsCheckBox.isChecked(), contentCheckBox.isChecked());
            }
        });
    }

    /**
     * The check boxes start from the saved choice (both on when the popup leads here).
     */
    private void showSettings() {
        HashMap<String, Boolean> settings = PelradexSDK.getInstance(this).getGDPRSettings();
        // In the popup the saved choice is not read: isPopup short-circuits, and both boxes start
        // checked.
        adsCheckBox.setChecked(isPopup || settings.get("withPersonalisedAds"));
        contentCheckBox.setChecked(isPopup || settings.get("withPersonalisedContent"));
        findViewById(R.id.privacy_policy_popup).setVisibility(View.GONE);
        findViewById(R.id.privacy_settings).setVisibility(View.VISIBLE);
    }

    private void save(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        PelradexSDK sdk = PelradexSDK.getInstance(this);
        sdk.setGDPRSettings(withPersonalisedAds, withPersonalisedContent);

        // Only the popup records the consent keys; the settings screen changes the choice alone.
        if (isPopup) {
            StorageUtil storage = getStorage();
            storage.putBoolean("privacyPolicyStatus2", true);
            storage.putBoolean("privacyPolicyPopupAsked2", true);
            storage.putBoolean("privacyPolicyWasShowing", false);
            // finish runs before checkPrivacyPolicy, so the showing flags it clears are already
            // false there.
            finish();
            // Passes on the stored "privacyPolicyShouldTriggerCallback" value, or false when none
            // is stored.
            sdk.checkPrivacyPolicy(storage.getBoolean("privacyPolicyShouldTriggerCallback", false));
        } else {
            finish();
        }

        // Sent in both modes after the activity has finished; privValue is read after
        // setGDPRSettings.
        Event event = new Event(this);
        event.setName("privacyChanged");
        event.addCustomData("privValue", sdk.getPrivValue());
        sdk.trackEvent(event, null);
    }

    @Override
    public void finish() {
        // Every close through finish clears both flags, whichever screen was shown.
        PelradexSDK.getInstance(this).isShowingPrivacyPolicy = false;
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
        super.finish();
    }

    private StorageUtil getStorage() {
        return PelradexSDK.getInstance(this).getStorageUtil();
    }
}
