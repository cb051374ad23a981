/*
 * Shows a map centered on coordinates passed in the starting intent and overlays parking lots
 * fetched around the current query point. Each fetch runs in MyAsyncTask, which rebuilds the
 * shared listPark map and hands OverlayItems to OverItemT. Tapping a marker reads listPark by the
 * ID stored in the item's snippet, fills a popup, and a click on the popup starts ParkMainTab.
 * Fetches are triggered by the first location update, the my-location button, a drag, the
 * free-only toggle and choosing a keyword search result. Location updates and the map manager are
 * started in onResume and stopped in onPause.
 */
package com.braretix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.braretix.util.ImageUtil;
import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns all map state; the inner listener, overlay and task classes read and write
 * its fields directly instead of passing state between them.
 */
public class MapSearch extends MapActivity{

	

	private MapView mMapView = null;// 地图View
	private MapController mMapController = null;

	private MyLocationOverlay myLocationOverlay = null;// 定位图层

	private MKLocationManager myLocationManager = null;// 定位管理者

	        
	private View mPopView = null;// 泡泡View

	private Drawable marker = null;// 标注

	/**
	 * Center used for the next park query and passed to ParkList. It is set from the intent, the
	 * map center after a drag or toggle, the device position, or a chosen search result.
	 */
	private GeoPoint centerPoint = null;// 屏幕中心点位置

	/**
	 * Latest device position in E6 units. It starts equal to the intent center, so nearSearch
	 * before any location callback recenters on the intent point.
	 */
	private GeoPoint myLocationGeoPoint = null;

	private LocationListener locationListener = null;// onResume时注册此listener，onPause时需要Remove

	private int mLastMotionX = 0; // 记录最后滑动的X坐标
	private boolean isMoved = false; // 是否发生滑动
	private int TOUCH_SLOP = 20; // 用户滑动最小距离为20，只有滑动的距离大于20时才记录位移
	private int mLastMotionY; // 记录最后滑动的Y坐标

	/**
	 * Keyed by park ID as a string. It is replaced with a new map at the start of every fetch and
	 * read by OverItemT.onTap to fill the popup.
	 */
	private Map<String, JSONObject> listPark = null; // 查询到的停车场列表
	/**
	 * Kept as a string because it comes from the overlay snippet and the JSON ID; it is parsed
	 * with Integer.parseInt only when the popup is clicked.
	 */
	private String curParkID = "0"; // 当前选中的停车场ID
	private String curParkName = "";// 当前选中的停车场名称
	private double curParkMapX = 0;// 当前选中的停车场纬度
	private double curParkMapY = 0;// 当前选中的停车场经度

	private ImageButton btngotoList = null;// 进入列表
	private EditText txtSearch = null;// 搜索文字
	private String keywords = null;
	private RelativeLayout loadingCon = null;// 加载数据控件
	private ToggleButton btnPriceType;// 收费类型切换控件

	private ImageButton btnSearchClear = null;// 清空搜索控件
	private ImageButton btnGoBack = null; // 后退按钮
	private ImageButton locationButton = null; // 我的位置
	private ImageButton btnSearch = null; // 兴趣查询按钮

	/**
	 * Mirrors the toggle state; each MyAsyncTask copies it in onPreExecute, so a request uses the
	 * value current when it started.
	 */
	private boolean isFree; // 是否只显示免费的

	/**
	 * The popup's image view and the URL most recently requested for it; ImageLoadAsyncTask sets a
	 * bitmap only when its own URL still equals asyncloadUrl.
	 */
	private ImageView asyncloadImg = null; // 用来异步加载图片
	private String asyncloadUrl = ""; // 用来异步加载图片

	/**
	 * Cleared after the first location callback runs nearSearch, so later callbacks only update
	 * myLocationGeoPoint.
	 */
	private boolean isNearSearch = true; // 首次定位后执行一次周边搜索

	private GeoPoint xy = null;
	private MKPoiInfo item = null;
	private MKPoiResult result = null;

