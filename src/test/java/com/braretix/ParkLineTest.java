/*
 * Tests ParkLine, which plans a driving route from the device location to the park given in the
 * intent. Before any location arrives, asking for the route shows a no-result dialog. After a
 * simulated location and the loading view hiding, the route dialog shows the total distance and
 * the steps. The second test calls the search listener directly with an empty result to reach the
 * no-plans toast.
 */
package com.braretix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;

import com.baidu.mapapi.MKDrivingRouteResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParkLineTest {

	@Test
	public void routeFromMyLocationToPark() throws Exception {
		// 如停车场页所传：停车场1
		ParkLine act = Robolectric.buildActivity(ParkLine.class, new Intent().putExtra("parkID", 1)
				.putExtra("Lat", 31.2388).putExtra("Lng", 121.4820)).setup().get();
		act.findViewById(R.id.parkline_lookline).performClick();
		// No location has been delivered yet, so the click yields only the no-route message.
		assertEquals("暂无路线结果！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 定位到上海市中心，离停车场1约408米
		Location fix = new Location("gps");
		fix.setLatitude(31.242178686332);
		fix.setLongitude(121.48033686539);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The loading view hiding signals that the route result has come back.
		Wait.until(() -> act.findViewById(R.id.parkline_loading).getVisibility() == View.GONE);
		act.findViewById(R.id.parkline_lookline).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("总距离：408米", shadowOf(dialog).getTitle().toString());
		ListAdapter steps = dialog.getListView().getAdapter();
		assertEquals(2, steps.getCount());
		// The start coordinates are cut to six decimals, not rounded, so 121.48033686539 shows as
		// 121.480336.
		assertEquals("从起点(31.242178,121.480336)出发，驾车行驶约408米", steps.getItem(0));
		assertEquals("到达终点(31.2388,121.482)", steps.getItem(1));
	}

	@Test
	public void routeResultWithoutPlans() {
		ParkLine act = Robolectric.buildActivity(ParkLine.class, new Intent().putExtra("parkID", 1)
				.putExtra("Lat", 31.2388).putExtra("Lng", 121.4820)).setup().get();
		// A new MKDrivingRouteResult with error code 0 carries no plans, so the listener takes its
		// empty-result branch.
		act.new MySearchListener().onGetDrivingRouteResult(new MKDrivingRouteResult(), 0);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
	}
}
