/*
 * Signs a user in with email and password. The button handler trims both fields into strEmail and
 * strPwd, which AsyncLogin then reads. AsyncLogin shows a progress dialog and calls the server
 * login. On IsSuccess it saves email, password, nickname and user id through SystemSettings and
 * moves on to MyHome. Any other outcome shows a toast and re-enables the button, while the
 * register link replaces this screen with Reg.
 */
package com.braretix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import org.json.JSONObject;

public class Login extends Activity {
	private EditText txtEmail;
	private EditText txtPwd;
	private Button btnSumbit;
	private TextView txtgoReg;
	/**
	 * Captured at click time and read by AsyncLogin, so editing the fields does not affect a login
	 * already running.
	 */
	private String strEmail = "";
	private String strPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		txtEmail = (EditText) findViewById(R.id.login_email);
		txtPwd = (EditText) findViewById(R.id.login_password);
		btnSumbit = (Button) findViewById(R.id.login_sumbit);
		txtgoReg = (TextView) findViewById(R.id.login_goReg);

		txtgoReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, Reg.class));
				finish();
			}
		});

		btnSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strEmail = txtEmail.getText().toString().trim();
				strPwd = txtPwd.getText().toString().trim();
				if ("".equals(strEmail) || "".equals(strPwd)) {
					Toast.makeText(Login.this, "邮箱和密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled so only one login runs at a time.
					btnSumbit.setEnabled(false);
					new AsyncLogin().execute();
				}
			}
		});
	}

	/**
	 * 登录异步调用
	 */
	public class AsyncLogin extends AsyncTask<Void, Void, JSONObject> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Login.this);
			dialog.setMessage("正在登录...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			web webclient = new web();
			return webclient.Login(strEmail, strPwd);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			dialog.dismiss();
			// This message stays when the result is null or parsing throws. It changes to the
			// credentials message only when IsSuccess is read as false.
			String msg = "登录失败，请检查网络";
			if (result != null) {
				try {
					if (result.getBoolean("IsSuccess")) {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("Email", strEmail);
						jsonobj.put("Password", strPwd);
						jsonobj.put("NickName", result.getJSONObject("User").getString("NickName"));
						// UserID is stored as a string. Readers such as MainMenu use optInt, which
						// converts numeric strings, e.g. "42" gives 42.
						jsonobj.put("UserID", result.getJSONObject("User").getString("UserID"));

						SystemSettings.SaveUserInfo(Login.this, jsonobj);
						startActivity(new Intent(Login.this, MyHome.class));// 调到个人主页
						Login.this.finish();
						return;
					}
					msg = "邮箱或密码错误";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();
			btnSumbit.setEnabled(true);
		}
	}
}
