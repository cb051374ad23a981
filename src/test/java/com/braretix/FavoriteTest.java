/*
 * Seeds favourites through SystemSettings, then checks the Favorite screen: rows in the order
 * added with their price text, a tap opening ParkMainTab, a long press deleting one entry after
 * confirmation, and delete-all leaving the empty hint. It also checks that a stored favourite
 * missing a field is hidden from the list but kept in storage, and that the empty screen links to
 * ParkList.
 */
package com.braretix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.util.SystemSettings;
import com.braretix.util.Utils;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的收藏——列表、删一个、全删、空时的提示、去列表；以及收藏的规则 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Confirms the alert dialog shown last, since the delete actions ask first.
	 */
	private static void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listOpenDeleteOneDeleteAll() throws Exception {
		// Each add is expected to return 2; parks go in as 1, 3, 2.
		for (int id : new int[] {1, 3, 2})
			assertEquals(2, SystemSettings.AddToFavorite(app, id));
		Favorite fav = Robolectric.buildActivity(Favorite.class).setup().get();
		ListView list = fav.findViewById(R.id.mystore_list);
		Wait.until(() -> list.getAdapter().getCount() == 3);
		// Populates the rows as child views so their text can be searched and read.
		shadowOf(list).populateItems();
		// Park 1 comes first and park 3 second, following the order they were added.
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("南京东路公共停车场"));
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("福州路免费停车场"));
		// A charged park shows its rent, 15, and a free one shows 免费.
		assertEquals("15", ((TextView) list.getChildAt(0).findViewById(R.id.parklist_item_price)).getText().toString());
		assertEquals("免费", ((TextView) list.getChildAt(1).findViewById(R.id.parklist_item_price)).getText().toString());
		assertEquals(View.GONE, fav.findViewById(R.id.mystore_nodatacon).getVisibility());

		// 点一行：打开这个车库
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent i = Wait.nextStarted();
		assertEquals(ParkMainTab.class.getName(), i.getComponent().getClassName());
		// The intent carries the park's id, name and coordinates.
		assertEquals(3, i.getIntExtra("parkID", 0));
		assertEquals("福州路免费停车场", i.getStringExtra("parkName"));
		assertEquals(31.24, i.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals(121.477, i.getDoubleExtra("Lng", 0), 1e-9);

		// 长按一行并确认：只删这一个
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		confirm();
		// Deletion completes asynchronously, so the stored count is awaited.
		Wait.until(() -> SystemSettings.GetFavoriteParkNum(app) == 2);
		assertFalse(SystemSettings.IsFavoriteContainPark(app, 3));
		assertTrue(SystemSettings.IsFavoriteContainPark(app, 1) && SystemSettings.IsFavoriteContainPark(app, 2));
		// The adapter drops the row as well.
		assertEquals(2, list.getAdapter().getCount());

		// 全删并确认：显示空的提示
		fav.findViewById(R.id.mystore_delall).performClick();
		confirm();
		Wait.until(() -> fav.findViewById(R.id.mystore_nodatacon).getVisibility() == View.VISIBLE);
		assertEquals(0, SystemSettings.GetFavoriteParkNum(app));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void unreadableFavouriteIsKept() throws Exception {
		for (int id : new int[] {1, 2})
			SystemSettings.AddToFavorite(app, id);
		JSONArray stored = SystemSettings.GetAllFavorite(app);
		// The stored file is rewritten with the second favourite lacking TotalScore.
		stored.getJSONObject(1).remove("TotalScore"); // 第二个收藏缺一项
		Utils.writeFileData(app, "IPark/MyStore", "mystore.txt", stored.toString());
		Favorite fav = Robolectric.buildActivity(Favorite.class).setup().get();
		ListView list = fav.findViewById(R.id.mystore_list);
		// Only the readable entry is listed, yet both stay stored.
		Wait.until(() -> list.getAdapter().getCount() == 1);
		assertEquals(2, SystemSettings.GetFavoriteParkNum(app));
	}

	@Test
	public void emptyFavouritesGoToList() throws Exception {
		Favorite fav = Robolectric.buildActivity(Favorite.class).setup().get();
		Wait.until(() -> fav.findViewById(R.id.mystore_nodatacon).getVisibility() == View.VISIBLE);
		// With nothing stored, the list is gone and the empty hint shows.
		assertEquals(View.GONE, fav.findViewById(R.id.mystore_list).getVisibility());
		// Delete-all with nothing stored only shows a toast.
		fav.findViewById(R.id.mystore_delall).performClick();
		assertEquals("您还没有收藏停车场...", ShadowToast.getTextOfLatestToast());
		// The link opens ParkList and finishes the favourites screen.
		fav.findViewById(R.id.mystore_gotoList).performClick();
		assertEquals(ParkList.class.getName(), Wait.nextStarted().getComponent().getClassName());
		assertTrue(fav.isFinishing());
	}

}
