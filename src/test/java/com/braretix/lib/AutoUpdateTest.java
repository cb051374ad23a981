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
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.braretix.MainMenu;
import com.braretix.Wait;
import com.braretix.lib.util.CommonWebAPI;
import com.braretix.lib.util.DeviceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 17 and 19: AutoUpdate downloads the APK and opens the installer; addDownCount is counted. */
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

	@Test
	public void addDownCountIsCounted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		DeviceInfo device = new DeviceInfo(app);
		CommonWebAPI api = new CommonWebAPI();
		int first = api.addDownCount("IPark", Build.MODEL, "1.0", device.getDeviceID(), "test").getInt("Count");
		int second = api.addDownCount("IPark", Build.MODEL, "1.0", device.getDeviceID(), "test").getInt("Count");
		assertTrue(first > 0 && second > first);
	}
}
