// Stand-in for the map SDK class of this name, written from the app's calls: a point in microdegrees.
package com.baidu.mapapi;

public class GeoPoint {
	private final int lat;
	private final int lng;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lng = longitudeE6;
	}

	public int getLatitudeE6() {
		return lat;
	}

	public int getLongitudeE6() {
		return lng;
	}
}
