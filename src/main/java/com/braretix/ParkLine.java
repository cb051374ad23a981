/*
 * Shows a driving route on a Baidu map from the device's current position to a parking spot whose
 * coordinates arrive in the launching Intent. onCreate reads the spot, then initMap prepares the
 * shared BMapManager, the map view, the location listener and MKSearch. onResume registers the
 * listener, so each location fix starts a driving search. MySearchListener draws the first route
 * of the first plan, keeps its distance in iDistance and its step texts in listplan, and the
 * look-line button later shows these in a dialog. onPause unregisters the listener and stops the
 * manager, and onResume starts them again.
 */
package com.braretix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.braretix.util.Utils;

import java.util.ArrayList;

public class ParkLine extends MapActivity {
	MapView mMapView = null;
	MapController mMapController = null;
	MKSearch mkSearch =null;
	View mPopView = null;
	Drawable marker = null;
	
	/**
	 * Target and origin in the SDK's integer form, degrees multiplied by one million.
	 */
	GeoPoint parkGeoPoint = null;
	GeoPoint myLocationGeoPoint = null;
	
	LocationListener locationListener = null;
	
	ImageButton btnLookLine=null;
	/**
	 * Filled by onGetDrivingRouteResult and read by the button dialog; null until the first
	 * successful search.
	 */
	ArrayList<String> listplan=null;
	int iDistance=0;
	int parkID = 0;
    RelativeLayout loadingCon=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parkline);
        try {
        	
        	Utils.checkNetwork(this);
        	Intent intent = getIntent();
        	parkID=intent.getIntExtra("parkID", 0);
        	// Converts degrees to microdegrees for GeoPoint, e.g. 31.2284 becomes 31228400; a
        	// missing extra gives 0.
        	int parkMapX = (int) (intent.getDoubleExtra("Lat", 0) * 1E6);
    		int parkMapY = (int) (intent.getDoubleExtra("Lng", 0) * 1E6);
    		parkGeoPoint = new GeoPoint(parkMapX,parkMapY);
        	
        	// initMap must run after parkGeoPoint is set, because it centres the map on that
        	// point.
        	initMap();
        	btnLookLine=(ImageButton)findViewById(R.id.parkline_lookline);       
           
          
            loadingCon=(RelativeLayout)findViewById(R.id.parkline_loading);
        btnLookLine.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(ParkLine.this);
			// Until a route result exists, the button shows a message dialog instead of an empty
			// list.
			if (listplan!=null&&listplan.size()>0)
			{
			   ArrayAdapter<String> planAdapter = new ArrayAdapter<String>(ParkLine.this,
	                  android.R.layout.select_dialog_item, listplan);
	          planAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
			  builder.setTitle("总距离："+iDistance+"米");
			  builder.setNegativeButton("确定",null);
			  // A null click listener leaves the step rows display-only, and the negative button
			  // just closes the dialog.
			  builder.setAdapter(planAdapter, null);
			  
			}else{
				 builder.setMessage("暂无路线结果！");
				 builder.setTitle("提示");
				 builder.setNegativeButton("确定",null);
			}
				 builder.show();
			}
        	
        });
        } catch (Exception e1) {
		}
    }
    
    private void showLoading(boolean isLoading){
    }
    
    /**
     * Creates the app-wide BMapManager once, keeps it in ParkApp for reuse, and binds this
     * activity to it.
     */
    private void initMap(){
    	ParkApp app = (ParkApp)this.getApplication();
    	if (app.mBMapMan == null) {
    		app.mBMapMan = new BMapManager(getApplication());
    		app.mBMapMan.init(app.mStrKey, new ParkApp.MyGeneralListener());
    	}
    	app.mBMapMan.start();
        // 如果使用地图SDK，请初始化地图Activity
        super.initMapActivity(app.mBMapMan);
        
        mMapView = (MapView) findViewById(R.id.parkline_bmapsView);
        mMapView.setBuiltInZoomControls(true);
      
        mMapView.setDrawOverlayWhenZooming(true);
        
        mMapController =mMapView.getController();
        
        mMapController.setCenter(parkGeoPoint);
        // Zoom level 12 with the spot at the centre, until a route result pans the map.
        mMapController.setZoom(12);
        
        MKLocationManager myLocationManager = app.mBMapMan.getLocationManager();
        myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
        myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);
        
        
        // Each fix triggers a fresh driving search, so the route is recomputed whenever the
        // position changes while updates are registered. A null location falls back to a fixed
        // coordinate.
        locationListener = new LocationListener(){
    		@Override
    		public void onLocationChanged(Location location) {
    			if (location != null){
    				myLocationGeoPoint = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
        		} else {
        			myLocationGeoPoint = new GeoPoint(31228466,121478527);
        		}
    			
    			MKPlanNode end = new MKPlanNode();
        		end.pt = parkGeoPoint;
        		
        		MKPlanNode start = new MKPlanNode();
        		start.pt = myLocationGeoPoint;
        		mkSearch.drivingSearch(null, start, null, end);
    		}
    	};
    	
        // Created here, within onCreate, before onResume registers the listener that calls it.
        mkSearch = new MKSearch();
		mkSearch.init(app.mBMapMan, new MySearchListener());
    }
    
    
    public class MySearchListener implements MKSearchListener{
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// Hides the loading overlay whether or not the search succeeded.
			loadingCon.setVisibility(View.GONE);
			// Any error code, an empty result, or a first plan without routes ends with a toast
			// and leaves the previous overlay and listplan unchanged.
			if (error != 0 || res == null || res.getNumPlan() == 0 || res.getPlan(0).getNumRoutes() == 0) {
				Toast.makeText(ParkLine.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			RouteOverlay routeOverlay = new RouteOverlay(ParkLine.this, mMapView);
			// 此处仅展示一个方案作为示例
			 routeOverlay.setData(res.getPlan(0).getRoute(0));
			 // Clearing first keeps only the newest route on the map, since searches repeat with
			 // each location change.
			 mMapView.getOverlays().clear();
			 mMapView.getOverlays().add(routeOverlay);
			 mMapView.invalidate();
			
			 mMapView.getController().animateTo(res.getEnd().pt);
			 // Rebuilt on each result, so the dialog lists only the latest route's steps.
			 listplan=new ArrayList<String>();
			 if (res.getNumPlan() > 0) {
			   MKRoutePlan plan = res.getPlan(0);
				MKRoute route=null;
				if (plan.getNumRoutes()>0)
					route= plan.getRoute(0);
				iDistance=route.getDistance();
				for (int step_number=0;step_number<route.getNumSteps();step_number++)
				{
					MKStep step=route.getStep(step_number);
					// Null steps are skipped, so listplan can be shorter than getNumSteps.
					if (step!=null)
					listplan.add(step.getContent());
				}
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	}
	
	

	@Override
	protected void onPause() {
		ParkApp app = (ParkApp) this.getApplication();
		// Removes the listener and disables the providers before stopping the manager, so no fixes
		// arrive to start searches while paused.
		app.mBMapMan.getLocationManager().removeUpdates(locationListener);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
    	app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		ParkApp app = (ParkApp) this.getApplication();
		// Registration happens here rather than in onCreate, pairing with removeUpdates in
		// onPause.
		app.mBMapMan.getLocationManager().requestLocationUpdates(locationListener);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
    	app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.start();
		super.onResume();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
