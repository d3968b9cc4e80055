/*
 * Stand-in for the Baidu location SDK's client (a device service, not rebuilt here).
 * It never locates anything by itself: a fix reaches the registered listeners only when a
 * caller hands one to deliver(), and only while the client is started.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Hands a fix to the listeners, as the device would; ignored while stopped. */
	public void deliver(BDLocation location) {
		if (!started) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
