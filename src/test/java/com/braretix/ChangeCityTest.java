/*
 * Switches the current city in ChangeCity either by picking a list row or by tapping the located
 * city, which comes from a simulated GPS position reverse-geocoded into a city name. Choosing a
 * listed city saves it and returns to MainMenu; an unlisted one only prompts and keeps the stored
 * city.
 */
package com.braretix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.util.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 从列表或定位城市切换当前城市 */
@RunWith(RobolectricTestRunner.class)
public class ChangeCityTest {
	/**
	 * JUnit makes a new instance per test, so each test gets its own freshly set-up ChangeCity.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final ChangeCity cc = Robolectric.buildActivity(ChangeCity.class).setup().get();
	private final TextView local = cc.findViewById(R.id.changecity_localcity);

	/**
	 * Returning means MainMenu was started with FLAG_ACTIVITY_CLEAR_TOP set and ChangeCity is
	 * finishing.
	 */
	private void assertBackToMenu() {
		Intent next = Wait.nextStarted();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(cc.isFinishing());
	}

	/* 送一个定位点，等反查出的城市显示出来 */
	private void locate(double lat, double lng, String city) throws Exception {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		Wait.until(() -> city.equals(local.getText().toString()));
	}

	@Test
	public void pickFromList() {
		((ListView) cc.findViewById(R.id.changecity_list)).performItemClick(null, 1, 1);
		// Clicking row 1 picks 北京; element 1 of the stored position holds its 39.93 coordinate.
		assertEquals("北京", SystemSettings.GetCurCity(app));
		assertEquals(39.931281263592, SystemSettings.GetCurCityPosition(app)[1], 1e-9);
		assertBackToMenu();
	}

	@Test
	public void locatedListedCity() throws Exception {
		local.performClick(); // 定位前点击无效
		assertNull(Wait.nextStarted());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		locate(39.92, 116.40, "北京");
		local.performClick();
		assertEquals("北京", SystemSettings.GetCurCity(app));
		assertBackToMenu();
	}

	@Test
	public void failedLookupKeepsPlaceholder() {
		// Calls the reverse-geocode listener directly with no result and error code 100; the label
		// must keep its placeholder.
		cc.new MySearchListener().onGetAddrResult(null, 100);
		assertEquals("正在定位中...", local.getText().toString());
	}

	@Test
	public void locatedUnlistedCityPrompts() throws Exception {
		locate(30.274, 120.155, "杭州");
		local.performClick();
		assertEquals("当前城市尚未开通，\n请选择下面已开通城市",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The stored city stays 上海, so nothing was saved.
		assertEquals("上海", SystemSettings.GetCurCity(app));
		assertNull(Wait.nextStarted());
	}
}
