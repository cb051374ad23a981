/*
 * Collects details for a new car park at a map point passed in as the GeoPointX and GeoPointY
 * extras, then submits them to the server. The map manager is shared through ParkApp and created
 * here if absent. An MKSearch bound to it reverse-geocodes the point, and MySearchListener fills
 * the address field with the result. Time pickers fill strStartTime and strEndTime. The photo
 * buttons route through onActivityResult, which copies the image to a cache file and sets
 * photoPath. On submit, AsyncAddPark reads the form on the UI thread and uploads the photo and
 * fields in the background. It finishes the screen on success or re-enables the button on failure.
 */
package com.braretix;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加车库：填写在地图上标注的车库信息并提交
 */
public class FindPark extends Activity {
	/**
	 * Tells onActivityResult which source returned. Any code other than REQUEST_TAKEPHOTO is
	 * handled as a gallery pick.
	 */
	private static final int REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int REQUEST_SELECTPHOTO = 2;// 选择图片

	private ImageButton btnGoBack;
	private EditText txtParkName;
	private EditText txtParkAddress;
	private Button btnLocalAddress;
	private EditText txtFirstRent;
	private EditText txtNextRent;
	private Button btnStartTime;
	private Button btnEndTime;
	private EditText txtTips;
	private ImageView imgCover;
	private Button btnTakePhoto;
	private Button btnSelectPhoto;
	private Button btnSumbit;
	private LinearLayout loadingCon;

	/**
	 * Microdegree integers read from the extras; a missing extra defaults to 0. AsyncAddPark
	 * divides by 1E6 to send degrees.
	 */
	private GeoPoint parkXY;// 标注的车库位置
	private MKSearch mMKSearch;
	/**
	 * Stays empty until a time is picked, and is sent as-is, so an unpicked time goes out as an
	 * empty string.
	 */
	private String strStartTime = "";// 营业开始时间 HH:mm
	private String strEndTime = "";// 营业结束时间 HH:mm
	/**
	 * Null means no photo was chosen, and AsyncAddPark then sends an empty photo value.
	 */
	private String photoPath = null;// 要上传的图片的本地路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpark);

		Intent intent = getIntent();
		parkXY = new GeoPoint(intent.getIntExtra("GeoPointX", 0), intent.getIntExtra("GeoPointY", 0));

		btnGoBack = (ImageButton) findViewById(R.id.findpark_goback);
		txtParkName = (EditText) findViewById(R.id.findpark_parkName);
		txtParkAddress = (EditText) findViewById(R.id.findpark_parkAddress);
		btnLocalAddress = (Button) findViewById(R.id.findpark_btnlocalAddress);
		txtFirstRent = (EditText) findViewById(R.id.findpark_firsthourrent);
		txtNextRent = (EditText) findViewById(R.id.findpark_secondhourrent);
		btnStartTime = (Button) findViewById(R.id.findpark_btnstarttime);
		btnEndTime = (Button) findViewById(R.id.findpark_btnendtime);
		txtTips = (EditText) findViewById(R.id.findpark_desc);
		imgCover = (ImageView) findViewById(R.id.findpark_coverpic);
		btnTakePhoto = (Button) findViewById(R.id.findpark_btntakephoto);
		btnSelectPhoto = (Button) findViewById(R.id.findpark_btnselectphoto);
		btnSumbit = (Button) findViewById(R.id.findpark_btnSumbit);
		loadingCon = (LinearLayout) findViewById(R.id.findpark_loading);

