package io.pelradex.sdk.models.gamedata.shop;

import java.util.ArrayList;

/**
 * A shop tab with its entries and images.
 */
public class Tab {
    private String name;
    private int position;
    private ArrayList<Entry> entries = new ArrayList<>();
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();

    /**
     * Both getters return the held lists, not copies.
     */
    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }
}
