// Stand-in for the map SDK class of this name, written from the app's calls: draws a route as a line
// through its steps' points.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class RouteOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		paint.setColor(0xCC3060D0);
		paint.setStrokeWidth(6);
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route == null || shadow)
			return;
		Point a = null;
		for (int i = 0; i < route.getNumSteps(); i++) {
			Point b = mapView.getProjection().toPixels(route.getStep(i).point, null);
			if (a != null)
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			a = b;
		}
	}
}
