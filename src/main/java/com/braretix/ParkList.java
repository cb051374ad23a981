/*
 * Shows a paged list of parking lots around a search point, fetched from a web service and
 * extended a page at a time as the user scrolls to the footer. The search point starts from the
 * launch extras or from the current city's position. The keywords, the free-only toggle and a
 * reverse-geocoded device location each restart the list: they replace mData and the adapter,
 * reset curPage to 0 and start an Async_GetData task. That task reads the search box in
 * onPreExecute, calls getData on a background thread for the next page, and appends the rows on
 * the UI thread. Location updates and the reverse-geocode search are started in onCreate and
 * onResume and stopped in onPause; MySearchListener receives the address and moves the search
 * point to the device location.
 */
package com.braretix;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.baidu.mapapi.MapActivity;
import com.braretix.adapter.ParkListAdapter;
import com.braretix.util.SystemSettings;
import com.braretix.util.web;
import com.braretix.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParkList extends MapActivity{

    /**
     * Rows currently shown, each a map of the parklist_item_* keys filled by getData. A restart
     * replaces the list instead of clearing it, so handlers index whichever list is current when
     * they run.
     */
    private ArrayList<HashMap<String, Object>> mData;

    private ListView listView;
    private ToggleButton btnPriceType;
    private EditText txtSearch;
    /**
     * Set only from the price toggle; when true, getData sends isfree=1.
     */
    private boolean isFree;
    private ImageButton btnGoMap;
    private ImageButton btnGoBack;
    private ImageButton btnSearch;
    private ImageButton btnSearchClear;
    private ImageButton btnMyLocation;
    private MarqueeTextView txtMyLocation;
    private ParkListAdapter adapter;
    private LinearLayout listViewFooter;
    private ProgressBar footer_loadingbar;
    private TextView footer_loadingbar_txt;
    private TextView footer_hinttxt;

    private Intent intent;

    /**
     * Number of the last page loaded successfully, with 0 meaning none yet. Async_GetData raises
     * it before fetching and lowers it again on failure.
     */
    private int curPage;
    private String keywords;
    /**
     * True from a task's onPreExecute until its onPostExecute; only the scroll trigger checks it.
     */
    private boolean isLoading;

    private LocationListener locationListener;
    private MKLocationManager myLocationManager = null;
    private MKSearch mMKSearch;
    /**
     * Null until the first location fix arrives, and the location button refuses to geocode while
     * it is null.
     */
    private GeoPoint myLocationGeoPoint;
    /**
     * Device position in degrees from the latest fix. It is copied into curLat and curLng only
     * after a reverse-geocode succeeds.
     */
    private double myLocLat,myLocLng;
    /**
     * Centre of the current search, sent to the server as clat and clng.
     */
    private double curLat,curLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parklist);
        this.checkNetwork();

        try {
            curPage = 0;
            isLoading = false;
            locationListener = null;
            myLocationGeoPoint = null;

            mData = new ArrayList<HashMap<String, Object>>();

            // Index 1 serves as the default latitude and index 0 as the default longitude below.
            double[] curCityPosition = SystemSettings.GetCurCityPosition(this);

            Intent intent = getIntent();
            curLat = intent.getDoubleExtra("Lat", curCityPosition[1]);
            curLng = intent.getDoubleExtra("Lng", curCityPosition[0]);
            // Absent keywords become an empty string, so getData uses the nearby listing rather
            // than the keyword search.
            keywords = intent.getStringExtra("keywords");
            if (keywords ==null) {
                keywords = "";
            }

            txtSearch = (EditText)findViewById(R.id.parklist_txtSearch);
            txtSearch.setText(keywords);
            listView = (ListView)findViewById(R.id.parklist);
            listViewFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.parklist_footer, null);
            footer_loadingbar = (ProgressBar) listViewFooter.findViewById(R.id.parklist_footer_loadingbar);
            footer_loadingbar_txt = (TextView) listViewFooter.findViewById(R.id.parklist_footer_loading_txt);
            footer_hinttxt = (TextView) listViewFooter.findViewById(R.id.parklist__footer_hinttxt);
            // The footer is added before setAdapter and marked not selectable, so taps on it never
            // reach the item click handler.
            listView.addFooterView(listViewFooter, null, false);

            // Starts in hint mode; the first task's onPreExecute switches the footer to the
            // spinner.
            showLoadingView(false);

            adapter = new ParkListAdapter(this, mData, listView);

            listView.setAdapter(adapter);
            initListListener();
            // doInBackground ignores the page string passed here and uses ++curPage instead, so
            // this first request asks for page 1.
            Async_GetData task = new Async_GetData();
            task.execute(String.valueOf(curPage));

            btnGoBack = (ImageButton)findViewById(R.id.parklist_goback);
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
            });

            btnGoMap = (ImageButton)findViewById(R.id.parklist_gomap);
            btnGoMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParkList.this,MapSearch.class);
                    startActivity(intent);
                }
            });

            btnSearch = (ImageButton)findViewById(R.id.parklist_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search button and the Enter key run the same reset. Blank text only
                    // shows a toast; otherwise the keyboard is hidden and page 1 of a fresh list
                    // is fetched.
                    keywords = txtSearch.getText().toString();
                    if ("".equals(keywords.trim())){
                        Toast.makeText(ParkList.this, "请输入搜索关键词",500).show();
                    }
                    else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ParkList.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        // A new list and adapter are built rather than cleared; a task already
                        // running appends to the list it was started for.
                        mData = new ArrayList<HashMap<String, Object>>();
                        adapter = new ParkListAdapter(ParkList.this,mData,listView);
                        listView.setAdapter(adapter);
                        Async_GetData task = new Async_GetData();
                        // curPage is reset before execute, so the new task's doInBackground counts
                        // up from 0.
                        curPage = 0;
                        task.execute(String.valueOf(curPage));
                    }
                }
            });

            btnSearchClear = (ImageButton)findViewById(R.id.parklist_btnSearchClear);
            btnSearchClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtSearch.setText("");
                }
            });

            txtSearch.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v,int keyCode,KeyEvent keyEvent) {
                    if((keyEvent.getAction()== KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_ENTER)){
                        keywords = txtSearch.getText().toString();
                        if ("".equals(keywords.trim())){
                            Toast.makeText(ParkList.this, "请输入搜索关键词",500).show();
                        }
                        else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(ParkList.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                            mData = new ArrayList<HashMap<String, Object>>();
                            adapter = new ParkListAdapter(ParkList.this,mData,listView);
                            listView.setAdapter(adapter);
                            Async_GetData task = new Async_GetData();
                            curPage = 0;
                            task.execute(String.valueOf(curPage));
                        }
                    }
                    // Returning false lets the EditText still handle the key itself.
                    return false;
                }
            });

            btnMyLocation = (ImageButton)findViewById(R.id.parklist_btn_loc);
            txtMyLocation = (MarqueeTextView)findViewById(R.id.parklist_loctxt);
            btnMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reverse geocoding answers asynchronously in
                    // MySearchListener.onGetAddrResult, which then restarts the list around this
                    // point.
                    if (myLocationGeoPoint!=null){
                        txtMyLocation.setText("定位中，请稍候...");
                        mMKSearch.reverseGeocode(myLocationGeoPoint);
                    } else {
                        txtMyLocation.setText("无法定位，请重试");
                    }
                }
            });

            btnPriceType = (ToggleButton)findViewById(R.id.parklist_priceType);
            btnPriceType.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ParkList.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    btnPriceType.setChecked(b);
                    // Toggling either way restarts from page 1 with the new filter.
                    isFree = b;
                    mData = new ArrayList<HashMap<String, Object>>();
                    adapter = new ParkListAdapter(ParkList.this,mData,listView);
                    listView.setAdapter(adapter);
                    Async_GetData task = new Async_GetData();
                    curPage = 0;
                    task.execute(String.valueOf(curPage));
                }
            });

            ParkApp app = (ParkApp)ParkList.this.getApplication();
            // The map manager lives on the application object and is created only once, then
            // shared. This activity starts it here and in onResume and stops it in onPause.
            if (app.mBMapMan == null) {
                app.mBMapMan = new BMapManager(getApplication());
                app.mBMapMan.init(app.mStrKey, new ParkApp.MyGeneralListener());
            }
            app.mBMapMan.start();
            myLocationManager = app.mBMapMan.getLocationManager();
            // The network and GPS providers are enabled here and disabled again in onPause;
            // onResume re-enables the same pair.
            myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
            myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // GeoPoint takes microdegrees, so a latitude of 31.2 becomes 31200000.
                    myLocationGeoPoint = new GeoPoint(
                        (int) (location.getLatitude() * 1E6),
                        (int) (location.getLongitude() * 1E6));
                    myLocLat = location.getLatitude();
                    myLocLng = location.getLongitude();
                }
            };

            // onResume, which follows onCreate, replaces this instance with a new one.
            mMKSearch = new MKSearch();
            mMKSearch.init(app.mBMapMan, new MySearchListener());
        } catch (Exception ex) {
            System.out.println("err:"+ex.getMessage());
        }
    }

    /**
     * Returns whether an active network reports itself available. When none does, it also shows a
     * dialog: the positive button opens the system wireless settings by explicit component, and
     * the other button just closes the dialog.
     */
    private boolean checkNetwork(){
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager.getActiveNetworkInfo() != null)
        {
            netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
        }

        if (!netSataus){
            AlertDialog.Builder b = new AlertDialog.Builder(this)
            .setTitle("没有可用的网络")
            .setMessage("是否对网络进行设置？");

            b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent mIntent = new Intent("/");
                    ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    mIntent.setComponent(comp);
                    mIntent.setAction("android.intent.action.VIEW");
                    startActivityForResult(mIntent,0);
                }
            }).setNeutralButton("否",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }).show();
        }

        return netSataus;
    }

    private void initListListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when the footer row is on screen and
                // the scroll state changes.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // isLoading is set in onPreExecute, so a second scroll state change skips this
                    // until the page has loaded.
                    if (!isLoading){
                        Async_GetData task = new Async_GetData();
                        task.execute(String.valueOf(curPage));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                // position indexes mData directly; this works because the footer, the only extra
                // row, cannot be clicked. getData stores the id and coordinates as strings, and
                // they are parsed back here for the next screen.
                int ID = Integer.parseInt((String) mData.get(position).get("parklist_item_id"));
                String Name = (String) mData.get(position).get("parklist_item_title");
                intent.putExtra("parkID",ID);
                intent.putExtra("parkName",Name);
                intent.putExtra("Lat", Double.parseDouble(mData.get(position).get("parklist_item_lat").toString()));
                intent.putExtra("Lng", Double.parseDouble(mData.get(position).get("parklist_item_lng").toString()));

                intent.setClass(ParkList.this, ParkMainTab.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The footer has two modes: a spinner with loading text while a page loads, or the hint text
     * otherwise.
     */
    private void showLoadingView(boolean show) {
       if (show) {
           footer_loadingbar_txt.setVisibility(View.VISIBLE);
           footer_loadingbar.setVisibility(View.VISIBLE);
           footer_hinttxt.setVisibility(View.GONE);
       } else {
           footer_loadingbar_txt.setVisibility(View.GONE);
           footer_loadingbar.setVisibility(View.GONE);
           footer_hinttxt.setVisibility(View.VISIBLE);
       }
    }

    /**
     * Builds the request from the search point, keywords, city and free filter, then turns the
     * reply's Data array into adapter rows. A null reply, or any missing or malformed field,
     * returns null and discards the page whole. An empty Data array gives an empty list that is
     * not null.
     */
    private ArrayList<HashMap<String,Object>> getData(String page){
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("clat",String.valueOf(this.curLat)));
        param.add(new BasicNameValuePair("clng",String.valueOf(this.curLng)));
        param.add(new BasicNameValuePair("maxdistance","20000"));
        param.add(new BasicNameValuePair("pageindex",page));
        // Pages of five rows are requested.
        param.add(new BasicNameValuePair("pagesize","5"));
        param.add(new BasicNameValuePair("keywords",this.keywords));
        param.add(new BasicNameValuePair("city",SystemSettings.GetCurCity(this)));

        // The parameter is sent only when the filter is on; when it is off, no isfree value goes
        // out at all.
        if (this.isFree==true){param.add(new BasicNameValuePair("isfree","1"));}

        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        web req = new web();
        JSONObject jsonObj;
        // Empty keywords select the nearby listing, otherwise the keyword search. The same test
        // decides below whether a distance is shown.
        if ("".equals(this.keywords))   jsonObj = req.GetListBySearch(param);
            else jsonObj = req.GetListByKeywords(param);

        if (jsonObj==null) listItem = null;
        else{
            try{
                JSONArray jsonArray = jsonObj.getJSONArray("Data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("parklist_item_id",jsonArray.getJSONObject(i).getString("ID"));
                    map.put("parklist_item_title",jsonArray.getJSONObject(i).getString("ParkName"));
                    String addr_dis = jsonArray.getJSONObject(i).getString("Address");
                    // Only the nearby listing appends the distance in parentheses after the
                    // address.
                    if ("".equals(this.keywords)) addr_dis += "(" + jsonArray.getJSONObject(i).getString("Distance") +"米)";
                    map.put("parklist_item_addr", addr_dis);
                    map.put("parklist_item_lat", jsonArray.getJSONObject(i).getString("Latitude"));
                    map.put("parklist_item_lng", jsonArray.getJSONObject(i).getString("Longitude"));

                    int price = jsonArray.getJSONObject(i).getInt("FirstHourRent");
                    int isFree = jsonArray.getJSONObject(i).getInt("IsFree");

                    // Price cell rules: a free lot shows -1, a lot that is not free with rent 0
                    // shows "--", and any other lot shows its rent. For example, rent 10 with
                    // IsFree 1 gives "-1", and rent 10 with IsFree 0 gives "10".
                    if (isFree==1) price =-1;

                    map.put("parklist_item_price",
                            price==0?"--" : String.valueOf(price));

                    // rating score; 0 is shown as one star
                    int star = jsonArray.getJSONObject(i).getInt("TotalScore");
                    if (star==0) star=1;
                    map.put("parklist_item_stars",
                            getResources().getIdentifier(getPackageName()+":drawable/star" + String.valueOf(star),null,null));

                    String imgURL = jsonArray.getJSONObject(i).getString("ConverPhotoURL");

                    // A non-empty photo name becomes a full image URL, with a fixed host path
                    // added before it and a size suffix after it. An empty name stays empty.
                    if (!"".equals(imgURL)) imgURL = "http://res10.cdn.example/Album/" +imgURL + "_86x65_1.jpg";

                    map.put("parklist_item_img", imgURL);

                    listItem.add(map);
                }
            }
            catch (Exception e){
                listItem = null;
            }
        }

        return listItem;
    }

    /**
     * MapActivity requires this method; this screen shows no route.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mData != null) {
            // Detaches the adapter from the list before the activity is destroyed.
            listView.setAdapter(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ParkApp app = (ParkApp)this.getApplication();
        // Stops location updates, both providers, the search object and the shared map manager;
        // onResume undoes each step.
        app.mBMapMan.getLocationManager().removeUpdates(locationListener);
        app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
        app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);
        mMKSearch = null;
        app.mBMapMan.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        ParkApp app = (ParkApp)this.getApplication();
        // Relies on locationListener having been created in onCreate, which runs before the first
        // onResume.
        app.mBMapMan.getLocationManager().requestLocationUpdates(locationListener);
        app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
        app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);
        mMKSearch = new MKSearch();
        mMKSearch.init(app.mBMapMan, new MySearchListener());
        app.mBMapMan.start();
        super.onResume();
    }

    /**
     * Loads one more page. onPreExecute, on the UI thread, marks loading and captures the list.
     * doInBackground fetches the page. onPostExecute, also on the UI thread, appends the rows and
     * updates the footer. The result is 0 on success and -1 when getData returned null.
     */
    private class Async_GetData extends AsyncTask<String,Integer,Integer> {
        private ArrayList<HashMap<String, Object>> incData;
        private ArrayList<HashMap<String, Object>> target;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            target = mData;
            showLoadingView(true);
            // The search box supplies the keywords for every fetch, including scroll loads and
            // toggle changes.
            keywords = txtSearch.getText().toString().trim();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // curPage is raised before the request, so the page asked for is one past the last one
            // loaded: from 0 it asks for 1. On failure it is lowered again, so the next scroll
            // retries the same page.
            incData = getData(String.valueOf(++curPage));
            if (incData==null){
                --curPage;
                return -1;
            }
                return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            int returnValue = result.intValue();
            if (returnValue==0){
                // Hiding and showing the list around the refresh forces it to redraw with the
                // appended rows. The rows are appended here on the UI thread, never while a layout
                // pass may read the list, and only to the list of the search that started them.
                target.addAll(incData);
                listView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            }

            showLoadingView(false);
            // The hint text depends on whether the current list is empty, not on whether this task
            // succeeded.
            if (mData.size()==0) footer_hinttxt.setText("没有找到匹配的停车场数据，请重试。");
            else footer_hinttxt.setText("向下拖动查看更多结果。");

            isLoading = false;
        }
    }

    /**
     * Only onGetAddrResult does any work; the route and POI callbacks are empty.
     */
    public class MySearchListener implements MKSearchListener {
        @Override
        public void onGetPoiResult(MKPoiResult mkPoiResult, int i, int i1) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult mkDrivingRouteResult, int i) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult mkTransitRouteResult, int i) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult mkWalkingRouteResult, int i) {

        }

        @Override
        public void onGetAddrResult(MKAddrInfo res, int error) {
            // This always runs after a button press that had a non-null point.
            if (error != 0 || res == null) {
                txtMyLocation.setText("无法定位，请重试");
                return;
            }
            // On success, shows the address along with the point in microdegrees. It then moves
            // the search centre to the device position and restarts at page 1 with the keywords
            // and the search box cleared, so the nearby listing with distances is used.
            txtMyLocation.setText("当前位置："+res.strAddr+"( "+myLocationGeoPoint.getLatitudeE6() + "," + myLocationGeoPoint.getLongitudeE6() +" )");
            curLat = myLocLat;
            curLng = myLocLng;

            mData = new ArrayList<HashMap<String, Object>>();
            adapter = new ParkListAdapter(ParkList.this,mData,listView);
            listView.setAdapter(adapter);
            Async_GetData task = new Async_GetData();
            curPage = 0;
            keywords="";
            txtSearch.setText(keywords);
            task.execute(String.valueOf(curPage));
        }
    }

}
