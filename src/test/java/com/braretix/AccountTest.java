/*
 * Drives the Reg, Login and MyHome screens under Robolectric and checks each outcome: the screen
 * started next, error labels, toasts, and what stays stored afterwards. Accounts are created
 * either through the forms or directly with web, and every address comes from email(), so each run
 * works with new accounts. Helpers build a fresh activity per call, fill it and click submit,
 * leaving the caller to inspect the result.
 */
package com.braretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reg, Login and MyHome against the park server (unique e-mails). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The nanoTime suffix gives each call its own address, so registering does not trip the
	 * server's existing-email check by accident.
	 */
	private static String email() {
		return "u" + System.nanoTime() + "@example.com";
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the activity after the click so callers can check its error labels, whether it is
	 * finishing, or what it started.
	 */
	private static Reg reg(String email, String nick, String pwd, String pwd2) {
		Reg a = Robolectric.buildActivity(Reg.class).setup().get();
		type(a, R.id.reg_email, email);
		type(a, R.id.reg_nickName, nick);
		type(a, R.id.reg_pwd, pwd);
		type(a, R.id.reg_pwd2, pwd2);
		a.findViewById(R.id.reg_sumbit).performClick();
		return a;
	}

	private static Login login(String email, String pwd) {
		Login a = Robolectric.buildActivity(Login.class).setup().get();
		type(a, R.id.login_email, email);
		type(a, R.id.login_password, pwd);
		a.findViewById(R.id.login_sumbit).performClick();
		return a;
	}

	/**
	 * A refusal means the named error label is visible with exactly this text and no next activity
	 * was started.
	 */
	private static void refused(Activity a, int msgId, String msg) {
		assertEquals(View.VISIBLE, a.findViewById(msgId).getVisibility());
		assertEquals(msg, text(a, msgId));
		assertNull(Wait.nextStarted());
	}

	@Test
	public void regLogsInAndOpensMyHome() throws Exception {
		String email = email();
		Reg a = reg(email, "新用户", "123456", "123456");
		// A successful registration must hand over to MyHome and finish Reg; the separately built
		// MyHome then shows the new account, so the user info was saved.
		assertEquals(MyHome.class.getName(), Wait.started().getComponent().getClassName());
		assertTrue(a.isFinishing());
		MyHome home = Robolectric.buildActivity(MyHome.class).setup().get();
		assertEquals(email, text(home, R.id.myhome_email));
		assertEquals("新用户", text(home, R.id.myhome_nickName));
	}

	@Test
	public void regFormRefusals() {
		// Each call breaks one field only; the two password cases probe the 6~18 bounds with 5 and
		// 19 characters.
		refused(reg("", "n", "123456", "123456"), R.id.reg_error_emailmsg, "邮箱不能为空");
		refused(reg("a@b", "n", "123456", "123456"), R.id.reg_error_emailmsg, "邮箱格式不正确");
		refused(reg(email(), "", "123456", "123456"), R.id.reg_error_nickNamemsg, "昵称不能为空");
		refused(reg(email(), "n", "12345", "12345"), R.id.reg_error_pwdmsg, "密码必须为6~18位数字、字母、字符");
		refused(reg(email(), "n", "1234567890123456789", "1234567890123456789"), R.id.reg_error_pwdmsg,
				"密码必须为6~18位数字、字母、字符");
		refused(reg(email(), "n", "123456", "123457"), R.id.reg_error_pwd2msg, "两次密码不一致");
	}

	@Test
	public void regRefusedByServerWhenEmailTaken() throws Exception {
		String email = email();
		// Registers the address directly first, so the form's attempt passes the local checks and
		// is refused by the server.
		assertTrue(new web().Reg(email, "123456", "先来").getBoolean("IsSuccess"));
		Reg a = reg(email, "后到", "123456", "123456");
		// The submit button is enabled again once the request has answered, so waiting on it waits
		// for the reply.
		Wait.until(() -> a.findViewById(R.id.reg_sumbit).isEnabled());
		// The expected toast keeps its trailing space, because the comparison is exact.
		assertEquals("邮箱已存在 ", ShadowToast.getTextOfLatestToast());
		assertNull(Wait.nextStarted());
	}

	@Test
	public void loginOpensMyHomeWhichShowsAccountAndLogsOut() throws Exception {
		String email = email();
		new web().Reg(email, "secret1", "小张");
		Login a = login(email, "secret1");
		assertEquals(MyHome.class.getName(), Wait.started().getComponent().getClassName());
		assertTrue(a.isFinishing());
		MyHome home = Robolectric.buildActivity(MyHome.class).setup().get();
		assertEquals(email, text(home, R.id.myhome_email));
		assertEquals("小张", text(home, R.id.myhome_nickName));
		// After login the password must not be kept in the Settings preferences.
		assertFalse(home.getSharedPreferences("Settings", 0).contains("Password"));
		// Stores a Weibo token before logging out, so the comment page below can show that logout
		// dropped it too.
		SystemSettings.AddWeiboToken(home, "token", "secret", "1001");
		home.findViewById(R.id.myhome_loginout).performClick();
		assertEquals(Login.class.getName(), Wait.started().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// A UserID of 0 marks the logged-out state.
		assertEquals(0, SystemSettings.GetUserInfo(home).getInt("UserID"));
		// 微博登录也一并忘掉：评论页不再提供同步
		ParkComment comment = Robolectric.buildActivity(ParkComment.class,
				new Intent(home, ParkComment.class).putExtra("parkID", 8)).setup().get();
		CheckBox sync = comment.findViewById(R.id.comment_isSyncToWeibo);
		assertFalse(sync.isEnabled() || sync.isChecked());
	}

	@Test
	public void loginRefusalsAndGoReg() throws Exception {
		String email = email();
		new web().Reg(email, "secret1", "小张");
		Login a = login(email, "wrong12");
		// A wrong password is refused by the server, so the toast is awaited rather than read at
		// once.
		Wait.until(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// An empty e-mail is refused locally with a toast and no screen change, checked on a
		// second, fresh Login.
		login("", "x");
		assertEquals("邮箱和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(Wait.nextStarted());
		// The register link on the first Login opens Reg.
		a.findViewById(R.id.login_goReg).performClick();
		assertEquals(Reg.class.getName(), Wait.nextStarted().getComponent().getClassName());
	}
}
