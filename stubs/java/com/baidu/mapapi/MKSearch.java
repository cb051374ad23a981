// Stand-in for the map SDK class of this name, written from the app's calls: a small geo-search
// service over the tables below; every answer reaches the listener on the main thread.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers from the two tables in this class instead of the map service's servers. reverseGeocode
 * gives the nearest of five cities, and poiSearchInCity matches names by substring within a city,
 * ignoring 市. drivingSearch returns one plan whose length is the great-circle distance between the
 * end points, not a road route.
 */
public class MKSearch {
	// 未找到结果的错误号
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private static class Place {
		final String city;
		final String name;
		final GeoPoint pt;

		Place(String city, String name, double lat, double lng) {
			this.city = city;
			this.name = name;
			pt = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
		}
	}

	// 城市表：城市名、中心点、中心点的地址(name)
	private static final Place[] CITIES = {
		new Place("上海市", "上海市黄浦区人民大道", 31.242178686332, 121.48033686539),
		new Place("北京市", "北京市东城区东长安街", 39.931281263592, 116.39357889101),
		new Place("广州市", "广州市越秀区府前路", 23.122482294787, 113.27318595677),
		new Place("深圳市", "深圳市罗湖区人民南路", 22.560042781625, 114.12221063536),
		new Place("杭州市", "杭州市上城区湖滨路", 30.274, 120.155),
	};

	// 地点表
	private static final Place[] POIS = {
		new Place("上海市", "人民广场", 31.2317, 121.4726),
		new Place("上海市", "上海火车站", 31.2497, 121.4557),
		new Place("上海市", "上海南站", 31.1546, 121.4300),
		new Place("上海市", "虹桥火车站", 31.1941, 121.3203),
		new Place("上海市", "陆家嘴", 31.2397, 121.4998),
		new Place("北京市", "天安门广场", 39.9037, 116.3976),
		new Place("北京市", "北京站", 39.9029, 116.4270),
		new Place("北京市", "北京西站", 39.8948, 116.3215),
		new Place("北京市", "王府井", 39.9149, 116.4108),
		new Place("广州市", "广州火车站", 23.1493, 113.2572),
		new Place("广州市", "广州东站", 23.1508, 113.3247),
		new Place("广州市", "天河城广场", 23.1326, 113.3225),
		new Place("深圳市", "深圳站", 22.5317, 114.1174),
		new Place("深圳市", "深圳北站", 22.6096, 114.0294),
		new Place("深圳市", "市民中心", 22.5431, 114.0579),
		new Place("杭州市", "杭州东站", 30.2906, 120.2125),
		new Place("杭州市", "武林广场", 30.2712, 120.1633),
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	// 最近的城市及其地址
	public int reverseGeocode(GeoPoint pt) {
		Place city = CITIES[0];
		for (Place c : CITIES)
			if (distance(pt, c.pt) < distance(pt, city.pt))
				city = c;
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = city.name;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.city = city.city;
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				l.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	// 该城市中名称含关键词的地点，没有时给出错误号
	public int poiSearchInCity(String city, String key) {
		final MKPoiResult res = new MKPoiResult();
		for (Place p : POIS)
			if (p.city.replace("市", "").equals(city.replace("市", "")) && p.name.contains(key)) {
				MKPoiInfo info = new MKPoiInfo();
				info.name = p.name;
				info.pt = p.pt;
				res.pois.add(info);
			}
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				if (res.getCurrentNumPois() > 0)
					l.onGetPoiResult(res, 0, 0);
				else
					l.onGetPoiResult(null, 0, ERROR_RESULT_NOT_FOUND);
			}
		});
		return 0;
	}

	// 一个方案一条路线：距离按两点间球面距离计算，步骤写明起点和终点
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKRoute route = new MKRoute();
		route.distance = (int) Math.round(distance(start.pt, end.pt));
		route.steps.add(new MKStep(start.pt, "从起点(" + degrees(start.pt) + ")出发，驾车行驶约" + route.distance + "米"));
		route.steps.add(new MKStep(end.pt, "到达终点(" + degrees(end.pt) + ")"));
		MKRoutePlan plan = new MKRoutePlan();
		plan.routes.add(route);
		final MKDrivingRouteResult res = new MKDrivingRouteResult();
		res.plans.add(plan);
		res.end = end;
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				l.onGetDrivingRouteResult(res, 0);
			}
		});
		return 0;
	}

	private static String degrees(GeoPoint p) {
		return p.getLatitudeE6() / 1e6 + "," + p.getLongitudeE6() / 1e6;
	}

	// 两点间的球面距离(米)
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
