// Stand-in for the map SDK class of this name, written from the app's calls: moves and zooms its
// MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.refresh();
	}

	// 没有动画，直接移到该点
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int level) {
		map.zoom = Math.max(3, Math.min(19, level));
		map.refresh();
		return map.zoom;
	}
}
