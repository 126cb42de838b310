package io.pelradex.sdk.models.userdata.inventory;

import io.pelradex.sdk.models.gamedata.items.Item;

import java.util.ArrayList;

/**
 * An item the player holds: its amount, the last change made to it and, for a gacha, the content
 * it is opened into (copied from the game data).
 */
public class PlayerItem {
    private int id;
    private String name;
    private int amount;
    private int delta;
    /**
     * Starts empty rather than null, so an item that was never populated still returns a list.
     */
    private ArrayList<Item.GachaContent> content = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    /**
     * Returns the live list: changes made through it change this item.
     */
    public ArrayList<Item.GachaContent> getContent() {
        return content;
    }

    /**
     * Copies the definition's values from the game data.
     */
    public void populateValues(Item item) {
        id = item.getId();
        name = item.getName();
        // Copies the list into a new one, so adding or removing here leaves the game data's list
        // alone. The GachaContent elements themselves are shared.
        content = new ArrayList<>(item.getContent());
    }
}
