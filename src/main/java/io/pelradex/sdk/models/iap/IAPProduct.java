package io.pelradex.sdk.models.iap;

/**
 * Store details of an in-app product.
 */
public class IAPProduct {
    public String skuId;
    /**
     * price is kept as text, not a number.
     */
    public String price;
    public String currency;
}
