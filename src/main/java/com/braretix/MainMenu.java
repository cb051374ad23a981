/*
 * Home screen with a city button, a search box, a six-entry grid that opens other screens, and a
 * popup grid toggled by the hardware menu key. Both grids are built by getMenuAdapter from
 * parallel icon and text arrays. Their click handlers switch on position, so array order must
 * match the case numbers. Two paths lead to showUpdate. One is a canUpdate extra received at
 * launch. The other is the popup's check, where AsyncCheckUpdate compares the server's VersionCode
 * with the installed one.
 */
package com.braretix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.lib.util.AutoUpdate;
import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主菜单：当前城市、搜索框、首页功能入口和菜单键弹出菜单
 */
public class MainMenu extends Activity {
	/*新版本安装包地址*/
	private static final String APK_URL = "http://www.parkservice.example/download/IPark.apk";
	/*安装包下载保存的文件夹（SD卡下）*/
	private static final String APK_FOLDER = "/IPark/download";

	private Button btnCity;
	private EditText txtSearch;
	private ImageButton btnSearchClear;
	private GridView gridMenu;
	private PopupWindow popupMenu;

	/*首页功能入口的图标和文字*/
	private int[] menuIcons = { R.drawable.btn_home_search, R.drawable.btn_home_loc, R.drawable.btn_home_find,
			R.drawable.btn_home_favorite, R.drawable.btn_home_xiezilou, R.drawable.btn_home_about };
	/**
	 * Each index is the position switched on in the grid handler: 0 map, 1 nearby, 2 add, 3
	 * favorites, 4 office buildings, 5 about.
	 */
	private String[] menuTexts = { "地图找车位", "附近车库", "添加车库", "我的收藏", "写字楼", "关于" };
	/*菜单键弹出菜单的图标和文字*/
	private int[] popupIcons = { R.drawable.menu_city, R.drawable.menu_login, R.drawable.menu_logout,
			R.drawable.menu_update };
	/**
	 * Positions 0 to 3 match the cases in showPopupMenu's handler.
	 */
	private String[] popupTexts = { "切换城市", "登录", "注销", "检查更新" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		btnCity = (Button) findViewById(R.id.mainmenu_city);
		txtSearch = (EditText) findViewById(R.id.mainmenu_txtSearch);
		btnSearchClear = (ImageButton) findViewById(R.id.mainmenu_btnSearchClear);
		gridMenu = (GridView) findViewById(R.id.grid_mainmenu);

		// 切换城市
		btnCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, ChangeCity.class));
			}
		});

		// 键盘上的搜索键或回车键开始搜索
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 回车键按下和抬起各来一次，只在按下时搜索
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						search();
					}
					return true;
				}
				// The soft keyboard's search action arrives with no key event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			}
		});

		gridMenu.setAdapter(getMenuAdapter(menuIcons, menuTexts, R.layout.mainmenu_item, R.id.menu_icon,
				R.id.menu_text));
		gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0:// 地图找车位，地图中心为当前城市
					double[] curCityPosition = SystemSettings.GetCurCityPosition(MainMenu.this);
					intent.setClass(MainMenu.this, MapSearch.class);
					// Index 1 becomes mapX and index 0 becomes mapY, each scaled by 1E6 and
					// truncated, e.g. 39.5 becomes 39500000.
					intent.putExtra("mapX", (int) (curCityPosition[1] * 1E6));
					intent.putExtra("mapY", (int) (curCityPosition[0] * 1E6));
					break;
				case 1:// 附近车库
					intent.setClass(MainMenu.this, ParkList.class);
					break;
				case 2:// 添加车库
					intent.setClass(MainMenu.this, SetParkPosition.class);
					break;
				case 3:// 我的收藏
					intent.setClass(MainMenu.this, Favorite.class);
					break;
				case 4:// 写字楼
					intent.setClass(MainMenu.this, ParkList.class);
					intent.putExtra("keywords", "写字楼");
					break;
				case 5:// 关于
					intent.setClass(MainMenu.this, About.class);
					break;
				}
				startActivity(intent);
			}
		});

		// 启动时检测到新版本，提示更新
		if (getIntent().getBooleanExtra("canUpdate", false)) {
			showUpdate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so the label shows a city just picked in ChangeCity.
		btnCity.setText(SystemSettings.GetCurCity(this));
	}

	/*搜索关键词，进入车库列表*/
	private void search() {
		String keywords = txtSearch.getText().toString().trim();
		if ("".equals(keywords)) {
			Toast.makeText(MainMenu.this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MainMenu.this, ParkList.class);
		intent.putExtra("keywords", keywords);
		startActivity(intent);
	}

	/*图标加文字的菜单数据*/
	private SimpleAdapter getMenuAdapter(int[] icons, String[] texts, int layout, int iconId, int textId) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Loops over icons, so texts must be at least as long. The keys icon and text bind to
		// iconId and textId in each item layout.
		for (int i = 0; i < icons.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", icons[i]);
			map.put("text", texts[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data, layout, new String[] { "icon", "text" }, new int[] { iconId, textId });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the popup instead of opening the system options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showPopupMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*菜单键弹出菜单*/
	private void showPopupMenu() {
		// Built once on first use and reused; later calls only toggle it.
		if (popupMenu == null) {
			View popupView = getLayoutInflater().inflate(R.layout.popup, null);
			GridView gridPopup = (GridView) popupView.findViewById(R.id.popup_gridview);
			gridPopup.setAdapter(getMenuAdapter(popupIcons, popupTexts, R.layout.popup_item, R.id.popupmenu_icon,
					R.id.popupmenu_text));
			gridPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismissed first so the popup is not left showing over the next screen.
					popupMenu.dismiss();
					switch (position) {
					case 0:// 切换城市
						startActivity(new Intent(MainMenu.this, ChangeCity.class));
						break;
					case 1:// 登录，已登录时进入个人主页
						// A positive UserID means logged in; a missing one reads as 0.
						if (SystemSettings.GetUserInfo(MainMenu.this).optInt("UserID") > 0) {
							startActivity(new Intent(MainMenu.this, MyHome.class));
						} else {
							startActivity(new Intent(MainMenu.this, Login.class));
						}
						break;
					case 2:// 注销
						// Clears both the saved account and the stored token, as MyHome's logout
						// does.
						SystemSettings.RemoveUserInfo(MainMenu.this);
						SystemSettings.RemoveWeiboToken(MainMenu.this);
						Toast.makeText(MainMenu.this, "已注销", Toast.LENGTH_SHORT).show();
						break;
					case 3:// 检查更新
						new AsyncCheckUpdate().execute();
						break;
					}
				}
			});
			// Focusable so it receives the events that close it.
			popupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 设置背景后点击外部或返回键可关闭菜单
			popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		if (popupMenu.isShowing()) {
			popupMenu.dismiss();
		} else {
			// Shown full width, anchored at the bottom of the main container.
			popupMenu.showAtLocation((View) findViewById(R.id.mainmenu_maincon), Gravity.BOTTOM, 0, 0);
		}
	}

	/*提示下载新版本*/
	private void showUpdate() {
		new AutoUpdate(this, APK_URL, "IPark").showUpdateDialog(MainMenu.class, getString(R.string.app_name),
				R.drawable.icon, APK_FOLDER);
	}

	/**
	 * 检查服务器上是否有新版本
	 */
	public class AsyncCheckUpdate extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean hasUpdate = false;
			try {
				JSONObject jsonObj = new web().GetAPKServerVersion();
				// Built with a null URL and name only to read the installed versionCode.
				AutoUpdate au = new AutoUpdate(MainMenu.this, null, null);
				// Any exception, e.g. from a null response or a missing VersionCode, leaves
				// hasUpdate false, so the toast then reports the latest version.
				hasUpdate = jsonObj.getInt("VersionCode") > au.versionCode;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return hasUpdate;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				showUpdate();
			} else {
				Toast.makeText(MainMenu.this, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
