package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.items.Item;

/**
 * One owned instance of a unique item, told apart by its uniqueId and carrying its own
 * properties.
 */
public class UniquePlayerItem {
    private int id;
    private String name;
    private String uniqueId;
    private JsonObject uniqueProperties = new JsonObject();

    public UniquePlayerItem() {
    }

    /**
     * uniqueId stays null until setUniqueId. Inventory keys its map on it, so items left null
     * share one key and replace each other.
     */
    public UniquePlayerItem(Item item) {
        id = item.getId();
        name = item.getName();
    }

    public int getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
