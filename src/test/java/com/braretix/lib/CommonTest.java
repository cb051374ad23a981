/*
 * Robolectric tests that pin the outputs of Common's static helpers for fixed inputs: image URLs
 * rewritten onto the resize host, relative-time strings, MD5 hex digests, dip/px conversion at
 * hdpi, and loading bitmaps from assets.
 */
package com.braretix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.braretix.lib.util.Common;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	private static final String R = "http://resize.images.example/";

	@Test
	public void formatImageURL_eachForm() {
		assertEquals(R + "a/b_100x1_3.jpg", Common.formatImageURL(R + "a/b_1.jpg", 100));
		// An origin-host path folds its directory names into the file name under photo/, so
		// ab/cd/ef/name at width 120 becomes abcdefname_120x1_3_0_50. A bare path goes under
		// dichanren_res/ instead, and a URL on any other host comes back unchanged.
		assertEquals(R + "photo/abcdefname_120x1_3_0_50.jpg",
				Common.formatImageURL("http://origin.images.example/photo/ab/cd/ef/name.jpg", 120));
		assertEquals(R + "dichanren_res/abcdname_80x1_3_0_50.png", Common.formatImageURL("/ab/cd/name.png", 80));
		assertEquals("http://other.example/x.jpg", Common.formatImageURL("http://other.example/x.jpg", 80));
	}

	@Test
	public void getFullImgUrl_buildsResizePathOrEmpty() {
		assertEquals(R + "root/abcname_200x150_2_0_50.jpg", Common.getFullImgUrl("root", "/ab/c/name.jpg", 200, 150, "2"));
		// An empty or null path gives an empty string instead of a URL.
		assertEquals("", Common.getFullImgUrl("root", "", 200, 150, "2"));
		assertEquals("", Common.getFullImgUrl("root", null, 200, 150, "2"));
	}

	@Test
	public void getDateFormart_eachBand() {
		long now = System.currentTimeMillis(), min = 60 * 1000L;
		// The result depends on age: a few minutes reads as 刚刚, then whole minutes, then whole
		// hours, and an older time gives an absolute date. The value may be epoch milliseconds or
		// a /Date(ms)/ string.
		assertEquals("刚刚", Common.GetDateFormart(now - 5 * min));
		assertEquals("11分钟前", Common.GetDateFormart(now - 11 * min - 1000));
		assertEquals("5小时前", Common.GetDateFormart("/Date(" + (now - 5 * 60 * min - 1000) + ")/"));
		// GregorianCalendar months count from zero, so 4 is May, formatted as 05.
		long old = new GregorianCalendar(2012, 4, 3, 14, 5).getTimeInMillis();
		assertEquals("2012/05/03 14:05", Common.GetDateFormart("/Date(" + old + ")/"));
		assertEquals("2012/05/03 14:05", Common.GetDateFormart(old));
	}

	@Test
	public void toMd5_hexDigestOrNullWhenEmpty() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Common.toMd5("abc"));
		// An empty byte array is hashed like any other input, while an empty or null String gives
		// null.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Common.toMd5(new byte[0]));
		assertNull(Common.toMd5(""));
		assertNull(Common.toMd5((String) null));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dipAndPx_useDensityAndRound() {
		Context c = RuntimeEnvironment.getApplication();
		// hdpi density is 1.5, so 3 dp is 4.5 px, rounded to 5, and 10 px is 6.67 dp, rounded to
		// 7.
		assertEquals(15, Common.dipTopx(c, 10));
		assertEquals(5, Common.dipTopx(c, 3));
		assertEquals(10, Common.pxTodip(c, 15));
		assertEquals(7, Common.pxTodip(c, 10));
	}

	@Test
	public void getLoacalBitmapByAssets_loadsOrNull() {
		Context c = RuntimeEnvironment.getApplication();
		Bitmap b = Common.getLoacalBitmapByAssets(c, "emotions/haha.png");
		assertEquals(24, b.getWidth());
		assertEquals(24, b.getHeight());
		// A missing asset gives null rather than an exception.
		assertNull(Common.getLoacalBitmapByAssets(c, "emotions/none.png"));
	}
}
