// Stand-in for the map SDK class of this name, written from the app's calls: a start or end of a
// route search.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
}
