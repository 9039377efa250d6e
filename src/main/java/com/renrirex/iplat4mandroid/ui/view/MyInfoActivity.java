/*
 * Builds the "me" tab, whose list rows come from MyInfoListViewAdapter and depend on
 * ExitApplication.isMBSLoggedin. When logged in, it shows a greeting with the session user name
 * and the refresh interval text, and hides the login button. When logged out, it shows a single
 * not-logged-in row and the button opens Login.
 */
package com.renrirex.iplat4mandroid.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrirex.iplat4mandroid.R;
import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mandroid.ui.view.Adapter.MyInfoListViewAdapter;
import com.renrirex.iplat4mandroid.ui.view.login.ExitApplication;
import com.renrirex.iplat4mandroid.ui.view.login.Login;

/**
 * 我的信息Tab
 */
public class MyInfoActivity extends Activity {
	private final String TAG = MyInfoActivity.class.getSimpleName();

	private ListView mListView;

	private MyInfoListViewAdapter mListViewAdapter;

	private UserSession mUserSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		mListView = (ListView) findViewById(R.id.myinfo_listview);
		
		mListViewAdapter = new MyInfoListViewAdapter(this);

		Button myInfoLoginBtn = (Button) findViewById(R.id.btn_myinfo_login);
		// Login state is read only here. onResume just logs, so the rows and button keep the state
		// from when this activity was created.
		if (ExitApplication.isMBSLoggedin) {
			((ImageView) findViewById(R.id.myinfo_iv))
					.setBackgroundResource(R.drawable.portalbg);

			mUserSession = UserSession.getUserSession();
			// Rows are plain strings, and their leading spaces do the indenting.
			mListViewAdapter.addData("   您好，  " + mUserSession.getUserName());
			mListViewAdapter.addData("   设置自动刷新频率            "
					+ ExitApplication.getCurrentIntervalPeriodStr());

			// INVISIBLE hides the button but keeps its space in the layout.
			myInfoLoginBtn.setVisibility(Button.INVISIBLE);
		} else {
			((ImageView) findViewById(R.id.myinfo_iv))
					.setBackgroundResource(R.drawable.portalbg_logout);

			mListViewAdapter.addData("       您尚未登录");

			myInfoLoginBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(MyInfoActivity.this, Login.class);
					// CLEAR_TOP makes an existing Login instance in the task come to the front,
					// with the activities above it closed.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}

		// The adapter is attached after all rows are added, so the list draws them in one pass.
		mListView.setAdapter(mListViewAdapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG, "onRestart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {/* 按后退键时 */
			Log.v(TAG, "按下回退键");

			// Returns false without calling super, so the first back press does not finish this
			// activity and is left unhandled here.
			return false;
		} else {
			// Every other key, including repeats of back, gets the default Activity handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
