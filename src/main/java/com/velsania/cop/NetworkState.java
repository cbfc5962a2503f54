/*
 * Wraps the ConnectivityManager of the context given at construction and reports whether an active
 * network exists and is connected.
 */
package com.velsania.cop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkState {
	private final Context context;

	public NetworkState(Context context) {
		this.context = context;
	}

	public boolean checkNetworkAvailability() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as offline.
		return info != null && info.isConnected();
	}
}
