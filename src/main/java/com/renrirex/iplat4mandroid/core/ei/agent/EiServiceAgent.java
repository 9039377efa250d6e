/*
 * Sends an EiInfo request to the configured agent address and hands the reply back to the caller.
 * The request is wrapped in a JSON envelope and posted as a form on a background thread. The
 * parsed reply is passed by reflection to a named method on the caller's object, on the main
 * thread. callService starts the background task, and call builds the envelope and parses the
 * reply. HttpAgent holds the address and user token, which StartUpHelper writes and call reads, so
 * they must be set before callService runs.
 */
package com.renrirex.iplat4mandroid.core.ei.agent;

import android.os.AsyncTask;
import android.util.Log;

import com.renrirex.iplat4mandroid.core.ei.eiinfo.EiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 服务代理：把EiInfo按MBS的报文格式发给AgentService，在后台调用，结果回调给调用者
 */
public class EiServiceAgent {
	private static final String TAG = EiServiceAgent.class.getSimpleName();

	/** 放在报文attr中的值，其余的放在data中 */
	private static final List<String> ATTR_NAMES = Arrays.asList("projectName", "serviceName", "methodName",
			"parameter_compressdata", "parameter_encryptdata");

	/**
	 * One HttpAgent per agent instance. StartUpHelper writes its fields from the main thread, and
	 * call reads them on the background thread.
	 */
	public final HttpAgent httpAgent = new HttpAgent();

	/**
	 * 服务地址、传输数据的加密规则和用户令牌
	 */
	public static class HttpAgent {
		private String agentService;
		private String loginService;
		private String encryptKey;
		private String encryptVector;
		private String usertokenid;

		public void setAgentService(String agentService) {
			this.agentService = agentService;
		}

		public void setLoginService(String loginService) {
			this.loginService = loginService;
		}

		public void setEncryptKey(String encryptKey) {
			this.encryptKey = encryptKey;
		}

		public void setEncryptVector(String encryptVector) {
			this.encryptVector = encryptVector;
		}

		public void setUsertokenid(String usertokenid) {
			this.usertokenid = usertokenid;
		}
	}

	/**
	 * 在后台调用服务，完成后在主线程调用target的callbackName(EiInfo outInfo)
	 */
	public void callService(final EiInfo inInfo, final Object target, final String callbackName) {
		// doInBackground runs call off the main thread, so the network request never blocks the
		// UI. onPostExecute then runs on the main thread, so the callback may touch views.
		new AsyncTask<Void, Void, EiInfo>() {
			@Override
			protected EiInfo doInBackground(Void... params) {
				return call(inInfo);
			}

			@Override
			protected void onPostExecute(EiInfo outInfo) {
				try {
					// getMethod finds only public methods with exactly one EiInfo parameter, so
					// callbacks must be public. A missing method, or an exception thrown inside
					// the callback, is only logged and never reaches the caller.
					target.getClass().getMethod(callbackName, EiInfo.class).invoke(target, outInfo);
				} catch (Exception e) {
					Log.e(TAG, "回调" + callbackName + "失败", e);
				}
			}
		}.execute();
	}

	/**
	 * Always returns a non-null EiInfo. If any step throws, status is -1 and msg carries the
	 * exception message after a fixed prefix.
	 */
	private EiInfo call(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject attr = new JSONObject();
			JSONObject data = new JSONObject();
			// Keys in ATTR_NAMES go to attr and every other key goes to data. For example, login's
			// projectName, serviceName and methodName land in attr, while userId and password land
			// in data.
			for (Map.Entry<String, String> entry : inInfo.getAttr().entrySet()) {
				(ATTR_NAMES.contains(entry.getKey()) ? attr : data).put(entry.getKey(), entry.getValue());
			}
			// The token is added after the loop, so it replaces any same-named key copied from
			// inInfo.
			attr.put("parameter_usertokenid", httpAgent.usertokenid);
			JSONObject postData = new JSONObject();
			postData.put("parameter_deviceid", "");
			postData.put("attr", attr);
			postData.put("data", data);

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// The whole envelope travels as one form field, parameter_postdata, and datatype
			// declares JSON for both request and reply.
			paramsList.add(new BasicNameValuePair("parameter_postdata", postData.toString()));
			paramsList.add(new BasicNameValuePair("datatype", "json/json"));
			HttpPost postMethod = new HttpPost(httpAgent.agentService);
			postMethod.setEntity(new UrlEncodedFormEntity(paramsList, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);

			// The body must be a JSON object. Any other reply throws and takes the catch path.
			JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			// A reply without status reads as -1, the same code as a local failure. Callers treat
			// only 1 as success.
			outInfo.setStatus(result.optInt("status", -1));
			outInfo.setMsg(result.optString("msg"));
			JSONObject values = result.optJSONObject("data");
			if (values != null) {
				for (Iterator<String> keys = values.keys(); keys.hasNext();) {
					String key = keys.next();
					// optString turns every value into text, so a nested array such as appList
					// arrives as JSON text for the caller to parse again.
					outInfo.set(key, values.optString(key));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "调用服务失败", e);
			outInfo.setStatus(-1);
			outInfo.setMsg("服务调用失败：" + e.getMessage());
		} finally {
			// A new client is made for each call, and shutting it down in finally releases its
			// connections on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return outInfo;
	}
}
