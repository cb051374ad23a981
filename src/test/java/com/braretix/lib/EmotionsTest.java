package com.braretix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.braretix.Wait;
import com.braretix.lib.widget.EmotionsAlertDialog;
import com.braretix.lib.widget.EmotionsGridView;
import com.braretix.lib.widget.EmotionsPopupWindow;
import com.braretix.lib.xml.Emotions;
import com.braretix.lib.xml.EmotionsXMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmotionsTest {
	private Activity act;
	private View v;
	private EditText et;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// This layout holds the emotion grid, and it is not in a window until a test attaches it
		// or a picker shows it.
		v = act.getLayoutInflater().inflate(R.layout.emotions_layout, null);
		et = new EditText(act);
		// The cursor sits at 0, yet the expected text is 好 followed by the phrase. So a pick
		// appends at the end, and the tests check that the cursor then moves to the end.
		et.setText("好");
		et.setSelection(0);
	}

	private static void check(Emotions e, String phrase, String url) {
		assertEquals(phrase, e.getPhrase());
		assertEquals(url, e.getUrl());
	}

	@Test
	public void parser_readsResource() throws Exception {
		List<Emotions> l = EmotionsXMLParser.parseByString(act.getResources().getXml(R.xml.sina_emotions));
		assertEquals(4, l.size());
		check(l.get(0), "[哈哈]", "emotions/haha.png");
		check(l.get(3), "[泪]", "emotions/lei.png");
		// A parser already advanced past the document start still yields all four entries.
		XmlResourceParser p = act.getResources().getXml(R.xml.sina_emotions);
		p.next();
		p.next(); // 已过文档开头
		assertEquals(4, EmotionsXMLParser.parseByString(p).size());
	}

	@Test
	public void parser_readsFileUrl() throws Exception {
		File f = new File(act.getCacheDir(), "e.xml");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// [酷] is read even though the tag names differ in case. The phrase directly under the
			// root is not an entry, unknown tags are skipped, and an entry without url gets a null
			// url.
			out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><emotions><phrase>[外]</phrase>"
					+ "<Emotion><PHRASE>[酷]</PHRASE><url>emotions/ku.png</url><type>face</type>"
					+ "<is_hot>false</is_hot><Is_Common>true</Is_Common></Emotion>"
					+ "<emotion><phrase>[晕]</phrase></emotion></emotions>").getBytes("UTF-8"));
		}
		List<Emotions> l = EmotionsXMLParser.parseByString("file://" + f.getAbsolutePath());
		assertEquals(2, l.size());
		check(l.get(0), "[酷]", "emotions/ku.png");
		check(l.get(1), "[晕]", null);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The second emotion element is never closed, and the parse error surfaces as a
			// RuntimeException.
			out.write("<emotions><emotion><phrase>[酷]</phrase></emotion><emotion></emotions>".getBytes("UTF-8"));
		}
		assertThrows(RuntimeException.class, () -> EmotionsXMLParser.parseByString("file://" + f.getAbsolutePath()));
	}

	@Test
	public void gridView_showsEachImage() throws Exception {
		GridView gv = new EmotionsGridView(act, v, et).getGridView();
		act.setContentView(v);
		// Children appear only once the grid is laid out in the window, so the test waits for all
		// four.
		Wait.until(() -> gv.getChildCount() == 4);
		for (int i = 0; i < 4; i++) {
			BitmapDrawable d = (BitmapDrawable) ((ImageView) gv.getChildAt(i)).getDrawable();
			assertEquals(24, d.getBitmap().getWidth());
		}
	}

	@Test
	public void alertDialog_appendsTappedPhraseAndCloses() throws Exception {
		Button trigger = new Button(act);
		new EmotionsAlertDialog(act, v, et).setOnOutWindow(trigger, v, 300, 200);
		// The dialog shows only when the trigger is clicked.
		trigger.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Index 1 is the [嘻嘻] entry, and the pick also dismisses the dialog.
		tap(1);
		assertEquals("好[嘻嘻]", et.getText().toString());
		assertEquals(et.length(), et.getSelectionStart());
		assertFalse(d.isShowing());
	}

	@Test
	public void popupWindow_appendsTappedPhraseAndClosesOnBack() throws Exception {
		Button trigger = new Button(act);
		act.setContentView(trigger);
		new EmotionsPopupWindow(act, v, et, 300, 200).setOnOutWindow(trigger, trigger, Gravity.BOTTOM, 0, 0);
		trigger.performClick();
		PopupWindow p = shadowOf(act.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		tap(2);
		assertEquals("好[爱你]", et.getText().toString());
		assertEquals(et.length(), et.getSelectionStart());
		assertFalse(p.isShowing());
		// A second click reopens the same popup, and a back key on its laid-out, focused content
		// closes it.
		trigger.performClick();
		assertTrue(p.isShowing());
		Wait.until(() -> v.isLaidOut());
		v.requestFocus();
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(p.isShowing());
	}

	@Test
	public void popupWindowWithoutSize_wrapsItsContent() throws Exception {
		Button trigger = new Button(act);
		act.setContentView(trigger);
		new EmotionsPopupWindow(act, v, et).setOnOutWindow(trigger, trigger, Gravity.BOTTOM, 0, 0);
		trigger.performClick();
		// Without a size, the popup's content still gets a non-zero width and height.
		Wait.until(() -> v.getWidth() > 0 && v.getHeight() > 0);
	}

	private void tap(int i) throws Exception {
		GridView gv = (GridView) v.findViewById(R.id.emotions_GridViewID);
		// Child i must exist before it can be clicked, and the grid creates children only during
		// layout.
		Wait.until(() -> gv.getChildCount() > i);
		assertNotNull(gv.getOnItemClickListener());
		gv.performItemClick(gv.getChildAt(i), i, i);
	}
}
