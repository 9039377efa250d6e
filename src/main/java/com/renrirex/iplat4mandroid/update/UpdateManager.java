/*
 * Checks whether the server publishes a newer version of this app and, if so, offers to open the
 * package link. update() only starts an asynchronous EiInfo service request. The agent is given
 * this object and the callback name as a string, so the compiler cannot check that name.
 * getServerVersionCallback compares the server version with the installed versionName and shows
 * the dialog when the server is newer. strURL is written by the callback and read later by the
 * dialog's update button.
 */
package com.renrirex.iplat4mandroid.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renrirex.iplat4mandroid.R;
import com.renrirex.iplat4mandroid.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mandroid.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mandroid.core.ei.service.EiService;
import com.renrirex.iplat4mandroid.core.uitls.ConfigUtil;
import com.renrirex.iplat4mandroid.core.uitls.StartUpHelper;

public class UpdateManager {
	private static final String TAG = "AutoUpdate";
	
	private Activity activity = null;
	private String versionName = "";
	/**
	 * Download link of the newer package, stored by getServerVersionCallback before
	 * showUpdateDialog can run, and read when the user taps the update button.
	 */
	private String strURL = "";
	/**
	 * 版本更新入口
	 * @param activity
	 */
	public UpdateManager(Activity activity ) {
		super();
		this.activity = activity;
	}
	/**
	 * 执行更新操作
	 */
	public int update() {
		//从服务器获取最新的版本信息
		getServerVersionByService();
		// Always returns 0 because the check finishes later in the callback; the return value says
		// nothing about whether an update exists.
		return 0;
	}
	
	/**
	 * 获取本地版本信息
	 * @return
	 */
	private String getCurrentVersion(){
		// Stays null if the package lookup fails, so versionCompare is then given null as the
		// local version.
		String strMsg = null;
		try{
			/*---------------------------------------------------
			 * PackageInfo大概有以下数据信息：
			 * applicationInfo	ApplicationInfo	
			 * baseRevisionCode	int	
			 * firstInstallTime	long	
			 * gids	int[]	
			 * lastUpdateTime	long	
			 * packageName	String	
			 * permissions	PermissionInfo[]	
			 * requestedPermissions	String[]	
			 * versionCode	int	
			 * versionName	String
			 * -------------------------------------------------*/
			PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
			// Also cached in the versionName field; the callback uses only the returned string.
			versionName = pkgInfo.versionName; //获取版本名称
			strMsg = versionName;
		}catch(PackageManager.NameNotFoundException ex){
			ex.printStackTrace();
			Log.e("Exception StackTrace:",ex.getMessage());
		}
		return strMsg;
	}
	
	/**
	 * 根据iplat的服务访问方式来做版本更新
	 */
	private void getServerVersionByService(){
		//通过EiInfo方式调用该服务
		EiInfo inInfo = new EiInfo();
		// The app's own package name is sent as appCode, so the server answers for this
		// application's record.
		inInfo.set("appCode", activity.getApplicationInfo().packageName); 
		inInfo.set("projectName", "platmbs"); 
		inInfo.set("serviceName", "MA0000"); 
		inInfo.set("methodName", "queryForLatestVersion");
		
		//判断是否启用压缩算法
		inInfo.set("parameter_compressdata", "true");
		
		//判断是否启用加密算法
		inInfo.set("parameter_encryptdata", "true");
		
		// With a bound EiService, its agent's HTTP settings are configured before the call.
		// Otherwise the StartUpHelper agent is used as it is, without the settings below.
		if (EiService.getBoundService()!=null) {
			EiServiceAgent agent = EiService.getBoundService().getAgent();
			if(agent!=null) {
				//设定当前登录模式
				agent.httpAgent.setAgentService(ConfigUtil.getCurrentAgentService(activity,R.string.AgentService));
				
				//设定当前业务模式
				agent.httpAgent.setLoginService(ConfigUtil.getCurrentLoginService(activity,R.string.LoginService));
				
				//设置传输数据的加密规则
				agent.httpAgent.setEncryptKey("0123456789abcdef");
				agent.httpAgent.setEncryptVector("0123456789abcdef");
				// The request is sent with no user token, so this call does not depend on a
				// logged-in session.
				agent.httpAgent.setUsertokenid(null);
				
				//调用服务返回数据
				agent.callService(inInfo, this, "getServerVersionCallback");
			}else {
				Log.e(TAG, "agent为空");
			}	
		}else {
			// Fallback path when no service is bound; a null agent only logs, and the user sees
			// nothing.
			EiServiceAgent agent = StartUpHelper.getStartUpHelper(activity).getServiceAgent();
			if(agent!=null) {
				agent.callService(inInfo, this, "getServerVersionCallback");
			}else {
				Log.e(TAG, "agent为空");
			}	
		}

	}
	
	/**
	 * 根据iplat的服务访问回调来判断版本
	 * @param outInfo
	 */
	public void getServerVersionCallback(EiInfo outInfo) {
		// Status 1 means the service call succeeded; any other status gets the same toast as a
		// missing server version.
		if(outInfo.getStatus() == 1){
			Log.i(TAG, "成功调用查询服务端应用版本服务"+"\t");
			//服务端返回的数据---需要对比的
			String strServerVer = outInfo.getString("versionExternalNo");
			
			//存放新版本软件地址
			strURL = outInfo .getString("appVersionPack");
			
			//执行比较的结果
			int ret = ConfigUtil.versionCompare(strServerVer, getCurrentVersion());
			//如果有新版
			if(ret == 1){
				// Only ret == 1 (server newer) opens the dialog. A value of -1 is reported as a
				// missing server version. Any other result, such as equal versions, ends quietly.
				String strMessage = outInfo.getString("versionNote");
				showUpdateDialog(strMessage);
			} else if(ret == -1) {
				Log.e(TAG, "Compare " + "服务器的版本为null"+"\t");
				Toast.makeText(activity, "检测不到服务端版本信息!", Toast.LENGTH_LONG).show();
			}
		} else {
			Log.e(TAG, "CallBack" + "出错"+"\t");
			Toast.makeText(activity, "检测不到服务端版本信息!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 显示程序升级对话框
	 * @param strMessage
	 */
	private void showUpdateDialog(String strMessage){
		// Title and icon come from this application's own label and launcher icon.
		String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(); 
		Drawable appIcon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
		String strNewFeatureMessage ;
		// A null, empty or single-space note gives a blank feature line instead of an empty "新特性："
		// prefix.
		if(strMessage==null || "".equals(strMessage) || " ".equals(strMessage) ){
			strNewFeatureMessage=" ";
		} else {
			strNewFeatureMessage = "新特性："+strMessage;
		}
		// Uses the bundled icon when the application has none.
		if(appIcon==null){
			appIcon = activity.getResources().getDrawable(R.drawable.icon);
		}
		new AlertDialog.Builder(activity)
				.setTitle(appName)
				.setIcon(appIcon)
				.setMessage("发现新版本，请更新应用!         "+strNewFeatureMessage)
				.setPositiveButton("更新",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW hands strURL to whatever app the system picks for that URI;
						// the URL is the one stored by the last callback.
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(strURL));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
	
}
