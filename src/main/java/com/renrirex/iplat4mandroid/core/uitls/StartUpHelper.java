/*
 * Process-wide singleton that owns the EiServiceAgent used by the app's service calls.
 * getServiceAgent reloads both addresses from ConfigUtil on every call, so a changed setting
 * applies to the next request. setUserSession copies the token and encryption values into the
 * agent and records the current session. start restores a saved session, so it must run before
 * calls that need the token.
 */
package com.renrirex.iplat4mandroid.core.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrirex.iplat4mandroid.R;
import com.renrirex.iplat4mandroid.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mandroid.login.UserSession;

/**
 * 应用的启动助手：持有服务代理和登录信息
 */
public class StartUpHelper {
	private static StartUpHelper sStartUpHelper;

	private Context context;
	private EiServiceAgent agent = new EiServiceAgent();

	public static synchronized StartUpHelper getStartUpHelper(Context context) {
		if (sStartUpHelper == null) {
			sStartUpHelper = new StartUpHelper();
		}
		// Only the application context is kept, so no Activity is held by the singleton. It is
		// refreshed on each lookup.
		sStartUpHelper.context = context.getApplicationContext();
		return sStartUpHelper;
	}

	/**
	 * @return 设定为当前服务地址的代理
	 */
	public EiServiceAgent getServiceAgent() {
		agent.httpAgent.setAgentService(ConfigUtil.getCurrentAgentService(context, R.string.AgentService));
		agent.httpAgent.setLoginService(ConfigUtil.getCurrentLoginService(context, R.string.LoginService));
		return agent;
	}

	/**
	 * 恢复MainTabActivity保存的登录信息
	 */
	public void start() {
		SharedPreferences prefs = context.getSharedPreferences("iplat4mandroid_userSession", Context.MODE_PRIVATE);
		String userId = prefs.getString("userId", "");
		// A session is restored only when a non-blank userId is stored. Otherwise the agent keeps
		// whatever token it already had.
		if (!"".equals(userId)) {
			setUserSession(new UserSession(userId, prefs.getString("userName", ""), prefs.getString("password", ""),
					prefs.getString("userTokenId", ""), prefs.getString("encryptKey", ""),
					prefs.getString("encryptVector", "")));
		}
	}

	/**
	 * 设定当前登录用户，把令牌和加密规则交给代理
	 */
	public void setUserSession(UserSession userSession) {
		// Also sets the static session that PortalActivity attaches when launching another app.
		UserSession.setUserSession(userSession);
		agent.httpAgent.setUsertokenid(userSession.getUserTokenId());
		agent.httpAgent.setEncryptKey(userSession.getEncryptKey());
		agent.httpAgent.setEncryptVector(userSession.getEncryptVector());
	}
}
