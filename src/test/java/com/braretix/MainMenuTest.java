/*
 * Builds MainMenu once per test and checks where each entry leads: the six grid items, the city
 * button, the search box, and the menu-key popup with change city, account, logout and update
 * check. A final test checks the About page's back button. Saved user or Weibo data decide what
 * the popup's account and logout items do.
 */
package com.braretix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.braretix.util.SystemSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 主菜单的各个入口，关于页的返回 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * The controller is kept so a test can pause and resume the activity.
	 */
	private final ActivityController<MainMenu> ctl = Robolectric.buildActivity(MainMenu.class).setup();
	private final MainMenu menu = ctl.get();

	/**
	 * Clicks grid position i and returns the next started intent.
	 */
	private Intent open(int i) {
		GridView grid = menu.findViewById(R.id.grid_mainmenu);
		grid.performItemClick(null, i, i);
		return Wait.nextStarted();
	}

	/**
	 * The menu key opens the popup; picking an item must dismiss it before the next screen is
	 * checked.
	 */
	private Intent popup(int i) {
		menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		((GridView) pw.getContentView().findViewById(R.id.popup_gridview)).performItemClick(null, i, i);
		assertFalse(pw.isShowing());
		return Wait.nextStarted();
	}

	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void gridEntriesOpenTheirScreens() {
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // 无 canUpdate 不提示更新
		Intent map = open(0);
		assertEquals(MapSearch.class.getName(), cls(map));
		assertEquals(31242178, map.getIntExtra("mapX", 0)); // 上海的纬度
		// And its longitude, also in E6 units.
		assertEquals(121480336, map.getIntExtra("mapY", 0));
		Intent near = open(1);
		assertEquals(ParkList.class.getName(), cls(near));
		// The nearby list gets no keywords, unlike the office entry below.
		assertNull(near.getStringExtra("keywords"));
		assertEquals(SetParkPosition.class.getName(), cls(open(2)));
		assertEquals(Favorite.class.getName(), cls(open(3)));
		Intent office = open(4);
		assertEquals(ParkList.class.getName(), cls(office));
		assertEquals("写字楼", office.getStringExtra("keywords"));
		assertEquals(About.class.getName(), cls(open(5)));
	}

	@Test
	public void cityButtonShowsCityAndOpensChangeCity() {
		Button city = menu.findViewById(R.id.mainmenu_city);
		assertEquals("上海", city.getText().toString());
		city.performClick();
		assertEquals(ChangeCity.class.getName(), cls(Wait.nextStarted()));
		// The button reads the city on resume, so pausing and resuming shows the new choice.
		SystemSettings.ChangeCurCity(menu, "北京");
		ctl.pause().resume();
		assertEquals("北京", city.getText().toString());
	}

	@Test
	public void searchRefusesEmptyAndHandsOnKeywords() {
		EditText txt = menu.findViewById(R.id.mainmenu_txtSearch);
		txt.setText("  ");
		// A whitespace-only search is refused with a toast and no screen change.
		txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		assertNull(Wait.nextStarted());
		txt.setText(" 南京 ");
		txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent list = Wait.nextStarted();
		assertEquals(ParkList.class.getName(), cls(list));
		// The keyword is trimmed before it is handed to ParkList.
		assertEquals("南京", list.getStringExtra("keywords"));
		menu.findViewById(R.id.mainmenu_btnSearchClear).performClick();
		assertEquals("", txt.getText().toString());
	}

	@Test
	public void menuKeyPopup() throws Exception {
		assertEquals(ChangeCity.class.getName(), cls(popup(0)));
		// Item 1 opens Login while logged out; after a user is saved it opens MyHome instead.
		assertEquals(Login.class.getName(), cls(popup(1)));
		SystemSettings.SaveUserInfo(menu, new JSONObject("{UserID:5,Email:'a@b.c',Password:'p',NickName:'n'}"));
		assertEquals(MyHome.class.getName(), cls(popup(1)));
		SystemSettings.AddWeiboToken(menu, "token", "secret", "1001");
		// Logout starts nothing, shows a toast and clears both the user and the Weibo token.
		assertNull(popup(2));
		assertEquals("已注销", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SystemSettings.GetUserInfo(menu).getInt("UserID"));
		assertNull(SystemSettings.GetWeiboToken(menu));
		// The update check starts nothing; its dialog appears once the check returns.
		assertNull(popup(3));
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("检测到新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aboutBackCancels() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.about_goback).performClick();
		assertTrue(about.isFinishing());
		// Back finishes About with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(about).getResultCode());
	}
}
