/*
 * Logs in through the platform and, on success, opens a target screen. loginSystem sends userId
 * and password to the login method. loginCallback handles the reply: status 1 stores the session,
 * sets the logged-in flag, starts target with the userId and finishes the calling activity. Any
 * other status shows the server's message.
 */
package com.renrirex.iplat4mandroid.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.renrirex.iplat4mandroid.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mandroid.core.uitls.StartUpHelper;
import com.renrirex.iplat4mandroid.ui.view.login.ExitApplication;

/**
 * 通过MBS平台登录，成功后打开目标界面
 */
public class LoginManagerForApp {
	private Activity activity;
	private Class<?> target;
	private String userId;
	private String password;

	public LoginManagerForApp(Activity activity, Class<?> target, String userId, String password) {
		this.activity = activity;
		this.target = target;
		this.userId = userId;
		this.password = password;
	}

	public void loginSystem() {
		EiInfo inInfo = new EiInfo();
		inInfo.set("projectName", "platmbs");
		inInfo.set("serviceName", "MA0000");
		inInfo.set("methodName", "login");
		inInfo.set("userId", userId);
		inInfo.set("password", password);
		// this is the reflective callback target, so loginCallback must stay public with this
		// exact name and a single EiInfo parameter.
		StartUpHelper.getStartUpHelper(activity).getServiceAgent().callService(inInfo, this, "loginCallback");
	}

	/**
	 * 登录服务的回调
	 */
	public void loginCallback(EiInfo outInfo) {
		if (outInfo.getStatus() != 1) {
			Toast.makeText(activity, outInfo.getMsg(), Toast.LENGTH_LONG).show();
			return;
		}
		// The password comes from what the user typed, not from the reply. Other fields come from
		// the reply, and any that are absent become null because getString is a plain map lookup.
		StartUpHelper.getStartUpHelper(activity).setUserSession(new UserSession(outInfo.getString("userId"),
				outInfo.getString("userName"), password, outInfo.getString("userTokenId"),
				outInfo.getString("encryptKey"), outInfo.getString("encryptVector")));
		ExitApplication.isMBSLoggedin = true;

		Intent intent = new Intent(activity, target);
		intent.putExtra("name", outInfo.getString("userId"));
		activity.startActivity(intent);
		// Finishing the caller removes the login screen from the back stack.
		activity.finish();
	}
}
