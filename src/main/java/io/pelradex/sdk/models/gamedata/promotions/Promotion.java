package io.pelradex.sdk.models.gamedata.promotions;

import com.google.gson.JsonArray;

import java.util.ArrayList;

/**
 * A promotion on bundles (entity type "BUNDLE", id the bundle id) or packages (type "PACKAGE", id
 * the package SKU). The price overrides and extra rewards are handed to the game as sent.
 */
public class Promotion {
    private int id;
    private String name;
    private String label;
    private int amountPurchased;
    private int maxPurchase;
    private ArrayList<AffectedEntity> affectedEntities = new ArrayList<>();
    private JsonArray priceOverride;
    private JsonArray extraEntities;

    public static class AffectedEntity {
        public String type;
        public String id;
    }

    public int getId() {
        return id;
    }

    public int getAmountPurchased() {
        return amountPurchased;
    }

    /**
     * Raising this past maxPurchase makes isMaxReached return true.
     */
    public void setAmountPurchased(int amountPurchased) {
        this.amountPurchased = amountPurchased;
    }

    /**
     * A maxPurchase of 0 means the promotion can be bought any number of times.
     */
    public boolean isMaxReached() {
        // For example, maxPurchase 3 with amountPurchased 3 is reached, while maxPurchase 0 never
        // is.
        return maxPurchase > 0 && amountPurchased >= maxPurchase;
    }

    /**
     * Both type and id must match exactly. Ids are text, so a bundle id is passed as, for example,
     * "12".
     */
    public boolean affects(String type, String id) {
        for (AffectedEntity entity : affectedEntities) {
            if (type.equals(entity.type) && id.equals(entity.id)) {
                return true;
            }
        }
        return false;
    }
}
