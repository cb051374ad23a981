/*
 * Shows a launch screen while it sets up the shared map manager, loads the current city setting
 * and asks the server for the latest app version in the background. After the check ends, it waits
 * a fixed delay and opens either the guide screen or the main menu, passing along whether an
 * update is available.
 */
package com.braretix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.BMapManager;
import com.braretix.lib.util.AutoUpdate;
import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import org.json.JSONObject;

public class Splash extends Activity {
	/**
	 * In milliseconds. The delay starts only after the version check finishes, so the screen stays
	 * up for the check time plus 3 seconds.
	 */
	private final int SPLASH_DISPLAY_DURATION = 3000; // 延迟3秒
	private boolean canUpdate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		ParkApp app = (ParkApp) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new ParkApp.MyGeneralListener());
		}
		
		SystemSettings.GetCurCity(this);
		
		new AsyncCheckUpdate().execute();
	}
	
	public class AsyncCheckUpdate extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Stays false when the request, the JSON read or the local version lookup throws, so
			// failures mean no update.
			boolean hasUpdate = false;
			
			try {
				web webclient = new web();
				JSONObject jsonObj = webclient.GetAPKServerVersion();

				AutoUpdate au = new AutoUpdate(Splash.this, null, null);
				int locVersion = au.versionCode;

				// Only a server version strictly greater than the installed versionCode counts as
				// an update.
				if (jsonObj.getInt("VersionCode") > locVersion) {
					hasUpdate = true;
				}else {
					hasUpdate = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return hasUpdate;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			canUpdate = result;
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 启动主菜单，首次运行时启动引导页
					Intent mainIntent = new Intent(Splash.this, MainMenu.class);
					// When IsFirstGuide returns false, the guide is opened instead and
					// SetFirstGuide is recorded before leaving, so the target changes on later
					// launches only through that setting.
					if (!SystemSettings.IsFirstGuide(Splash.this)) {
						mainIntent = new Intent(Splash.this, Guide.class);
						SystemSettings.SetFirstGuide(Splash.this);						
					}
					mainIntent.putExtra("canUpdate", Splash.this.canUpdate);
					Splash.this.startActivity(mainIntent);
					Splash.this.finish(); // 结束当前的Activity
				}
			}, SPLASH_DISPLAY_DURATION);

		}		
	}
}
