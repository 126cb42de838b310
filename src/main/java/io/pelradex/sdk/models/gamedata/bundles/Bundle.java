package io.pelradex.sdk.models.gamedata.bundles;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A bundle of the game data: buying it costs its prices and gives its items.
 */
public class Bundle {
    private int id;
    private String name;
    private String imageUrl;
    private String displayName;
    private String displayDescription;
    private ArrayList<Price> prices = new ArrayList<>();
    private ArrayList<BundleItem> items = new ArrayList<>();
    private JsonObject properties;

    /**
     * value is an amount of the currency named by currencyId. A bundle may carry several prices.
     */
    public static class Price {
        public int currencyId;
        public int value;
    }

    /**
     * id names an item, and amount is how many of it the bundle gives.
     */
    public static class BundleItem {
        public int id;
        public int amount;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Price> getPrices() {
        return prices;
    }

    public ArrayList<BundleItem> getItems() {
        return items;
    }
}
