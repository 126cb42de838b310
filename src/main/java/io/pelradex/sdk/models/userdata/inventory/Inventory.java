package io.pelradex.sdk.models.userdata.inventory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's items by item id and unique items by unique id. The JSON given to the game and the
 * server lists them under "items" and "uniqueItems"; an inventory read from such JSON builds its
 * maps from them.
 */
public class Inventory {
    /**
     * The lists hold only what was read from JSON. The first call to a map getter moves them into
     * the map and drops the list, so from then on the map alone is current.
     */
    private ArrayList<PlayerItem> items;
    private ArrayList<UniquePlayerItem> uniqueItems;
    private HashMap<Integer, PlayerItem> itemsMap;
    private HashMap<String, UniquePlayerItem> uniqueItemsMap;

    public HashMap<Integer, PlayerItem> getItemsMap() {
        if (itemsMap == null) {
            itemsMap = new HashMap<>();
            if (items != null) {
                for (PlayerItem item : items) {
                    // Duplicate ids: the later entry in the list replaces the earlier one.
                    itemsMap.put(item.getId(), item);
                }
            }
            items = null;
        }
        return itemsMap;
    }

    public HashMap<String, UniquePlayerItem> getUniqueItemsMap() {
        if (uniqueItemsMap == null) {
            uniqueItemsMap = new HashMap<>();
            if (uniqueItems != null) {
                for (UniquePlayerItem item : uniqueItems) {
                    uniqueItemsMap.put(item.getUniqueId(), item);
                }
            }
            uniqueItems = null;
        }
        return uniqueItemsMap;
    }

    /**
     * A copy holding the items and unique items as lists, for JSON.
     */
    public Inventory BuildForJson() {
        Inventory inventory = new Inventory();
        // Lists are built from HashMap values, so JSON order follows the maps, not the list order
        // that was read.
        inventory.items = new ArrayList<>(getItemsMap().values());
        inventory.uniqueItems = new ArrayList<>(getUniqueItemsMap().values());
        return inventory;
    }
}
