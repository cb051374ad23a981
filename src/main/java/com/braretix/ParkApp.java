/*
 * Holds state shared across screens: a static instance set in onCreate, the map manager that map
 * screens create lazily and share, and the key they pass to its init. MyGeneralListener reports
 * network and key-check failures as long toasts, using the static instance as its Context.
 */
package com.braretix;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class ParkApp extends Application {
	static ParkApp mInstance = null;
	/*百度地图管理对象，各个地图页面共用*/
	public BMapManager mBMapMan = null;
	/*百度地图授权Key*/
	public String mStrKey = "6A1F3C7E92B04D58A7E1C3F0B29D4E86F1A0C7D3";

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Uses mInstance, which onCreate sets when the Application is created.
			Toast.makeText(ParkApp.mInstance, "您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 授权Key错误
			Toast.makeText(ParkApp.mInstance, "地图授权Key验证失败！", Toast.LENGTH_LONG).show();
		}
	}
}
