package io.pelradex.sdk.models.gamedata.items;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * An item of the game data. A gacha is an item whose content is opened into rewards; a unique
 * item is owned per instance. A limit of 0 means the amount has no upper limit.
 */
public class Item {
    private int id;
    private String name;
    private int type;
    private int initialValue;
    private String imageUrl;
    private String displayName;
    private String displayDescription;
    private boolean isGacha;
    private boolean isUnique;
    /**
     * Empty by default, so an item without "content" gives an empty list rather than null.
     */
    private ArrayList<GachaContent> content = new ArrayList<>();
    private int limit;
    private JsonObject properties;

    /**
     * One possible result of opening a gacha: an entity of the given type ("CURRENCY", "ITEM",
     * "BUNDLE", "PACKAGE" or "NONE") and amount, chosen with the given weight.
     */
    public static class GachaContent {
        public String type;
        public int id;
        public int amount;
        /**
         * Only the weight is stored here. The selection from it happens elsewhere.
         */
        public int weight;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isGacha() {
        return isGacha;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public ArrayList<GachaContent> getContent() {
        return content;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * This is the only setter. Every other field stays as it was read.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
