/*
 * Static helpers that read and write UTF-8 text files under a subfolder of the app's files
 * directory. Another helper checks for an active network and offers to open wireless settings when
 * none is available. The file helpers print and swallow errors, so callers see a failed read only
 * as an empty string.
 */
package com.braretix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Utils {

	/**
	 * 读取本地文件内容（应用的files目录下）
	 * @param folder 文件夹名称
	 * @param name 文件名称
	 * @return 文件内容，文件不存在或失败时返回""
	 */
	public static String readFileData(Context context, String folder, String name) {
		String res = "";
		// Both parts are relative to getFilesDir, e.g. folder "cache" and name "city.txt" read
		// files/cache/city.txt.
		File file = new File(new File(context.getFilesDir(), folder), name);
		if (!file.exists()) {
			return res;
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fin.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			fin.close();
			// Decodes once after all bytes are read, so multi-byte characters split across 1 KB
			// reads stay intact.
			res = out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 写入本地文件（应用的files目录下），覆盖原有内容
	 * @param folder 文件夹名称
	 * @param name 文件名称
	 * @param data 文件内容
	 */
	public static void writeFileData(Context context, String folder, String name, String data) {
		try {
			File dir = new File(context.getFilesDir(), folder);
			// Creates missing folders first; the mkdirs result is not checked, so a failure
			// surfaces from the stream below.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Opening without append truncates any existing file.
			FileOutputStream fout = new FileOutputStream(new File(dir, name));
			fout.write(data.getBytes("UTF-8"));
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查网络，无网络时提示用户进行设置
	 * @return 有可用网络返回true
	 */
	public static boolean checkNetwork(final Activity activity) {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all counts as unavailable.
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		// The dialog is only shown; the method returns false at once without waiting for the user.
		if (!netSataus) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity)
					.setTitle("没有可用的网络")
					.setMessage("是否对网络进行设置？");

			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 打开无线网络设置
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					activity.startActivityForResult(mIntent, 0);
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}

		return netSataus;
	}
}
