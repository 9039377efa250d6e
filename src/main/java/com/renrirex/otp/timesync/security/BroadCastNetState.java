/*
 * Connectivity broadcast receiver that checks the active network on every broadcast it gets. When
 * there is none, or it is not connected, it shows a toast.
 */
package com.renrirex.otp.timesync.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络变化广播：没有可用网络时提示用户
 */
public class BroadCastNetState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means the device has no active network at all.
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
}
