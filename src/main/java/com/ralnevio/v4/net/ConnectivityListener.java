/*
 * Callback for connectivity changes, given the network type and the connected status.
 */
package com.ralnevio.v4.net;

public interface ConnectivityListener {
	void onConnectivityChanged(int networkType, int status);
}
