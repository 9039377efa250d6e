/*
 * Wraps a private preferences file. Constructing an instance stores the preferences in a static
 * field, so the static getLong can read them without a Context.
 */
package com.renrirex.otp.timesync.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置
 */
public class SharePreUtil {
	private static final String PREFS_NAME = "ComRenrirexOTP";

	/** 最近一次打开的偏好设置，供没有Context的TimeUtil读取 */
	private static SharedPreferences sPrefs;

	public SharePreUtil(Context context) {
		sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void savePrefs(String key, long value) {
		// sPrefs is always set here, since savePrefs needs an instance and the constructor assigns
		// it.
		sPrefs.edit().putLong(key, value).commit();
	}

	static long getLong(String key) {
		// Returns 0 before any instance exists or when the key is missing, so TimeUtil then
		// applies no correction.
		return sPrefs == null ? 0 : sPrefs.getLong(key, 0);
	}
}
