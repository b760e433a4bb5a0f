package com.ralnevio.engine;

import android.net.ConnectivityManager;

/**
 * The network type and status that ConnectivityListener reports.
 */
public class NetworkState {
	public static final int TYPE_NONE = -1;
	public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

	public static final int STATUS_DISCONNECTED = 0;
	public static final int STATUS_CONNECTED = 1;
}
