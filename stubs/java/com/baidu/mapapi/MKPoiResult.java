// Stand-in for the map SDK class of this name, written from the app's calls: the places a POI search
// found.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKPoiResult {
	final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}
}
