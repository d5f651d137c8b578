package com.rentefen.common.data.constants;

public final class DataLayerKeys
{
	/**
	 * Message and data item path.
	 */
	static public final String PATH = "/";
	static public final String WEAR = "wear";

	static public final String WATCH_ID = "watchId";

}
