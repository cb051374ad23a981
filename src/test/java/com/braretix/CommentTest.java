/*
 * Checks the comment screens against the server: CommentList pages through a park's comments five
 * at a time above a footer row, and ParkComment posts ratings and text, refusing empty or
 * over-140-character content. Posting uses only park 8; parks 1 and 3 are only read, with known
 * contents. The Weibo case signs in through a browser intent, feeds the callback URL back as a new
 * ParkComment, and expects the draft restored and the post mirrored into Weibo.lastStatus.
 */
package com.braretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braretix.util.web;
import com.weibo.net.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** CommentList's pages, ParkComment's post, refusals, draft and Weibo sync (park 8 only). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	/**
	 * Name of park 8, sent as parkName and expected inside the synced Weibo status.
	 */
	private static final String PARK8 = "王府井地下停车场";

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent park(Class<?> cls, int id) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("parkID", id).putExtra("parkName", PARK8);
	}

	/**
	 * The adapter holds one extra footer row, so count minus 1 is the number of comments; also
	 * waiting for the loading bar to be gone makes sure the page has finished.
	 */
	private static ListView list(int id, int rows) throws Exception {
		ListView lv = start(CommentList.class, park(CommentList.class, id)).findViewById(R.id.commentlist_list);
		View loading = lv.findViewById(R.id.parklist_footer_loadingbar);
		Wait.until(() -> loading.getVisibility() == View.GONE && lv.getAdapter().getCount() - 1 == rows);
		return lv;
	}

	private static CharSequence hint(ListView lv) {
		return ((TextView) lv.findViewById(R.id.parklist__footer_hinttxt)).getText();
	}

	/**
	 * Builds the row view fresh from the adapter, so it works for rows that are not laid out on
	 * screen.
	 */
	private static String row(ListView lv, int i, int viewId) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(viewId)).getText().toString();
	}

	/**
	 * A page size of 1000 fetches all of park 8's comments in one request so they can be counted.
	 */
	private static int park8Comments() {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("id", "8"));
		p.add(new BasicNameValuePair("pagesize", "1000"));
		return new web().GetParkComment(p).optJSONArray("Data").length();
	}

	/**
	 * Waits for the page content to show before filling in; stars go to the five rating bars in
	 * order, bars beyond them are left as they are, and null text leaves the field untouched, for
	 * example a restored draft.
	 */
	private static ParkComment comment(Intent intent, String text, int... stars) throws Exception {
		ParkComment a = start(ParkComment.class, intent);
		Wait.until(() -> a.findViewById(R.id.parkcomment_pageCon).getVisibility() == View.VISIBLE);
		int[] bars = { R.id.comment_rtbCarNum, R.id.comment_rtbPrice, R.id.comment_rtbSanitation,
				R.id.comment_rtbdifficulty, R.id.comment_rtbindication };
		for (int i = 0; i < stars.length; i++)
			((RatingBar) a.findViewById(bars[i])).setRating(stars[i]);
		if (text != null)
			((EditText) a.findViewById(R.id.comment_content)).setText(text);
		return a;
	}

	private static void post(Activity a, String toast) throws Exception {
		// Clearing earlier toasts stops a previous identical toast from satisfying the wait.
		ShadowToast.reset();
		a.findViewById(R.id.comment_btnSumbit).performClick();
		Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentListShowsParkOneNewestFirst() throws Exception {
		// Park 1 has three comments, newest first, so all fit on one page and the footer offers
		// dragging down for more.
		ListView lv = list(1, 3);
		assertEquals("阿明", row(lv, 0, R.id.commentlist_item_userName));
		assertEquals("周末很难找到车位。", row(lv, 1, R.id.commentlist_item_content));
		assertEquals("小王", row(lv, 2, R.id.commentlist_item_userName));
		assertEquals("向下拖动查看更多结果。", hint(lv));
		// Park 3 has none, which switches the footer to the empty message.
		assertEquals("还没有人签到，快快留下你的脚印吧.", hint(list(3, 0)));
	}

	@Test
	public void commentListLoadsFiveThenNextPageWhenScrollingStops() throws Exception {
		// Six posts make sure park 8 has more than one page of five.
		for (int i = 0; i < 6; i++)
			assertTrue(new web().PostComment(8, "3,3,3,3,3", "第" + i + "条 " + System.nanoTime(), 0, "", ""));
		int total = park8Comments();
		ListView lv = list(8, 5);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Going idle loads the next page: a total of 7 shows 7 rows, while a total of 40 stops at
		// 10.
		Wait.until(() -> lv.getAdapter().getCount() - 1 == Math.min(total, 10));
	}

	@Test
	public void postedCommentComesFirstInCommentList() throws Exception {
		String text = "好停车 " + System.nanoTime();
		ParkComment a = comment(park(ParkComment.class, 8), text, 4, 3, 5, 2, 4);
		post(a, "评论成功!");
		// The text box is cleared after a successful post.
		assertEquals("", ((EditText) a.findViewById(R.id.comment_content)).getText().toString());
		ListView lv = list(8, Math.min(park8Comments(), 5));
		assertEquals(text, row(lv, 0, R.id.commentlist_item_content));
		// With no login, the post is shown under the anonymous name.
		assertEquals("匿名用户", row(lv, 0, R.id.commentlist_item_userName));
	}

	@Test
	public void emptyAndOverlongCommentsAreRefused() throws Exception {
		ParkComment a = comment(park(ParkComment.class, 8), " \n ");
		post(a, "请输入评论内容");
		// 141 copies of one character, one over the limit.
		String s141 = new String(new char[141]).replace('\0', '长');
		((EditText) a.findViewById(R.id.comment_content)).setText(s141);
		// The counter reports the excess, 141 minus 140, as 1.
		assertEquals("评价 (已超出1字)", ((TextView) a.findViewById(R.id.comment_textNumTips)).getText());
		post(a, "你的评论内容不能超过140个字");
		((EditText) a.findViewById(R.id.comment_content)).setText(s141.substring(1));
		// With one character dropped the text is exactly 140 long and is accepted.
		post(a, "评论成功!");
	}

	@Test
	public void draftIsRestoredAfterWeiboLoginAndPostSyncs() throws Exception {
		// Clears the last status so the check below sees only this post.
		Weibo.lastStatus = null;
		String text = "微博同步 " + System.nanoTime();
		ParkComment a = comment(park(ParkComment.class, 8), text, 2, 4, 3, 5, 1);
		a.findViewById(R.id.comment_sinaWeiboSignIn).performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Authorizing the browser URL for user 1001 yields the callback URL the app receives.
		String callback = Weibo.authorize(browser.getData().toString(), "1001");

		// The callback intent starts a new ParkComment; null text keeps whatever the draft restore
		// put in the field.
		ParkComment b = comment(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)), null);
		assertEquals(text, ((EditText) b.findViewById(R.id.comment_content)).getText().toString());
		assertEquals(5, (int) ((RatingBar) b.findViewById(R.id.comment_rtbdifficulty)).getRating());
		assertEquals(1, (int) ((RatingBar) b.findViewById(R.id.comment_rtbindication)).getRating());
		CheckBox sync = b.findViewById(R.id.comment_isSyncToWeibo);
		assertTrue(sync.isEnabled() && sync.isChecked());
		// The Weibo user name arrives later, so the private field is polled before posting.
		Wait.until(() -> "微博用户1001".equals(ReflectionHelpers.getField(b, "_username")));
		post(b, "评论成功!");
		// The status must mention the park name and end with the comment text.
		assertTrue(Weibo.lastStatus, Weibo.lastStatus.contains(PARK8) && Weibo.lastStatus.endsWith(text));
		ListView lv = list(8, Math.min(park8Comments(), 5));
		assertEquals(text, row(lv, 0, R.id.commentlist_item_content));
		assertEquals("微博用户1001", row(lv, 0, R.id.commentlist_item_userName));
		// A fresh ParkComment still offers sync and has it checked, so the Weibo login is kept.
		CheckBox stored = comment(park(ParkComment.class, 8), null).findViewById(R.id.comment_isSyncToWeibo);
		assertTrue(stored.isEnabled() && stored.isChecked());
	}
}
