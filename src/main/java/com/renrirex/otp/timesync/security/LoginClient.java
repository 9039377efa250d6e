/*
 * Sends user credentials to a login service over HTTP POST in two ways, plus a third method that
 * hands login over to LoginManagerForApp. requestWS wraps the credentials in a JSON envelope whose
 * "attr" part carries the login service address and request options, and posts it as a form field
 * to a separate agent service. request posts the credentials as plain form fields straight to the
 * login service. Both take their URLs from ConfigUtil, create a fresh DefaultHttpClient per call,
 * shut its connection manager down in finally, and return the response body decoded as UTF-8. They
 * differ on failure: requestWS returns "Error" while request returns an empty string.
 */
package com.renrirex.otp.timesync.security;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renrirex.iplat4mandroid.core.uitls.ConfigUtil;
import com.renrirex.iplat4mandroid.login.LoginManagerForApp;
import com.renrirex.otp.client.ui.R;
import com.renrirex.otp.client.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient {
	
    static final String TAG = "com.renrirex.otp.client.ui";

	private Context context;

	public LoginClient(Context context) {
		this.context = context;
	}
	
	/**
	 * Performs blocking network I/O, so callers should run it off the UI thread; the result is the
	 * raw body text and is not parsed here.
	 */
	public String requestWS(String userName, String pwd){
		String rt = "";
		HttpResponse response;
    	JSONObject postData;
	    HttpClient httpClient = null;
	    HttpPost postMethod;
	    ByteArrayOutputStream os = null;
	    try {
	    	postData = new JSONObject();
	    	// parameter_deviceid
	    	postData.put("parameter_deviceid", "");
	    	// attr
	    	JSONObject attr = new JSONObject();
	    	attr.put("methodName", "");
	    	attr.put("projectName", "");
	    	attr.put("serviceName", "");
	    	attr.put("parameter_compressdata", "false");
	    	attr.put("parameter_encryptdata", "false");
	    	attr.put("argsType", "postvalues");
	    	attr.put("requestType", "post");
	    	// The real login endpoint travels inside the payload, while the HTTP request itself
	    	// goes to the agent service URL.
	    	attr.put("urlAddress", ConfigUtil.getCurrentLoginService(context, R.string.LoginService));
	    	postData.put("attr", attr);
	    	// data
	    	JSONObject data = new JSONObject();
	    	data.put("username", userName);
	    	data.put("password", pwd);
	    	data.put("syscode", "buap");
	    	postData.put("data", data);
	    	// The whole envelope is serialized into one string and sent as the single form value
	    	// parameter_postdata, alongside datatype "json/json".
	    	String parameter_postdata = postData.toString();
	    	
		    String url = ConfigUtil.getCurrentAgentService(context, R.string.AgentService);
	        //2 params
		    List <NameValuePair> paramsList = new ArrayList <NameValuePair>();
		    
		    postMethod = new HttpPost(url);
		    paramsList.add(new BasicNameValuePair("parameter_postdata", parameter_postdata));
		    paramsList.add(new BasicNameValuePair("datatype", "json/json"));
		    postMethod.setEntity(new UrlEncodedFormEntity(paramsList, "utf-8"));
	    	//3 new httpclient resource
		    httpClient = new DefaultHttpClient();
	        //4 execute http post
	        response = httpClient.execute(postMethod);
	        //5 check param
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	// Reached only on status 200; any other status leaves "Error" with the body
            	// unread.
            	os = new ByteArrayOutputStream();
				//6 get response param
	        	response.getEntity().writeTo(os);
	        	  
	        	rt = os.toString("UTF-8");
	        } else {
	        	rt = "Error";
	        }
		} catch (JSONException e) {
			e.printStackTrace();
			rt = "Error";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			rt = "Error";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			rt = "Error";
		} catch (IOException e) {
			e.printStackTrace();
			rt = "Error";
		} finally{
			// httpClient stays null if building the payload or looking up the URL fails, so
			// shutdown runs only when a client was created.
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
			if(os != null ){
				try {
					os.close();
					os=null;
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	 	return rt;
	}
	
	/**
	 * An empty result covers a non-200 status, any network or encoding failure, and an empty body
	 * alike.
	 */
	public String request(String userName, String pwd){
	  //1 get server url string
		String rt = "";
		HttpResponse response;
	    HttpClient httpClient = null;
	    HttpPost postMethod;
	    ByteArrayOutputStream os = null;
	    try {
		    List <BasicNameValuePair> params = new LinkedList <BasicNameValuePair>();
	        //2 params
		    params.add(new BasicNameValuePair("username", userName));
		    params.add(new BasicNameValuePair("password", pwd));
		    params.add(new BasicNameValuePair("syscode", "buap"));
		    String url = ConfigUtil.getCurrentLoginService(context, R.string.LoginService);
	        
	    	//3 new httpclient resource
		    postMethod = new HttpPost(url);
		    // An UnsupportedEncodingException from here is a subclass of IOException, so the
		    // IOException handler catches it.
		    postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		    httpClient = new DefaultHttpClient();
	        //4 execute http post
	        response = httpClient.execute(postMethod);
	        //5 check param
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	os = new ByteArrayOutputStream();
				//6 get response param
	        	response.getEntity().writeTo(os);
	        	  
	        	rt = os.toString("UTF-8");
	        }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			rt = "";
		} catch (IOException e) {
			e.printStackTrace();
			rt = "";
		} finally{
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
			if(os != null ){
				try {
					os.close();
					os=null;
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	 	return rt;
	}
	
	/**
	 * Only delegates: the activity, MainActivity.class and the credentials go to
	 * LoginManagerForApp, and no result comes back to the caller.
	 */
	public void requestLogin(Activity activity, final String userName, final String pwd){
		LoginManagerForApp mgr = new LoginManagerForApp(activity, MainActivity.class, userName, pwd);
		mgr.loginSystem();
	}
}
