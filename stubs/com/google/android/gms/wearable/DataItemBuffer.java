/*
 * Stand-in for the Google Play Services Wearable data layer (see README.md). The served library only
 * talks to the Play Services app of a real watch, which no machine here has; this in-process
 * replacement keeps the members that the app calls.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

public class DataItemBuffer {

    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int index) {
        return items.get(index);
    }

    /** Releases the items; the buffer is empty afterwards. */
    public void release() {
        items.clear();
    }
}
