/*
 * Shows one parking lot's details and lets the user submit corrections to five groups of its
 * fields. onCreate reads the integer "parkID" from the launching intent, binds the views, shows
 * the loading panel and starts ParkDataAsync; it then builds the five correction dialogs. When the
 * fetch returns, setupWidget fills the views from the JSON, and the detail panel replaces the
 * loading panel. Each dialog's submit button checks that its own inputs are non-blank, then starts
 * a ParkCorrect task with a code from 1 to 5 that selects which fields are posted. The cover photo
 * is fetched separately by ImageLoadAsyncTask.
 */
package com.braretix;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.braretix.util.ImageUtil;
import com.braretix.util.Utils;
import com.braretix.util.web;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkDetails extends Activity {
	/**
	 * Root views inflated from the correction layouts; each becomes the content of one dialog
	 * below and holds the inputs and buttons that follow.
	 */
	private View correctParkName;
	private View correctParkPrice;
	private View correctParkTimeView;
	private View correctAddressView;
	private View correctParkOthersView;
	private EditText correctparkName_txtName;
	private Button correctparkName_btnSumbit;
	private Button correctparkName_btnCancel;
	private EditText correctParkPrice_Firsthourrent;
	private EditText correctParkPrice_Secondhourrent;
	private Button correctParkPrice_btnSumbit;
	private Button correctParkPrice_btnCancel;
	private EditText correctParkAddress_Content;
	private Button correctParkAddress_btnSumbit;
	private Button correctParkAddress_btnCancel;
	private Button correctParkTime_Start;
	private Button correctParkTime_End;
	private Button correctParkTime_btnSumbit;
	private Button correctParkTime_btnCancel;
	private EditText correctParkOthers_Content;
	private Button correctParkOthers_btnSumbit;
	private Button correctParkOthers_btnCancel;
	/**
	 * Last time picked in either time picker; TimeSetListener writes it and uses it only to format
	 * the chosen button's label.
	 */
	private int aHour = 0;
	private int aMinute = 0;
	/**
	 * Holds the "HH:mm" split of a time button's label, so the picker opens at the time currently
	 * shown.
	 */
	private String[] timeArr;
	/**
	 * Defaults to 0 when the intent has no "parkID" extra; each ParkCorrect task copies it when
	 * the task is constructed.
	 */
	int parkID = 0;
	TextView widget_title = null;
	ImageView widget_ParkPic = null;
	ImageView widget_Star = null;
	Button widget_btnSignIn = null;
	TextView widget_Address = null;
	TextView widget_Price = null;
	TextView widget_Price_Desc = null;
	TextView widget_PriceDetails = null;
	TextView widget_OpenTime = null;
	TextView widget_Others = null;
	RelativeLayout relativeDetail = null;
	RelativeLayout relativeLoading = null;
	/**
	 * Correction dialogs, built once in initDialog and reused, so a dismissed dialog keeps its
	 * inputs for the next show unless they are cleared.
	 */
	private Dialog dAddress = null;
	private Dialog dParkName = null;
	private Dialog dParkPrice = null;
	private Dialog dParkTime = null;
	private Dialog dParkOthers = null;
	private ImageButton btnCorrect_Name;
	private ImageButton btnCorrect_Address;
	private ImageButton btnCorrect_Price;
	private ImageButton btnCorrect_RentPrice;
	private ImageButton btnCorrect_OpenTimeDesc;
	private ImageButton btnCorrect_OthersDesc;
	/**
	 * The intent read, view lookup, fetch start and sign-in listener sit inside a try, so a
	 * failure there only prints a trace. initDialog and the correction listeners run after the try
	 * either way, and they rely on the btnCorrect_ fields that initWidget sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkdetails);
		Utils.checkNetwork(this);
		try {
			parkID = super.getIntent().getIntExtra("parkID", 0);
			// initWidget must run first, because showLoading and the fetch result both use the
			// views it looks up.
			initWidget();
			showLoading(true);
			new ParkDataAsync().execute(parkID);
			widget_btnSignIn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens ParkComment with the id and the title currently shown; before the
					// fetch finishes, the title is whatever the layout holds.
					Intent intent = new Intent();
					intent.setClass(ParkDetails.this, ParkComment.class);
					intent.putExtra("parkID", parkID);
					intent.putExtra("parkName", widget_title.getText().toString());
					startActivity(intent);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The dialogs must exist before these listeners run, since each listener only calls show
		// on one of them.
		initDialog();
		btnCorrect_Name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkName.show();
			}
		});
		btnCorrect_Price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkPrice.show();
			}
		});
		// Both price buttons open the same price dialog.
		btnCorrect_RentPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkPrice.show();
			}
		});
		btnCorrect_Address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dAddress.show();

			}
		});
		btnCorrect_OpenTimeDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkTime.show();
			}
		});
		btnCorrect_OthersDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkOthers.show();
			}
		});
	}
	/**
	 * Builds the five correction dialogs from their layouts with the MyDialog style and wires
	 * their buttons. The codes passed to ParkCorrect are 1 for name, 2 for first and next hour
	 * rent, 3 for address, 4 for start and end time, and 5 for tips. A submit validates only its
	 * own inputs as non-blank after trim and shows a toast otherwise; on success it dismisses the
	 * dialog without clearing it. Each cancel dismisses its dialog and clears its text inputs.
	 */
	private void initDialog() {
		correctParkName = super.getLayoutInflater().inflate(R.layout.correct_name, null);
		dParkName = new Dialog(this, R.style.MyDialog);
		dParkName.setContentView(correctParkName);
		correctparkName_btnCancel = (Button) correctParkName.findViewById(R.id.correct_name_btnCancel);
		correctparkName_btnSumbit = (Button) correctParkName.findViewById(R.id.correct_name_btnSumbit);
		correctparkName_txtName = (EditText) correctParkName.findViewById(R.id.correct_name_parkname);
		correctparkName_btnSumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name input is checked here; the task reads every dialog's inputs, but
				// code 1 posts only the name.
				if (!"".equals(correctparkName_txtName.getText().toString().trim())) {
					new ParkCorrect().execute(1);
					dParkName.dismiss();
				} else {
					Toast.makeText(ParkDetails.this, "纠错内容不能为空.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		correctparkName_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkName.dismiss();
				correctparkName_txtName.setText("");
			}
		});
		correctParkPrice = super.getLayoutInflater().inflate(R.layout.correct_pay, null);
		dParkPrice = new Dialog(this, R.style.MyDialog);
		dParkPrice.setContentView(correctParkPrice);
		correctParkPrice_Firsthourrent = (EditText) correctParkPrice.findViewById(R.id.correctpay_firsthourrent);
		correctParkPrice_Secondhourrent = (EditText) correctParkPrice.findViewById(R.id.correctpay_secondhourrent);
		correctParkPrice_btnSumbit = (Button) correctParkPrice.findViewById(R.id.correctpay_sumbit);
		correctParkPrice_btnCancel = (Button) correctParkPrice.findViewById(R.id.correctpay_cancel);
		correctParkPrice_btnSumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both rent fields must be non-blank; filling just one is rejected with the same
				// toast.
				if (!"".equals(correctParkPrice_Firsthourrent.getText().toString().trim())
						&& !"".equals(correctParkPrice_Secondhourrent.getText().toString().trim())) {
					new ParkCorrect().execute(2);
					dParkPrice.dismiss();
				} else {
					Toast.makeText(ParkDetails.this, "纠错内容不能为空.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		correctParkPrice_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkPrice.dismiss();
				correctParkPrice_Firsthourrent.setText("");
				correctParkPrice_Secondhourrent.setText("");
			}
		});
		correctAddressView = getLayoutInflater().inflate(R.layout.correct_address, null);
		dAddress = new Dialog(this, R.style.MyDialog);
		dAddress.setContentView(correctAddressView);
		correctParkAddress_Content = (EditText) correctAddressView.findViewById(R.id.correctaddress_content);
		correctParkAddress_btnCancel = (Button) correctAddressView.findViewById(R.id.correctaddress_cancel);
		correctParkAddress_btnSumbit = (Button) correctAddressView.findViewById(R.id.correctaddress_sumbit);
		correctParkAddress_btnSumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(correctParkAddress_Content.getText().toString().trim())) {
					new ParkCorrect().execute(3);
					dAddress.dismiss();

				} else {
					Toast.makeText(ParkDetails.this, "纠错内容不能为空.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		correctParkAddress_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dAddress.dismiss();
				correctParkAddress_Content.setText("");
			}
		});
		correctParkTimeView = super.getLayoutInflater().inflate(R.layout.correct_time, null);
		dParkTime = new Dialog(this, R.style.MyDialog);
		dParkTime.setContentView(correctParkTimeView);
		correctParkTime_Start = (Button) correctParkTimeView.findViewById(R.id.correcttime_btnstarttime);
		correctParkTime_End = (Button) correctParkTimeView.findViewById(R.id.correcttime_btnendtime);
		correctParkTime_Start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Expects a label such as "08:30", which splits into "08" and "30", so the picker
				// opens at 8:30 in 24-hour mode.
				timeArr = correctParkTime_Start.getText().toString().split(":");
				// The listener is bound to this button, so the picked time is written back to it
				// and not to the end button.
				new TimePickerDialog(ParkDetails.this, new TimeSetListener(correctParkTime_Start), Integer
						.parseInt(timeArr[0]), Integer.parseInt(timeArr[1]), true).show();
			}
		});
		correctParkTime_End.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				timeArr = correctParkTime_End.getText().toString().split(":");
				new TimePickerDialog(ParkDetails.this, new TimeSetListener(correctParkTime_End), Integer
						.parseInt(timeArr[0]), Integer.parseInt(timeArr[1]), true).show();
			}
		});
		correctParkTime_btnSumbit = (Button) correctParkTimeView.findViewById(R.id.correcttime_btnSumbit);
		correctParkTime_btnSumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start and end labels are checked only for being non-blank, not for their
				// order.
				if (!"".equals(correctParkTime_Start.getText().toString().trim())
						&& !"".equals(correctParkTime_End.getText().toString().trim())) {
					new ParkCorrect().execute(4);
					dParkTime.dismiss();
				} else {
					Toast.makeText(ParkDetails.this, "纠错内容不能为空.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		correctParkTime_btnCancel = (Button) correctParkTimeView.findViewById(R.id.correcttime_btnCancel);
		correctParkTime_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves both time labels as picked, unlike the other dialogs, which clear
				// their text.
				dParkTime.dismiss();
			}
		});
		correctParkOthersView = super.getLayoutInflater().inflate(R.layout.correct_other, null);
		dParkOthers = new Dialog(this, R.style.MyDialog);
		dParkOthers.setContentView(correctParkOthersView);
		correctParkOthers_Content = (EditText) correctParkOthersView.findViewById(R.id.correctother_content);
		correctParkOthers_btnSumbit = (Button) correctParkOthersView.findViewById(R.id.correctother_Sumbit);
		correctParkOthers_btnCancel = (Button) correctParkOthersView.findViewById(R.id.correctother_Cancel);
		correctParkOthers_btnSumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(correctParkOthers_Content.getText().toString().trim())) {
					new ParkCorrect().execute(5);
					dParkOthers.dismiss();
				} else {
					Toast.makeText(ParkDetails.this, "纠错内容不能为空.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		correctParkOthers_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dParkOthers.dismiss();
				correctParkOthers_Content.setText("");
			}
		});
	}
	private void initWidget() {
		relativeDetail = (RelativeLayout) findViewById(R.id.parkdetails_maincontent);
		relativeLoading = (RelativeLayout) findViewById(R.id.parkdetails_loading);
		widget_ParkPic = (ImageView) findViewById(R.id.parkdetails_img);
		widget_Star = (ImageView) findViewById(R.id.parkdetails_stars);
		widget_btnSignIn = (Button) findViewById(R.id.parkdetails_btnSingIn);
		widget_Address = (TextView) findViewById(R.id.parkdetails_address);
		widget_Price = (TextView) findViewById(R.id.parkdetails_price);
		widget_Price_Desc = (TextView) findViewById(R.id.parkdetails_price_desc);
		widget_PriceDetails = (TextView) findViewById(R.id.parkdetails_priceDetails);
		widget_OpenTime = (TextView) findViewById(R.id.parkdetails_openTimeDesc);
		widget_Others = (TextView) findViewById(R.id.parkdetails_othersDesc);
		widget_title = (TextView) findViewById(R.id.parkdetails_title);
		btnCorrect_Name = (ImageButton) findViewById(R.id.parkdetails_btncorrect_name);
		btnCorrect_Address = (ImageButton) findViewById(R.id.parkdetails_btncorrect_address);
		btnCorrect_Price = (ImageButton) findViewById(R.id.parkdetails_btncorrect_price);
		btnCorrect_RentPrice = (ImageButton) findViewById(R.id.parkdetails_btncorrect_rentprice);
		btnCorrect_OpenTimeDesc = (ImageButton) findViewById(R.id.parkdetails_btncorrect_openTimeDesc);
		btnCorrect_OthersDesc = (ImageButton) findViewById(R.id.parkdetails_btncorrect_othersDesc);
	}
	/**
	 * Fills the detail views from the park JSON in a fixed order. A missing key or a type mismatch
	 * throws a JSONException, which the empty catch swallows. Views after the failing key then
	 * keep their layout values, while the caller still hides the loading panel.
	 */
	private void setupWidget(JSONObject obj) {
		try {
			if (obj != null && !"".equals(obj.toString())) {
				int score = obj.getInt("TotalScore");
				// A score of 0 is shown as one star. The drawable is looked up by name, so a score
				// of 3 loads "drawable/star3" from this package.
				score = score == 0 ? 1 : score;
				widget_Star.setImageResource(getResources().getIdentifier(
						this.getPackageName() + ":drawable/star" + score, null, null));
				// 地址
				widget_Address.setText(obj.getString("Address"));
				// 每小时租金
				int isFree = obj.getInt("IsFree");
				// When IsFree is 1, the price shows the free label and the unit text is hidden;
				// otherwise the first hour rent is shown, or "--" when it is 0.
				if (isFree == 1) {
					widget_Price.setText("免费");
					widget_Price_Desc.setVisibility(View.GONE);
				} else {
					widget_Price_Desc.setVisibility(View.VISIBLE);
					// IsFree 0 表示收费 1表示免费
					widget_Price.setText(obj.getInt("FirstHourRent") == 0 ? "--" : obj.getString("FirstHourRent"));
				}
				// 费用说明
				String strNextHourRent = "", strFirstHourRent = "";
				// Only positive rents get a part. With FirstHourRent 5 and NextHourRent 3, the
				// text is the first-hour part with 5 followed by the comma-led next-hour part with
				// 3. With NextHourRent 0, the second part stays empty.
				if (obj.getInt("NextHourRent") > 0) {
					strNextHourRent = ",次小时" + obj.getString("NextHourRent") + "元";
				}
				if (obj.getInt("FirstHourRent") > 0) {
					strFirstHourRent = "首小时" + obj.getString("FirstHourRent") + "元";
				}
				String PreferentialConditions = obj.getString("PreferentialConditions");
				// The conditions are pushed to a new line only when a rent part precedes them, so
				// the description never starts with a line break.
				if (PreferentialConditions != null && !"".equals(PreferentialConditions.trim())
						&& (!"".equals(strFirstHourRent) || !"".equals(strNextHourRent))) {
					PreferentialConditions = "\n" + PreferentialConditions;
				}
				if (isFree == 1) {
					widget_PriceDetails.setText("免费");
				} else {
					// The "none" text appears only when both rent parts and the conditions are
					// empty strings; conditions made only of spaces are not prefixed and still
					// reach the else branch.
					if ("".equals(strFirstHourRent) && "".equals(strNextHourRent) && "".equals(PreferentialConditions)) {
						widget_PriceDetails.setText("暂无");
					} else {
						widget_PriceDetails.setText(strFirstHourRent + strNextHourRent + PreferentialConditions);
					}
				}
				// 开放时间
				if ("".equals(obj.getString("StartWorkingTime").trim())
						&& "".equals(obj.getString("EndWorkingTime").trim())) {
					widget_OpenTime.setText("--");
				} else {
					widget_OpenTime.setText(obj.getString("StartWorkingTime") + "~" + obj.getString("EndWorkingTime"));
				}
				// 温馨提示
				widget_Others.setText("".equals(obj.getString("Tips").trim()) ? "暂无" : obj.getString("Tips"));
				// 停车场名称
				widget_title.setText(obj.getString("ParkName"));
				// 图片
				String img = obj.getString("ConverPhotoURL");
				// The photo is requested only when the JSON gives a non-empty name. The name is
				// expanded to a full URL for "Album" with the arguments shown, and the download
				// runs off the UI thread.
				if (img != null && !img.equals("")) {
					web webclient = new web();
					img = webclient.GetFullImgUrl("Album", img, 80, 60, "1");
					new ImageLoadAsyncTask().execute(img);
				}
			}

		} catch (Exception e) {
		}
	}
	/**
	 * true shows the loading panel and hides the details; false does the reverse. The only call
	 * with false comes after a non-null fetch result, so a failed fetch leaves the loading panel
	 * up.
	 */
	private void showLoading(boolean b) {
		if (b) {
			relativeLoading.setVisibility(View.VISIBLE);
			relativeDetail.setVisibility(View.GONE);
		} else {
			relativeLoading.setVisibility(View.GONE);
			relativeDetail.setVisibility(View.VISIBLE);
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
	/**
	 * Writes the picked time to its button as zero-padded "HH:mm": 7 and 5 become "07:05", and 14
	 * and 30 become "14:30". Both pickers share aHour and aMinute, so those fields hold whichever
	 * time was set last.
	 */
	private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
		Button eventBtn;
		public TimeSetListener(Button btn) {
			eventBtn = btn;
		}
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			aHour = hourOfDay;
			aMinute = minute;
			eventBtn.setText((aHour < 10 ? "0" + aHour : aHour) + ":" + (aMinute < 10 ? "0" + aMinute : aMinute));
		}
	}
	/**
	 * Fetches the park JSON off the UI thread; only the first id passed to execute is used, and
	 * the varargs parameter shadows the outer parkID field. On a null result it shows a failure
	 * toast and leaves the loading panel showing; otherwise it fills the views and reveals them.
	 */
	public class ParkDataAsync extends AsyncTask<Integer, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected JSONObject doInBackground(Integer... parkID) {
			web wbclient = new web();
			JSONObject jsonObj = wbclient.GetParkDetails(parkID[0]);
			return jsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				setupWidget(result);
				showLoading(false);
			} else
				Toast.makeText(ParkDetails.this, "数据载入失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Posts one correction for the park. onPreExecute snapshots every dialog's inputs on the UI
	 * thread, because the background step must not read views. doInBackground then picks fields
	 * for the given code; a code outside 1 to 5 posts only the park id. The reply is handled back
	 * on the UI thread.
	 */
	public class ParkCorrect extends AsyncTask<Integer, Void, JSONObject> {
		int correctParam = 0;
		/**
		 * Captured at construction on the UI thread, so a task posts the id that was current when
		 * it was created.
		 */
		int parkId = parkID;
		String parkName;
		String firstHourRent;
		String nextHourRent;
		String address;
		String aTime;
		String zTime;
		String others;
		@Override
		protected void onPreExecute() {
			parkName = correctparkName_txtName.getText().toString().trim();
			firstHourRent = correctParkPrice_Firsthourrent.getText().toString().trim();
			nextHourRent = correctParkPrice_Secondhourrent.getText().toString().trim();
			address = correctParkAddress_Content.getText().toString().trim();
			aTime = correctParkTime_Start.getText().toString().trim();
			zTime = correctParkTime_End.getText().toString().trim();
			others = correctParkOthers_Content.getText().toString().trim();
		}
		@Override
		protected JSONObject doInBackground(Integer... correctPar) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The park id is always the first pair, whatever the code.
			params.add(new BasicNameValuePair("parkid", parkId + ""));
			correctParam = correctPar[0];
			switch (correctParam) {
				case 1 :
					params.add(new BasicNameValuePair("parkname", parkName));
					break;
				case 2 :
					params.add(new BasicNameValuePair("firstrent", firstHourRent));
					params.add(new BasicNameValuePair("nextrent", nextHourRent));
					break;
				case 3 :
					params.add(new BasicNameValuePair("address", address));
					break;
				case 4 :
					params.add(new BasicNameValuePair("starttime", aTime));
					params.add(new BasicNameValuePair("endtime", zTime));
					break;
				case 5 :
					params.add(new BasicNameValuePair("tips", others));
					break;
			}
			web req = new web();
			JSONObject jsonObj = req.EditPark(params);
			return jsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// Success needs a non-null reply whose IsSuccess is true. If the reply lacks that
				// key, the JSONException is only printed and no toast appears.
				if (result != null && result.getBoolean("IsSuccess")) {
					Toast.makeText(ParkDetails.this, "感谢您为泊客提供数据。", Toast.LENGTH_SHORT).show();
					// Every text input is cleared on success, not only the submitted one; the time
					// button labels are left as they were.
					correctparkName_txtName.setText("");
					correctParkPrice_Firsthourrent.setText("");
					correctParkPrice_Secondhourrent.setText("");
					correctParkAddress_Content.setText("");
					correctParkOthers_Content.setText("");
				} else {
					Toast.makeText(ParkDetails.this, "数据提交失败，请重试。", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Downloads one bitmap from the URL passed to execute. A failed download is printed and leaves
	 * bitmap null, so the app icon is shown in its place.
	 */
	public class ImageLoadAsyncTask extends AsyncTask<String, Void, Void> {
		String url = "";
		Bitmap bitmap = null;
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... arg0) {
			// Only the first URL is used; the field keeps it for the task's lifetime.
			url = arg0[0];
			try {
				bitmap = ImageUtil.getBitmapFromUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where setting the image view is allowed; the result parameter
			// carries nothing, so the bitmap field is checked instead.
			if (bitmap != null) {
				widget_ParkPic.setImageBitmap(bitmap);
			} else {
				widget_ParkPic.setImageResource(R.drawable.icon);
			}
		}
	}
}
