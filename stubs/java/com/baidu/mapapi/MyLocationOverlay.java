// Stand-in for the map SDK class of this name, written from the app's calls: a layer that follows the
// device's fixes (through the MapActivity's MKLocationManager) and draws them as a dot.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private final MKLocationManager manager;
	private final MapView map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location fix;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fix = location;
			map.invalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		manager = ((MapActivity) context).mapManager.getLocationManager();
		map = mapView;
		paint.setColor(0xFF2F6FE0);
	}

	public boolean enableMyLocation() {
		manager.requestLocationUpdates(listener);
		return true;
	}

	public void disableMyLocation() {
		manager.removeUpdates(listener);
	}

	// 没有罗盘
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (fix == null || shadow)
			return;
		Point p = mapView.getProjection().toPixels(
				new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6)), null);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
