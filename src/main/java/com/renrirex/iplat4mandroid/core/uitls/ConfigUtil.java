/*
 * Reads the agent and login service addresses from a private preferences file, falling back to
 * string resources when none are stored. It also compares dotted version strings.
 */
package com.renrirex.iplat4mandroid.core.uitls;

import android.content.Context;

/**
 * 服务地址的设置和版本比较
 */
public class ConfigUtil {
	/** 保存服务地址设置的偏好文件，键为AgentService、LoginService */
	public static final String PREFS_NAME = "iplat4mandroid_config";

	/**
	 * @return 设置的AgentService地址，没有设置时为资源resId
	 */
	public static String getCurrentAgentService(Context context, int resId) {
		return getSetting(context, "AgentService", resId);
	}

	/**
	 * @return 设置的LoginService地址，没有设置时为资源resId
	 */
	public static String getCurrentLoginService(Context context, int resId) {
		return getSetting(context, "LoginService", resId);
	}

	private static String getSetting(Context context, String key, int resId) {
		String value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
		// A missing key reads as the default, so an unsaved address and a saved blank one both
		// fall back to the resource.
		return "".equals(value) ? context.getString(resId) : value;
	}

	/**
	 * 比较以点分隔的版本号
	 *
	 * @return 1：服务端版本较新；-1：服务端没有版本；0：其他
	 */
	public static int versionCompare(String serverVersion, String currentVersion) {
		if (serverVersion == null || "".equals(serverVersion)) {
			return -1;
		}
		// Worked example: server "1.2.10" against current "1.2.9" compares 1=1, 2=2, then 10>9, so
		// it returns 1. Only the server's parts are walked and missing current parts count as 0,
		// so "1.0.1" against "1.0" returns 1. "1.2" against "1.2.1" returns 0. A non-numeric part
		// throws NumberFormatException.
		String[] server = serverVersion.split("\\.");
		String[] current = String.valueOf(currentVersion).split("\\.");
		for (int i = 0; i < server.length; i++) {
			int s = Integer.parseInt(server[i].trim());
			int c = i < current.length ? Integer.parseInt(current[i].trim()) : 0;
			if (s != c) {
				return s > c ? 1 : 0;
			}
		}
		return 0;
	}
}
