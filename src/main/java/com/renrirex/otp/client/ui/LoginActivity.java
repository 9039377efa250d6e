/*
 * Login screen. On creation it checks device registration and, when a session user already exists,
 * goes straight to MainActivity. Otherwise the button passes the typed credentials to
 * LoginManagerForApp. handleResponse reads a raw result string from LoginServer. Every path into
 * MainActivity puts the user name in the "name" extra, which MainActivity uses as part of its
 * password seed.
 */
package com.renrirex.otp.client.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.iplat4mandroid.core.uitls.StartUpHelper;
import com.renrirex.iplat4mandroid.login.LoginManagerForApp;
import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.otp.timesync.security.ProjUtil;

/**
 * <pre>
 * 功能说明：根据baoSight的EIService来登录用户
 * </pre> 
 */
public class LoginActivity extends ActivityWrapper {
	private static final String PREFS_NAME = "ComRenrirexOTP";

	private Button loginButton;
	private EditText userText;
	private EditText pwdText;
	private SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be opened before checkRegister runs at the end of onCreate, because that method
		// writes userName through mSettings.
		mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		setContentView(R.layout.activity_login);

		loginButton = (Button) this.findViewById(R.id.loginButton);
		userText = (EditText) this.findViewById(R.id.userText);
		pwdText = (EditText) this.findViewById(R.id.pwdText);

		//按钮添加事件，点击触发安全验证
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strUser = userText.getText().toString();
				String strPwd = pwdText.getText().toString();
				// Only exactly empty fields are rejected; a name or password made of spaces is
				// passed on.
				if (!("".equals(strUser)) && !("".equals(strPwd))) {
					LoginManagerForApp loginMgr = new LoginManagerForApp(LoginActivity.this,MainActivity.class,strUser,strPwd);
					loginMgr.loginSystem();
				}else {
					Toast.makeText(LoginActivity.this, "用户名或者密码无效", Toast.LENGTH_LONG).show();
				}
			}
		});

		//清除title中的内容
		TextView titleView = (TextView) findViewById(getResources().getIdentifier("textName", "id",getPackageName()));
		titleView.setText("");

		// Runs after the views are set up, and may finish this activity at once if a session user
		// exists.
		checkRegister(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears both fields each time the screen returns to the front, so earlier credentials are
		// not left visible.
		if((userText!=null)&&(pwdText!=null)) {
			userText.setText("");
			pwdText.setText("");
		}
	}
	
	/**
	 * 登录后调用此方法.
	 *
	 * @param result
	 *            后台返回的结果
	 */
	public void handleResponse(String result) {
		loginButton.setEnabled(true);
		// Matching is by substring, in this order: "SUCCESS" must appear, then "true" wins over
		// "false", then "notActived". A result without "SUCCESS", or with none of the three, shows
		// no message.
		if (result.contains("SUCCESS")) {
			if (result.contains("true")) {
				Intent intent = new Intent();
				intent.putExtra("name", userText.getText().toString());
				intent.setClass(this, MainActivity.class);
				this.startActivity(intent);
				this.finish();
			} else if (result.contains("false")) {
				Toast.makeText(this, "用户密码错误", Toast.LENGTH_SHORT).show();
			} else if (result.contains("notActived")) {
				Toast.makeText(this, "用户尚未激活", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 检测设备是否注册，在没有注册的情况下单点登录.
	 * @param context
	 *          当前的上下文环境
	 */
	private void checkRegister(Context context) {
		// StartUpHelper is only started on a device for which ProjUtil.isExist is true.
		boolean isexist = ProjUtil.isExist(context);
		if (isexist) {
			StartUpHelper st = StartUpHelper.getStartUpHelper(this);
			st.start();
			UserSession usersession = UserSession.getUserSession();
			if (usersession != null
					&& !(null == usersession.getUserId())) {
				String userName = usersession.getUserId();

				// commit writes synchronously, so the name is stored before this activity
				// finishes.
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putString("userName", userName);
				editor.commit();

				Intent intent = new Intent();
				intent.putExtra("name", userName);
				intent.setClass(this, MainActivity.class);
				this.startActivity(intent);
				this.finish();
			}
		}
	}
}
