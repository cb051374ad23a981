/*
 * Shows the parks saved as favorites in local storage through SystemSettings, and lets the user
 * open one, delete one or delete all. MyStoreParkAsync reads the stored JSON array on a worker
 * thread and turns each park into a row map under parklist_item_ keys. On the UI thread it
 * replaces mData with the result and switches between the list and an empty-state panel. A
 * deletion first changes mData and refreshes the adapter, then DelStoreParkAsyncTask deletes from
 * storage. The task uses the remaining count to pick the list or empty view, or reports failure.
 * The list is loaded again on every onResume.
 */
package com.braretix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.braretix.adapter.ParkListAdapter;
import com.braretix.util.SystemSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Favorite extends Activity {
	/*我的收藏*/
	private LinearLayout noDataTipsCon;
	private ListView listMyStore = null;	
		
	/*要删除的单条ID*/
	private int delID = 0;	
	
	/*删除全部操作按钮*/
	private ImageButton btnDelAll = null;
	/*返回*/
	private ImageButton btnGoBack=null;
	
	private Button btnGoList;
	
	/**
	 * mData is the list handed to the adapter, so each change to it is followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private ParkListAdapter adapter;	 
	private ArrayList<HashMap<String, Object>> mData ;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);		
		 
		noDataTipsCon = (LinearLayout)this.findViewById(R.id.mystore_nodatacon);
		listMyStore = (ListView)this.findViewById(R.id.mystore_list);
		btnDelAll = (ImageButton)this.findViewById(R.id.mystore_delall);	
		btnGoBack = (ImageButton)this.findViewById(R.id.mystore_goback);
		btnGoList = (Button)this.findViewById(R.id.mystore_gotoList);
		
		//listview绑定数据
		mData = new ArrayList<HashMap<String, Object>>();
		adapter = new ParkListAdapter(this, mData,listMyStore);
		listMyStore.setAdapter(adapter); 
		listMyStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 				
				// Ids and coordinates are kept as strings in each row and are parsed here. The
				// park id, name, latitude and longitude go to ParkMainTab as extras.
				int selectID=Integer.parseInt((String)mData.get(position).get("parklist_item_id"));
	    		String Name=(String)mData.get(position).get("parklist_item_title");
	    				
				Intent intent=new Intent();
				intent.setClass(Favorite.this, ParkMainTab.class);			
				intent.putExtra("parkID", selectID);
				intent.putExtra("parkName", Name);
				intent.putExtra("Lat", Double.parseDouble(mData.get(position).get("parklist_item_lat").toString()));
				intent.putExtra("Lng", Double.parseDouble(mData.get(position).get("parklist_item_lng").toString())); 
				startActivity(intent);
				 
			}
		 
		});
		
		listMyStore.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Holds the pressed position so the confirm handler of the dialog can remove that row
			// later.
			int longClickPosition=0;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,  View view, int position, long id) {
			
				longClickPosition=position;
				if (mData != null && mData.size() > 0){
					// delID is read from the row now, so it still names the pressed park when the
					// user confirms.
					delID = Integer.parseInt((String) mData.get(position)
							.get("parklist_item_id"));
					AlertDialog.Builder builder = new AlertDialog.Builder(Favorite.this);
					builder.setTitle("提示");
					builder.setMessage("您确定要删除吗？");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row leaves the list at once, and the stored favorite is deleted
							// afterwards in the background.
							mData.remove(longClickPosition);
							adapter.notifyDataSetChanged();
							//删除本地
							new DelStoreParkAsyncTask().execute(delID);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
				// Returning true consumes the long press, so the item click does not also open the
				// park.
				return true;
			}
		});
		
		//删除全部操作
		btnDelAll.setOnClickListener(new View.OnClickListener() {				 
			int []delIds=null;
			@Override
			public void onClick(View v) { 
				//检查收藏夹中是否有数据
				if(mData!=null && mData.size()>0){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Favorite.this);
					builder.setTitle("提示");
					builder.setMessage("您确定要删除全部吗？");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//删除（-1为删除全部）
							new DelStoreParkAsyncTask().execute(-1);
							//清空当前收藏数据并刷新
							mData.removeAll(mData);
							// removeAll with the list itself empties mData, so the screen clears
							// while the background delete is still running.
							adapter.notifyDataSetChanged(); 
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();					
				}else{
					Toast.makeText(Favorite.this, "您还没有收藏停车场...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//返回
		btnGoBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {				
				// 关闭当前页面   
				Favorite.this.setResult(RESULT_CANCELED, new Intent());
				Favorite.this.finish();
			}
		});
		//去列表
		btnGoList.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Favorite.this, ParkList.class);
				startActivity(intent);
				// finish closes this screen, so back from the park list does not return here.
				finish();
			}
		});
		
		new MyStoreParkAsync().execute(); 
	}
	 
	@Override
	protected void onResume() {
		// On first start this runs right after the load begun in onCreate. Each result replaces
		// mData in full.
		new MyStoreParkAsync().execute(); 
		super.onResume();
	}
    
    //控制是否显示收藏夹是否有数据提醒
    private void showNoDataTips(boolean isNoData){
    	// One of the empty-state panel and the list is visible at a time.
    	if(isNoData){ 
    		noDataTipsCon.setVisibility(View.VISIBLE);
    		listMyStore.setVisibility(View.GONE);
    	}else{
    		noDataTipsCon.setVisibility(View.GONE);
    		listMyStore.setVisibility(View.VISIBLE); 
    	}
    }
	
	//删除本地
	public class DelStoreParkAsyncTask extends AsyncTask<Integer, Void, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			// A value of -1 selects delete-all, and any other value is the id of one park.
			boolean isDelOK;
			//删除所有
			if(params[0]==-1){
				isDelOK=SystemSettings.DelAllFavorite(Favorite.this);
			}else{
				isDelOK=SystemSettings.DelFavoriteParkByID(Favorite.this, params[0]);
			}
			// -1 stays as the failure marker. After a successful delete, the number of favorites
			// left is returned, and 0 means the store is now empty.
			int favoriteParkNum=-1;
			//成功
			if(isDelOK)
				favoriteParkNum=SystemSettings.GetFavoriteParkNum(Favorite.this);
			 
			return favoriteParkNum;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			// A count above 0 keeps the list, 0 switches to the empty panel, and -1 shows a retry
			// toast.
			if(result>0){
				showNoDataTips(false);
			}else if(result==0){
				showNoDataTips(true);
			}else{
				Toast.makeText(Favorite.this, "删除失败,请重试.", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	public class MyStoreParkAsync extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... arg0) {	  
			
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			 
					try {					 
						JSONArray jsonArray=SystemSettings.GetAllFavorite(Favorite.this);
						if(jsonArray==null || jsonArray.length()==0){
							// A null list tells onPostExecute to show the empty view and clear
							// mData.
							listItem=null;
						}else{
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();									
								map.put("parklist_item_id",jsonArray.getJSONObject(i).getString("ID")); 
								map.put("parklist_item_title",jsonArray.getJSONObject(i).getString("ParkName")); 
								map.put("parklist_item_addr",jsonArray.getJSONObject(i).getString("Address")); 
						
								// A free park has its price set to -1.
								int price=jsonArray.getJSONObject(i).getInt("FirstHourRent");								
								if(jsonArray.getJSONObject(i).getInt("IsFree")==1){
									price=-1;
								}
								
								// A first-hour rent of 0 is stored as "--", 10 as "10", and a free
								// park as "-1".
								map.put("parklist_item_price",price==0?"--":price+""); 
								
								int star=jsonArray.getJSONObject(i).getInt("TotalScore");
								// TotalScore 0 maps to star1, and the score selects the drawable
								// by name.
								star=star==0?1:star;				
								map.put("parklist_item_stars",Favorite.this.getResources().getIdentifier(Favorite.this.getPackageName()+":drawable/star"+star,null,null
								));
								
								String imgURL=jsonArray.getJSONObject(i).getString("ConverPhotoURL");								
								// A non-empty cover path loses its slashes and gets the album
								// prefix and the _120x90_1.jpg suffix. An empty path stays empty.
								if(!imgURL.equals(""))
									imgURL="http://res.parkapp.example/Album/"+imgURL.replace("/", "")+"_120x90_1.jpg";
								map.put("parklist_item_img",imgURL);
								// Coordinates stay strings here and are parsed only when a row is
								// opened.
								map.put("parklist_item_lat",jsonArray.getJSONObject(i).getString("Latitude"));
								map.put("parklist_item_lng", jsonArray.getJSONObject(i).getString("Longitude"));
								listItem.add(map);
							}		
						}		
					} catch (Exception e) { 
							// If a stored favorite cannot be read, the stored favorites are kept;
							// rows parsed before the error are still returned.
							e.printStackTrace();  
					}   
			return listItem;
		}
	 
		/**
		 * Both branches clear mData before filling it, so repeated loads never duplicate rows.
		 */
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result){
			//显示收藏夹是否有数据
			if(result==null || result.size()==0){ 
				showNoDataTips(true);
				mData.removeAll(mData);
				adapter.notifyDataSetChanged();
			}else{
				showNoDataTips(false);  
				mData.removeAll(mData);
				mData.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
