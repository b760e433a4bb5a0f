package com.ralnevio.engine;

/**
 * The network type and state that NetworkListener reports; the same values as NetworkState.
 */
public class NetworkConstants {
	public static final int NETWORK_TYPE_WIFI = NetworkState.TYPE_WIFI;
	public static final int NETWORK_STATE_CONNECTED = NetworkState.STATUS_CONNECTED;
}
