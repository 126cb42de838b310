package io.pelradex.sdk.utils.other;

import java.util.ArrayList;

/**
 * A list of at most maxSize elements: adding to a full list drops the oldest element. Only the
 * list is persisted (with Gson), so callers set it after creation.
 */
public class LimitedSizeQueue<K> {

    private final int maxSize;
    public ArrayList<K> list = new ArrayList<>();

    public LimitedSizeQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean add(K k) {
        boolean added = list.add(k);
        // A loop rather than one remove, so a list set larger than maxSize is cut back to maxSize
        // on the next add.
        while (list.size() > maxSize) {
            list.remove(0);
        }
        return added;
    }
}
