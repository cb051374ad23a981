/*
 * Lets the user choose the current city, either by tapping one of the cities from
 * SystemSettings.getCityList or by tapping the city found from the device location. onCreate
 * builds the list, wires the handlers and sets up the Baidu BMapManager held on ParkApp. It also
 * creates a location listener whose fixes are reverse-geocoded through MKSearch, and
 * MySearchListener writes the resolved city into the local-city label. onResume registers the
 * listener and starts the manager, and onPause reverses both, so locating runs only while the
 * screen is visible. Both ways of choosing save the city through SystemSettings.ChangeCurCity and
 * return to MainMenu.
 */
package com.braretix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.braretix.util.SystemSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeCity extends Activity {
	private ListView listview;
	private TextView txtmylocal;
	private ImageButton btnGoback;
	private MKLocationManager myLocationManager = null;
	private LocationListener locationListener = null;
	private MKSearch mMKSearch;
	private GeoPoint myLocationGeoPoint;
	
	/**
	 * This is the same list the SimpleAdapter receives, one map per city with the name under
	 * cityName, so a list position indexes it directly.
	 */
	ArrayList<HashMap<String, Object>> data;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changecity);
		
		listview=(ListView) findViewById(R.id.changecity_list);
		txtmylocal=(TextView) findViewById(R.id.changecity_localcity);
		btnGoback=(ImageButton)findViewById(R.id.changecity_goback);
		
		//back
		btnGoback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {  
				// Back returns RESULT_OK with an empty Intent and leaves the current city
				// unchanged.
				ChangeCity.this.setResult(Activity.RESULT_OK, new Intent());
				ChangeCity.this.finish(); 
			}
			 
		});
		//city
		txtmylocal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String localCity=txtmylocal.getText().toString().trim();
				// When the label still equals this locating placeholder, no city is known yet and
				// the tap does nothing.
				if(localCity.equals("正在定位中..."))
					return;
				
				// A located city can be chosen only if it appears in the supported list. Any other
				// city gets a dialog pointing to the list below.
				if(SystemSettings.getCityList().contains(localCity)){
					SystemSettings.ChangeCurCity(ChangeCity.this,localCity);
					Intent intent=new Intent();
					intent.setClass(ChangeCity.this, MainMenu.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainMenu instance forward and
					// closes the activities above it. finish also removes this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}else{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChangeCity.this);
					alertDialog.setTitle("提示");
					alertDialog.setMessage("当前城市尚未开通，\n请选择下面已开通城市");
					alertDialog.setPositiveButton("确定", null);
					alertDialog.show();
				}
			}
		});
		
		listview.setAdapter(getCityListAdapter(SystemSettings.getCityList()));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// The city name is read from the tapped row of data, the list the adapter shows.
				SystemSettings.ChangeCurCity(ChangeCity.this, data.get(position).get("cityName").toString());

				Intent intent=new Intent();
				intent.setClass(ChangeCity.this, MainMenu.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		
		/*百度地图初始化*/
		ParkApp app = (ParkApp) getApplication();
		// The map manager lives on ParkApp and is created and initialised with the app key only
		// when it is still null.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new ParkApp.MyGeneralListener());
		}
		app.mBMapMan.start(); 
		
		myLocationManager = app.mBMapMan.getLocationManager();		
		// Both providers are enabled here. onPause disables them and onResume enables them again.
		myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// GeoPoint takes integer microdegrees, so degrees are scaled by 1e6 and
					// truncated: a latitude of 31.2304 becomes 31230400.
					myLocationGeoPoint = new GeoPoint(
							(int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					// The answer to this lookup arrives in MySearchListener.onGetAddrResult.
					// mMKSearch is assigned below, but fixes only start once onResume registers
					// the listener, which is after onCreate has finished.
					mMKSearch.reverseGeocode(myLocationGeoPoint);
				}				
			}
		};
		
		mMKSearch = new MKSearch(); 
		mMKSearch.init(app.mBMapMan, new MySearchListener());
	}

	/*返回城市列表*/
	private SimpleAdapter getCityListAdapter(List<String> cityNameArray){
		// data is rebuilt from scratch in the order of the given names. An empty list gives an
		// empty adapter.
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < cityNameArray.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cityName",cityNameArray.get(i));
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.changecity_item, new String[] { "cityName",},
				new int[] { R.id.changecity_item_city });
	}
	
	@Override
	protected void onPause() {
		ParkApp app = (ParkApp) getApplication();
		// Updates are removed and the providers disabled before the shared manager is stopped, so
		// no fixes arrive while the screen is hidden.
		app.mBMapMan.getLocationManager().removeUpdates(locationListener);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.stop();
		super.onPause();
	}
	 
	@Override
	protected void onResume() {
		ParkApp app = (ParkApp) getApplication();
		// The listener created in onCreate is registered on every resume, matching its removal in
		// onPause.
		app.mBMapMan.getLocationManager().requestLocationUpdates(locationListener);// 开启定位请求
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		
		// Each resume replaces the MKSearch from onCreate with a new one bound to a new
		// MySearchListener.
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());
		app.mBMapMan.start();
		super.onResume();
	}
	 
	/**
	 * Only the address result is used. The route and POI callbacks do nothing.
	 */
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
				int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0,
				int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
				int arg1) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A failed lookup keeps the placeholder; the next fix asks again.
			if (error != 0 || res == null)
				return;
			// Every 市 character is removed from the city name, so 杭州市 becomes 杭州 before the click
			// handler compares it with the supported list.
			txtmylocal.setText(res.addressComponents.city.replace("市", ""));
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
		}
	}
}
