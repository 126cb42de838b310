package io.pelradex.sdk.models.gamedata.shop;

import java.util.ArrayList;

/**
 * A shop entry: the bundle it sells, its label, its position in the tab and its images.
 */
public class Entry {
    private int bundleId;
    private String label;
    private int position;
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();

    /**
     * Returns the held list, not a copy. The other fields have no getters.
     */
    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }
}
