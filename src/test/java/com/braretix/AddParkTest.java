/*
 * Covers adding a car park end to end: SetParkPosition first demands a login, then takes a
 * simulated GPS position, a tap on the map and the next button, handing the tapped point to
 * FindPark in intent extras. FindPark is filled with a name, rents, opening times, a geocoded
 * address and a photo from a camera result, then submitted. The stored park is read back from the
 * server by keyword, and its details tab is opened to confirm the uploaded photo is shown.
 */
package com.braretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SetParkPosition asks for login, marks the spot; FindPark adds the park with a photo that its details show. */
@RunWith(RobolectricTestRunner.class)
public class AddParkTest {

	private static void type(FindPark a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Sends one touch event straight to the view at view-local pixel (x, y), using the current
	 * uptime as both down time and event time.
	 */
	private static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Opens the time picker through its button, sets the time and confirms with the positive
	 * button, so the activity gets the time the same way a user's choice would arrive.
	 */
	private static void pickTime(FindPark a, int buttonId, int hour, int minute) {
		a.findViewById(buttonId).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void notLoggedInAsksForLogin() throws Exception {
		// With no saved user, creating SetParkPosition shows a login prompt; confirming it must
		// open Login and finish this screen.
		SetParkPosition a = Robolectric.buildActivity(SetParkPosition.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登陆，请先登陆!", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Login.class.getName(), Wait.started().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void markSpotThenAddParkWithPhotoThatKeywordSearchFinds() throws Exception {
		// Registers and logs in through web and saves the returned user, so SetParkPosition finds
		// a login and shows no prompt.
		Context app = RuntimeEnvironment.getApplication();
		String email = "p" + System.nanoTime() + "@example.com";
		new web().Reg(email, "123456", "添加者");
		JSONObject user = new web().Login(email, "123456").getJSONObject("User");
		SystemSettings.SaveUserInfo(app, user);

		SetParkPosition s = Robolectric.buildActivity(SetParkPosition.class).setup().get();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		Location fix = new Location("gps");
		fix.setLatitude(31.2400);
		fix.setLongitude(121.4770);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		MapView map = s.findViewById(R.id.parkposition_baidumap);
		// Waits until the map recentres on the simulated position: 31.2400 degrees is 31240000 in
		// the E6 units GeoPoint uses.
		Wait.until(() -> map.getMapCenter().getLatitudeE6() == 31240000);
		// Pressing next before any spot is marked must be refused with a toast.
		s.findViewById(R.id.setparkposition_btnnext).performClick();
		assertEquals("请在地图上标注停车场的位置", ShadowToast.getTextOfLatestToast());
		// Picks a pixel 40 to the right of and 30 above the map centre, converting it to a
		// GeoPoint before tapping so the marked spot can be compared exactly.
		int x = map.getWidth() / 2 + 40, y = map.getHeight() / 2 - 30;
		GeoPoint spot = map.getProjection().fromPixels(x, y);
		// A down then an up at the same pixel is the tap that marks the spot.
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_UP, x, y);
		s.findViewById(R.id.setparkposition_btnnext).performClick();
		Intent next = Wait.started();
		assertEquals(FindPark.class.getName(), next.getComponent().getClassName());
		// GeoPointX carries the latitude and GeoPointY the longitude, both in E6 units.
		assertEquals(spot.getLatitudeE6(), next.getIntExtra("GeoPointX", 0));
		assertEquals(spot.getLongitudeE6(), next.getIntExtra("GeoPointY", 0));

		FindPark a = Robolectric.buildActivity(FindPark.class, next).setup().get();
		// Submitting without a park name is refused first.
		a.findViewById(R.id.findpark_btnSumbit).performClick();
		assertEquals("请输入停车场名称", ShadowToast.getTextOfLatestToast());
		// Asks for the address of the marked spot and waits for the reverse-geocoded text.
		a.findViewById(R.id.findpark_btnlocalAddress).performClick();
		TextView address = a.findViewById(R.id.findpark_parkAddress);
		Wait.until(() -> "上海市黄浦区人民大道".equals(address.getText().toString()));
		// A nanoTime suffix makes the name unique, so the keyword search afterwards should match
		// exactly this park.
		String name = "新车库" + System.nanoTime();
		type(a, R.id.findpark_parkName, name);
		type(a, R.id.findpark_firsthourrent, "12");
		type(a, R.id.findpark_secondhourrent, "6");
		pickTime(a, R.id.findpark_btnstarttime, 7, 30);
		pickTime(a, R.id.findpark_btnendtime, 21, 0);
		a.findViewById(R.id.findpark_btntakephoto).performClick();
		// Answers the camera request the activity started with an 8x8 bitmap in the data extra,
		// the way a camera app returns a thumbnail.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(camera, FindPark.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		a.findViewById(R.id.findpark_btnSumbit).performClick();
		// The loading view shows while the upload runs; success is the toast together with the
		// screen finishing.
		assertEquals(View.VISIBLE, a.findViewById(R.id.findpark_loading).getVisibility());
		Wait.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && a.isFinishing());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keywords", name));
		JSONArray found = new web().GetListByKeywords(params).getJSONArray("Data");
		assertEquals(1, found.length());
		JSONObject p = found.getJSONObject(0);
		assertEquals("上海市黄浦区人民大道", p.getString("Address"));
		// Stored coordinates are in degrees, so the E6 values are divided by 1E6 and compared
		// within 1e-6.
		assertEquals(spot.getLatitudeE6() / 1E6, p.getDouble("Latitude"), 1e-6);
		assertEquals(spot.getLongitudeE6() / 1E6, p.getDouble("Longitude"), 1e-6);
		assertEquals(12, p.getInt("FirstHourRent"));
		assertEquals(6, p.getInt("NextHourRent"));
		// Times are stored zero-padded as HH:mm, so the 7:30 picked earlier reads back as 07:30.
		assertEquals("07:30", p.getString("StartWorkingTime"));
		assertEquals("21:00", p.getString("EndWorkingTime"));
		// The city is expected to be 上海, the area of the simulated position.
		assertEquals("上海", p.getString("City"));
		ParkMainTab tab = ParkMainTabTest.open(p.getInt("ID"), name, p.getDouble("Latitude"), p.getDouble("Longitude"));
		ImageView cover = (ImageView) ParkMainTabTest.in(tab, R.id.parkdetails_img);
		// Waits until the cover image is no longer the stub placeholder, meaning the photo load
		// has finished.
		Wait.until(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.stub);
		assertEquals(8, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth()); // 不是取图失败时的 icon
	}
}
