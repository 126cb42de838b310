package io.pelradex.sdk.utils.IAP.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and purchases an inventory query returned, keyed by SKU.
 */
public class Inventory {

    /**
     * Filled from within this package. Both maps are HashMaps, so product order is not fixed.
     */
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    public List<SkuDetails> getAllProducts() {
        // Returns a new list, so changing it leaves skuMap untouched.
        return new ArrayList<>(skuMap.values());
    }

    /** Null when the SKU was not purchased. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
