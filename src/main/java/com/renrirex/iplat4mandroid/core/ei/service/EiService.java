/*
 * Android service that owns its own EiServiceAgent. It publishes its running instance in a static
 * field from onCreate until onDestroy, so getBoundService returns null outside that window. onBind
 * returns a bare Binder that offers no methods to clients.
 */
package com.renrirex.iplat4mandroid.core.ei.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renrirex.iplat4mandroid.core.ei.agent.EiServiceAgent;

/**
 * 平台的服务，持有一个服务代理
 */
public class EiService extends Service {
	private static EiService sBoundService;

	private EiServiceAgent agent = new EiServiceAgent();

	/**
	 * @return 运行中的服务，没有时为null
	 */
	public static EiService getBoundService() {
		return sBoundService;
	}

	public EiServiceAgent getAgent() {
		return agent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sBoundService = this;
	}

	@Override
	public void onDestroy() {
		sBoundService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
