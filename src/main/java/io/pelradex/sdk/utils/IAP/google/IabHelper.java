package io.pelradex.sdk.utils.IAP.google;

import android.content.Context;

import java.util.List;

/**
 * Helper for the AIDL in-app billing service. IAPUtil builds it only when
 * com.android.vending.billing.IInAppBillingService$Stub can be loaded. This build carries no
 * binding to that service, so setup and every query answer "billing unavailable", and IAPUtil then
 * sends purchases without price data.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Both arguments are ignored.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * The listener is called before startSetup returns, always with the unavailable result.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(unavailable());
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The listener gets a null inventory and must handle it. This method never throws
        // IabAsyncInProgressException.
        listener.onQueryInventoryFinished(unavailable(), null);
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing service is not available");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
