/*
 * Stand-in for the Google Play Services Wearable data layer (see README.md). The served library only
 * talks to the Play Services app of a real watch, which no machine here has; this in-process
 * replacement keeps the members that the app calls.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DataApi {

    interface DataListener {

        void onDataChanged(DataEventBuffer dataEvents);
    }

    void addListener(GoogleApiClient client, DataListener listener);

    void removeListener(GoogleApiClient client, DataListener listener);

    /** Stores the item and sends a TYPE_CHANGED event for it to every listener. */
    void putDataItem(GoogleApiClient client, PutDataRequest request);

    /** The items at the Uri's path, from its host's node or, with no host, from any node. */
    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri);
}
