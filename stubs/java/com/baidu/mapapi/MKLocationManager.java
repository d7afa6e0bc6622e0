/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which can't be had here. It hands on the last
 * fix that Android's own LocationManager has (the device's stand-in) to each listener, once the
 * manager is started and a listener is registered.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKLocationManager {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started;

	MKLocationManager(Context context) {
		this.context = context;
	}

	public boolean enableProvider(int provider) {
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
		deliver();
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void setStarted(boolean value) {
		started = value;
		deliver();
	}

	private void deliver() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				Location fix = lastKnown();
				for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
					if (listeners.contains(l)) l.onLocationChanged(fix);
				}
			}
		});
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
		} catch (SecurityException e) {
		}
		return best;
	}
}
