/*
 * Manages an app self-update: reads the installed version, warns when offline, asks the user to
 * confirm, then downloads the package in the background and hands it to the system installer. The
 * confirm handler creates the notification objects, starts AsyncDownLoadFile and opens the wait
 * dialog. The task reuses that notification to show progress and the result, and closes the dialog
 * when it finishes. Every notify call uses id 0, so each update replaces the previous
 * notification.
 */
package com.braretix.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AutoUpdate {
	private static final String TAG = "AutoUpdate";
	public Activity activity = null;
	/**
	 * Set by getCurrentVersion; it stays 0, and versionName stays null, if the package lookup
	 * fails.
	 */
	public int versionCode = 0;
	public String versionName;
	private ProgressDialog dialog;
	private String strURL;
	/**
	 * Joined with fileEx, so an apkName of "app" saves the download as "app.apk".
	 */
	private String fileNa;// 下载保存的文件名
	private String fileEx = "apk";// 下载文件的后缀名
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	public AutoUpdate(Activity activity, String strURL, String apkName) {
		this.strURL = strURL;
		this.activity = activity;
		this.fileNa = apkName;
		// Must come after activity is assigned, because getCurrentVersion reads the package
		// manager through it.
		getCurrentVersion();
	}

	public void check() {
		// Only reports the offline case; when a network is up this method does nothing else.
		if (isNetworkAvailable(activity) == false) {
			Toast.makeText(activity, "您的网络出错，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false when there is no active network, it is not connected, or querying throws (the
	 * exception is printed, not rethrown).
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean isAvailable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				isAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	/**
	 * cls is the activity the progress notification opens. strFilePath is appended to the external
	 * storage root as plain text, so "/update" with a root of "/sdcard" gives "/sdcard/update".
	 */
	public void showUpdateDialog(final Class<?> cls, final String strName, final int iconID, final String strFilePath) {
		new AlertDialog.Builder(activity).setTitle("检测到新版本").setMessage("您确定要更新到新版本吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both objects must exist before execute, because onPreExecute runs during execute
				// and writes to them.
				updateNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				updateNotification = new Notification();
				new AsyncDownLoadFile(cls, strName, iconID, strFilePath).execute(strURL);
				// The dialog is assigned here, after execute. onPostExecute runs later on the main
				// thread and dismisses it.
				showWaitDialog();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	public void showWaitDialog() {
		dialog = new ProgressDialog(activity);
		dialog.setMessage("正在下载更新...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void getCurrentVersion() {
		try {
			// Flag 0 asks for basic package info only, enough to read versionCode and versionName.
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			this.versionCode = info.versionCode;
			this.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 后台下载安装包，并在通知栏显示下载进度
	 */
	private class AsyncDownLoadFile extends AsyncTask<String, Integer, Integer> {
		String strPath = "";
		/**
		 * Holds the saved file. It is only read in the success branch of onPostExecute, after the
		 * download has created it.
		 */
		File f = null;

		private Class<?> cls;
		private String strName;
		private int iconID;
		private String strFilePath;

		public AsyncDownLoadFile(Class<?> cls, String strName, int iconID, String strFilePath) {
			this.cls = cls;
			this.strName = strName;
			this.iconID = iconID;
			this.strFilePath = strFilePath;
		}

		@Override
		protected void onPreExecute() {

			updateIntent = new Intent(activity, cls);
			// Tapping the notification during the download opens cls.
			updatePendingIntent = PendingIntent.getActivity(activity, 0, updateIntent, 0);

			updateNotification.icon = this.iconID;
			updateNotification.tickerText = strName + "开始下载";
			updateNotification.setLatestEventInfo(activity, strName, "0%", updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				strPath = params[0];
				int iTotalSize = 0;
				int iDownSize = 0;
				Log.i(TAG, "getDataSource()");

				// isNetworkUrl accepts only http and https addresses; anything else logs and falls
				// through to return -1 without connecting.
				if (URLUtil.isNetworkUrl(strPath)) {// 确定网络路径是否有效
					// 打开URL连接，并取得输入流
					URL myURL = new URL(strPath);
					URLConnection conn = myURL.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					// This is -1 when the server sends no length. In that case the progress
					// branches below never publish.
					int updateTotalSize = conn.getContentLength();
					if (is == null) {
						throw new RuntimeException("stream is null");
					}

					// 判断目标地址文件夹是否存在，否，新建之
					File file = new File(Environment.getExternalStorageDirectory() + strFilePath);
					if (!file.exists()) {
						// Creates any missing parent folders too, so a nested strFilePath works.
						file.mkdirs();
					}

					// 创建下载保存的文件
					f = new File(Environment.getExternalStorageDirectory() + strFilePath,
							fileNa + "." + fileEx);
					// Overwrites an earlier download of the same name.
					FileOutputStream fos = new FileOutputStream(f);
					byte[] buf = new byte[1024];
					int numread = 0;
					while (true) {
						numread = is.read(buf);
						// A read of 0 bytes is treated like end of stream (-1).
						if (numread <= 0) {
							break;
						} else {
							fos.write(buf, 0, numread);
							iTotalSize += numread;

							// 进度每增加10%以上更新一次通知（长度未知时不更新）
							if (iDownSize != 0 && iTotalSize * 100 / updateTotalSize - 10 > iDownSize) {
								iDownSize += 10;
								publishProgress(iTotalSize * 100 / updateTotalSize);
							} else if (iDownSize == 0 && updateTotalSize > 0) {
								iDownSize += 10;
								publishProgress(iTotalSize * 100 / updateTotalSize);
							}
						}
					}
					Log.i(TAG, "getDataSource() Download  ok...");
					fos.close();
					is.close();
					// 0 signals success to onPostExecute; every other path ends at -1 below.
					return 0;
				} else {
					Log.i(TAG, "getDataSource() It's a wrong URL!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return -1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread with each percentage published from doInBackground.
			updateNotification.setLatestEventInfo(activity, "正在下载", values[0] + "%", updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 根据下载结果更新通知栏上的通知。
			switch (result) {
			case 0:
				dialog.cancel();
				dialog.dismiss();
				// 点击通知时安装apk文件
				Uri uri = Uri.fromFile(f);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Re-points the notification at the installer for the saved file, replacing the
				// intent that opened cls.
				updatePendingIntent = PendingIntent.getActivity(activity, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.tickerText = strName + "下载完成";
				updateNotification.setLatestEventInfo(activity, strName, "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// Also launches the installer immediately, without waiting for a tap on the
				// notification.
				openFile(f);
				break;
			default:
				dialog.dismiss();
				// A null intent means tapping the failure notification opens nothing.
				updateNotification.setLatestEventInfo(activity, strName, "下载失败。", null);
				updateNotificationManager.notify(0, updateNotification);
				break;
			}

			super.onPostExecute(result);
		}
	}

	private void openFile(File f) {
		Intent intent = new Intent();
		// NEW_TASK lets startActivity run outside the activity's own task stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		activity.startActivity(intent);
	}

	// 获取文件mimetype
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		/* 按扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg")
				|| end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}

		/* 非apk文件使用通配子类型 */
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}
}
