// Stand-in for the map SDK class of this name, written from the app's calls: the map engine's entry,
// which hands out the location manager.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private final Application app;
	private MKLocationManager locationManager;

	public BMapManager(Application application) {
		app = application;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null)
			locationManager = new MKLocationManager(app);
		return locationManager;
	}
}
