// Stand-in for the map SDK interface of this name, written from the app's calls.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
