/*
 * Drives the MapSearch activity under Robolectric. Each test starts it centred on the current
 * city, waits for the loading view to hide, and then reads the park markers from the map's
 * overlays. The helpers share the act and map fields that start() sets, so start() must run first
 * in every test. A marker is matched by its snippet, which holds the park ID, and is tapped by
 * projecting its geo point to screen pixels. The tests cover the marker popup, the free-only
 * filter, a simulated location, POI search, and a drag that reloads the markers before opening the
 * list.
 */
package com.braretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.braretix.util.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
	private MapSearch act;
	private MapView map;

	// 如主菜单所传：当前城市(上海)中心的E6坐标
	private void start() {
		Context app = RuntimeEnvironment.getApplication();
		// GetCurCity runs before the position is read, as it would on the splash screen. mapY
		// takes c[0] and mapX takes c[1], each multiplied by 1E6 and truncated to int, so 31.23
		// becomes 31230000.
		SystemSettings.GetCurCity(app);
		double[] c = SystemSettings.GetCurCityPosition(app);
		act = Robolectric.buildActivity(MapSearch.class, new Intent().putExtra("mapX", (int) (c[1] * 1E6))
				.putExtra("mapY", (int) (c[0] * 1E6))).setup().get();
		map = act.findViewById(R.id.bmapsView);
	}

	private void loaded() throws Exception {
		// A hidden loading view marks the end of a marker fetch. Wait.until keeps idling the main
		// looper so the result can be posted back.
		Wait.until(() -> act.findViewById(R.id.map_loading).getVisibility() == View.GONE);
	}

	/**
	 * Returns the first OverItemT overlay, or null before any markers exist. Callers query it
	 * again each time because a reload can replace the overlay object.
	 */
	private MapSearch.OverItemT markers() {
		for (Overlay o : map.getOverlays())
			if (o instanceof MapSearch.OverItemT)
				return (MapSearch.OverItemT) o;
		return null;
	}

	// 标注的停车场ID；别的测试会新增停车场，只列种子停车场(ID<10)
	private String ids() {
		StringBuilder s = new StringBuilder();
		// markers() is evaluated again on each pass, so a missing overlay gives an empty string
		// instead of a NullPointerException. Every snippet must parse as an integer, or parseInt
		// throws.
		for (int i = 0; markers() != null && i < markers().size(); i++)
			if (Integer.parseInt(markers().getItem(i).getSnippet()) < 10)
				s.append(markers().getItem(i).getSnippet()).append(',');
		return s.toString();
	}

	private void touch(int action, int x, int y) {
		// Down time, event time and meta state are all 0. The event goes through the map's own
		// dispatchTouchEvent, so the overlays handle it like a finger touch.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(String id) {
		for (int i = 0; i < markers().size(); i++) {
			OverlayItem item = markers().getItem(i);
			if (id.equals(item.getSnippet())) {
				// Passing null to toPixels makes the projection return a new Point. A down and an
				// up at the same spot, 4 pixels above that point, make a tap.
				Point p = map.getProjection().toPixels(item.getPoint(), null);
				touch(MotionEvent.ACTION_DOWN, p.x, p.y - 4);
				touch(MotionEvent.ACTION_UP, p.x, p.y - 4);
			}
		}
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		// Focus goes on the search field before the click, so getCurrentFocus returns a view
		// instead of null while the click handler runs.
		shadowOf(act).setCurrentFocus(act.findViewById(R.id.mapsearch_txtSearch));
		act.findViewById(id).performClick();
	}

	@Test
	public void markerPopupOpensPark() throws Exception {
		start();
		click(R.id.map_btn_myloc);
		loaded();
		// The seed parks around the city centre are expected in marker order 3, 1, 2.
		assertEquals("3,1,2,", ids());
		tap("1");
		assertEquals(View.VISIBLE, act.findViewById(R.id.popview_con).getVisibility());
		assertEquals("南京东路公共停车场", text(R.id.popview_title));
		assertEquals("上海市黄浦区南京东路300号", text(R.id.popview_address));
		assertEquals("15", text(R.id.popview_price));
		click(R.id.popview_con);
		// Idles the looper until the popup click has started the park page.
		Intent park = Wait.started();
		assertEquals(ParkMainTab.class.getName(), park.getComponent().getClassName());
		assertEquals(1, park.getIntExtra("parkID", 0));
		assertEquals("南京东路公共停车场", park.getStringExtra("parkName"));
		assertEquals(31.2388, park.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals(121.482, park.getDoubleExtra("Lng", 0), 1e-9);
	}

	@Test
	public void freeOnly() throws Exception {
		start();
		click(R.id.map_btn_myloc);
		loaded();
		// The price-type toggle reloads with free parks only, which leaves park 3 as the single
		// marker. Its popup shows the free label and hides the price unit.
		click(R.id.mapsearch_priceType);
		loaded();
		assertEquals(1, markers().size());
		tap("3");
		assertEquals("免费", text(R.id.popview_price));
		assertEquals(View.GONE, act.findViewById(R.id.popview_price_desc).getVisibility());
	}

	@Test
	public void locationFixLoadsAroundIt() throws Exception {
		start();
		Location fix = new Location("gps");
		fix.setLatitude(31.2397);
		fix.setLongitude(121.4998);
		fix.setTime(System.currentTimeMillis());
		// The simulated location reaches the activity's location listeners. The test then waits
		// for the overlay to appear, not for the loading view.
		shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Wait.until(() -> markers() != null);
		assertEquals("6,", ids());
		// The new centre is the simulated location times 1E6, so 31.2397 becomes 31239700.
		assertEquals(31239700, map.getMapCenter().getLatitudeE6());
		assertEquals(121499800, map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void poiSearchMovesMap() throws Exception {
		start();
		((TextView) act.findViewById(R.id.mapsearch_txtSearch)).setText("无此地");
		click(R.id.mapsearch_btnSearch);
		Wait.until(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) act.findViewById(R.id.mapsearch_txtSearch)).setText("人民广场");
		click(R.id.mapsearch_btnSearch);
		// A match opens a choice dialog. Item 0 picks the first result, which moves the map and
		// reloads the markers around it.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		loaded();
		assertEquals("4,", ids());
		assertEquals(31231700, map.getMapCenter().getLatitudeE6());
		assertEquals(121472600, map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void dragReloadsThenList() throws Exception {
		start();
		click(R.id.map_btn_myloc);
		loaded();
		MapSearch.OverItemT before = markers();
		GeoPoint c = map.getMapCenter();
		// The drag starts at the view's centre. Six moves of 20 pixels carry it 120 pixels to the
		// right before release.
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 6; i++)
			touch(MotionEvent.ACTION_MOVE, x + 20 * i, y);
		touch(MotionEvent.ACTION_UP, x + 120, y);
		loaded();
		assertNotSame(before, markers());
		GeoPoint moved = map.getMapCenter();
		assertEquals(c.getLatitudeE6(), moved.getLatitudeE6());
		// A rightward drag moves the centre west. With a world width of 256<<18 = 67108864 pixels,
		// 120 pixels spans 120*360e6/67108864, about 643.7 E6 units of longitude. The tolerance of
		// 10 absorbs rounding.
		assertEquals(c.getLongitudeE6() - 120 * 360e6 / (256 << 18), moved.getLongitudeE6(), 10);
		click(R.id.map_gotoList);
		Intent list = Wait.started();
		assertEquals(ParkList.class.getName(), list.getComponent().getClassName());
		// The list receives the moved centre in degrees, which is the E6 value divided by 1E6.
		assertEquals(moved.getLatitudeE6() / 1E6, list.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals(moved.getLongitudeE6() / 1E6, list.getDoubleExtra("Lng", 0), 1e-9);
	}
}
