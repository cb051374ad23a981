/*
 * Lets a user score a car park on five rating bars, write a comment and post both to the server,
 * optionally also posting a shortened copy to Weibo. onCreate finds the widgets, then fills the
 * ratings either from server details for the parkID extra (ParkDataAsync) or, when no positive ID
 * arrives, from a locally saved draft. It then loads the stored app user and sets up Weibo state
 * from an OAuth verifier in the launch URI or from a saved token. The sign-in button saves the
 * draft and opens the authorization page in a browser, and the post button checks the text and
 * runs MyPostAsync. The author fields are loaded from settings, may be filled by
 * WeiboUserInfoAsync, and are sent with each comment.
 */
package com.braretix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.util.SystemSettings;
import com.braretix.util.web;
import com.weibo.net.AccessToken;
import com.weibo.net.RequestToken;
import com.weibo.net.Weibo;

import org.json.JSONObject;

public class ParkComment extends Activity
{		
	/**
	 * The authorization page redirects to this address, and initWeiboAndGetCurUserInfo reads the
	 * oauth_verifier from the URI it brings back.
	 */
	private static final String URL_ACTIVITY_CALLBACK = "iparkweiboandroidsdk://TimeLineActivity";
	private static final String FROM = "mobile";
	LinearLayout pageCon,pageLoadingCon;
	/**
	 * Both the live counter and the post check use this limit, but the warning toast spells out
	 * 140 on its own, so changing the limit means changing that text too.
	 */
	private int WEIBO_MAX_LENGTH = 140;
    /**
     * This is the shared singleton: the access token and current user id set here are what the
     * async tasks see when they call Weibo.getInstance().
     */
    Weibo mWeibo = Weibo.getInstance();
    private RatingBar rtbcarsNum = null;
    private RatingBar rtbparkPrice = null;
    private RatingBar rtbSanitation = null;
    private RatingBar rtbdifficulty = null;
    private RatingBar rtbindication = null;
    private Button btnPost = null;
    private EditText editComment = null;
    private ImageButton btnSingInWeibo = null;
    private CheckBox ckIsSyncWeibo = null;
    private TextView textNumTips = null;  
    private ImageButton btnGoBack = null; 
    
    /**
     * Zero means no park was passed in, and onCreate then falls back to the locally saved draft.
     */
    private int parkID = 0;
    private String parkName = "";
    /**
     * Author details sent with every comment; they start empty or zero and are filled from the
     * stored user or from the Weibo profile.
     */
    private String _username = "";
	private int _userID = 0;
	private String _useravatar = "";
	
