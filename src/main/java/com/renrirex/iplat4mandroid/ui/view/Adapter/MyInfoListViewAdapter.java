/*
 * String list adapter using the platform's one-line row layout. addData appends one row, and
 * ArrayAdapter by default notifies the list so it redraws.
 */
package com.renrirex.iplat4mandroid.ui.view.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 我的信息列表
 */
public class MyInfoListViewAdapter extends ArrayAdapter<String> {

	public MyInfoListViewAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public void addData(String line) {
		add(line);
	}
}
