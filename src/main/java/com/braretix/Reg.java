/*
 * Runs a registration form that validates email, nickname and password locally, then sends them to
 * the server in the background and logs the new account straight in. A submit click calls
 * checkWidgetValues, which copies the trimmed inputs into the str* fields; AsyncReg sends those
 * fields, and on success starts AsyncGetUserInfo with the same email and password.
 * AsyncGetUserInfo logs in, saves the returned user data and opens MyHome. Each field's error icon
 * and message are shown by the validator and hidden again by its MyTextWatcher as soon as that
 * field is edited.
 */
package com.braretix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.util.SystemSettings;
import com.braretix.util.web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Reg extends Activity {
	private EditText txtEmail;
	private EditText txtNickName;
	private EditText txtPwd;
	private EditText txtPwd2;
	private TextView txtgoLogin;
	private Button btnSumbit;
	private ImageView email_errorIco;
	private TextView email_errorMsg;
	private ImageView nickName_errorIco;
	private TextView nickName_errorMsg;
	private ImageView pwd_errorIco;
	private TextView pwd_errorMsg;
	private ImageView pwd2_errorIco;
	private TextView pwd2_errorMsg;
	/**
	 * Filled only by checkWidgetValues; AsyncReg and its follow-up login read these, so they carry
	 * the values that were validated when submit was pressed.
	 */
	private String strEmail = "";
	private String strPwd = "";
	private String strPwd2 = "";
	private String strNickName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		
		initWidget();
		
		txtgoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Reg.this,Login.class));
				finish();
			}
		});
		
		btnSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkWidgetValues()) {
					// Disabled so a second tap cannot start a parallel registration;
					// AsyncReg.onPostExecute enables it again whatever the outcome.
					btnSumbit.setEnabled(false);
					new AsyncReg().execute();
				}
			}
		});
	}
	
	// 实例化控件
	private void initWidget() {
		txtEmail = (EditText) findViewById(R.id.reg_email);
		txtNickName = (EditText) findViewById(R.id.reg_nickName);
		txtPwd = (EditText) findViewById(R.id.reg_pwd);
		txtPwd2 = (EditText) findViewById(R.id.reg_pwd2);
		btnSumbit = (Button) findViewById(R.id.reg_sumbit);
		txtgoLogin = (TextView) findViewById(R.id.reg_goLogin);
		
		email_errorIco = (ImageView) findViewById(R.id.reg_error_emailico);
		email_errorMsg = (TextView) findViewById(R.id.reg_error_emailmsg);
		
		nickName_errorIco = (ImageView) findViewById(R.id.reg_error_nickNameico);
		nickName_errorMsg = (TextView) findViewById(R.id.reg_error_nickNamemsg);
		
		pwd2_errorIco = (ImageView) findViewById(R.id.reg_error_pwd2ico);
		pwd2_errorMsg = (TextView) findViewById(R.id.reg_error_pwd2msg);
		
		pwd_errorIco = (ImageView) findViewById(R.id.reg_error_pwdico);
		pwd_errorMsg = (TextView) findViewById(R.id.reg_error_pwdmsg);
		
		// Each watcher is bound to its own field's icon and message, so typing in one field clears
		// only that field's error.
		txtEmail.addTextChangedListener(new MyTextWatcher(email_errorIco
				,email_errorMsg));
		txtNickName.addTextChangedListener(new MyTextWatcher(nickName_errorIco
				,nickName_errorMsg));
		txtPwd.addTextChangedListener(new MyTextWatcher(pwd_errorIco
				,pwd_errorMsg));
		txtPwd2.addTextChangedListener(new MyTextWatcher(pwd2_errorIco
				,pwd2_errorMsg));
	}
	
	/**
	 * 提交表单前检查控件数值
	 */
	private boolean checkWidgetValues() {
		// Stays false unless every check in the else-if chain passes; the chain stops at the first
		// failure, so at most one field's error is shown per attempt.
		boolean result = false;
		
		strEmail = txtEmail.getText().toString().trim();
		strNickName = txtNickName.getText().toString().trim();
		strPwd = txtPwd.getText().toString().trim();
		strPwd2 = txtPwd2.getText().toString().trim();
		
		if ("".equals(strEmail)) {
			email_errorMsg.setText("邮箱不能为空");
			email_errorIco.setVisibility(View.VISIBLE);
			email_errorMsg.setVisibility(View.VISIBLE);
		}else if(!emailFormat(strEmail)) {
			email_errorMsg.setText("邮箱格式不正确");
			email_errorIco.setVisibility(View.VISIBLE);
			email_errorMsg.setVisibility(View.VISIBLE);
		}else if ("".equals(strNickName)) {
			nickName_errorMsg.setText("昵称不能为空");
			nickName_errorIco.setVisibility(View.VISIBLE);
			nickName_errorMsg.setVisibility(View.VISIBLE);
		}else if("".equals(strPwd)) {
			pwd_errorMsg.setText("密码不能为空");
			pwd_errorIco.setVisibility(View.VISIBLE);
			pwd_errorMsg.setVisibility(View.VISIBLE);
		} else if(strPwd.length() < 6 || strPwd.length() > 18) {
			pwd_errorMsg.setText("密码必须为6~18位数字、字母、字符");
			pwd_errorIco.setVisibility(View.VISIBLE);
			pwd_errorMsg.setVisibility(View.VISIBLE);
		} else if ("".equals(strPwd2) || !strPwd.equals(strPwd2)) {
			pwd2_errorMsg.setText("两次密码不一致");
			pwd2_errorIco.setVisibility(View.VISIBLE);
			pwd2_errorMsg.setVisibility(View.VISIBLE);
		}else {
			result = true;
		}
		
		return result;
	}
	
	/**  
     * 判断邮箱格式是否合法  
     *   
     * @param email  
     * @return boolean true表示合法 false表示不合法  
     */    
    public boolean emailFormat(String email) {    	
    	boolean tag = true;    
        final Pattern pattern = Pattern    
        .compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");    
        final Matcher mat = pattern.matcher(email);    
        // The ^ and $ anchors make find() require the whole string to match, not just a substring.
        if (!mat.find()) {    
            tag = false;    
        }    
        return tag;    
    } 
	
	/**
	 * Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
	 * left empty.
	 */
	public class MyTextWatcher implements TextWatcher{
		private ImageView imgico;
		private TextView txtErrorMsg;
		
		public MyTextWatcher(ImageView img,TextView txtMsg) {
			imgico = img;
			txtErrorMsg = txtMsg;
		}	

		@Override
		public void afterTextChanged(Editable arg0) {
			imgico.setVisibility(View.GONE);
			txtErrorMsg.setVisibility(View.GONE);		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
	/**
	 * 注册异步调用
	 */
	public class AsyncReg extends AsyncTask<Void, Void, JSONObject> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request and dismissed first thing in
			// onPostExecute.
			dialog = new ProgressDialog(Reg.this);
			dialog.setMessage("正在注册...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;

			web webclient = new web();
			jsonObj = webclient.Reg(strEmail, strPwd, strNickName);

			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			dialog.dismiss();
			// A null result shows no message and only re-enables the button.
			if (result != null) {
				try {
					boolean isSuccess = result.getBoolean("IsSuccess");

					if (isSuccess) {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("Email", strEmail);
						jsonobj.put("Password", strPwd);
						// The credentials go to the login task as a JSON object; AsyncGetUserInfo
						// reads them back by the keys "Email" and "Password".
						new AsyncGetUserInfo().execute(jsonobj);
					} else {
						String msg = "注册提交失败";
						// Codes -1 to -4 choose a message; any other code keeps the default set
						// just above. A missing "msg" key throws, so no toast appears.
						switch (result.getInt("msg")) {
						case -1:
							msg = "注册提交失败";
							break;
						case -2:
							msg = "用户名或密码为空";
							break;
						case -3:
							msg = "邮箱已存在 ";
							break;
						case -4:
							msg = "邮箱格式不合法";
							break;
						}

						Toast.makeText(Reg.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Outside the try, so the button comes back even after a parse error, and also right
			// after a successful registration while the login task is still running.
			btnSumbit.setEnabled(true);
		}
	}
	
	/**
	 * 注册成功后取用户信息并登录
	 */
	public class AsyncGetUserInfo extends AsyncTask<JSONObject, Void, JSONObject> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter after the
		 * former, so they are set when read.
		 */
		private String email;
		private String pwd;

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject object = null;
			try {
				email = params[0].getString("Email");
				pwd = params[0].getString("Password");

				web webclient = new web();
				object = webclient.Login(email, pwd);
			} catch (Exception e) {
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					boolean isSuccess = result.getBoolean("IsSuccess");
					if (isSuccess) {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("Email", email);
						jsonobj.put("Password", pwd);
						jsonobj.put("NickName", result.getJSONObject("User")
								.getString("NickName"));
						jsonobj.put("UserID", result.getJSONObject("User")
								.getString("UserID"));

						// Stores the credentials with the nickname and id from the response's
						// "User" object. A missing key throws before this point, the exception is
						// swallowed, and the user stays on the form.
						SystemSettings.SaveUserInfo(Reg.this, jsonobj);
						startActivity(new Intent(Reg.this, MyHome.class));// 调到个人主页
						Reg.this.finish();
					}
				} catch (Exception e) {
				}
			}

			super.onPostExecute(result);
		}

	}
	
}
