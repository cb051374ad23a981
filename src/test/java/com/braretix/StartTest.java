/*
 * Tests the startup flow. Splash opens Guide on the first run and MainMenu on later runs, passing
 * canUpdate, and Guide then moves on to MainMenu. runSplash advances the looper clock one second
 * at a time until an activity start is recorded. Download counts come from the server's
 * addDownCount, a call that itself adds one, so the expected differences include the reads.
 */
package com.braretix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braretix.lib.util.CommonWebAPI;
import com.braretix.lib.widget.PageIndicator;
import com.braretix.lib.widget.ViewPagerView;
import com.braretix.util.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 启动页到引导页或主菜单，引导页到主菜单；首次运行提交一次下载统计 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final ParkApp app = (ParkApp) RuntimeEnvironment.getApplication();

	/* 启动页：等服务器的版本号回来，再过3秒打开下一页 */
	private Intent runSplash() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Each poll advances the clock by 1000 ms so the delayed start can fire. The one-element
		// array lets the lambda hand the intent back.
		final Intent[] next = new Intent[1];
		Wait.until(() -> {
			Wait.idleFor(1000);
			return (next[0] = Wait.nextStarted()) != null;
		});
		assertTrue(splash.isFinishing());
		return next[0];
	}

	/* 服务器上本应用的下载次数，这次查询本身也记一次 */
	private int downCount() throws Exception {
		// Empty strings fill the other four arguments, and the total comes back under Count.
		return new CommonWebAPI().addDownCount(app.getString(R.string.appType), "", "", "", "").getInt("Count");
	}

	@Test
	public void firstRunOpensGuideWithUpdateAndCountsTheDownload() throws Exception {
		int before = downCount();
		Intent next = runSplash();
		assertEquals(Guide.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("canUpdate", false)); // 服务器 2 > 清单 1
		assertNotNull(app.mBMapMan);
		assertEquals("上海", app.getSharedPreferences("Settings", 0).getString("curCityName", ""));
		assertTrue(SystemSettings.IsFirstGuide(app));
		Robolectric.buildActivity(Guide.class, next).setup();
		Wait.background();
		// before + 2 is one from the Guide's first-run report plus one from this read. The earlier
		// read is already included in before.
		assertEquals(before + 2, downCount());
	}

	@Test
	public void laterRunOpensMainMenu() throws Exception {
		SystemSettings.SetFirstGuide(app);
		int before = downCount();
		Intent next = runSplash();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("canUpdate", false));
		Robolectric.buildActivity(MainMenu.class, next).setup();
		Wait.background();
		// Only this read adds to the count, so a later run reports no download.
		assertEquals(before + 1, downCount());
	}

	@Test
	public void guidePagesToMainMenu() throws Exception {
		Guide guide = Robolectric.buildActivity(Guide.class, new Intent(app, Guide.class).putExtra("canUpdate", true))
				.setup().get();
		ViewPagerView pager = guide.findViewById(R.id.viewpagerLayout);
		LinearLayout dots = guide.findViewById(R.id.guide_pageindicator);
		// Two guide pages, so there are two indicator dots.
		assertEquals(2, dots.getChildCount());
		// The first dot's drawable marks the current page. After moving to page 1, the same
		// drawable object is on dot 1 and dot 0 shows another.
		Object cur = ((ImageView) dots.getChildAt(0)).getDrawable();
		pager.setCurrentItem(1);
		Wait.idleFor(1000);
		assertSame(cur, ((ImageView) dots.getChildAt(1)).getDrawable());
		assertNotSame(cur, ((ImageView) dots.getChildAt(0)).getDrawable());
		// Clicks every pager child that has a click listener.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent next = Wait.nextStarted();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("canUpdate", false));
		assertTrue(guide.isFinishing());
		((PageIndicator) dots).setMaxPage(1); // 重建后回到第一页
		((PageIndicator) dots).setPage(0);
	}
}
