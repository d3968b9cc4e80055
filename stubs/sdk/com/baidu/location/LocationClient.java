/*
 * Stand-in for the Baidu location SDK's client (a device service, not rebuilt here).
 * It never locates anything by itself: a fix reaches the registered listeners only when a
 * caller hands one to deliver(); one handed over while the client is stopped waits for start().
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private BDLocation pending;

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
		if (pending != null) {
			BDLocation fix = pending;
			pending = null;
			deliver(fix);
		}
	}

	public void stop() {
		started = false;
	}

	/** Hands a fix to the listeners, as the device would; kept for start() while stopped. */
	public void deliver(BDLocation location) {
		if (!started) {
			pending = location;
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
