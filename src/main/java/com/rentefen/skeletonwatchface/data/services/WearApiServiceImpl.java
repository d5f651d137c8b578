/*
 * Feeds watch face config from the Wearable data layer to the registered listener as WatchFaceVO
 * objects. When the connection comes up it fetches the stored config once, and after that each
 * changed data item at the shared path is converted and forwarded.
 */
package com.rentefen.skeletonwatchface.data.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.rentefen.common.data.constants.DataLayerKeys;
import com.rentefen.common.data.vo.WatchFaceVO;
import com.rentefen.common.utils.WatchFaceDataUtils;

import java.util.Iterator;

import temple.watchface.common.data.services.AbstractGoogleApiService;

public class WearApiServiceImpl extends AbstractGoogleApiService implements WearApiService
{
    private static final String TAG = WearApiServiceImpl.class.getSimpleName();

    public WearApiServiceImpl(Context context, String path) {
        super(context, path);
    }

    // ANDROID CALLBACKS

    @Override
    protected void onServiceConnected(Bundle connectionHint) {
        super.onServiceConnected(connectionHint);
        // initConfigData checks isConnected, so the stored config is fetched only while the
        // connection is reported up.
        initConfigData();
    }

    @Override
    protected void onServiceDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "Wear: Received onServiceDataChanged!");
        try {

            Iterator<DataEvent> iterator = dataEvents.iterator();

            while (iterator.hasNext()) {
                DataEvent dataEvent = iterator.next();

                // Only changed items at PATH are forwarded; deletions and other paths are ignored.
                if(dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem dataItem = dataEvent.getDataItem();

                    // The URI path must equal the shared path exactly; items at sub-paths are
                    // skipped.
                    if (dataItem.getUri().getPath().equals(DataLayerKeys.PATH)) {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                        notifyListener(WatchFaceVO.DataMapToWatchFaceVO(dataMapItem.getDataMap()));
                    }
                }

            }

        } finally {
            // Closing in finally releases the event buffer even if converting an item throws.
            dataEvents.close();
        }
    }

    // INTERNAL

    private void initConfigData() {
        Log.d(TAG, "getConfigData: connected: "+isConnected());
        if (isConnected()) {
            WatchFaceDataUtils.fetchConfigDataMap(_googleApiClient, new WatchFaceDataUtils.FetchConfigDataMapCallback() {
                @Override
                public void onConfigDataMapFetched(DataMap data) {
                    Log.d(TAG, "Fetched configdata");
                    DataMap d = data;
                    // A stored config without WATCH_ID is replaced by the default, so the listener
                    // receives id 1 instead of a map with no id.
                    if (!d.containsKey(DataLayerKeys.WATCH_ID)) {
                        d = WatchFaceVO.getDefault().asDataMap();
                    }
                    notifyListener(WatchFaceVO.DataMapToWatchFaceVO(d));
                }
            });
        }
    }
}
