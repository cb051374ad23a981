// Stand-in for the map SDK class of this name, written from the app's calls: one step of a route.
package com.baidu.mapapi;

public class MKStep {
	final GeoPoint point;
	private final String content;

	MKStep(GeoPoint point, String content) {
		this.point = point;
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
