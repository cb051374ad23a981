// Stand-in for the map SDK class of this name, written from the app's calls: one place of a POI
// search.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public GeoPoint pt;
}