		// The manager lives on the Application so map screens share one instance. It must exist
		// before MKSearch.init here and before onResume and onPause call start and stop on it.
		ParkApp app = (ParkApp) getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new ParkApp.MyGeneralListener());
		}
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());

		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 取标注位置的地址
		btnLocalAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs asynchronously; the address arrives later in
				// MySearchListener.onGetAddrResult.
				mMKSearch.reverseGeocode(parkXY);
			}
		});

		btnStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(FindPark.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Zero-padded 24-hour form, e.g. hour 8 and minute 5 become 08:05. The
						// dialog opens at 08:00 here and at 20:00 for the end time.
						strStartTime = String.format("%02d:%02d", hourOfDay, minute);
						btnStartTime.setText(strStartTime);
					}
				}, 8, 0, true).show();
			}
		});

		btnEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(FindPark.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						strEndTime = String.format("%02d:%02d", hourOfDay, minute);
						btnEndTime.setText(strEndTime);
					}
				}, 20, 0, true).show();
			}
		});

		// 拍照
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKEPHOTO);
			}
		});

		// 从相册选择图片
		btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_SELECTPHOTO);
			}
		});

		btnSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is required; rents, times and tips may be empty.
				if ("".equals(txtParkName.getText().toString().trim())) {
					Toast.makeText(FindPark.this, "请输入停车场名称", Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabled so taps cannot submit twice while the task runs. onPostExecute
				// re-enables it only on failure.
				btnSumbit.setEnabled(false);
				loadingCon.setVisibility(View.VISIBLE);
				new AsyncAddPark().execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick leaves photoPath and the preview unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			// 照片存到缓存文件，以便上传
			File file = new File(getCacheDir(), "park_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			if (requestCode == REQUEST_TAKEPHOTO) {
				// 相机返回的照片
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} else {
				// 从相册选择的图片，复制一份
				InputStream is = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				is.close();
			}
			fos.close();
			// Set only after the file is fully written and closed. If any earlier step throws,
			// photoPath keeps its previous value and a toast is shown.
			photoPath = file.getAbsolutePath();
			imgCover.setImageBitmap(BitmapFactory.decodeFile(photoPath));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(FindPark.this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		((ParkApp) getApplication()).mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		((ParkApp) getApplication()).mBMapMan.start();
		super.onResume();
	}

	/**
	 * 上传图片并提交车库信息
	 */
	public class AsyncAddPark extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Filled on the UI thread in onPreExecute because it reads views. doInBackground appends
		 * the photo entry last.
		 */
		private List<NameValuePair> params = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			params.add(new BasicNameValuePair("parkname", txtParkName.getText().toString().trim()));
			params.add(new BasicNameValuePair("address", txtParkAddress.getText().toString().trim()));
			// Converts microdegrees back to decimal degrees, e.g. 39915000 becomes 39.915.
			params.add(new BasicNameValuePair("lat", String.valueOf(parkXY.getLatitudeE6() / 1E6)));
			params.add(new BasicNameValuePair("lng", String.valueOf(parkXY.getLongitudeE6() / 1E6)));
			params.add(new BasicNameValuePair("firstrent", txtFirstRent.getText().toString().trim()));
			params.add(new BasicNameValuePair("nextrent", txtNextRent.getText().toString().trim()));
			params.add(new BasicNameValuePair("starttime", strStartTime));
			params.add(new BasicNameValuePair("endtime", strEndTime));
			params.add(new BasicNameValuePair("tips", txtTips.getText().toString().trim()));
			// optInt gives 0 when the stored user info has no UserID, so a submission without
			// login sends userid 0.
			params.add(new BasicNameValuePair("userid", String.valueOf(SystemSettings.GetUserInfo(FindPark.this)
					.optInt("UserID"))));
			params.add(new BasicNameValuePair("city", SystemSettings.GetCurCity(FindPark.this)));
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			web webclient = new web();
			String photo = "";
			if (photoPath != null) {
				// The upload runs before the park is added so that whatever UploadImg returns can
				// be sent as the photo field.
				photo = webclient.UploadImg(photoPath, "Album");
			}
			params.add(new BasicNameValuePair("photo", photo));
			return webclient.AddPark(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			loadingCon.setVisibility(View.GONE);
			// A null result, or an IsSuccess that is false or missing, counts as failure.
			if (result != null && result.optBoolean("IsSuccess")) {
				Toast.makeText(FindPark.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(FindPark.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				btnSumbit.setEnabled(true);
			}
		}
	}

	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A nonzero error code or a null result shows a toast and leaves the address field as
			// typed.
			if (error != 0 || res == null) {
				Toast.makeText(FindPark.this, "未能取得该位置的地址", Toast.LENGTH_SHORT).show();
				return;
			}
			txtParkAddress.setText(res.strAddr);
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}
	}
}
