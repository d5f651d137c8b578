/*
 * Stand-in for the Google Play Services Wearable data layer (see README.md). The served library only
 * talks to the Play Services app of a real watch, which no machine here has; this in-process
 * replacement keeps the members that the app calls.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/** An item of the data layer: a wear:// Uri whose path is the item's path, and its bytes. */
public interface DataItem {

    Uri getUri();

    byte[] getData();
}