	/**
	 * Recreated in onResume as well as in initMap, each time bound to the app's map manager with a
	 * new MySearchListener.
	 */
	private MKSearch mMKSearch;

	/**
	 * Names of the current keyword search results, rebuilt with one slot per result in
	 * onGetPoiResult before the dialog uses it.
	 */
	private String[] m_arr = new String[7];

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	
	
	/**
	 * Reads the starting center from the mapX and mapY int extras, defaulting to 0. They go
	 * straight into GeoPoint as latitude and longitude in millionths of a degree, so 31230400
	 * means 31.2304 degrees.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsearch);

		Intent intent = this.getIntent();
		int cx = intent.getIntExtra("mapX", 0);
		int cy = intent.getIntExtra("mapY", 0);

		// Must be set before initMap, which centers the controller on it.
		this.centerPoint = new GeoPoint(cx, cy);
		this.myLocationGeoPoint = this.centerPoint;

		initMap();

		btnGoBack = (ImageButton) findViewById(R.id.map_goBack);
		locationButton = (ImageButton) findViewById(R.id.map_btn_myloc);
		loadingCon = (RelativeLayout) findViewById(R.id.map_loading);
		btngotoList = (ImageButton) findViewById(R.id.map_gotoList);
		btnSearchClear = (ImageButton) findViewById(R.id.mapsearch_btnSearchClear);
		txtSearch = (EditText) this.findViewById(R.id.mapsearch_txtSearch);
		btnSearch = (ImageButton) findViewById(R.id.mapsearch_btnSearch);
		btnPriceType = (ToggleButton) this
				.findViewById(R.id.mapsearch_priceType);

		initWidgetOnClickListener();
	}

	/**
	 * Wires all buttons. The Enter key and the search button run the same steps: reject blank
	 * text, show the loading view, hide the keyboard and start a city POI search whose result
	 * arrives in MySearchListener.onGetPoiResult.
	 */
	private void initWidgetOnClickListener() {

		txtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press starts one search; every path
				// returns false, so the key event is not consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						String keywords = txtSearch.getText().toString();
						if ("".equals(keywords.trim())) {
							Toast.makeText(MapSearch.this, "请输入搜索关键词",
									500).show();
							return false;
						}
						loadingCon.setVisibility(View.VISIBLE);

						// 隐藏输入法键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// An exception here is only printed; the loading view shown above is
						// hidden only by onGetPoiResult.
						try {
							mMKSearch.poiSearchInCity(SystemSettings
									.GetCurCity(MapSearch.this), keywords);
						} catch (Exception e) {
							e.printStackTrace();
						}

						return false;
					}
				}
				return false;
			}
		});

		locationButton.setOnClickListener(new View.OnClickListener() { // 我的位置
					@Override
					public void onClick(View arg0) {
						nearSearch();
					}

				});

		btnGoBack.setOnClickListener(new View.OnClickListener() { // 后退
					@Override
					public void onClick(View arg0) {
						// Returns RESULT_CANCELED with an empty intent to a caller that started
						// this activity for a result.
						setResult(RESULT_CANCELED, new Intent());
						finish();
					}
				});

		btngotoList.setOnClickListener(new View.OnClickListener() { // 列表

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent();
						intent.setClass(MapSearch.this, ParkList.class);
						// ParkList receives decimal degrees, so an E6 center of 31230400 becomes
						// 31.2304.
						intent.putExtra("Lat", centerPoint.getLatitudeE6()
								/ 1E6);
						intent.putExtra("Lng", centerPoint.getLongitudeE6()
								/ 1E6);
						startActivity(intent);

					}
				});

		btnSearchClear.setOnClickListener(new View.OnClickListener() { // 清空

					@Override
					public void onClick(View arg0) {
						txtSearch.setText("");
					}
				});

		btnPriceType
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Records the new state, then reloads parks around the visible map center
						// rather than the last query point.
						btnPriceType.setChecked(isChecked);
						isFree = isChecked;
						centerPoint = mMapView.getMapCenter();
						MyAsyncTask ma = new MyAsyncTask();
						ma.execute(centerPoint);
					}
				});

		btnSearch.setOnClickListener(new View.OnClickListener() { // 搜索

					@Override
					public void onClick(View v) {

						String keywords = txtSearch.getText().toString();
						if ("".equals(keywords.trim())) {
							Toast.makeText(MapSearch.this, "请输入搜索关键词",
									500).show();
							return;
						}
						loadingCon.setVisibility(View.VISIBLE);

						// 隐藏输入法键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						try {
							mMKSearch.poiSearchInCity(SystemSettings
									.GetCurCity(MapSearch.this), keywords);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void initMap() {
		ParkApp app = (ParkApp) this.getApplication();
		// The map manager lives on the application object. It is created and initialised only when
		// absent, so later instances of this activity reuse it and only call start.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(app.mStrKey,
					new ParkApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 初始化地图Activity
		// 用MapView构造地图View
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// 设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.setOnTouchListener(new myOnTouchListener());

		mMapController = mMapView.getController();

		mMapController.setCenter(this.centerPoint);
		mMapController.setZoom(18);// 设置地图zoom级别
		// mapView覆盖物图层定义
		myLocationOverlay = new MyLocationOverlay(this, mMapView);

		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();

		myLocationManager = app.mBMapMan.getLocationManager();

		// 同时启用网络定位和GPS定位
		myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);

		// A null location falls back to the current city's stored position, read as longitude at
		// index 0 and latitude at index 1.
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {

				if (location != null) {
					myLocationGeoPoint = new GeoPoint(
							(int) (location.getLatitude() * 1E6), (int) (location
									.getLongitude() * 1E6));
				} else {
					double[] curPosition = SystemSettings
							.GetCurCityPosition(MapSearch.this);
					myLocationGeoPoint = new GeoPoint(
							(int) (curPosition[1] * 1E6),
							(int) (curPosition[0] * 1E6));
				}
				// 首次定位后执行一次周边搜索
				if (isNearSearch) {
					nearSearch();
					isNearSearch = false;
				}
			}
		};

		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());

		marker = getResources().getDrawable(R.drawable.ico_poi_pressed);
		// Bounds must be set before OverItemT's boundCenterBottom can anchor the marker's bottom
		// center on the item's point.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight());

		// The popup is added to the map once at a 200 by 80 size and hidden; OverItemT.onTap
		// repositions it with updateViewLayout and shows it.
		if (mPopView == null) {
			mPopView = super.getLayoutInflater().inflate(R.layout.popview,
					null);

			mMapView.addView(mPopView, 200, 80);
			mPopView.setVisibility(View.GONE);
		}

	}

	/**
	 * Reverses onResume: removes the location listener, turns off both providers and the overlay's
	 * location and compass, then stops the map manager.
	 */
	@Override
	protected void onPause() {
		ParkApp app = (ParkApp) this.getApplication();
		app.mBMapMan.getLocationManager().removeUpdates(locationListener);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		app.mBMapMan.stop();
		super.onPause();
	}

	/**
	 * Registers the location listener and enables both providers on each resume, and creates a
	 * fresh MKSearch bound to a new MySearchListener.
	 */
	@Override
	protected void onResume() {
		ParkApp app = (ParkApp) this.getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(locationListener);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		// 重新初始化搜索
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());
		app.mBMapMan.start();
		super.onResume();
	}

	/**
	 * Decides whether a gesture counts as a drag and reloads parks only after one. It passes
	 * events on to the map itself and always returns true, so the map sees only what this listener
	 * forwards.
	 */
	public class myOnTouchListener implements View.OnTouchListener {

		/**
		 * Counts move events since the last down. Moves beyond the slop reach the map only once
		 * this exceeds five, so the first small movements of a touch do not pan it.
		 */
		private int move = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// 当手指离开屏幕时（抬起事件），开始进行联网获取新数据
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				move = 0;

				mLastMotionX = x;
				mLastMotionY = y;
				isMoved = false;
				System.out.println("->>>>>>>down");

				mMapView.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				mMapView.onTouchEvent(event);
				System.out.println("->>>>>>>up");
				// A touch without movement stops here, so taps on markers do not trigger a reload.
				if (!isMoved)
					// 没有发生滑动，不重新加载数据
					return true;
				else {
					// After a drag the popup is hidden and parks are fetched around the new map
					// center.
					if (mPopView != null)
						mPopView.setVisibility(View.GONE);
					centerPoint = mMapView.getMapCenter();
					MyAsyncTask ma = new MyAsyncTask();
					ma.execute(centerPoint);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				move++;
				System.out.println("->>>>>>>move");
				// Example: down at (100,100) and a move to (110,125) gives a y distance of 25,
				// over 20, so the gesture is a drag even though the x distance is only 10.
				if ((Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math
						.abs(mLastMotionY - y) > TOUCH_SLOP)) {
					isMoved = true;
					if (move > 5)
						mMapView.onTouchEvent(event);
				}
				break;
			}
			return true;
		}

	}

	/**
	 * Recenters on the last known device position, clears all overlays, adds the location overlay,
	 * then fetches parks around that point. The my-location button and the first location callback
	 * both call it.
	 */
	private void nearSearch() {

		mMapController.setCenter(myLocationGeoPoint);
		mMapView.getOverlays().removeAll(mMapView.getOverlays());
		mMapView.getOverlays().add(myLocationOverlay);

		centerPoint = myLocationGeoPoint;
		MyAsyncTask ma = new MyAsyncTask();
		ma.execute(centerPoint);
	}

	/**
	 * Fetches parks near one GeoPoint. onPreExecute and onPostExecute run on the UI thread and
	 * touch the views; doInBackground builds the request, fills listPark and returns overlay
	 * items, or null when nothing usable comes back.
	 */
	class MyAsyncTask extends AsyncTask<GeoPoint, Void, List<OverlayItem>> {

		/**
		 * Snapshot of the activity's isFree, taken in onPreExecute so doInBackground does not read
		 * the activity field.
		 */
		boolean isFree;

		@Override
		protected void onPreExecute() {
			if (mMapView.getOverlays().size() > 0) {
				mMapView.getOverlays().removeAll(mMapView.getOverlays());
			}

			loadingCon.setVisibility(View.VISIBLE);
			mPopView.setVisibility(View.GONE);

			isFree = MapSearch.this.isFree;

		}

		@Override
		protected List<OverlayItem> doInBackground(GeoPoint... params) {

			// Replaced before the request, so parks from an earlier query are dropped even when
			// this one fails.
			listPark = new HashMap<String, JSONObject>();
			List<OverlayItem> listOverlay = new ArrayList<OverlayItem>();
			GeoPoint pt = params[0];
			web webclient = new web();

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Asks for up to 25 results within a maxdistance of 1000 around the center, given as
			// decimal degrees; a longitude of 121473700 E6 is sent as 121.4737. The isfree flag is
			// added only when free-only is on.
			nvps.add(new BasicNameValuePair("pagesize", "25"));
			nvps.add(new BasicNameValuePair("maxdistance", "1000"));
			nvps.add(new BasicNameValuePair("clng", String.valueOf(pt
					.getLongitudeE6()
					/ 1E6)));
			nvps.add(new BasicNameValuePair("clat", String.valueOf(pt
					.getLatitudeE6()
					/ 1E6)));
			if (isFree) {
				nvps.add(new BasicNameValuePair("isfree", "1"));
			}
			// A null response, a missing or empty Data array, or a JSON error all yield null,
			// which onPostExecute treats as no results.
			JSONObject json = webclient.GetListBySearch(nvps);

			if (json == null)
				return null;

			try {
				JSONArray jsonArray = json.getJSONArray("Data");
				if (jsonArray == null || jsonArray.length() == 0)
					return null;

				for (int i = 0; i < jsonArray.length(); i++) {
					// Converts Latitude and Longitude to E6 by multiplying by 1E6 and truncating.
					// The title is ParkName, and the snippet holds the ID that OverItemT.onTap
					// uses as the key into listPark.
					OverlayItem overlay = new OverlayItem(new GeoPoint(
							(int) (jsonArray.getJSONObject(i).getDouble(
									"Latitude") * 1E6),
							(int) (jsonArray.getJSONObject(i).getDouble(
									"Longitude") * 1E6)), jsonArray
							.getJSONObject(i).getString("ParkName"),
							jsonArray.getJSONObject(i).getString("ID"));

					listOverlay.add(overlay);

					// Duplicate IDs still get their own overlay items, but listPark keeps the
					// first JSON object for that ID, so each such marker shows the same details.
					if (!listPark.containsKey(jsonArray.getJSONObject(i)
							.getString("ID"))) // 确保Map中的数据不重复
					{
						listPark.put(jsonArray.getJSONObject(i).getString("ID"),
								jsonArray.getJSONObject(i));
					}

				}

				return listOverlay;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<OverlayItem> resultOverlays) {

			// Hidden in every case, including failures, before the early return.
			loadingCon.setVisibility(View.GONE);

			if (resultOverlays == null || resultOverlays.size() == 0)
				return;

			mMapView.invalidate();
			mMapView.getOverlays().add(
					new OverItemT(marker, MapSearch.this, resultOverlays));
		}

	}

	/**
	 * Itemized overlay over one fetch's items, with createItem and size both reading mGeoList.
	 * Tapping an item swaps its marker and fills and positions the shared popup; tapping elsewhere
	 * restores the marker and hides the popup.
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context,
				List<OverlayItem> listOverlay) {
			// 用给定的Drawable对象创建一个ItemizeOverlay
			super(boundCenterBottom(marker));
			mContext = context;

			this.marker = marker;
			mGeoList = listOverlay;
			populate(); // createItem(int)方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			// Projection接口用于屏幕像素点坐标系统和地球表面经纬度点坐标系统之间的变换
			Projection projection = mapView.getProjection();
			// This loop has no effect on what is drawn, since toPixels is given a null Point.
			// super.draw does the actual marker drawing.
			for (int index = size() - 1; index >= 0; index--) { // 遍历mGeoList
				OverlayItem overLayItem = getItem(index); // 得到给定索引的item
				// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
				projection.toPixels(overLayItem.getPoint(), null);
			}
			super.draw(canvas, mapView, shadow);
			// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		// 处理当点击事件
		@Override
		protected boolean onTap(int i) {
			// Marks the tapped item focused and gives it the ico_poi marker; onTap(GeoPoint) puts
			// the original marker back on the focused item.
			setFocus(mGeoList.get(i));

			Drawable selectmarker = getResources().getDrawable(
					R.drawable.ico_poi);
			selectmarker.setBounds(0, 0, selectmarker.getIntrinsicWidth(),
					selectmarker.getIntrinsicHeight());
			boundCenterBottom(selectmarker);

			mGeoList.get(i).setMarker(selectmarker);

			GeoPoint pt = mGeoList.get(i).getPoint();

			// Horizontal popup offset from the item's pixel position: with screen width 480 and
			// the item at x 300, x is over 140, so the offset is -(225 - (480 - 300)) = -45; at x
			// 100 it is 225 - 100 = 125.
			int maxWidth = 225;
			int newWindowXCenter;
			int newWindowYCenter;
			WindowManager wm = getWindowManager();
			Display d = wm.getDefaultDisplay();
			int width = d.getWidth();

			Point point = new Point();
			mMapView.getProjection().toPixels(pt, point);

			int fixx = point.x;
			int fixy = point.y;

			if (fixx > 140) {
				// 如果x偏右
				newWindowXCenter = -(maxWidth - (width - fixx));
			} else {
				newWindowXCenter = maxWidth - fixx;
			}
			// Vertical offset: an item with y below 180, since y - 50 < 130, gets 140; any other y
			// gets -48.
			if (fixy - 50 < 130) {
				newWindowYCenter = 140; // yCenter
			} else {
				newWindowYCenter = -48; // yCenter
			}

			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
					newWindowXCenter, newWindowYCenter,
					MapView.LayoutParams.BOTTOM_CENTER));

			TextView txtTitle = (TextView) mPopView
					.findViewById(R.id.popview_title);

			asyncloadImg = (ImageView) mPopView
					.findViewById(R.id.popview_Img);

			TextView txtAddress = (TextView) mPopView
					.findViewById(R.id.popview_address);

			RelativeLayout content = (RelativeLayout) mPopView
					.findViewById(R.id.popview_con);
			TextView txtPrice = (TextView) mPopView
					.findViewById(R.id.popview_price);
			TextView txtPrice_Desc = (TextView) mPopView
					.findViewById(R.id.popview_price_desc);
			ImageView imgStar = (ImageView) mPopView
					.findViewById(R.id.popview_stars);

			String photoUrl = "";
			web webclient = new web();

			// Stored from the snippet first so the popup click still has an ID if reading the JSON
			// fails; the assignment from the ID field replaces it on success.
			curParkID = mGeoList.get(i).getSnippet();

			try {
				// Any exception in this block, such as a missing key or no entry in listPark, is
				// swallowed and skips the remaining steps. The popup still opens with the fields
				// set before the failure, and later cur values keep those of the previous tap.
				JSONObject jsonPark = listPark.get(mGeoList.get(i)
						.getSnippet());
				txtAddress.setText(jsonPark.getString("Address"));

				txtTitle.setText(jsonPark.getString("ParkName"));

				photoUrl = jsonPark.getString("ConverPhotoURL");

				// IsFree equal to 1 shows the free text and hides the price description; otherwise
				// a FirstHourRent of 0 is shown as "--".
				if (jsonPark.getInt("IsFree") == 1) {
					txtPrice_Desc.setVisibility(View.GONE);
					txtPrice.setText("免费");
				} else {
					txtPrice_Desc.setVisibility(View.VISIBLE);
					txtPrice.setText(jsonPark.getInt("FirstHourRent") == 0 ? "--"
							: jsonPark.getString("FirstHourRent"));
				}

				// A score of 0 is raised to 1 and the star drawable is looked up by name, so a
				// TotalScore of 4 resolves to star4 in this package.
				int score = jsonPark.getInt("TotalScore");
				if (score == 0)
					score = 1;

				int resID = getResources().getIdentifier(
						getPackageName() + ":drawable/star" + score, null, null);

				imgStar.setImageResource(resID);

				curParkName = jsonPark.getString("ParkName");
				curParkID = jsonPark.getString("ID");
				curParkMapX = jsonPark.getDouble("Latitude");
				curParkMapY = jsonPark.getDouble("Longitude");

			} catch (Exception e) {

			}

			// The stub is shown at once and stays when there is no photo URL; otherwise it is
			// replaced when ImageLoadAsyncTask finishes.
			asyncloadImg.setImageResource(R.drawable.stub);
			if (photoUrl != null && !photoUrl.equals("")) {

				String fullImgUrl = webclient.GetFullImgUrl("Album", photoUrl,
						75, 56, "1");

				// Recorded before the download starts, so a slower earlier download for another
				// park is ignored when it completes.
				asyncloadUrl = fullImgUrl;

				ImageLoadAsyncTask ia = new ImageLoadAsyncTask();
				ia.execute(fullImgUrl);
			}

			mPopView.setVisibility(View.VISIBLE);

			// The listener is replaced on every tap and reads the cur fields at click time, so it
			// opens the most recently tapped park and then hides the popup.
			content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(MapSearch.this, ParkMainTab.class);
					intent.putExtra("parkID", Integer.parseInt(curParkID));
					intent.putExtra("parkName", curParkName);
					intent.putExtra("Lat", curParkMapX);
					intent.putExtra("Lng", curParkMapY);
					MapSearch.this.startActivity(intent);

					mPopView.setVisibility(View.GONE);
				}
			});

			return true;
		}

		// 处理地图事件
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// 如果点击到Item外的地方，会执行这里的代码。
			OverlayItem item = getFocus();
			// Restores the original marker on the focused item, undoing the swap made in
			// onTap(int), then hides the popup.
			if (item != null) {
				item.setMarker(marker);
			}
			mPopView.setVisibility(View.GONE);
			return super.onTap(pt, mapView);
		}
	}

	/**
	 * Downloads one bitmap off the UI thread. On completion it updates asyncloadImg only if its
	 * URL is still the latest requested, and shows the stub when the download failed.
	 */
	public class ImageLoadAsyncTask extends AsyncTask<String, Void, Void> {

		Bitmap bmp = null;
		String url = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			url = params[0];
			try {
				bmp = ImageUtil.getBitmapFromUrl(url);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (url.equals(asyncloadUrl)) {
				if (bmp != null) {

					asyncloadImg.setImageBitmap(bmp);
				} else {
					asyncloadImg.setImageResource(R.drawable.stub);
				}
			}

		}

	}

	  /**
	   * Only POI results are handled; the other callbacks are empty. A successful keyword search
	   * shows a single-choice dialog of result names, and choosing one centers the map on it,
	   * clears the search text and fetches parks there.
	   */
	  public class MySearchListener implements MKSearchListener {
	         //根据经纬度搜索地址信息结果
	         public void onGetAddrResult(MKAddrInfo result, int iError) {
	          }
	         //驾车路线搜索结果
	          public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	          }
	          //POI搜索结果（范围检索、城市POI检索、周边检索）
	          public void onGetPoiResult(MKPoiResult res, int type, int error) {
	                 // 错误号可参考MKEvent中的定义
	        	  loadingCon.setVisibility(View.GONE);
	                 // The loading view is hidden before this check, so it also disappears on
	                 // errors and empty results.
	                 if (error != 0 || res == null) {
	                	 Toast.makeText(MapSearch.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
	                        return;
	                 }
	                 
	                 // Stored in a field because the dialog's click listener reads the chosen POI
	                 // from it later.
	                 result = res;
		                //自定义arrayAdapter
		                 m_arr = new String[res.getCurrentNumPois()];
		                 for(int i=0 ;i<res.getCurrentNumPois();i++){
		                        //往数组中添加数据
		                        item = res.getPoi(i);
		                        m_arr[i] =item.name;
		                 }
		                 ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MapSearch.this, android.R.layout.select_dialog_singlechoice,m_arr);
		                //设置下拉菜单形式
		                 arrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		                //建立对话框
		                  AlertDialog.Builder builder = new AlertDialog.Builder(MapSearch.this);
		              //标题
		                  builder.setTitle("请确定您当前的大概位置");
		                //创建取消监听
		                  builder.setNegativeButton("取消", null);
		                  // The first entry is pre-checked, but nothing happens until the user
		                  // taps an entry; which indexes result and m_arr in the same order.
		                  builder.setSingleChoiceItems(arrayAdapter,0,new DialogInterface.OnClickListener() {
		                  @Override  
		                   //监听itemSelete
		                        public void onClick(DialogInterface dialog, int which) {
		                         dialog.dismiss();
		                         item = result.getPoi(which); 
		                   //将item中的地图坐标传给mapView
		                    centerPoint= item.pt; 
		                   //设置中心点为选中的地点
		          mMapController.animateTo(centerPoint);
		                   txtSearch.setText("");
		                   // As after a drag, the reload uses the chosen point as the query
		                   // center.
		                   MyAsyncTask ma = new MyAsyncTask();
		                   ma.execute(centerPoint);
		                        }
		                  });
		                  //显示对话框
		                  builder.show();
	          
	          }
	         //公交路线搜索结果
	         public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
	         }
	         //步行路线
	         public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	         }
	  }

}
