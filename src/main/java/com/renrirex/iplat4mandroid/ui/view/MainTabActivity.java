/*
 * Hosts a three-tab screen. Each radio button is wired through initRadioBtns and onCheckedChanged,
 * and asks the AbstractActivityGroup base to show PortalActivity, NewAppPortalActivity or
 * MyInfoActivity inside the view returned by getContainer. When ExitApplication.isMBSLoggedin is
 * set, onCreate copies the current UserSession into the "iplat4mandroid_userSession" preferences.
 * If a package name is stored under "iplat4mandroid_appPackageName_toStartActivity", it also
 * launches that app with the session and service addresses. Pressing back while logged in opens an
 * exit dialog whose confirm button clears both preference files and calls ExitApplication.exit().
 */
package com.renrirex.iplat4mandroid.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.renrirex.iplat4mandroid.R;
import com.renrirex.iplat4mandroid.core.ei.service.AppListService;
import com.renrirex.iplat4mandroid.core.uitls.ConfigUtil;
import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mandroid.ui.view.function.FuncListActivity;
import com.renrirex.iplat4mandroid.ui.view.login.ExitApplication;

/**
 * 主Tab界面
 */
public class MainTabActivity extends AbstractActivityGroup {
	private static final String TAG = MainTabActivity.class.getName();
	private RadioButton mRadionButton_installedApps;
	private RadioButton mRadionButton_newApps;
	private RadioButton mRadionButton_me;

	private static final String CONTENT_ACTIVITY_NAME_0 = "PortalActivity";
	private static final String CONTENT_ACTIVITY_NAME_1 = "NewAppPortalActivity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "MyInfoActivity";

	private static final int STOPSPALSH = 0;
	private static final int EXIT_CONFIRM_DLG = 0;

	private static final int CALENDAR_SYNC_SUCCEED = 1;
	private static final int CALENDAR_SYNC_NETWORK_CONNECTION_FAILED = 2;
	private static final int CALENDAR_SYNC_ACCOUNT_GET_FAILED = 3;

	private static final int APPLIST_GET_SUCCEED = 6;
	private static final int APPLIST_GET_FAILED = -6;

