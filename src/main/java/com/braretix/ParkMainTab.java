/*
 * Hosts a parking-lot screen as an activity group. It reads the lot's id, name and coordinates
 * from the launching intent, then shows one of three embedded child activities (details, route,
 * comments) in a single container, chosen by radio buttons. The header shows either a favorite
 * toggle or a comment button depending on the tab, plus a correction toggle that reveals per-field
 * correction buttons taken from inside the details view. Adding a favorite runs on a background
 * task, and its result code sets the star image and a toast. The correction buttons must be looked
 * up after the details view is added, because showCorrect uses them.
 */
package com.braretix;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.util.SystemSettings;

import org.json.JSONObject;

public class ParkMainTab extends ActivityGroup
{

	
	private RelativeLayout pre = null;
	private RelativeLayout container = null;
	
	/**
	 * Overwritten in onCreate by the intent's "parkID" extra, which falls back to 0 when absent.
	 */
	private int parkID = 1;
	private String parkName = "";
	/**
	 * parkMapX holds the "Lat" extra and parkMapY holds "Lng"; both are only passed on to the
	 * route view.
	 */
	private double parkMapX = 0;
	private double parkMapY = 0;
	private TextView txtTitle = null;
    private ImageButton btnStore = null;
    private ImageButton btnComment = null;
    private Button btnLookComment = null;
    private ImageButton btnGoBack = null;
    private Button btnCorrect = null;//停车场纠错按钮
    private ImageView imgLogo;
    private ImageButton btnCorrect_Name;
    private ImageButton btnCorrect_Address;
    private ImageButton btnCorrect_Price;
    private ImageButton btnCorrect_RentPrice;
    private ImageButton btnCorrect_OpenTimeDesc;
    private ImageButton btnCorrect_OthersDesc;
    private JSONObject parkObj = null;
    /**
     * Cached decor views of the details and comment children; null makes the next tab click start
     * that child again.
     */
    private View detailsV = null;
    private View guideV = null;
    private View commentV = null;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.parktab); 
		
		Intent intent = getIntent();
		parkID = intent.getIntExtra("parkID", 0);
		parkName = intent.getStringExtra("parkName");
		parkMapX = intent.getDoubleExtra("Lat", 0.0);
		parkMapY = intent.getDoubleExtra("Lng", 0.0);
		if(parkName == null)
			parkName = "";
		
		txtTitle = (TextView)findViewById(R.id.parktab_parkName);
		txtTitle.setText(parkName);
		btnStore = (ImageButton)findViewById(R.id.parktab_store);
		btnComment = (ImageButton)findViewById(R.id.parktab_sign);
		btnGoBack = (ImageButton)findViewById(R.id.parktab_goback);
		imgLogo = (ImageView)findViewById(R.id.parktab_logo);
		btnCorrect = (Button)findViewById(R.id.parktab_correct);

		// The tag records correction mode: 0 is off and 1 is on. The click handler parses it to
		// decide which way to switch.
		btnCorrect.setTag(0);
		btnCorrect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				if(Integer.parseInt(btnCorrect.getTag().toString()) == 0)
				{
					showCorrect(true);
					btnCorrect.setTag(1);
					btnCorrect.setText("取消");
				}
				else
				{
					showCorrect(false);
					btnCorrect.setTag(0);
					btnCorrect.setText("纠错");
				}
			}
		});
        // Sets btnStore's Boolean tag before any click can read it in the store handler.
        if(SystemSettings.IsFavoriteContainPark(this, parkID))
        	isFavorite(true);
        else
        	isFavorite(false);
		btnStore.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{	
				// A true tag means the lot is already stored, so this click removes it instead of
				// adding it.
				boolean value = Boolean.valueOf(btnStore.getTag().toString());
				if(value == true)
				{
					SystemSettings.DelFavoriteParkByID(ParkMainTab.this, parkID);
					isFavorite(false);
				}
				else
				{
					// The star is shown early only while below the maximum. For example, with a
					// maximum of 10 and 10 stored, the icon stays unset and the task reports code
					// 0.
					if(SystemSettings.MYSTORE_MAXNUM > SystemSettings.GetFavoriteParkNum(ParkMainTab.this))
						isFavorite(true);
					new MyStoreParkAsync().execute(parkID);
				}
			}
		});
		btnComment.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent();
				intent.setClass(ParkMainTab.this, ParkComment.class);
				intent.putExtra("parkID", parkID);
				intent.putExtra("parkName", parkName);
				startActivity(intent);
			}
		});
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Going back reports RESULT_CANCELED with an empty intent to the caller.
				ParkMainTab.this.setResult(Activity.RESULT_CANCELED, new Intent());
				ParkMainTab.this.finish();
			}
		});
		
		// The details tab shows first, so the store button is visible rather than the comment
		// button.
		showFavorite(true);	
		
		container = (RelativeLayout)findViewById(R.id.containerBody);
		container.removeAllViews(); 
		// Starts ParkDetails under the id "Module1" and embeds its decor view as the container's
		// only child.
		detailsV=getLocalActivityManager().startActivity("Module1", 
		new Intent(this, ParkDetails.class)
		.putExtra("parkID", parkID)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) 
		.getDecorView(); 
		container.addView(detailsV);
		
		// getChildAt(0) is the details view just added. These lookups must run before
		// showCorrect(false), which dereferences them.
		btnCorrect_Name = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_name);
		btnCorrect_Address = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_address);
		btnCorrect_Price = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_price);
		btnCorrect_RentPrice = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_rentprice);
		btnCorrect_OpenTimeDesc = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_openTimeDesc);
		btnCorrect_OthersDesc = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_othersDesc);
		
		showCorrect(false);
		
		RadioButton btnDetails = (RadioButton)findViewById(R.id.parktab_btnDetails);
		btnDetails.setOnClickListener( 
		new View.OnClickListener() { 
		public void onClick(View v) { 
					showFavorite(true);
		container.removeAllViews();
		// Reuses the cached details view unless onPause has cleared it, in which case the child is
		// started again.
		if(detailsV==null){
		detailsV=getLocalActivityManager().startActivity("Module1", 
		new Intent(ParkMainTab.this, ParkDetails.class)
		.putExtra("parkID", parkID)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) 
		.getDecorView(); } 
		container.addView(detailsV);
			// Looked up again because the details view may have been rebuilt.
			btnCorrect_Name = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_name);
			btnCorrect_Address = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_address);
			btnCorrect_Price = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_price);
			btnCorrect_RentPrice = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_rentprice);
			btnCorrect_OpenTimeDesc = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_openTimeDesc);
			btnCorrect_OthersDesc = (ImageButton)container.getChildAt(0).findViewById(R.id.parkdetails_btncorrect_othersDesc);
			
			showCorrect(false);

		// Showing the header correction button also resets its tag to 0 and its label, so it
		// matches the hidden field buttons.
		showCorrectBtn(true);
		} 
		}); 
		RadioButton btnMapLine = (RadioButton)findViewById(R.id.parktab_btnMapLine);
		btnMapLine.setOnClickListener( 
		new View.OnClickListener() { 
		public void onClick(View v) { 
		showFavorite(true);	
		container.removeAllViews();
		// The route view is never cached; it is rebuilt with the coordinates on every click.
		guideV=getLocalActivityManager().startActivity("Module2", 
		new Intent(ParkMainTab.this, ParkLine.class)
		.putExtra("parkID", parkID)
		.putExtra("Lat",parkMapX)
		.putExtra("Lng",parkMapY)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) 
		.getDecorView();
		container.addView(guideV);
		showCorrectBtn(false);
		} 
		});
		RadioButton btnComment = (RadioButton)findViewById(R.id.parktab_btnSignIn);
		btnComment.setOnClickListener( 
		new View.OnClickListener() { 
		public void onClick(View v) { 
				// On the comments tab the store button gives way to the comment button.
				showFavorite(false);
		container.removeAllViews();
		if(commentV == null)
		{
			commentV=getLocalActivityManager().startActivity("Module3", 
			new Intent(ParkMainTab.this, CommentList.class)
			.putExtra("parkID", parkID)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) 
			.getDecorView();
		}
		container.addView(commentV);
		showCorrectBtn(false);
		} 
		}); 
		
	}

	
	/**
	 * Calls AddToFavorite off the UI thread, then maps the returned code to UI feedback on the UI
	 * thread.
	 */
	public class MyStoreParkAsync extends AsyncTask<Integer, Void, Integer> 
	{
	
		@Override  
		protected void onPreExecute() 
		{
		    super.onPreExecute();  
		}
		
		@Override  
	    protected Integer doInBackground(Integer... arg0)  
	    { 
			return SystemSettings.AddToFavorite(ParkMainTab.this, arg0[0]);
	    }
		
		@Override   
	    protected void onPostExecute(Integer result)
		{  
			// Codes -1 and any unknown value undo the early star. Code 0 is the limit case, 1
			// means the lot is already stored, and 2 means success.
			switch (result) 
			{
				case -1:
					isFavorite(false);
					Toast.makeText(ParkMainTab.this, "收藏失败，请重试...", Toast.LENGTH_SHORT).show();			
					break;
				case 0:
					Toast.makeText(ParkMainTab.this, "您最多只能收藏10个停车场！", Toast.LENGTH_SHORT).show();			
					break;
				case 1:
					Toast.makeText(ParkMainTab.this, "您已经收藏过此停车场。", Toast.LENGTH_SHORT).show();			
					break;
				case 2:
					Toast.makeText(ParkMainTab.this, "收藏成功...", Toast.LENGTH_SHORT).show();		
					break;
				default:
					isFavorite(false);
					Toast.makeText(ParkMainTab.this, "收藏失败，请重试...", Toast.LENGTH_SHORT).show();			
					break;
			}	
	    }  
	}
	
	/**
	 * Switches the six per-field correction buttons between VISIBLE and GONE. GONE also removes
	 * them from the layout.
	 */
	private void showCorrect(boolean show)
	{
		if(show)
		{
			btnCorrect_Name.setVisibility(View.VISIBLE);
			btnCorrect_Address.setVisibility(View.VISIBLE);
			btnCorrect_Price.setVisibility(View.VISIBLE);
			btnCorrect_RentPrice.setVisibility(View.VISIBLE);
			btnCorrect_OpenTimeDesc.setVisibility(View.VISIBLE);
			btnCorrect_OthersDesc.setVisibility(View.VISIBLE);
		}
		else
		{
			btnCorrect_Name.setVisibility(View.GONE);
			btnCorrect_Address.setVisibility(View.GONE);
			btnCorrect_Price.setVisibility(View.GONE);
			btnCorrect_RentPrice.setVisibility(View.GONE);
			btnCorrect_OpenTimeDesc.setVisibility(View.GONE);
			btnCorrect_OthersDesc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hiding leaves the tag untouched; showing always returns the button to its off state.
	 */
	private void showCorrectBtn(boolean show)
	{
		if(show)
		{
			btnCorrect.setVisibility(View.VISIBLE);
			btnCorrect.setTag(0);
			btnCorrect.setText("纠错");
		}
		else
			btnCorrect.setVisibility(View.GONE);
	}
	
	/**
	 * Exactly one of the store and comment header buttons is visible at a time.
	 */
	private void showFavorite(boolean show)
	{
		if(show)
		{
			btnStore.setVisibility(View.VISIBLE);
			btnComment.setVisibility(View.GONE);
		}
		else
		{
			btnStore.setVisibility(View.GONE);
			btnComment.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Keeps the tag and the image in step; the tag is the only favorite state the store handler
	 * reads.
	 */
	private void isFavorite(boolean value)
	{
		if(value == true)
		{
			btnStore.setTag(true);
			btnStore.setImageResource(R.drawable.btn_fav_added);
		}
		else
		{
			btnStore.setImageResource(R.drawable.style_ibtn_fav);
			btnStore.setTag(false);	
		}
	}
	@Override
	protected void onPause() {
	// Clearing the cached views makes the details and comment children start again on their next
	// tab click.
	detailsV=null;
	 commentV=null;
	super.onPause();
	}
	@Override
	protected void onResume() {
	super.onResume();
	}
}
