/*
 * Two-row settings list. The first row opens a dialog of refresh periods and saves the chosen
 * label through ExitApplication. Any other row runs UpdateManager.update.
 */
package com.renrirex.iplat4mandroid.ui.view.function;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrirex.iplat4mandroid.ui.view.login.ExitApplication;
import com.renrirex.iplat4mandroid.update.UpdateManager;

/**
 * 设置：自动刷新频率、检查新版本
 */
public class FuncListActivity extends ListActivity {
	private static final String[] FUNCTIONS = { "设置自动刷新频率", "检查新版本" };
	private static final String[] PERIODS = { "5分钟", "10分钟", "30分钟", "1小时" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, FUNCTIONS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 matches FUNCTIONS[0]. The only other row, position 1, checks for a new
		// version.
		if (position == 0) {
			new AlertDialog.Builder(this).setTitle(FUNCTIONS[0])
					.setItems(PERIODS, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which indexes PERIODS because the dialog's items come from that
							// array. The saved value is the label text itself, not a number of
							// minutes.
							ExitApplication.getInstance(FuncListActivity.this)
									.setCurrentIntervalPeriodStr(PERIODS[which]);
						}
					}).show();
		} else {
			new UpdateManager(this).update();
		}
	}
}