	private ProgressDialog getAppInfoPD;
	private AppListService mAppListService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.maintab);
		super.onCreate(savedInstanceState);

		// 将实例加入应用程序管理
		ExitApplication.getInstance(this).addActivity(this);

		if (ExitApplication.isMBSLoggedin) {
			UserSession userSession = UserSession.getUserSession();
			Log.v(TAG, "userId: " + userSession.getUserId());
			Log.v(TAG, "userName: " + userSession.getUserName());

			// The same six keys are written here and overwritten with empty strings by the exit
			// dialog, so the two places must be kept in step when a field is added.
			SharedPreferences sharedPreferences = this
					.getSharedPreferences("iplat4mandroid_userSession",
							MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("userId", userSession.getUserId());
			editor.putString("password", userSession.getPassWord());
			editor.putString("userName", userSession.getUserName());
			editor.putString("userTokenId", userSession.getUserTokenId());
			editor.putString("encryptKey", userSession.getEncryptKey());
			editor.putString("encryptVector", userSession.getEncryptVector());
			// commit() writes synchronously, so the stored session is in place before any app
			// launched below can read it.
			editor.commit();

			// 如有指定建立activity的packageName，则直接打开该packageName所指向的应用
			sharedPreferences = this.getSharedPreferences(
					"iplat4mandroid_appPackageName_toStartActivity", MODE_PRIVATE);
			String appPackageName_toStartActivity = sharedPreferences
					.getString("appPackageName_toStartActivity", "");
			// The empty-string default means that a missing key counts as no app to open, and the
			// tabs are shown as usual.
			if (appPackageName_toStartActivity != null
					&& !"".equalsIgnoreCase(appPackageName_toStartActivity)) {
				Log.v(TAG, "直接打开应用：" + appPackageName_toStartActivity);
				// 传递MBS登录后的用户信息
				Bundle bundle = new Bundle();
				bundle.putParcelable("UserSession", userSession);
				PackageManager pkm = this.getPackageManager();
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher activity, and in that case nothing is started.
				Intent intent = pkm
						.getLaunchIntentForPackage(appPackageName_toStartActivity);
				if (intent != null) {
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setAction("android.intent.action.MAIN");
					// NEW_TASK starts the target app in its own task rather than on top of this
					// activity group.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The target app receives the agent and login service addresses under these
					// extra keys, alongside the parcelled UserSession bundle.
					intent.putExtra("MbsHttpURLStringMBS",
							ConfigUtil.getCurrentAgentService(MainTabActivity.this,
									R.string.AgentService));
					intent.putExtra("MbsHttpsURLStringMBS",
							ConfigUtil.getCurrentLoginService(MainTabActivity.this,
									R.string.LoginService));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}

		mRadionButton_installedApps = (RadioButton) this
				.findViewById(R.id.maintab_radiobutton_installedapps);
		// Checking the button fires onCheckedChanged once the listener from initRadioBtns is
		// attached, so PortalActivity becomes the first tab shown.
		mRadionButton_installedApps.setChecked(true);// 初始点中第一个tab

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
	protected ViewGroup getContainer() {
		return (ViewGroup) this.findViewById(R.id.maintab_view_container);
	}

	@Override
	protected void initRadioBtns() {
		// All three buttons share this activity as their listener, which is why onCheckedChanged
		// dispatches on the view id.
		initRadioBtn(R.id.maintab_radiobutton_installedapps);// 给各个RadioButton添加Listener
		initRadioBtn(R.id.maintab_radiobutton_newapps);
		initRadioBtn(R.id.maintab_radiobutton_me);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// A tab switch also reports the previously checked button with isChecked false. Ignoring
		// that call means only the newly selected tab loads content.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.maintab_radiobutton_installedapps:
				// Each tab is paired with its own fixed name string and activity class when handed
				// to setContainerView.
				setContainerView(CONTENT_ACTIVITY_NAME_0, PortalActivity.class);
				break;
			case R.id.maintab_radiobutton_newapps:
				setContainerView(CONTENT_ACTIVITY_NAME_1,
						NewAppPortalActivity.class);
				break;
			case R.id.maintab_radiobutton_me:
				setContainerView(CONTENT_ACTIVITY_NAME_2, MyInfoActivity.class);
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than EXIT_CONFIRM_DLG leaves this null.
		Dialog dlg = null;

		switch (id) {
		case EXIT_CONFIRM_DLG:
			// The dialog is built here on the first showDialog call for this id, and later calls
			// reuse it.
			dlg = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.alert).setMessage(R.string.exit_confirm_msg)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The logged-in flag is cleared first, so anything checking it during
							// shutdown sees the user as logged out.
							ExitApplication.isMBSLoggedin = false;
							// 清空与MBS登录时所生成的信息
							SharedPreferences sharedPreferences = MainTabActivity.this
									.getSharedPreferences(
											"iplat4mandroid_userSession",
											MODE_PRIVATE);
							Editor editor = sharedPreferences.edit();
							// The keys are overwritten with empty strings rather than removed, so
							// later reads with a "" default behave the same either way.
							editor.putString("userId", "");
							editor.putString("password", "");
							editor.putString("userName", "");
							editor.putString("userTokenId", "");
							editor.putString("encryptKey", "");
							editor.putString("encryptVector", "");
							editor.commit();

							// 清空指定建立activity的packageName
							sharedPreferences = MainTabActivity.this
									.getSharedPreferences(
											"iplat4mandroid_appPackageName_toStartActivity",
											MODE_PRIVATE);
							editor = sharedPreferences.edit();
							editor.putString("appPackageName_toStartActivity",
									"");
							editor.commit();

							// Logs the values read back after clearing, and a NullPointerException
							// here is only logged.
							try {
								Log.v(TAG,
										"userId: "
												+ sharedPreferences.getString(
														"userId", ""));
								Log.v(TAG,
										"password: "
												+ sharedPreferences.getString(
														"password", ""));
								Log.v(TAG,
										"userName: "
												+ sharedPreferences.getString(
														"userName", ""));
								Log.v(TAG,
										"userTokenId: "
												+ sharedPreferences.getString(
														"userTokenId", ""));
								Log.v(TAG,
										"encryptKey: "
												+ sharedPreferences.getString(
														"encryptKey", ""));
								Log.v(TAG,
										"encryptVector: "
												+ sharedPreferences.getString(
														"encryptVector", ""));
								Log.v(TAG,
										"appPackageName_toStartActivity"
												+ sharedPreferences.getString(
														"appPackageName_toStartActivity",
														""));
							} catch (NullPointerException npe) {
								Log.v(TAG, "退出基座之前，将sharedPreferences中的内容置空");
							}

							// Runs after both commits, so the cleared values are on disk before
							// the app's activities are closed.
							ExitApplication.getInstance(MainTabActivity.this)
									.exit();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Cancel does nothing beyond the default dismissal, so the user stays on
						// the tabs.
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}

		return dlg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down is handled, so holding back does not open the dialog repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {/* 按后退键时 */
			Log.v(TAG, "按下回退键");

			if (ExitApplication.isMBSLoggedin) {
				// Logged in: asks for confirmation. Otherwise only this activity finishes, without
				// clearing preferences.
				this.showDialog(EXIT_CONFIRM_DLG);/* 显示是否退出 */
			} else {
				finish();
			}
			// The back event is consumed, so default back handling does not also close the screen.
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is used as the item id that onOptionsItemSelected matches to open
		// FuncListActivity.
		menu.add(0, Menu.FIRST, 1, "设置").setIcon(
				android.R.drawable.ic_menu_manage);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case Menu.FIRST:/* 设置 */
			Intent funcListIntent = new Intent(MainTabActivity.this,
					FuncListActivity.class);
			startActivity(funcListIntent);
			break;
		}

		// Returns false even after starting FuncListActivity.
		return false;
	}
}
