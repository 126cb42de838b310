package io.pelradex.sdk.google.dynamiclinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Reads the Firebase dynamic link that opened the activity. The link is handed to the game
 * (DeepLinkCallbacks), and a "token" query parameter in it is claimed as a reward with the
 * "deeplink" source.
 */
public class DeepLinkManager {

    // The last link handled, so that the same opening intent is not processed twice. Reset in
    // PelradexSDK.onDestroy.
    public static String processedDeepLinkUrl;

    public static void requestFirebaseDynamicLinkApi(final Context context) {
        // getIntent needs an activity; any other context ends here without reading the link.
        if (!(context instanceof Activity)) {
            LoggingUtil.d("Dynamic links need the activity that was opened");
            return;
        }

        FirebaseDynamicLinks.getInstance().getDynamicLink(((Activity) context).getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // An intent without a dynamic link is the usual case and needs no
                        // handling.
                        if (pendingDynamicLinkData == null || pendingDynamicLinkData.getLink() == null) {
                            return;
                        }

                        Uri link = pendingDynamicLinkData.getLink();
                        // A link equal to the one last handled is skipped, so its token is not
                        // claimed again while the value is held.
                        if (link.toString().equals(processedDeepLinkUrl)) {
                            return;
                        }
                        processedDeepLinkUrl = link.toString();
                        LoggingUtil.d("Deep link received: " + processedDeepLinkUrl);

                        PelradexSDK.getInstance(context).getDeepLinkCallbacks().deepLinkReceived(processedDeepLinkUrl);

                        // A link without "token" only reaches the game; no reward is claimed.
                        String token = link.getQueryParameter("token");
                        if (token != null) {
                            RewardManager.claimToken(context, token, "deeplink");
                        }
                    }
                });
    }
}
