package io.pelradex.sdk.tier;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the player's progress on one tiered event ("tieredEventId"): each tier with its required
 * value, and a Claim button for a tier that is reached and not claimed yet.
 */
public class TierProgressActivity extends Activity {

    /**
     * The live instance, null when the screen is not showing.
     */
    private static TierProgressActivity activity;

    private int tieredEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field so refreshShowing can redraw the screen when the manager receives
        // new progress.
        activity = this;
        setContentView(R.layout.activity_tier_progress);
        // A missing extra gives 0; an id with no event or no progress makes show() close the
        // screen at once.
        tieredEventId = getIntent().getIntExtra("tieredEventId", 0);
        findViewById(R.id.tier_progress_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // show() may already call finish(); the open callback is still sent, and onDestroy later
        // sends the matching close.
        show();
        PelradexSDK.getInstance(this).getTieredEventCallbacks().tieredEventProgressOpen();
    }

    /**
     * Shows the new progress on the screen if it is open.
     */
    static void refreshShowing() {
        if (activity != null) {
            activity.show();
        }
    }

    private void show() {
        JSONObject tieredEvent = TieredEventsManager.getInstance(this).findTieredEvent(tieredEventId);
        JSONObject progress = TieredEventsManager.getInstance(this).findProgress(tieredEventId);
        // The event or its progress can vanish after a reset or an "update" answer; the screen
        // then closes instead of showing stale data.
        if (tieredEvent == null || progress == null) {
            finish();
            return;
        }
        int currentValue = progress.optInt("currentValue");
        JSONArray claimedTiers = progress.optJSONArray("claimedTiers");
        ((TextView) findViewById(R.id.tier_progress_title)).setText(tieredEvent.optString("name"));
        ((TextView) findViewById(R.id.tier_progress_value)).setText(getString(R.string.tier_progress_value, currentValue));

        LinearLayout tiersView = findViewById(R.id.tier_progress_tiers);
        // Cleared first, so a refresh redraws the tiers instead of appending them again.
        tiersView.removeAllViews();
        JSONArray tiers = tieredEvent.optJSONArray("tiers");
        for (int i = 0; tiers != null && i < tiers.length(); i++) {
            final JSONObject tier = tiers.optJSONObject(i);
            int requiredValue = tier.optInt("requiredValue");
            boolean claimed = false;
            for (int j = 0; claimedTiers != null && j < claimedTiers.length(); j++) {
                // A tier counts as claimed when its "id" is in claimedTiers; with [1], the tier
                // with id 1 is claimed.
                claimed |= claimedTiers.optInt(j) == tier.optInt("id");
            }

            TextView name = new TextView(this);
            name.setText(getString(R.string.tier_progress_tier, tier.optString("name"), requiredValue));
            tiersView.addView(name);

            Button claim = new Button(this);
            claim.setText(claimed ? R.string.tier_progress_claimed : R.string.tier_progress_claim);
            // Enabled only for a reached, unclaimed tier: with currentValue 60 the tier needing 50
            // is enabled and the one needing 100 is not.
            claim.setEnabled(!claimed && currentValue >= requiredValue);
            claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only sends the request; the server's "claim" answer updates the progress and
                    // redraws this screen.
                    TieredEventsManager.getInstance(TierProgressActivity.this).claimTierReward(tier.optInt("id"), tieredEventId);
                }
            });
            tiersView.addView(claim);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer instance has replaced this one, since a new onCreate can run
        // before the old onDestroy.
        if (activity == this) {
            activity = null;
        }
        // A configuration change destroys the activity without finishing it; only a real close
        // clears the flag and reports the close.
        if (isFinishing()) {
            PelradexSDK.getInstance(this).isShowingChildActivity = false;
            PelradexSDK.getInstance(this).getTieredEventCallbacks().tieredEventProgressClosed();
        }
    }
}
