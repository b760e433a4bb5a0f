package com.ralnevio.richread.net;

/** Asked to refresh the list, from its "read up to here" separator. */
public interface ReflashListener {
	void autoRefresh();
}
