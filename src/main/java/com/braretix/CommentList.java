/*
 * Shows the comments for one park, whose id arrives in the parkID extra, as a list loaded from the
 * server five comments per page. AsyncGetData fetches a page on a worker thread through getData,
 * which calls web.GetParkComment and turns the Data array into row maps. Its onPostExecute appends
 * the rows to mData, the list shared with CommentListAdapter. curPage tracks the page last
 * requested: onCreate asks for page 1, and each time scrolling stops the next page is requested. A
 * footer switches between a loading indicator and a hint text around each request.
 */
package com.braretix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braretix.adapter.CommentListAdapter;
import com.braretix.util.Utils;
import com.braretix.util.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends Activity {
	
	private ListView listView = null;
	private TextView parkName = null;
	
	private int parkID = 0;
	
	private CommentListAdapter adapter = null;	
	private ArrayList<HashMap<String, Object>> mData ;
	
	private LinearLayout listViewFooter;
	private ProgressBar footer_loadingbar;
	private TextView footer_loadingbar_txt; 
	private TextView footer_hinttxt; 
	/**
	 * Raised before a scroll request and lowered again when that page comes back empty.
	 */
	private int curPage=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkcommentlist);
		
		
		// Without a parkID extra the id is 0.
		parkID = getIntent().getIntExtra("parkID", 0);
		 
		//检查网络
		Utils.checkNetwork(this);
		//控件初始化
		initWidget();
		//列表底部
		listView.addFooterView(listViewFooter, null, false);  
		// The footer just added before setAdapter is unselectable. It starts in its hint state
		// until a request shows the loading bar.
		showLoadingView(false);//hide loading view
		
		mData = new ArrayList<HashMap<String, Object>>();
		adapter = new CommentListAdapter(this, mData,listView);
		listView.setAdapter(adapter); 
		//绑定滚动事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
				
		        // Every time scrolling comes to rest, a new request starts. From curPage 1 it asks
		        // for page 2.
		        if (scrollState ==SCROLL_STATE_IDLE) { 
		        		AsyncGetData task=new AsyncGetData();
		        		task.execute(++curPage);
		        }
		    }
		 
		    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) { 
		    }
		});
		
		//数据异步获取
		AsyncGetData task=new AsyncGetData();
		task.execute(curPage);
	}
	
	//控件对象初始化
	public void initWidget(){
		//列表
		listView = (ListView)findViewById(R.id.commentlist_list); 
		//底部显示加载中的布局区域
		listViewFooter=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.parklist_footer, null);
		footer_loadingbar=(ProgressBar)listViewFooter.findViewById(R.id.parklist_footer_loadingbar);
		footer_loadingbar_txt=(TextView)listViewFooter.findViewById(R.id.parklist_footer_loading_txt);
		footer_hinttxt=(TextView)listViewFooter.findViewById(R.id.parklist__footer_hinttxt);
	}
	
	//显示加载中的底部布局
	private void showLoadingView(boolean bShow)
	{ 
		// true shows the progress bar and its text and hides the hint, and false does the reverse,
		// so one of the two states is visible at a time.
		if(bShow){  
			footer_loadingbar_txt.setVisibility(View.VISIBLE); 
			footer_loadingbar.setVisibility(View.VISIBLE);
			footer_hinttxt.setVisibility(View.GONE);
		}else{  
			footer_loadingbar_txt.setVisibility(View.GONE);
			footer_loadingbar.setVisibility(View.GONE);
			footer_hinttxt.setVisibility(View.VISIBLE);
		}
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	 
    /*获取数据*/
	private ArrayList<HashMap<String, Object>> getData(int ID,int page,int pageSize) {
		// Any network or JSON error is printed and the rows parsed so far are returned. A failure
		// midway gives a partial page, and a failure before the loop gives an empty list, never
		// null.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		try {
			web webclient = new web();
			List<NameValuePair> pairList = new ArrayList<NameValuePair>();
			pairList.add(new BasicNameValuePair("id", String.valueOf(ID)));
			pairList.add(new BasicNameValuePair("pageindex", String.valueOf(page)));
			pairList.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
			// The request sends the park id, page number and page size as form pairs.
			JSONObject jsonObj = webclient.GetParkComment(pairList);
			JSONArray arrlist = null;
			if (jsonObj != null) {
				arrlist = jsonObj.getJSONArray("Data");
			}
			if (arrlist != null && arrlist.length()>0) {
				for (int i = 0; i < arrlist.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ID", arrlist.getJSONObject(i).getString("ID"));
					map.put("UserName", arrlist.getJSONObject(i).getString("UserName"));
					map.put("Content", arrlist.getJSONObject(i).getString("Content"));
					map.put("CommentTime", arrlist.getJSONObject(i).getString("CommentTime"));
					map.put("Avatar", arrlist.getJSONObject(i).getString("Avatar"));
					int star=arrlist.getJSONObject(i).getInt("TotalScore");
					// A score of 0 is shown as one star. The score picks a drawable by name: a
					// TotalScore of 3 looks up drawable star3 and stores its resource id, or 0 if
					// no such drawable exists.
					star=star==0?1:star;
					map.put("TotalScore", this.getResources().getIdentifier(this.getPackageName()+":drawable/star"+star,null,null));
					data.add(map);
				}
			} else
				return data;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return data;
	}
    
    public class AsyncGetData extends AsyncTask<Integer, Void, Boolean>
    {	
    	private int Id;		 
    	private ArrayList<HashMap<String, Object>> incData;
     	
		@Override
    	protected void onPreExecute()
    	{
			super.onPreExecute(); 
			// The park id is copied on the UI thread before the background work reads it.
			Id=parkID;
			showLoadingView(true);
    	} 
    	
		@Override
		protected Boolean doInBackground(Integer... pageIndex) {
			// A page number of 0 or less becomes page 1, and five comments are asked for per page.
			int page=pageIndex[0]>0?pageIndex[0]:1;
			int pageSize=5;
			incData = getData(Id, page, pageSize);
			// Any non-empty page counts as success. An empty page, whether past the last comment
			// or after an error, gives false.
			if (incData != null && incData.size() > 0) {
				return true;
			}
			else{
				return false; 
			}
		}
    	
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			// Rows are appended here on the UI thread, never while a layout pass may read the list.
			if(result) {
			  mData.addAll(incData);
			  adapter.notifyDataSetChanged();
			} else {
				// This undoes the scroll handler's increment, so the next scroll asks for the same
				// page again. After an empty first load curPage becomes 0, and the next scroll
				// asks for page 1.
				--curPage;
			}
			
			showLoadingView(false);
			
			// The hint depends on the total rows shown, not on this page. With no comments it
			// invites the first one, otherwise it asks the user to drag for more.
			if(mData.size()==0){
				footer_hinttxt.setText("还没有人签到，快快留下你的脚印吧.");
			}else{
				footer_hinttxt.setText("向下拖动查看更多结果。");
			}
		}
    }
}
