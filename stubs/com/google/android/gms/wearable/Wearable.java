/*
 * Stand-in for the Google Play Services Wearable data layer (see README.md). The served library only
 * talks to the Play Services app of a real watch, which no machine here has; this in-process
 * replacement keeps the members that the app calls.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = new LocalDataApi();

    /** This watch's node; its items are kept in the process, one store per app. */
    private static final String LOCAL_NODE = "local";

    private static class Store {
        final Map<String, DataItem> items = new LinkedHashMap<>();
        final List<DataApi.DataListener> listeners = new CopyOnWriteArrayList<>();
    }

    private static class LocalDataApi implements DataApi {

        private final Map<Context, Store> stores = new WeakHashMap<>();

        private synchronized Store store(GoogleApiClient client) {
            Context app = client.getContext().getApplicationContext();
            Store store = stores.get(app);
            if (store == null) {
                store = new Store();
                stores.put(app, store);
            }
            return store;
        }

        @Override
        public void addListener(GoogleApiClient client, DataListener listener) {
            store(client).listeners.add(listener);
        }

        @Override
        public void removeListener(GoogleApiClient client, DataListener listener) {
            store(client).listeners.remove(listener);
        }

        @Override
        public void putDataItem(GoogleApiClient client, PutDataRequest request) {
            Store store = store(client);
            // Every item's Uri has the fixed host "local", where the Wearable API puts the id of
            // the node that wrote the item, and no item ever reaches another node.
            final Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
                    .authority(LOCAL_NODE).path(request.getPath()).build();
            final byte[] data = request.getData().clone();
            final DataItem item = new DataItem() {
                @Override
                public Uri getUri() {
                    return uri;
                }

                @Override
                public byte[] getData() {
                    return data;
                }
            };
            synchronized (store) {
                store.items.put(request.getPath(), item);
            }
            DataEvent changed = new DataEvent() {
                @Override
                public int getType() {
                    return TYPE_CHANGED;
                }

                @Override
                public DataItem getDataItem() {
                    return item;
                }
            };
            // Each listener is called at once on the caller's thread, before putDataItem returns,
            // unlike the Wearable API, which delivers data events later on the main thread.
            for (DataListener listener : store.listeners) {
                listener.onDataChanged(new DataEventBuffer(Collections.singletonList(changed)));
            }
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
            Store store = store(client);
            List<DataItem> found = new ArrayList<>();
            synchronized (store) {
                DataItem item = store.items.get(uri.getPath());
                if (item != null && (uri.getHost() == null || uri.getHost().equals(LOCAL_NODE))) {
                    found.add(item);
                }
            }
            return new PendingResult<>(new DataItemBuffer(found));
        }
    }
}
