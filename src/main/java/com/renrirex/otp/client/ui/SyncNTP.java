/*
 * Estimates the offset between the phone clock and network time by querying several NTP hosts at
 * once, each on its own thread with the timeout passed as the task's first argument. The first
 * thread to get an answer stores server time minus local time as "diffTime" through the
 * synchronized updateDiffTime, which also raises the shared isSynced flag. doInBackground polls
 * that flag and the threads' liveness every 100 ms. onPostExecute then reinitializes the
 * activity's OTP state, re-enables its reset button and shows a success or failure toast.
 */
package com.renrirex.otp.client.ui;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.renrirex.otp.timesync.security.SharePreUtil;
import com.renrirex.otp.timesync.security.SntpClientAndroid;

import java.util.Date;

/**
 * 通过互联网对手机设备的内部时钟进行同步
 * 
 */
public class SyncNTP extends AsyncTask<Integer, Integer, Boolean> {
    private MainActivity mActivity;
    private Date current;
    private boolean isSynced = false;
    private String address[] = { "time.asia.apple.com", "pool.ntp.org", "ntp.nasa.gov", "ntp.sjtu.edu.cn" };
 
    public SyncNTP(MainActivity activity) {
        mActivity = activity;
    }
 
    
    @Override
    protected Boolean doInBackground(Integer... params) {
        boolean result = false; 
        // 同时向所有NTP服务器发起请求
        SyncTimeThread[] mSyncTimeThread = new SyncTimeThread[address.length]; 
        for (int i = 0; i < address.length; i++) {
            // params[0] is the timeout for every request, so execute must be given at least one
            // Integer.
            mSyncTimeThread[i] = new SyncTimeThread(address[i], params[0]);
            mSyncTimeThread[i].start();
        }
        
    	boolean isFinished = false; 
    	// 等待任一线程同步成功，或全部线程结束
    	while(!isFinished) {
    		// j is reset on every pass, so it counts only the threads that have ended by this
    		// pass.
    		int j = 0;
    		for(int i = 0; i < address.length; i++){
    			// Checked before the dead threads are counted, so a success from the last thread
    			// still yields true even when every thread has ended.
    			if(isSynced()) {
        			isFinished = true;
        			result = true; 
                	break;
    			}
       			
    			if(!mSyncTimeThread[i].isAlive()) {
    				j++; 
    			}
    			  				
    			if(j==address.length) { 
            		isFinished = true; 
            	}
    		}
    		
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
    	}
        return result;
    }

	@Override
    protected void onPostExecute(Boolean result) {
        if(mActivity!=null){
        	mActivity.initOTP();
            if (current != null){
                alert(current.toGMTString());
            }
            mActivity.mBtnRest.setEnabled(true);
        }
        
        if (result) {
        	Toast.makeText(mActivity, "时间校准成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, "网络不给力，时间校准失败", Toast.LENGTH_SHORT).show();
        }
    }

    public synchronized void updateDiffTime(long diffTime) { 
    	// Only the first successful thread's offset is saved; later answers find the flag already
    	// set and are dropped.
    	if(!isSynced()) {
        	new SharePreUtil(mActivity).savePrefs("diffTime", diffTime); 
    	}
    	setSynced(true);
    } 
    
    public synchronized boolean isSynced() {
    	return isSynced;
    }
    
    public void setSynced(boolean isSynced) { 
    	this.isSynced = isSynced; 
    }
    
    private void alert(String message) {
        Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
    
	class SyncTimeThread  extends Thread { 
		private String mHost; 
		private int mTimeout; 
		
		SyncTimeThread(String host, int timeout) { 
			mHost = host; 
			mTimeout = timeout; 
		} 
		
		public void run() { 
			SntpClientAndroid client = new SntpClientAndroid(); 
			if (client.requestTime(mHost, mTimeout)) { 
				long serverTime = client.getNtpTime();// 服务器时间 
				long localTime = System.currentTimeMillis(); 
				// Positive when the phone runs behind: a server time of 1,000,500 ms and a local
				// time of 1,000,000 ms give 500.
				long diffTime = serverTime - localTime;// 时差
				
            	updateDiffTime(diffTime);        	
			} 
			
		} 
	} 
}
