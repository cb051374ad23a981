/*
 * Tests the park page ParkMainTab, which uses LocalActivityManager to put embedded activities into
 * a container view: details, route and comment list, switched by the tab buttons. open() builds
 * the page as the list would and waits for the details content to show. in() reaches controls
 * inside whichever embedded page the container currently holds. The tests check the details and
 * star image, adding and removing a favourite, the ten-favourite cap read from the stored file,
 * and how correction mode behaves across tab switches.
 */
package com.braretix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.braretix.util.SystemSettings;
import com.braretix.util.Utils;
import com.braretix.util.web;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 车库详情页（ParkMainTab 内嵌 ParkDetails）、收藏、三个标签、纠错模式 */
@RunWith(RobolectricTestRunner.class)
public class ParkMainTabTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One correction button per editable detail. All of them are hidden outside correction mode
	 * and shown inside it.
	 */
	static final int[] CORRECT = {R.id.parkdetails_btncorrect_name, R.id.parkdetails_btncorrect_address,
			R.id.parkdetails_btncorrect_price, R.id.parkdetails_btncorrect_rentprice,
			R.id.parkdetails_btncorrect_openTimeDesc, R.id.parkdetails_btncorrect_othersDesc};

	/* 像 ParkList 那样打开车库页，等详情载入 */
	static ParkMainTab open(int id, String name, double lat, double lng) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ParkMainTab.class).putExtra("parkID", id)
				.putExtra("parkName", name).putExtra("Lat", lat).putExtra("Lng", lng);
		// LocalActivityManager 启动内嵌页时，SDK 35 按此开关去问系统 Context（Robolectric 里没有），关掉它
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake flags object is written into the static FEATURE_FLAGS field by reflection, so
		// later reads through Flags see the switch turned off.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ParkMainTab tab = Robolectric.buildActivity(ParkMainTab.class, i).setup().get();
		// Visible main content means the details have loaded.
		Wait.until(() -> in(tab, R.id.parkdetails_maincontent).getVisibility() == View.VISIBLE);
		return tab;
	}

	/* 容器里正显示的内嵌页中的控件（内嵌页的 DecorView 挡住了 Activity.findViewById） */
	static View in(ParkMainTab tab, int id) {
		// Child 0 of containerBody is the root of the embedded page. Searching from it finds views
		// that Activity.findViewById misses.
		return ((ViewGroup) tab.findViewById(R.id.containerBody)).getChildAt(0).findViewById(id);
	}

	static String text(ParkMainTab tab, int id) {
		return ((TextView) in(tab, id)).getText().toString();
	}

	@Test
	public void showsParkDetails() throws Exception {
		ParkMainTab tab = open(1, "南京东路公共停车场", 31.2388, 121.482);
		assertEquals("南京东路公共停车场", ((TextView) tab.findViewById(R.id.parktab_parkName)).getText().toString());
		assertEquals("南京东路公共停车场", text(tab, R.id.parkdetails_title));
		assertEquals("上海市黄浦区南京东路300号", text(tab, R.id.parkdetails_address));
		assertEquals("15", text(tab, R.id.parkdetails_price));
		assertEquals("首小时15元,次小时10元\n商场购物满200元免费停车2小时", text(tab, R.id.parkdetails_priceDetails));
		assertEquals("08:00~22:00", text(tab, R.id.parkdetails_openTimeDesc));
		assertEquals("入口在九江路", text(tab, R.id.parkdetails_othersDesc));
		// The expected image is star plus the server's TotalScore, with 0 raised to 1, so star0 is
		// never expected. For example, a TotalScore of 4 expects drawable star4.
		int score = Math.max(1, new web().GetParkDetails(1).getInt("TotalScore"));
		// The resource ID is looked up by full name and compared with the resource the ImageView's
		// drawable was created from.
		assertEquals(app.getResources().getIdentifier("com.braretix:drawable/star" + score, null, null),
				shadowOf(((ImageView) in(tab, R.id.parkdetails_stars)).getDrawable())
						.getCreatedFromResId());
		for (int id : CORRECT)
			assertEquals(View.GONE, in(tab, id).getVisibility());
		in(tab, R.id.parkdetails_btnSingIn).performClick();
		// nextStarted does not wait, so the sign-in click must start ParkComment before it
		// returns.
		Intent sign = Wait.nextStarted();
		assertEquals(ParkComment.class.getName(), sign.getComponent().getClassName());
		assertEquals(1, sign.getIntExtra("parkID", 0));
		assertEquals("南京东路公共停车场", sign.getStringExtra("parkName"));

		// 免费车库：价格写“免费”，没有开放时间
		tab = open(3, "福州路免费停车场", 31.24, 121.477);
		assertEquals("免费", text(tab, R.id.parkdetails_price));
		assertEquals(View.GONE, in(tab, R.id.parkdetails_price_desc).getVisibility());
		assertEquals("免费", text(tab, R.id.parkdetails_priceDetails));
		assertEquals("--", text(tab, R.id.parkdetails_openTimeDesc));
		assertEquals("车位较少", text(tab, R.id.parkdetails_othersDesc));
	}

	@Test
	public void favouriteAddAndRemove() throws Exception {
		ParkMainTab tab = open(2, "外滩中心停车库", 31.2415, 121.486);
		ImageButton store = tab.findViewById(R.id.parktab_store);
		// The store button's tag holds the favourite state as a Boolean, false while the park is
		// not stored.
		assertEquals(false, store.getTag());
		store.performClick();
		// The success toast is awaited with Wait.until instead of being checked at once.
		Wait.until(() -> "收藏成功...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(true, store.getTag());
		assertTrue(SystemSettings.IsFavoriteContainPark(app, 2));
		// The stored favourite keeps the park's name under ParkName.
		assertEquals("外滩中心停车库", SystemSettings.GetAllFavorite(app).getJSONObject(0).getString("ParkName"));
		// 再次打开：已收藏
		assertEquals(true, ((ImageButton) open(2, "外滩中心停车库", 31.2415, 121.486).findViewById(R.id.parktab_store)).getTag());
		store.performClick();
		// Removing a favourite takes effect during the click itself, so no wait is needed.
		assertEquals(false, store.getTag());
		assertFalse(SystemSettings.IsFavoriteContainPark(app, 2));
	}

	@Test
	public void eleventhFavouriteRefused() throws Exception {
		// Builds ten favourites, IDs 1 and 3 through 11 with park 2 left out, as a JSON array. The
		// substring drops the trailing comma before the closing bracket.
		StringBuilder ten = new StringBuilder("[");
		for (int id : new int[] {1, 3, 4, 5, 6, 7, 8, 9, 10, 11})
			ten.append(new JSONObject().put("ID", id)).append(',');
		// The array is written straight to the favourites file before the page opens, so the page
		// starts with ten stored parks.
		Utils.writeFileData(app, "IPark/MyStore", "mystore.txt", ten.substring(0, ten.length() - 1) + "]");
		ParkMainTab tab = open(2, "外滩中心停车库", 31.2415, 121.486);
		ImageButton store = tab.findViewById(R.id.parktab_store);
		store.performClick();
		Wait.until(() -> "您最多只能收藏10个停车场！".equals(ShadowToast.getTextOfLatestToast()));
		// The eleventh add is refused: the tag stays false, the count stays 10 and park 2 is not
		// stored.
		assertEquals(false, store.getTag());
		assertEquals(10, SystemSettings.GetFavoriteParkNum(app));
		assertFalse(SystemSettings.IsFavoriteContainPark(app, 2));
	}

	@Test
	public void tabsAndCorrectionMode() throws Exception {
		ParkMainTab tab = open(1, "南京东路公共停车场", 31.2388, 121.482);
		TextView correct = tab.findViewById(R.id.parktab_correct);
		// The first click turns correction mode on and relabels the button. The second turns it
		// off again. The third turns it on, so the later return to details can be seen to reset
		// it.
		correct.performClick();
		assertEquals("取消", correct.getText().toString());
		for (int id : CORRECT)
			assertEquals(View.VISIBLE, in(tab, id).getVisibility());
		correct.performClick();
		assertEquals("纠错", correct.getText().toString());
		for (int id : CORRECT)
			assertEquals(View.GONE, in(tab, id).getVisibility());
		correct.performClick();

		// 路线：ParkLine 拿到车库的经纬度
		tab.findViewById(R.id.parktab_btnMapLine).performClick();
		// The route tab is registered under Module2. Its parkGeoPoint holds the intent's
		// coordinates in E6, so 31.2388 becomes 31238800.
		ParkLine line = (ParkLine) tab.getLocalActivityManager().getActivity("Module2");
		assertEquals(31238800, line.parkGeoPoint.getLatitudeE6());
		assertEquals(121482000, line.parkGeoPoint.getLongitudeE6());
		// On the route tab the correction button is hidden and the store button stays visible.
		assertEquals(View.GONE, correct.getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.parktab_store).getVisibility());

		// 评论：CommentList 载入这个车库的评论，标题栏换成评价按钮
		tab.findViewById(R.id.parktab_btnSignIn).performClick();
		// The comment tab is Module3, and it receives the same parkID.
		CommentList comments = (CommentList) tab.getLocalActivityManager().getActivity("Module3");
		assertEquals(1, comments.getIntent().getIntExtra("parkID", 0));
		ListView list = (ListView) in(tab, R.id.commentlist_list);
		// Waits until a known seed comment appears in the list, which shows the comments have
		// loaded.
		Wait.until(() -> shadowOf(list).findIndexOfItemContainingText("阿明") >= 0);
		// On the comment tab the store button is hidden and the sign button takes its place.
		assertEquals(View.GONE, tab.findViewById(R.id.parktab_store).getVisibility());
		tab.findViewById(R.id.parktab_sign).performClick();
		Intent sign = Wait.nextStarted();
		assertEquals(ParkComment.class.getName(), sign.getComponent().getClassName());
		assertEquals(1, sign.getIntExtra("parkID", 0));

		// 回到详情：纠错按钮复位，纠错项隐藏
		tab.findViewById(R.id.parktab_btnDetails).performClick();
		assertEquals(View.VISIBLE, correct.getVisibility());
		assertEquals("纠错", correct.getText().toString());
		assertEquals("南京东路公共停车场", text(tab, R.id.parkdetails_title));
		for (int id : CORRECT)
			assertEquals(View.GONE, in(tab, id).getVisibility());
	}
}
