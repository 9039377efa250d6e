/*
 * Shows the platform's app catalogue filtered by install state. onCreate requests the catalogue,
 * and appListCallback parses the appList JSON array. Entries whose installed state matches
 * showsInstalledApps are kept in mApps and their names are listed. A tapped row is mapped back
 * through mApps, and the app is launched with the service addresses and the current session.
 */
package com.renrirex.iplat4mandroid.ui.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renrirex.iplat4mandroid.R;
import com.renrirex.iplat4mandroid.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mandroid.core.ei.service.AppListService;
import com.renrirex.iplat4mandroid.core.uitls.ConfigUtil;
import com.renrirex.iplat4mandroid.login.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装应用Tab：平台应用目录中本机已安装的应用
 */
public class PortalActivity extends ListActivity {
	private static final String TAG = PortalActivity.class.getSimpleName();

	/**
	 * Row i of the list always matches mApps entry i, because both are appended together in
	 * appListCallback.
	 */
	protected List<JSONObject> mApps = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity is the reflective target, so appListCallback must stay public.
		new AppListService().queryAppList(this, this, "appListCallback");
	}

	/**
	 * 应用目录查询的回调
	 */
	public void appListCallback(EiInfo outInfo) {
		if (outInfo.getStatus() != 1) {
			Toast.makeText(this, outInfo.getMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> names = new ArrayList<String>();
		try {
			JSONArray apps = new JSONArray(outInfo.getString("appList"));
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				// An app counts as installed when the package manager returns a launch intent for
				// its package name.
				boolean installed = getPackageManager()
						.getLaunchIntentForPackage(app.getString("appPackageName")) != null;
				if (installed == showsInstalledApps()) {
					mApps.add(app);
					names.add(app.getString("appName"));
				}
			}
		} catch (JSONException e) {
			// A malformed entry ends the loop. Entries already collected before it are still
			// shown.
			Log.e(TAG, "应用目录格式错误", e);
		}
		// Runs after a partial parse too, so the list shows every entry collected so far.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	protected boolean showsInstalledApps() {
		return true;
	}

	/**
	 * 打开应用，传递MBS地址和登录用户信息
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(mApps.get(position).optString("appPackageName"));
		// FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("MbsHttpURLStringMBS", ConfigUtil.getCurrentAgentService(this, R.string.AgentService));
		intent.putExtra("MbsHttpsURLStringMBS", ConfigUtil.getCurrentLoginService(this, R.string.LoginService));
		// UserSession is Parcelable, so it can ride in the Intent. It is null when no one has
		// logged in.
		intent.putExtra("UserSession", UserSession.getUserSession());
		startActivity(intent);
	}
}
