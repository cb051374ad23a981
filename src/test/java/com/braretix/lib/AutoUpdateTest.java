/*
 * Tests AutoUpdate's download path under Robolectric. The first test opens MainMenu with canUpdate
 * so it shows the update dialog, confirms the dialog, and checks the saved APK, the installer
 * intent and the completion notification. The second test serves a 3000-byte body with no
 * Content-Length from a local HttpServer on a free port and checks that the whole file is still
 * written.
 */
package com.braretix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.braretix.MainMenu;
import com.braretix.R;
import com.braretix.Wait;
import com.braretix.lib.util.AutoUpdate;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** AutoUpdate downloads the APK and opens the installer. */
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
		// The APK is saved to IPark/download under external storage, and its expected length is
		// 150 bytes.
		File apk = new File(Environment.getExternalStorageDirectory() + "/IPark/download", "IPark.apk");
		assertEquals(150, apk.length());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer intent views the file URI with the Android package archive MIME type.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0 has a ticker text that ends with the download-finished text
		// once the download is done.
		assertTrue(shadowOf(nm).getNotification(0).tickerText.toString().endsWith("下载完成"));
	}

	@Test
	public void downloadWithoutContentLengthCompletes() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, 0); // 分块传输，没有 Content-Length
			x.getResponseBody().write(new byte[3000]);
			x.close();
		});
		server.start();
		try {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			// The name argument Chunked becomes the file name Chunked.apk in the download folder.
			new AutoUpdate(a, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk", "Chunked")
					.showUpdateDialog(MainMenu.class, "停车场", R.drawable.icon, "/IPark/download");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits for the installer to start, which comes after the finished download.
			Wait.started();
			// All 3000 bytes must be written even though no length was announced.
			assertEquals(3000, new File(Environment.getExternalStorageDirectory() + "/IPark/download", "Chunked.apk").length());
		} finally {
			// Stops the server without delay, whether or not the assertions passed.
			server.stop(0);
		}
	}
}
