// Stand-in for the map SDK class of this name, written from the app's calls: maps GeoPoints to the
// MapView's pixels and back, linearly around the centre at the zoom level's scale.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double s = map.scale();
		GeoPoint c = map.center;
		out.x = (int) Math.round(map.getWidth() / 2 + (in.getLongitudeE6() - c.getLongitudeE6()) / s);
		out.y = (int) Math.round(map.getHeight() / 2 - (in.getLatitudeE6() - c.getLatitudeE6()) / s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = map.scale();
		GeoPoint c = map.center;
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - map.getHeight() / 2) * s),
				(int) Math.round(c.getLongitudeE6() + (x - map.getWidth() / 2) * s));
	}
}
