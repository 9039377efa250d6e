/*
 * Reports whether the package named by the login_package_name resource is installed, by asking the
 * package manager for its info. NameNotFoundException means it is not.
 */
package com.renrirex.otp.timesync.security;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renrirex.otp.client.ui.R;

public class ProjUtil {

	/**
	 * 平台的登录应用是否已安装
	 */
	public static boolean isExist(Context context) {
		try {
			context.getPackageManager().getPackageInfo(context.getString(R.string.login_package_name), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
