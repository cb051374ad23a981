/*
 * Shows the signed-in account's email and nickname from SystemSettings. Its logout clears the
 * saved account and stored token, then replaces this screen with Login.
 */
package com.braretix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braretix.util.SystemSettings;

import org.json.JSONObject;

/**
 * 个人主页：显示登录的账号，可注销
 */
public class MyHome extends Activity {
	private TextView txtEmail;
	private TextView txtNickName;
	private Button btnLoginOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JSONObject user = SystemSettings.GetUserInfo(this);
		setContentView(R.layout.myhome);
		txtEmail = (TextView) findViewById(R.id.myhome_email);
		txtNickName = (TextView) findViewById(R.id.myhome_nickName);
		btnLoginOut = (Button) findViewById(R.id.myhome_loginout);

		// optString gives an empty string for an absent key, so missing account data shows blank
		// fields.
		txtEmail.setText(user.optString("Email"));
		txtNickName.setText(user.optString("NickName"));

		// 注销后回到登录页
		btnLoginOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemSettings.RemoveUserInfo(MyHome.this);
				SystemSettings.RemoveWeiboToken(MyHome.this);
				startActivity(new Intent(MyHome.this, Login.class));
				finish();
			}
		});
	}
}
