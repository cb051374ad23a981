package com.braretix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.braretix.MainMenu;
import com.braretix.Wait;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: AutoUpdate downloads the APK and opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	@Test
	public void updateOfferDownloadsApkAndOpensInstaller() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenu.class).putExtra("canUpdate", true);
		MainMenu a = Robolectric.buildActivity(MainMenu.class, intent).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = Wait.started();
		File apk = new File(Environment.getExternalStorageDirectory() + "/IPark/download", "IPark.apk");
		assertEquals(150, apk.length());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(0).tickerText.toString().endsWith("下载完成"));
	}
}
