/*
 * Carries a watch face id and converts it to and from a Wearable DataMap under the WATCH_ID key.
 * getDefault builds one with id 1.
 */
package com.rentefen.common.data.vo;

import com.google.android.gms.wearable.DataMap;
import com.rentefen.common.data.constants.DataLayerKeys;

public class WatchFaceVO
{
	static public WatchFaceVO DataMapToWatchFaceVO(DataMap data)
	{
		return new WatchFaceVO(data.getInt(DataLayerKeys.WATCH_ID));
	}

	private int _id;

	public WatchFaceVO(int id)
	{
		super();

		_id = id;
	}

	public int getId()
	{
		return _id;
	}

	public DataMap asDataMap()
	{
		DataMap result = new DataMap();
		result.putInt(DataLayerKeys.WATCH_ID, _id);
		return result;
	}

	static public WatchFaceVO getDefault()
	{
		return new WatchFaceVO(1);
	}
}
