/*
 * Process-wide singleton that tracks three things. It holds the MBS logged-in flag and a list of
 * activities to finish together. It also stores the auto-refresh period label in ConfigUtil's
 * preferences file.
 */
package com.renrirex.iplat4mandroid.ui.view.login;

import android.app.Activity;
import android.content.Context;

import com.renrirex.iplat4mandroid.core.uitls.ConfigUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序管理：登录状态、打开的界面和自动刷新频率
 */
public class ExitApplication {
	/**
	 * Set to true by LoginManagerForApp after a successful login.
	 */
	public static boolean isMBSLoggedin = false;

	private static final String INTERVAL_PERIOD = "intervalPeriod";
	private static ExitApplication sInstance;

	private Context context;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ExitApplication();
		}
		sInstance.context = context.getApplicationContext();
		return sInstance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有加入的界面
	 */
	public void exit() {
		// Finishes every registered activity, then clears the list so the finished activities are
		// no longer referenced.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * @return 设置的自动刷新频率
	 */
	public static String getCurrentIntervalPeriodStr() {
		// Static, so it reads through sInstance, and getInstance must have run at least once
		// before this call. When nothing is saved it returns the "10分钟" label.
		return sInstance.context.getSharedPreferences(ConfigUtil.PREFS_NAME, Context.MODE_PRIVATE).getString(INTERVAL_PERIOD, "10分钟");
	}

	public void setCurrentIntervalPeriodStr(String period) {
		// commit writes synchronously, so the new label is readable as soon as this returns.
		context.getSharedPreferences(ConfigUtil.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(INTERVAL_PERIOD, period).commit();
	}
}
