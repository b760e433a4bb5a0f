/*
 * Process-wide receiver of the system connectivity broadcast. Building the single instance stores
 * the application context in ConnectionUtil and registers the receiver. Each broadcast then reads
 * the active network and passes the same type and status to every ConnectivityListener, then to
 * every NetworkListener. isWifi() reads the active network on demand.
 */
package com.ralnevio.v4.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnevio.engine.NetworkState;
import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.v4.network.NetworkListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcast and tells both listener kinds the network type and status.
 */
public class ConnectivityMonitor extends BroadcastReceiver {

	private static ConnectivityMonitor instance;

	private final Context context;
	/**
	 * Copy-on-write lists let listeners be added or removed while onReceive iterates, without a
	 * ConcurrentModificationException.
	 */
	private final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<ConnectivityListener>();
	private final List<NetworkListener> networkListeners = new CopyOnWriteArrayList<NetworkListener>();

	private ConnectivityMonitor(Context context) {
		this.context = context;
		// Lets ConnectionUtil.isAvailable() and DbHelper work once the monitor exists.
		ConnectionUtil.init(context);
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static synchronized ConnectivityMonitor getInstance(Context context) {
		if (instance == null) {
			// Storing the application context avoids holding on to an activity or service for the
			// life of the process.
			instance = new ConnectivityMonitor(context.getApplicationContext());
		}
		return instance;
	}

	public void addListener(ConnectivityListener listener) {
		listeners.add(listener);
	}

	public void registerListener(NetworkListener listener) {
		networkListeners.add(listener);
	}

	public void unregisterListener(NetworkListener listener) {
		networkListeners.remove(listener);
	}

	/**
	 * True when the active network is Wi-Fi.
	 */
	public boolean isWifi() {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == NetworkState.TYPE_WIFI;
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		NetworkInfo info = activeNetwork();
		boolean connected = info != null && info.isConnected();
		// With no connected network the type is TYPE_NONE and the status DISCONNECTED; otherwise
		// it is the platform's type, for example TYPE_WIFI.
		int type = connected ? info.getType() : NetworkState.TYPE_NONE;
		int status = connected ? NetworkState.STATUS_CONNECTED : NetworkState.STATUS_DISCONNECTED;
		for (ConnectivityListener listener : listeners) {
			listener.onConnectivityChanged(type, status);
		}
		for (NetworkListener listener : networkListeners) {
			listener.onNetworkChanged(type, status);
		}
	}
}
