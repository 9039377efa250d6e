/*
 * Runs LoginClient.requestWS off the UI thread, with params[0] and params[1] as its two arguments.
 * The raw result string then goes to LoginActivity.handleResponse on the UI thread.
 */
package com.renrirex.otp.client.ui;

import android.os.AsyncTask;

import com.renrirex.otp.timesync.security.LoginClient;

/** 
 * <pre>
 * 功能说明：登录服务
 * </pre>
 */
public class LoginServer extends AsyncTask<String, String, String> {

    private LoginActivity mActivity;

    public LoginServer(LoginActivity activity) {
        this.mActivity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
    	LoginClient client = new LoginClient(mActivity);
    	return client.requestWS(params[0], params[1]);
    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        // Skips the hand-off only when the task was built with a null activity.
        if (mActivity != null) {
            mActivity.handleResponse(result);
        }
    }
}
