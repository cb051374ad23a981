/*
 * Opens park 9's tab in correction mode before each test, then drives its five correction dialogs:
 * name, rent, address, opening time and other notes. Each submit must close its dialog, wait for
 * the thank-you toast and read the park back from the server to see the change. Empty input keeps
 * the dialog open with a refusal toast and leaves the server data unchanged.
 */
package com.braretix;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.braretix.util.web;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 车库纠错的五个对话框把 EditPark 发到服务器（只用 9 号车库），空内容不提交 */
@RunWith(RobolectricTestRunner.class)
public class CorrectionTest {
	private ParkMainTab tab;
	/**
	 * Microseconds modulo 1000, from 0 to 999, so repeated runs write different values; for n =
	 * 437 the rents are 27 and 7.
	 */
	private final int n = (int) (System.nanoTime() / 1000 % 1000);

	@Before
	public void openCorrectionMode() throws Exception {
		// Every test starts from park 9's tab with correction mode switched on.
		tab = ParkMainTabTest.open(9, "西单商场停车库", 39.91, 116.374);
		tab.findViewById(R.id.parktab_correct).performClick();
	}

	/**
	 * Clicks a button inside the tab and returns the dialog it opened, which must be showing.
	 */
	private Dialog dialog(int button) {
		ParkMainTabTest.in(tab, button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/* 提交并等服务器答复，然后从服务器读回 9 号车库 */
	private static JSONObject submit(Dialog d, int id) throws Exception {
		ShadowToast.reset();
		d.findViewById(id).performClick();
		// The dialog closes at once on submit, before the reply arrives.
		assertFalse(d.isShowing());
		Wait.until(() -> "感谢您为泊客提供数据。".equals(ShadowToast.getTextOfLatestToast()));
		return new web().GetParkDetails(9);
	}

	/**
	 * A refusal keeps the dialog open and only shows the empty-content toast.
	 */
	private static void refused(Dialog d, int id) {
		ShadowToast.reset();
		d.findViewById(id).performClick();
		assertEquals("纠错内容不能为空.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
	}

	/* 在时间按钮上用时间选择框选一个时间 */
	private static void pick(Dialog d, int id, int h, int m) {
		d.findViewById(id).performClick();
		TimePickerDialog p = (TimePickerDialog) ShadowDialog.getLatestDialog();
		p.updateTime(h, m);
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void fiveCorrectionsReachServer() throws Exception {
		Dialog d = dialog(R.id.parkdetails_btncorrect_name);
		// The surrounding spaces must be trimmed before sending.
		type(d, R.id.correct_name_parkname, " 西单停车库" + n + " ");
		assertEquals("西单停车库" + n, submit(d, R.id.correct_name_btnSumbit).getString("ParkName"));
		// The field is cleared after sending.
		assertEquals("", ((EditText) d.findViewById(R.id.correct_name_parkname)).getText().toString());

		d = dialog(R.id.parkdetails_btncorrect_price);
		// The price and rent-price buttons open the same dialog instance.
		assertSame(d, dialog(R.id.parkdetails_btncorrect_rentprice));
		type(d, R.id.correctpay_firsthourrent, "" + (n % 20 + 10));
		type(d, R.id.correctpay_secondhourrent, "" + n % 10);
		JSONObject park = submit(d, R.id.correctpay_sumbit);
		assertEquals(n % 20 + 10, park.getInt("FirstHourRent"));
		assertEquals(n % 10, park.getInt("NextHourRent"));

		d = dialog(R.id.parkdetails_btncorrect_address);
		type(d, R.id.correctaddress_content, "北京市西城区西单北大街" + n + "号");
		assertEquals("北京市西城区西单北大街" + n + "号", submit(d, R.id.correctaddress_sumbit).getString("Address"));

		d = dialog(R.id.parkdetails_btncorrect_openTimeDesc);
		pick(d, R.id.correcttime_btnstarttime, n % 10, n % 60);
		pick(d, R.id.correcttime_btnendtime, 20, 5);
		// Times are shown and stored as two-digit HH:mm; n = 437 picks 7 and 17, giving 07:17.
		String start = String.format("%02d:%02d", n % 10, n % 60);
		assertEquals(start, ((Button) d.findViewById(R.id.correcttime_btnstarttime)).getText().toString());
		park = submit(d, R.id.correcttime_btnSumbit);
		assertEquals(start, park.getString("StartWorkingTime"));
		assertEquals("20:05", park.getString("EndWorkingTime"));

		d = dialog(R.id.parkdetails_btncorrect_othersDesc);
		type(d, R.id.correctother_content, "入口在西单北大街" + n);
		assertEquals("入口在西单北大街" + n, submit(d, R.id.correctother_Sumbit).getString("Tips"));
	}

	@Test
	public void emptyInputRefused() throws Exception {
		String name = new web().GetParkDetails(9).getString("ParkName");
		Dialog d = dialog(R.id.parkdetails_btncorrect_name);
		// Whitespace only counts as empty.
		type(d, R.id.correct_name_parkname, "  ");
		refused(d, R.id.correct_name_btnSumbit);

		d = dialog(R.id.parkdetails_btncorrect_price);
		// Filling only the first-hour rent is still refused.
		type(d, R.id.correctpay_firsthourrent, "12");
		refused(d, R.id.correctpay_sumbit);

		refused(dialog(R.id.parkdetails_btncorrect_address), R.id.correctaddress_sumbit);
		refused(dialog(R.id.parkdetails_btncorrect_othersDesc), R.id.correctother_Sumbit);
		// Gives any stray request a second to land before checking that the name is unchanged.
		Wait.idleFor(1000);
		assertEquals(name, new web().GetParkDetails(9).getString("ParkName"));
	}
}
