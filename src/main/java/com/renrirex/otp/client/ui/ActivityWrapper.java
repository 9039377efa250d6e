/*
 * Base activity for the OTP screens. On creation it constructs SharePreUtil with this context.
 * While visible it keeps a BroadCastNetState registered for connectivity changes.
 */
package com.renrirex.otp.client.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renrirex.otp.timesync.security.BroadCastNetState;
import com.renrirex.otp.timesync.security.SharePreUtil;

/**
 * <pre>
 * 功能说明：重写Activity基类
 * </pre>
 */
public class ActivityWrapper extends Activity {

	/** tag */
	protected static final String TAG = "com.renrirex.otp.client.ui";

	/** 网络变化广播 */
	private BroadCastNetState broadCastNetState;

	/**
	 * 界面创建时打开应用的偏好设置，TimeUtil从中读取校准的时差.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SharePreUtil(this);
	}

	/**
	 * 界面恢复时调用此方法.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new receiver is created and registered on every resume and unregistered in onPause, so
		// each resume/pause pair stays balanced.
		registerConnectivityReceiver(broadCastNetState = new BroadCastNetState());
	}

	/**
	 * 界面暂停时注销网络变化广播.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadCastNetState);
	}
	
	/**
	 * 注册网络变化广播
	 * @param broadCastNetState
	 */
	private void registerConnectivityReceiver(BroadCastNetState broadCastNetState){
		IntentFilter filter = new IntentFilter();
		// The platform's connectivity-change broadcast action, given as a literal string.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadCastNetState,filter);
	}
	
}
