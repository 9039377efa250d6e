/*
 * Reuses PortalActivity's catalogue loading but keeps only apps that have no launch intent on this
 * device. Tapping a row opens that app's download URL with a system-chosen viewer.
 */
package com.renrirex.iplat4mandroid.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

/**
 * 新应用Tab：平台应用目录中本机未安装的应用，点击后打开下载地址
 */
public class NewAppPortalActivity extends PortalActivity {

	@Override
	protected boolean showsInstalledApps() {
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Uri uri = Uri.parse(mApps.get(position).optString("appDownloadUrl"));
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
