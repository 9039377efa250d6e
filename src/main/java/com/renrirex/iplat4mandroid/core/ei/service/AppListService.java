/*
 * Builds the request for the platform's app-catalogue method and sends it through StartUpHelper's
 * shared agent. The reply arrives asynchronously at callbackName on target, which must be a public
 * method taking one EiInfo.
 */
package com.renrirex.iplat4mandroid.core.ei.service;

import android.content.Context;

import com.renrirex.iplat4mandroid.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mandroid.core.uitls.StartUpHelper;

/**
 * 查询平台的应用目录，结果中的appList为应用（appName、appPackageName、appDownloadUrl）的JSON数组
 */
public class AppListService {

	public void queryAppList(Context context, Object target, String callbackName) {
		EiInfo inInfo = new EiInfo();
		inInfo.set("projectName", "platmbs");
		inInfo.set("serviceName", "MA0000");
		inInfo.set("methodName", "queryAppList");
		StartUpHelper.getStartUpHelper(context).getServiceAgent().callService(inInfo, target, callbackName);
	}
}
