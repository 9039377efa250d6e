/*
 * Base for tab screens that swap child activities inside a container view. Subclasses supply the
 * container and, in initRadioBtns, register their buttons with initRadioBtn. The onCheckedChanged
 * handler is left to subclasses and can call setContainerView to show a child.
 */
package com.renrirex.iplat4mandroid.ui.view;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 以RadioButton切换、在容器中显示子界面的ActivityGroup
 */
public abstract class AbstractActivityGroup extends ActivityGroup implements CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initRadioBtns runs from this onCreate, so the layout holding the buttons must already be
		// set when it runs, for example inside initRadioBtns itself.
		initRadioBtns();
	}

	protected void initRadioBtn(int id) {
		((RadioButton) findViewById(id)).setOnCheckedChangeListener(this);
	}

	/**
	 * 在容器中显示子界面，每次都重新打开以刷新内容
	 */
	protected void setContainerView(String activityId, Class<?> activityClass) {
		// FLAG_ACTIVITY_CLEAR_TOP makes the local activity manager start the child again, so its
		// content is rebuilt on every switch.
		Intent intent = new Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = getLocalActivityManager().startActivity(activityId, intent);
		// The previous child's view is removed before the new window's decor view is added, so
		// only one child is shown at a time.
		getContainer().removeAllViews();
		getContainer().addView(window.getDecorView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract ViewGroup getContainer();

	protected abstract void initRadioBtns();
}
