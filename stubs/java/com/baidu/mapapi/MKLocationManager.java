// Stand-in for the map SDK class of this name, written from the app's calls: hands on to Android's
// LocationManager (provider 0 = GPS, 1 = network) and forwards fixes to the app's listeners.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	public static final int MK_GPS_PROVIDER = 0;
	public static final int MK_NETWORK_PROVIDER = 1;

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager lm;
	private final boolean[] enabled = new boolean[2];
	private final Relay[] relays = { new Relay(), new Relay() };
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	MKLocationManager(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableProvider(int provider) {
		enabled[provider] = true;
		sync();
		return true;
	}

	public boolean disableProvider(int provider) {
		enabled[provider] = false;
		sync();
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
		sync();
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		sync();
	}

	// 按当前启用的定位方式和监听者，向系统重新登记
	private void sync() {
		for (int i = 0; i < 2; i++) {
			lm.removeUpdates(relays[i]);
			if (enabled[i] && !listeners.isEmpty())
				lm.requestLocationUpdates(PROVIDERS[i], 0, 0, relays[i], Looper.getMainLooper());
		}
	}

	private class Relay implements android.location.LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(listeners))
				l.onLocationChanged(location);
		}
	}
}
