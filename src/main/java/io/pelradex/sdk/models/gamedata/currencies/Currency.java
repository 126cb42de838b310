package io.pelradex.sdk.models.gamedata.currencies;

import com.google.gson.JsonObject;

/**
 * A currency of the game data. A limit of 0 means the balance has no upper limit.
 */
public class Currency {
    private int id;
    private String name;
    private int type;
    private int initialValue;
    private String imageUrl;
    private String displayName;
    private String displayDescription;
    private int limit;
    private JsonObject properties;

    public int getId() {
        return id;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public String getImageUrl() {
        return imageUrl;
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
