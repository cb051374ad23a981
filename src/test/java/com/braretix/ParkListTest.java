/*
 * Exercises ParkList, a paged list of parks whose last adapter row is a footer with a loading bar
 * and a hint. The helpers read rows through the adapter and skip that footer. loaded() waits for
 * the footer's loading bar to hide, which marks a finished page. The tests cover paging by
 * scrolling to the end, keyword and free-only searches, recentring on the device location, opening
 * a park from a row, and a centre passed over from the map. start() must run first, because it
 * sets act and list and waits for the first page.
 */
package com.braretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.util.SystemSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParkListTest {
	private ParkList act;
	private ListView list;

	private void start(Intent intent) throws Exception {
		SystemSettings.GetCurCity(RuntimeEnvironment.getApplication()); // 启动页先设好城市
		act = Robolectric.buildActivity(ParkList.class, intent).setup().get();
		list = act.findViewById(R.id.parklist);
		loaded();
	}

	private View footer() {
		ListAdapter a = list.getAdapter();
		// The footer is the last position, count minus one. getView with a null convertView builds
		// a new view that shows the footer's current state.
		return a.getView(a.getCount() - 1, null, list);
	}

	private void loaded() throws Exception {
		Wait.until(() -> footer().findViewById(R.id.parklist_footer_loadingbar).getVisibility() == View.GONE);
	}

	// 列表中各行的停车场ID；别的测试会新增停车场，只比对种子停车场(ID<10)
	private List<Long> all() {
		List<Long> ids = new ArrayList<Long>();
		// Stops one short of getCount so the footer row is never taken for a park.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			ids.add(list.getAdapter().getItemId(i));
		return ids;
	}

	private String ids() {
		StringBuilder s = new StringBuilder();
		for (long id : all())
			if (id < 10)
				s.append(id).append(',');
		return s.toString();
	}

	private int pos(long id) {
		// Gives -1 when the ID is not in the list.
		return all().indexOf(id);
	}

	private String row(int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private String hint() {
		return ((TextView) footer().findViewById(R.id.parklist__footer_hinttxt)).getText().toString();
	}

	// 像用户把列表拉到底(页脚露出)后松手
	private void scrollToEnd() throws Exception {
		// Scrolls by one list height at a time, at most nine times, until the footer is visible.
		// Then the idle scroll state is sent by hand to the list's scroll listener, which is the
		// path the test relies on to load the next page.
		for (int i = 0; i < 9 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			list.scrollListBy(list.getHeight());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		loaded();
	}

	@Test
	public void nearbyPagesThenEnd() throws Exception {
		start(new Intent());
		// The first page holds five parks.
		assertEquals(5, all().size());
		assertEquals("向下拖动查看更多结果。", hint());
		// 每次拉到底加载下一页，直到再拉也没有新的
		for (int i = 0, n = 0; i < 9 && n != all().size(); i++) {
			n = all().size();
			scrollToEnd();
		}
		assertEquals("3,1,2,4,5,6,", ids());
		// No ID appears twice across the loaded pages.
		assertEquals(all().size(), new HashSet<Long>(all()).size());
		assertEquals("免费", row(pos(3), R.id.parklist_item_price));
		// Address rows end with the distance in metres. Park 3 is 399 metres from the default
		// centre.
		assertTrue(row(pos(3), R.id.parklist_item_addr).endsWith("(399米)"));
		assertEquals("15", row(pos(1), R.id.parklist_item_price));
		click(R.id.parklist_priceType);
		loaded();
		// With the free-only toggle on, only parks 3 and 5 remain, in that order.
		assertEquals("[3, 5]", all().toString());
	}

	@Test
	public void keywordSearches() throws Exception {
		start(new Intent().putExtra("keywords", "免费"));
		assertEquals("3,5,", ids());
		// Rows from a keyword search carry no distance suffix.
		assertFalse(row(0, R.id.parklist_item_addr).endsWith("米)"));
		search("南京东路");
		Wait.background(); // 这一页取回前又换了搜索
		search("停车库");
		Wait.background();
		loaded();
		// Two searches were issued back to back. Only the last one's rows, 2 and 6, may be listed,
		// so a page from the earlier search must not show up.
		assertEquals("2,6,", ids());
		click(R.id.parklist_priceType);
		loaded();
		assertEquals("", ids());
		assertEquals("没有找到匹配的停车场数据，请重试。", hint());
		// A blank keyword is refused with a toast instead of being searched.
		search(" ");
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
	}

	private void search(String text) {
		((TextView) act.findViewById(R.id.parklist_txtSearch)).setText(text);
		click(R.id.parklist_btnSearch);
	}

	// 用户在输入框里输入后点按钮，焦点在输入框
	private void click(int id) {
		shadowOf(act).setCurrentFocus(act.findViewById(R.id.parklist_txtSearch));
		act.findViewById(id).performClick();
	}

	@Test
	public void myLocationRecentres() throws Exception {
		start(new Intent());
		act.findViewById(R.id.parklist_btn_loc).performClick();
		TextView loc = act.findViewById(R.id.parklist_loctxt);
		// With no location yet, the button reports that it cannot locate the device.
		assertEquals("无法定位，请重试", loc.getText().toString());
		// The in-progress text is set first, so the test can see that the failing callback
		// restores the error text.
		loc.setText("定位中，请稍候...");
		act.new MySearchListener().onGetAddrResult(null, 100); // 反查失败
		assertEquals("无法定位，请重试", loc.getText().toString());
		Location fix = new Location("gps");
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Advances the looper clock 10 ms so the location is handled before the button is pressed
		// again.
		Wait.idleFor(10);
		act.findViewById(R.id.parklist_btn_loc).performClick();
		loaded();
		// The label joins the looked-up address with the location in E6 units, so 31.2304 becomes
		// 31230400.
		assertEquals("当前位置：上海市黄浦区人民大道( 31230400,121473700 )", loc.getText().toString());
		assertTrue(row(0, R.id.parklist_item_addr).endsWith("(0米)"));
		// Park 4 is 0 metres from the device location, so it comes first.
		assertEquals(4, all().get(0).longValue());
	}

	@Test
	public void rowOpensParkAndMapButton() throws Exception {
		start(new Intent().putExtra("keywords", "南京东路"));
		// Clicks position 0 with id 1 and no view, as a tap on the first row would.
		list.performItemClick(null, 0, 1);
		Intent park = Wait.started();
		assertEquals(ParkMainTab.class.getName(), park.getComponent().getClassName());
		assertEquals(1, park.getIntExtra("parkID", 0));
		assertEquals("南京东路公共停车场", park.getStringExtra("parkName"));
		assertEquals(31.2388, park.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals(121.482, park.getDoubleExtra("Lng", 0), 1e-9);
		act.findViewById(R.id.parklist_gomap).performClick();
		assertEquals(MapSearch.class.getName(), Wait.started().getComponent().getClassName());
	}

	// 地图页转来时带着地图中心(陆家嘴)，列表以它为中心
	@Test
	public void centreFromMap() throws Exception {
		// Lat and Lng extras set the list centre. Park 6 lies there, so it is listed first at 0
		// metres.
		start(new Intent().putExtra("Lat", 31.2397).putExtra("Lng", 121.4998));
		assertEquals(6, all().get(0).longValue());
		assertTrue(row(0, R.id.parklist_item_addr).endsWith("(0米)"));
	}
}
