/*
 * Login screen that checks the user and password fields are both non-blank. It then hands them to
 * LoginManagerForApp with MainTabActivity as the target, which finishes this screen on success.
 * Otherwise it shows a toast.
 */
package com.renrirex.iplat4mandroid.ui.view.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.iplat4mandroid.R;
import com.renrirex.iplat4mandroid.login.LoginManagerForApp;
import com.renrirex.iplat4mandroid.ui.view.MainTabActivity;

/**
 * 平台的登录界面，登录后回到主Tab界面
 */
public class Login extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final EditText userText = (EditText) findViewById(R.id.userText);
		final EditText pwdText = (EditText) findViewById(R.id.pwdText);
		findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String strUser = userText.getText().toString();
				String strPwd = pwdText.getText().toString();
				// Only empty text is rejected, so whitespace-only input is still sent.
				if (!"".equals(strUser) && !"".equals(strPwd)) {
					// The manager keeps this activity for its toast, the next screen and finish.
					new LoginManagerForApp(Login.this, MainTabActivity.class, strUser, strPwd).loginSystem();
				} else {
					Toast.makeText(Login.this, "用户名或者密码无效", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
