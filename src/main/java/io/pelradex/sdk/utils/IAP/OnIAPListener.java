/*
 * Callback interface for IAP outcomes; three methods take a SKU, one an ErrorCodes value.
 */
package io.pelradex.sdk.utils.IAP;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnIAPListener {
    void IAPValid(String skuId);
    void IAPInvalid(String skuId, String reason);
    void IAPServerError(ErrorCodes error);
    void IAPRequestPurchase(String skuId, String requestId);
}
