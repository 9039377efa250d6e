package com.renrirex.iplat4mandroid.ui.view;

import static com.renrirex.otp.client.ui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.renrirex.iplat4mandroid.R;
import com.renrirex.iplat4mandroid.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mandroid.core.ei.service.EiService;
import com.renrirex.iplat4mandroid.core.uitls.ConfigUtil;
import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mandroid.ui.view.function.FuncListActivity;
import com.renrirex.iplat4mandroid.ui.view.login.ExitApplication;
import com.renrirex.iplat4mandroid.update.UpdateManager;
import com.renrirex.otp.client.ui.LoginActivity;
import com.renrirex.otp.client.ui.TestSupport;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private static final String OTP_CLIENT = "com.renrirex.otp.client.ui";
	private Field featureFlags;
	private Object savedFlags;

	/** The host has no system context for Android 15's sandbox-activity flag: turn it off while tabs show. */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUpApp();
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		featureFlags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		featureFlags.setAccessible(true);
		savedFlags = featureFlags.get(null);
		featureFlags.set(null, flags);
	}

	@After
	public void tearDown() throws Exception {
		featureFlags.set(null, savedFlags);
	}

	private static void logIn() {
		UserSession.setUserSession(new UserSession("alice", "王丽", "alice123", "token-1", "key", "vector"));
		ExitApplication.isMBSLoggedin = true;
	}

	private static Activity showTab(MainTabActivity main, int radioButton) {
		((RadioButton) main.findViewById(radioButton)).setChecked(true);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static Object listItem(Activity activity, int id, int position) {
		return ((ListView) activity.findViewById(id)).getAdapter().getItem(position);
	}

	@Test
	public void tabsShowTheirActivityInTheContainer() {
		MainTabActivity main = Robolectric.setupActivity(MainTabActivity.class);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(PortalActivity.class, tab.getClass());
		ViewGroup container = (ViewGroup) main.findViewById(R.id.maintab_view_container);
		assertSame(tab.getWindow().getDecorView(), container.getChildAt(0));
		assertEquals(NewAppPortalActivity.class, showTab(main, R.id.maintab_radiobutton_newapps).getClass());
		assertEquals(MyInfoActivity.class, showTab(main, R.id.maintab_radiobutton_me).getClass());
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void loggedInOpenSavesSessionAndStartsTheChosenApp() {
		logIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("iplat4mandroid_appPackageName_toStartActivity", 0).edit()
				.putString("appPackageName_toStartActivity", OTP_CLIENT).commit();
		MainTabActivity main = Robolectric.setupActivity(MainTabActivity.class);

		assertEquals("token-1", main.getSharedPreferences("iplat4mandroid_userSession", 0).getString("userTokenId", ""));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ConfigUtil.getCurrentAgentService(main, R.string.AgentService),
				started.getStringExtra("MbsHttpURLStringMBS"));
		assertEquals("alice", ((UserSession) started.getParcelableExtra("UserSession")).getUserId());
	}

	@Test
	public void backKeyConfirmsLogoutOrFinishes() {
		logIn();
		MainTabActivity main = Robolectric.setupActivity(MainTabActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ExitApplication.isMBSLoggedin);
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ExitApplication.isMBSLoggedin);
		assertTrue(main.isFinishing());
		assertEquals("", main.getSharedPreferences("iplat4mandroid_userSession", 0).getString("userId", "x"));

		MainTabActivity loggedOut = Robolectric.setupActivity(MainTabActivity.class);
		loggedOut.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(loggedOut.isFinishing());
	}

	@Test
	public void settingsMenuSetsThePeriodShownOnMyInfo() {
		logIn();
		MainTabActivity main = Robolectric.setupActivity(MainTabActivity.class);
		shadowOf(main).clickMenuItem(Menu.FIRST);
		Intent started = shadowOf(main).getNextStartedActivity();
		FuncListActivity functions = Robolectric.buildActivity(FuncListActivity.class, started).setup().get();
		functions.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		Activity myInfo = showTab(main, R.id.maintab_radiobutton_me);
		assertEquals("   设置自动刷新频率            30分钟", listItem(myInfo, R.id.myinfo_listview, 1));
	}

	@Test
	public void myInfoGreetsUserOrLogsIn() throws Exception {
		logIn();
		Activity myInfo = showTab(Robolectric.setupActivity(MainTabActivity.class), R.id.maintab_radiobutton_me);
		assertEquals("   您好，  王丽", listItem(myInfo, R.id.myinfo_listview, 0));
		assertEquals(R.drawable.portalbg, shadowOf(((ImageView) myInfo.findViewById(R.id.myinfo_iv)).getBackground())
				.getCreatedFromResId());
		assertEquals(View.INVISIBLE, myInfo.findViewById(R.id.btn_myinfo_login).getVisibility());

		ExitApplication.isMBSLoggedin = false;
		myInfo = showTab(Robolectric.setupActivity(MainTabActivity.class), R.id.maintab_radiobutton_me);
		assertEquals("       您尚未登录", listItem(myInfo, R.id.myinfo_listview, 0));
		assertEquals(R.drawable.portalbg_logout, shadowOf(((ImageView) myInfo.findViewById(R.id.myinfo_iv))
				.getBackground()).getCreatedFromResId());
		myInfo.findViewById(R.id.btn_myinfo_login).performClick();
		Activity login = Robolectric.buildActivity(com.renrirex.iplat4mandroid.ui.view.login.Login.class,
				shadowOf(myInfo).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.userText)).setText("alice");
		((EditText) login.findViewById(R.id.pwdText)).setText("alice123");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> ExitApplication.isMBSLoggedin);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void portalsListCatalogueAppsByInstallState() throws Exception {
		logIn();
		PortalActivity installed = Robolectric.setupActivity(PortalActivity.class);
		waitFor(() -> installed.getListAdapter() != null);
		assertEquals(1, installed.getListAdapter().getCount());
		assertEquals("动态口令", installed.getListAdapter().getItem(0));
		installed.getListView().performItemClick(null, 0, 0);
		Intent started = shadowOf(installed).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("alice", ((UserSession) started.getParcelableExtra("UserSession")).getUserId());

		NewAppPortalActivity newApps = Robolectric.setupActivity(NewAppPortalActivity.class);
		waitFor(() -> newApps.getListAdapter() != null);
		assertEquals(1, newApps.getListAdapter().getCount());
		assertEquals("移动审批", newApps.getListAdapter().getItem(0));
		newApps.getListView().performItemClick(null, 0, 0);
		started = shadowOf(newApps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1:8080/apps/approve.apk", started.getDataString());
	}

	@Test
	public void updateCheckOffersOnlyANewerVersion() throws Exception {
		FuncListActivity functions = Robolectric.setupActivity(FuncListActivity.class);
		functions.getListView().performItemClick(null, 1, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("新特性：支持时间校准"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:8080/apps/otp-client-1.1.apk",
				shadowOf(functions).getNextStartedActivity().getDataString());

		// the same version, asked through the running EiService: nothing to say
		ShadowAlertDialog.reset();
		Robolectric.buildService(EiService.class).create();
		shadowOf(functions.getPackageManager()).getInternalMutablePackageInfo(OTP_CLIENT).versionName = "1.1";
		new UpdateManager(functions).update();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		// an app code the server does not know
		functions.getApplicationInfo().packageName = "com.renrirex.unknown";
		new UpdateManager(functions).update();
		waitFor(() -> "检测不到服务端版本信息!".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		new UpdateManager(functions).getServerVersionCallback(new EiInfo() {
			{
				setStatus(1);
			}
		});
		assertEquals("检测不到服务端版本信息!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCompareBranches() {
		assertEquals(1, ConfigUtil.versionCompare("1.1", "1.0"));
		assertEquals(1, ConfigUtil.versionCompare("1.0.1", "1.0"));
		assertEquals(1, ConfigUtil.versionCompare("2.0", "1.9.9"));
		assertEquals(0, ConfigUtil.versionCompare("1.0", "1.0"));
		assertEquals(0, ConfigUtil.versionCompare("1.0", "1.2"));
		assertEquals(-1, ConfigUtil.versionCompare(null, "1.0"));
		assertEquals(-1, ConfigUtil.versionCompare("", "1.0"));
	}
}