	/**
	 * Shown from MyPostAsync.onPreExecute until onPostExecute.
	 */
	private LinearLayout  postLoading;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parkcomment);           
        
        // Must run first, because every later step reads the widget fields it assigns.
        initWidget(); //初始化控件  
        
        Intent intent = getIntent();
        parkID = intent.getIntExtra("parkID", 0);
        parkName = intent.getStringExtra("parkName");
        
        // A positive ID loads park details from the server; otherwise the draft saved by the
        // sign-in button is read back, and if reading it throws (for example with no saved draft),
        // showPageLoading(false) is skipped and the loading view stays shown.
        if(parkID > 0){
        	new ParkDataAsync().execute(parkID);            //通过停车场ID查询停车场详细信息
        } else {
        	//从本地获取之前保存的评论信息
			try {
				showPageLoading(true);
				JSONObject jsonObj = SystemSettings.GetParkInfo(ParkComment.this);
				parkID = jsonObj.getInt("parkID");
				parkName = jsonObj.getString("parkName");
				editComment.setText(jsonObj.getString("comment"));
				setupWidget(jsonObj);
                showPageLoading(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    	
        // The stored user must be loaded before initWeiboAndGetCurUserInfo, which fetches the
        // Weibo profile only while _userID is still zero or less; the avatar is set to empty even
        // when a stored user exists.
        try {
        	JSONObject jsonObjUser = SystemSettings.GetUserInfo(ParkComment.this);
			_userID = jsonObjUser.getInt("UserID");
			_username = jsonObjUser.getString("NickName");
			_useravatar = "";
		} catch (Exception e1) {
			e1.printStackTrace();
		}  
        
        initWeiboAndGetCurUserInfo();
        
        //监听文本框输入，判断文本框剩余字数
        final ColorStateList tipsColor = textNumTips.getTextColors();
        editComment.addTextChangedListener(new TextWatcher()
        {
             public void afterTextChanged(Editable s) {}
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
             public void onTextChanged(CharSequence s, int start, int before, int count) {
            	 String mText = editComment.getText().toString();
            	 // With 120 characters the tip reads 20 left in the normal colour; with 150 it
            	 // turns red and reports 10 over.
            	 int len = mText.length();

                 if(len <= WEIBO_MAX_LENGTH)
                 {
                     len = WEIBO_MAX_LENGTH - len;
                     textNumTips.setTextColor(tipsColor);
                     textNumTips.setText("评价 (你还可以输入" + String.valueOf(len) + "字)");

                 }
                 else
                 {
                     len = len - WEIBO_MAX_LENGTH;
                     textNumTips.setTextColor(Color.RED);
                     textNumTips.setText("评价 (已超出" + String.valueOf(len) + "字)");
                 }        	 
             }
        });
        
        btnPost.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View arg0) {
        		String strComment = editComment.getText().toString();        		
        		try
        		{
        			// A comment of only newlines and spaces, such as "\n  \n", becomes "" once
        			// newlines are removed and it is trimmed, so it counts as empty.
        			if(strComment == null || "".equals(strComment) ||"".equals(strComment.replace("\n", "").trim()))
        			{
                    	Toast toast = Toast.makeText(ParkComment.this, "请输入评论内容", Toast.LENGTH_SHORT);  
                    	toast.setGravity(Gravity.CENTER, 0, 0);
                    	toast.show();
        			}
        			else
        			{
        				if(strComment.length() > WEIBO_MAX_LENGTH)
        				{
        					Toast toast = Toast.makeText(ParkComment.this, "你的评论内容不能超过140个字", Toast.LENGTH_SHORT);  
                        	toast.setGravity(Gravity.CENTER, 0, 0);
                        	toast.show();
        				}
        				else
        				{
        					// Disabled so a second tap cannot start another post;
        					// MyPostAsync.onPostExecute enables it again whether the post
        					// succeeded or failed.
        					btnPost.setEnabled(false);
        					
        					//将停车场评分及评论发送至服务器                               
           					new MyPostAsync().execute( ); 
        				}
        			}
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        });
        
        btnSingInWeibo.setOnClickListener(new OnClickListener()
        {
        	// The draft is saved before leaving for the browser, with ratings cut to whole
        	// numbers, so that onCreate's branch for a missing parkID can restore it when the
        	// activity is opened again.
        	public void onClick(View arg0)
        	{            		
        		//保存评论信息
				SystemSettings.AddParkInfo(ParkComment.this, parkID, parkName, editComment.getText().toString(),
        				(int)rtbcarsNum.getRating(), (int)rtbparkPrice.getRating(), (int)rtbSanitation.getRating(), 
        				(int)rtbdifficulty.getRating(), (int)rtbindication.getRating());        		
        		
            	try
            	{
                    // The request token is tied to the callback URL, and its token goes into the
                    // authorization URL together with display=wap2.0 and from=mobile.
                    RequestToken requestToken = mWeibo.getRequestToken(ParkComment.this, Weibo.APP_KEY, Weibo.APP_SECRET, URL_ACTIVITY_CALLBACK); //使用回调地址
                    Uri uri = Uri.parse(Weibo.URL_AUTHENTICATION + "?display=wap2.0&oauth_token="
                            + requestToken.getToken() + "&from=" + FROM);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent); 
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
        	}
        });
        
        btnGoBack.setOnClickListener(new OnClickListener()
        {
           	public void onClick(View arg0)
        	{            		
            	// An empty intent with RESULT_CANCELED gives the caller no data back.
            	setResult(RESULT_CANCELED, new Intent());
            	finish();   
            }
        });        
    }    
     
    //微博需要先登录，获取access token，使用时将token替换为对应用户的token
    private void initWeiboAndGetCurUserInfo()
    {    	
        Intent intent = this.getIntent();
        // Data is present when the activity is started by a VIEW intent with a URI, such as the
        // callback redirect; otherwise the saved token is used.
        Uri uri = intent.getData();     
		
        //处理登录微博后返回的access token
        if (uri != null) {
            String oauth_verifier = uri.getQueryParameter("oauth_verifier");	            
            // A non-empty verifier is exchanged for an access token, which is saved with the user
            // id so that later launches without a URI take the saved-token branch; a missing or
            // empty verifier shows the logged-out state.
            if(oauth_verifier != null && !"".equals(oauth_verifier)){
                //保存已生成的access token与用户信息
            	mWeibo.addOauthverifier(oauth_verifier);
                try {
                	mWeibo.generateAccessToken(this, null);
                	SystemSettings.AddWeiboToken(this, mWeibo.getAccessToken().getToken(),
                			mWeibo.getAccessToken().getSecret(), mWeibo.GetCurUserID());
					showIsLoginWeiboTips(true);
					
					// The Weibo profile is fetched only when no app user was loaded, to supply a
					// name and avatar for posting.
					if(_userID <= 0) //登录的是微博，没有用户信息，通过微博的接口获取用户信息
					{
						new WeiboUserInfoAsync().execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}                
            }
            else{
            	showIsLoginWeiboTips(false);
            }
        }
        //获取保存的微博登录认证信息
        else 
        { 
        	try{    
        		// The saved token is used only when both token and secret are non-empty; a null
        		// object, an empty value or a JSON error all show the logged-out state.
        		JSONObject jsonObject = SystemSettings.GetWeiboToken(this);
        		if(jsonObject != null){
					String token = jsonObject.getString("Token");
					String secret = jsonObject.getString("Secret");
					String user_id = jsonObject.getString("User_id");
					
					if(!"".equals(token) && !"".equals(secret)){
			            mWeibo.setAccessToken(new AccessToken(token, secret));
			            mWeibo.SetCurUserID(user_id);	
			            showIsLoginWeiboTips(true);

						if(_userID <= 0)
						{
							new WeiboUserInfoAsync().execute();
						}

					} else {
						showIsLoginWeiboTips(false);
					}
        		} else {
        			showIsLoginWeiboTips(false);
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        		showIsLoginWeiboTips(false);
        	}             	
        }
    }
    
    private void initWidget()
    {
        rtbcarsNum = (RatingBar)findViewById(R.id.comment_rtbCarNum);
        rtbparkPrice = (RatingBar)findViewById(R.id.comment_rtbPrice);
        rtbSanitation = (RatingBar)findViewById(R.id.comment_rtbSanitation);
        rtbdifficulty = (RatingBar)findViewById(R.id.comment_rtbdifficulty);
        rtbindication = (RatingBar)findViewById(R.id.comment_rtbindication);
        btnPost = (Button)findViewById(R.id.comment_btnSumbit);
        editComment = (EditText)findViewById(R.id.comment_content);
        
        btnSingInWeibo = (ImageButton)findViewById(R.id.comment_sinaWeiboSignIn);
        ckIsSyncWeibo = (CheckBox)findViewById(R.id.comment_isSyncToWeibo);
        textNumTips = (TextView)findViewById(R.id.comment_textNumTips);   
        
        btnGoBack = (ImageButton) findViewById(R.id.comment_goback);
        
        postLoading = (LinearLayout)findViewById(R.id.comment_loading);

        pageCon = (LinearLayout)findViewById(R.id.parkcomment_pageCon);
        pageLoadingCon = (LinearLayout)findViewById(R.id.parkcomment_pageloading);
    }   
    
    //将停车场信息显示到页面中 
    private void setupWidget(final JSONObject jsonObject)
    {
    	// A null object leaves the bars unchanged; each value is read as an int, and a missing key
    	// throws, skipping the bars after it.
    	if (jsonObject != null) {
    		try {
				rtbcarsNum.setRating(jsonObject.getInt("ParkingCountScore"));
				rtbparkPrice.setRating(jsonObject.getInt("ParkingSpaceScore"));
				rtbSanitation.setRating(jsonObject.getInt("GarageHealthScore"));
				rtbdifficulty.setRating(jsonObject.getInt("ParkingDifficultyScore"));
				rtbindication.setRating(jsonObject.getInt("DrivingSignageScore"));
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    private void showIsLoginWeiboTips(boolean isLogin)
    {
    	// When logged in, the sync box is enabled and pre-checked, so posts go to Weibo by
    	// default; when logged out, it is disabled and unchecked, so MyPostAsync does not post to
    	// Weibo.
    	if(isLogin)
        {
        	ckIsSyncWeibo.setEnabled(true);
        	ckIsSyncWeibo.setChecked(true);   	
            btnSingInWeibo.setImageResource(R.drawable.ico_weibo_enabled);
        }
        else
        {
        	ckIsSyncWeibo.setEnabled(false);
        	ckIsSyncWeibo.setChecked(false);  
            btnSingInWeibo.setImageResource(R.drawable.ico_weibo_disabled);
        }
    }
    
    /**
     * Swaps the page content with its loading placeholder so that only one of them is visible.
     */
    private void showPageLoading(boolean isLoading){    	
		if(isLoading){
			pageCon.setVisibility(View.GONE);
			pageLoadingCon.setVisibility(View.VISIBLE);
		} else {
			pageCon.setVisibility(View.VISIBLE);
			pageLoadingCon.setVisibility(View.GONE);
		}    	
    }
    
    @Override
    protected void onPause() 
    {  
    	super.onPause();
    }  
  
    @Override  
    protected void onResume() 
    {     	  	 
    	super.onResume();    	
    }
    
    // 停车场评论 (异步执行评论后返回的boolean类型结果)    
    public class MyPostAsync extends AsyncTask<Void, Void, Boolean> {
    	boolean isSendToWeibo =false;
		int parkId = 0;
		String strScore = "";
		String strComment = "";
		
		@Override
		protected void onPreExecute() {
			// Widget values are read here on the UI thread, so doInBackground works on a snapshot;
			// ratings 4.0, 3.5, 5, 2 and 1 give "4,3,5,2,1", because each float is cut to an int.
			isSendToWeibo = ckIsSyncWeibo.isChecked();
			parkId = parkID;
			strComment = editComment.getText().toString();
			strScore = (int)rtbcarsNum.getRating() + "," +
    						(int)rtbparkPrice.getRating() + "," +
    						(int)rtbSanitation.getRating() +  "," + 
    						(int)rtbdifficulty.getRating() + "," + 
    						(int)rtbindication.getRating();    					
			postLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			try {
				// The Weibo update runs before the server post; if it throws, the catch returns
				// false and the server post is skipped. A 100-character comment is cut to its
				// first 90 characters plus "..." after the prefix.
				if (isSendToWeibo) {
					String strWeiboPreTxt = "我用@示例应用 找到了停车场：" + parkName + "。@示例账号 ";
					Weibo weibo = Weibo.getInstance();
					mWeibo.Update(ParkComment.this, weibo, Weibo.APP_KEY,
							strWeiboPreTxt + (strComment.length() > 90 ? strComment.substring(0, 90) + "..." : strComment),
							"", "");
				}				
				web webclient = new web();
				// Whatever PostComment returns becomes the result; any exception turns it into
				// false.
				result = webclient.PostComment(parkId, strScore, strComment, _userID, 
						_username, _useravatar);
				
			}catch(Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success only the text is cleared and the ratings stay; on failure the text is
			// kept so the user can retry.
			postLoading.setVisibility(View.GONE);
			btnPost.setEnabled(true);

			if (result) {
				Toast toast = Toast.makeText(ParkComment.this, "评论成功!", Toast.LENGTH_SHORT);  
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
				editComment.setText("");
			} else {
				Toast toast = Toast.makeText(ParkComment.this, "评论失败，请重试...", Toast.LENGTH_SHORT);  
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
			}
		}
    }    	
    
    //通过停车场ID获取停车场详细信息（异步）
    public class ParkDataAsync extends AsyncTask<Integer, Void, JSONObject> { 
		@Override
		protected void onPreExecute() {
			showPageLoading(true);			
		}
		
		@Override
		protected JSONObject doInBackground(Integer... parkID) {			
			// Runs off the UI thread; parkID[0] is the ID passed by onCreate.
			web wbclient = new web();		
            JSONObject jsonObj = wbclient.GetParkDetails(parkID[0]);
            return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The loading view is hidden even when the result is null, in which case the ratings
			// keep their layout defaults.
			showPageLoading(false);
            if(result != null)
            {
            	setupWidget(result);
            }
		}		
    } 
    
  //通过微博提供的接口获取当前登录的用户信息
    public class WeiboUserInfoAsync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			JSONObject jsonObj = null;
			try {
				// Uses the current user id set either from the saved token or after the callback
				// token exchange.
				Weibo weibo = Weibo.getInstance();
				jsonObj = weibo.GetUserInfo(ParkComment.this, weibo, 
        				Weibo.APP_KEY, weibo.GetCurUserID());
			} catch (Exception e) {
				e.printStackTrace();
			}	
            return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Fills the name and avatar used by later posts; a null result leaves both as they
			// were, and a missing avatar key still keeps the name already read.
			if(result != null){
				try {
					_username = result.getString("screen_name");
					_useravatar = result.getString("profile_image_url");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    } 
}
