package com.rentefen.common.utils;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.rentefen.common.data.constants.DataLayerKeys;

/**
 * Reads and writes the config data item at DataLayerKeys.PATH.
 */
public final class WatchFaceDataUtils
{
	public interface FetchConfigDataMapCallback
	{
		void onConfigDataMapFetched(DataMap config);
	}

	/**
	 * Hands the callback the stored config, or an empty DataMap when none is stored.
	 */
	static public void fetchConfigDataMap(GoogleApiClient client, final FetchConfigDataMapCallback callback)
	{
		// No host in the Uri matches the item from any node.
		Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(DataLayerKeys.PATH).build();
		Wearable.DataApi.getDataItems(client, uri).setResultCallback(new ResultCallback<DataItemBuffer>()
		{
			@Override
			public void onResult(DataItemBuffer items)
			{
				DataMap config = items.getCount() > 0 ? DataMapItem.fromDataItem(items.get(0)).getDataMap() : new DataMap();
				items.release();
				callback.onConfigDataMapFetched(config);
			}
		});
	}

	/**
	 * Puts the given keys over the stored config and writes it back; other stored keys stay.
	 */
	static public void overwriteKeysInConfigDataMap(final GoogleApiClient client, final DataMap configKeysToOverwrite)
	{
		fetchConfigDataMap(client, new FetchConfigDataMapCallback()
		{
			@Override
			public void onConfigDataMapFetched(DataMap config)
			{
				config.putAll(configKeysToOverwrite);
				Wearable.DataApi.putDataItem(client, PutDataRequest.create(DataLayerKeys.PATH).setData(config.toByteArray()));
			}
		});
	}
}
