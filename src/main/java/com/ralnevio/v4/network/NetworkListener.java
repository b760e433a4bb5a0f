/*
 * Second callback shape for the same type and status change that ConnectivityMonitor reports.
 */
package com.ralnevio.v4.network;

public interface NetworkListener {
	void onNetworkChanged(int networkType, int connectivity);
}
