/*
 * Lets a logged-in user mark a parking lot on a map and passes its coordinates to FindPark.
 * onCreate shows a login prompt when the stored email is blank, then sets up the map through the
 * map manager held in the application object. Location updates, which recentre the map, are
 * registered in onResume and removed in onPause. A custom touch listener tells taps from drags: a
 * tap puts a single marker overlay at the touch point and stores it in parkXY, which the next
 * button requires.
 */
package com.braretix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.braretix.util.SystemSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class SetParkPosition extends MapActivity {
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MKLocationManager myLocationManager = null;
	private LocationListener locationListener = null;
	
    /**
     * Touch state kept across events: the ACTION_DOWN position, the count of move events and
     * whether the gesture passed the slop.
     */
    private int mLastMotionX;  // 点击按下时的坐标
    private int mLastMotionY;
    private int TOUCH_SLOP = 20; // 拖动误差值
    private int move = 0;
    private boolean isMoved;// 移动了地图
	
	private Drawable marker=null;
	private Button btnNext;
	/**
	 * Stays null until the first tap; the next button refuses to continue while it is null.
	 */
	private GeoPoint parkXY = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setparkposition);
		
		JSONObject object = SystemSettings.GetUserInfo(SetParkPosition.this);
		try {
			// An empty stored email counts as not logged in. OK opens Login, while Cancel or Back
			// returns RESULT_CANCELED and closes this screen.
			if("".equals(object.getString("Email").trim())) {
				new AlertDialog.Builder(SetParkPosition.this)
					.setTitle("提示")
					.setMessage("您还没有登陆，请先登陆!")
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent();
								intent.setClass(
										SetParkPosition.this,
										Login.class);
								startActivity(intent);
								finish();
							}
						})
				.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.cancel();//取消当前dialog
								setResult(RESULT_CANCELED, new Intent()); // 返回参数			
								finish(); // 结束当前Activity
							}
						})
				.setOnKeyListener(
						new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(
									DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
						             dialog.cancel();
						             setResult(RESULT_CANCELED, new Intent()); // 返回参数			
						             finish(); // 结束当前Activity
						        }				
								return true;
							}
						}).show(); // 显示此 Dialog
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Setup goes on while the dialog is shown, so the map is built behind it.
		initMap();
		
		// Bounds must be set before MyOverlay draws the drawable; here they span its natural size
		// from the origin.
		marker = getResources().getDrawable(R.drawable.ico_poi_pressed);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		
		btnNext = (Button) findViewById(R.id.setparkposition_btnnext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parkXY != null) {
					Intent intent = new Intent();
					intent.setClass(SetParkPosition.this, FindPark.class);
					// Latitude goes under "GeoPointX" and longitude under "GeoPointY", both in
					// microdegrees.
					intent.putExtra("GeoPointX", parkXY.getLatitudeE6());
					intent.putExtra("GeoPointY", parkXY.getLongitudeE6());
					startActivity(intent);
				} else {
					Toast.makeText(SetParkPosition.this, "请在地图上标注停车场的位置",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initMap() {
		ParkApp app = (ParkApp) this.getApplication();
		// The manager is shared through the application object and created only if no screen has
		// made it yet; start() is still called each time.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new ParkApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.parkposition_baidumap);
		mMapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		mMapView.setDrawOverlayWhenZooming(true);// 设置在缩放动画过程中也显示overlay,默认为不绘制
		mMapView.setOnTouchListener(new myOnTouchListener());
		
		mMapController = mMapView.getController();
		mMapController.setZoom(18);

		myLocationManager = app.mBMapMan.getLocationManager();
		
		myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);

		// 定位监听接口
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Degrees become integer microdegrees, e.g. latitude 12.5 becomes 12500000. A null
				// location centres the map on a fixed default point.
				if (location != null) {
					mMapController
							.setCenter(new GeoPoint(
									(int) (location.getLatitude() * 1e6),
									(int) (location.getLongitude() * 1e6)));
				} else {
					// 如果位置点为空，则取地图默认的位置
					mMapController.setCenter(new GeoPoint(31228466,
							121478527));
				}
			}
		};
	}

	@Override
	protected void onPause() {
		// Undoes onResume in reverse: stops listening, switches both providers off, then stops the
		// manager.
		ParkApp app = (ParkApp) getApplication();

		// 移除监听定位
		app.mBMapMan.getLocationManager().removeUpdates(locationListener);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);

		app.mBMapMan.stop();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Re-registers the listener removed in onPause, so the map recentres only while the screen
		// is in the foreground.
		ParkApp app = (ParkApp) getApplication();

		// 注册监听定位
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				locationListener);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);

		app.mBMapMan.start();
		super.onResume();
	}

	public class myOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 获取当前坐标
	        int x = (int) event.getX();
	        int y = (int) event.getY();
	        // Projected for every event, but used only on ACTION_UP, where it is the release
	        // point.
	        GeoPoint pt = mMapView.getProjection().fromPixels(x, y);
	        
			switch(event.getAction()){
	            case MotionEvent.ACTION_DOWN:
	            	move = 0;
	                // 初始化时
	                mLastMotionX = x;
	                mLastMotionY = y;
	                isMoved = false;
	                System.out.println("->>>>>>>down");
	                mMapView.onTouchEvent(event);
	                break;
	 
	            case MotionEvent.ACTION_MOVE:
	            	// Distance is measured from the down point, not the previous move. With a down
	            	// at (100,100), a move to (115,110) is within the 20 px slop and ignored,
	            	// while (125,100) is 25 px away and marks the gesture as a drag.
	            	move ++;
	                System.out.println("->>>>>>>move");
	                // 如果小于最小误差，不处理
	                if(!(Math.abs(mLastMotionX - x) > TOUCH_SLOP
	                        || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
	                    break;
	                }
	                // 用来确定是否移动了地图
	                isMoved = true;
	                // Drag moves reach the map only from the sixth move event on; earlier ones are
	                // counted but not forwarded.
	                if (move > 5) {
	                	mMapView.onTouchEvent(event);
					}
	                break;
	 
	            case MotionEvent.ACTION_UP:
	            	// The up event is always forwarded, so the map ends any drag. Without a drag,
	            	// every overlay is cleared and one marker is added, so at most one position is
	            	// marked.
	            	mMapView.onTouchEvent(event);
	                System.out.println("->>>>>>>up");
	                // 未移动地图时，在抬起处标注停车场位置
	                if(!isMoved){
	                	// 移除
	                	mMapView.getOverlays().removeAll(mMapView.getOverlays());
						mMapView.getOverlays().add(new MyOverlay(pt));
						parkXY = pt;
	                }
	                break;
	        }
			
			// Consuming every event means the map receives only what this listener forwards to it.
			return true;
		}
		
	}
	
	 // 继承Overlay覆盖其draw方法。在overlay的draw方法中绘制。
	public class MyOverlay extends Overlay {
		GeoPoint geoPoint = null;
		Paint paint = new Paint();

		public MyOverlay(GeoPoint pt) {
			geoPoint = pt;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Point point = mMapView.getProjection().toPixels(geoPoint, null);
			// The marker is drawn offset from the projected point: a point at pixel (300,400)
			// draws the drawable at (280,355).
			drawAt(canvas, marker, point.x - 20, point.y - 45, shadow);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
}
