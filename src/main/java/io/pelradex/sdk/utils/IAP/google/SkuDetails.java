package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the in-app billing service describes it (its JSON form).
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // A missing key gives an empty string, not null. JSON that cannot be parsed throws
        // instead.
        sku = o.optString("productId");
        price = o.optString("price");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, for example "€1,99". */
    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
