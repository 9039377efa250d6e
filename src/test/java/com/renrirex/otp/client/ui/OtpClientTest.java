package com.renrirex.otp.client.ui;

import static com.renrirex.otp.client.ui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mandroid.ui.view.login.ExitApplication;
import com.renrirex.otp.timesync.security.OTPUtil;
import com.renrirex.otp.timesync.security.TimeUtil;
import com.renrirex.wheel.widget.WheelView;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.NtpServer;

@RunWith(RobolectricTestRunner.class)
public class OtpClientTest {
	private static final int[] WHEELS = { R.id.passw_1, R.id.passw_2, R.id.passw_3, R.id.passw_4, R.id.passw_5,
			R.id.passw_6 };

	@Before
	public void setUp() throws Exception {
		TestSupport.setUpApp();
	}

	private static LoginActivity login(String user, String pwd) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.userText)).setText(user);
		((EditText) activity.findViewById(R.id.pwdText)).setText(pwd);
		activity.findViewById(R.id.loginButton).performClick();
		return activity;
	}

	private static MainActivity passwordScreen() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("name", "alice")).setup().get();
	}

	private static String wheels(MainActivity activity) {
		String digits = "";
		for (int id : WHEELS) {
			digits += ((WheelView) activity.findViewById(id)).getCurrentItem();
		}
		return digits;
	}

	private static String otp() throws Exception {
		return OTPUtil.genPassword(OTPUtil.genHash(TimeUtil.getCurrentTime() + "alice"));
	}

	/** The wheels show alice's password of a minute from before until now (the minute may turn meanwhile). */
	private static String assertWheelsShowOtp(String before, MainActivity activity) throws Exception {
		String shown = wheels(activity);
		assertTrue(shown, shown.equals(before) || shown.equals(otp()));
		return shown;
	}

	@Test
	public void loginStartsPasswordScreenWithUserId() throws Exception {
		LoginActivity activity = login("alice", "alice123");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("alice", started.getStringExtra("name"));
		assertTrue(activity.isFinishing());
		assertTrue(ExitApplication.isMBSLoggedin);
		UserSession session = UserSession.getUserSession();
		assertEquals("alice", session.getUserId());
		assertEquals("王丽", session.getUserName());
		assertEquals("alice123", session.getPassWord());
		assertFalse(session.getUserTokenId().isEmpty());
		assertEquals(16, session.getEncryptKey().length());
		assertEquals(16, session.getEncryptVector().length());
	}

	@Test
	public void loginRefusalsShowAToast() throws Exception {
		LoginActivity activity = login("alice", "");
		assertEquals("用户名或者密码无效", ShadowToast.getTextOfLatestToast());

		login("alice", "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login("bob", "bob123");
		waitFor(() -> "用户尚未激活".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ExitApplication.isMBSLoggedin);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void platformSessionSkipsTheLoginScreen() {
		PackageInfo platform = new PackageInfo();
		platform.packageName = "com.renrirex.iplat4mandroid";
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(platform);
		context.getSharedPreferences("iplat4mandroid_userSession", 0).edit().putString("userId", "alice").commit();

		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("alice", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wheelsShowPasswordAndStatusFollowsThem() throws Exception {
		String before = otp();
		MainActivity activity = passwordScreen();
		String shown = assertWheelsShowOtp(before, activity);

		WheelView first = (WheelView) activity.findViewById(R.id.passw_1);
		int up = first.getHeight() / 3;
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * up, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, up, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, up, 0));
		assertEquals((shown.charAt(0) - '0' + 1) % 10, first.getCurrentItem());
		assertEquals(wheels(activity), ((TextView) activity.findViewById(R.id.pwd_status)).getText().toString());
	}

	@Test
	public void countdownRefreshesPasswordAtZero() throws Exception {
		MainActivity activity = passwordScreen();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		String text = ((TextView) activity.findViewById(R.id.otp_refer)).getText().toString();
		assertTrue(text, text.matches("密码将在\\s+5\\d\\s+秒后刷新"));
		assertTrue(((ProgressBar) activity.findViewById(R.id.probar)).getProgress() > 0);

		activity.getSharedPreferences("ComRenrirexOTP", 0).edit().putLong("diffTime", 3600000).commit();
		Field count = MainActivity.class.getDeclaredField("count");
		count.setAccessible(true);
		String before = otp();
		count.setInt(activity, 1);
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertWheelsShowOtp(before, activity);
	}

	@Test
	public void closedPasswordScreenStopsCountingDown() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		TextView countdown = (TextView) screen.get().findViewById(R.id.otp_refer);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String closed = countdown.getText().toString();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(closed, countdown.getText().toString());
	}

	@Test
	public void calibrationSavesNtpOffsetOrReportsFailure() throws Exception {
		MainActivity activity = passwordScreen();
		SharedPreferences prefs = activity.getSharedPreferences("ComRenrirexOTP", 0);
		DatagramSocket ntp = NtpServer.start(123, 7200000);
		String before;
		try {
			activity.mBtnRest.performClick();
			waitFor(() -> prefs.getLong("diffTime", 0) != 0);
			before = otp();
			waitFor(() -> "时间校准成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ntp.close();
		}
		assertEquals(7200000, prefs.getLong("diffTime", 0), 2000);
		assertTrue(activity.mBtnRest.isEnabled());
		assertWheelsShowOtp(before, activity);

		activity.mBtnRest.performClick();
		waitFor(() -> "网络不给力，时间校准失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeButtonOpensEmptyLoginScreen() {
		MainActivity activity = passwordScreen();
		activity.mBtnHome.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.userText)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.pwdText)).getText().toString());
	}

	@Test
	public void lostNetworkShowsToast() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().pause().resume().get();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void otpUtilMatchesPasswordsFromTheSameSeed() throws Exception {
		assertEquals(20, OTPUtil.genVector().length());
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", OTPUtil.genHash("abc"));
		String password = OTPUtil.genPassword(OTPUtil.genHash("202612150230alice"));
		assertTrue(password, password.matches("\\d{6}"));
		assertTrue(OTPUtil.isOTPMatching("202612150230alice", password));
		assertFalse(OTPUtil.isOTPMatching("202612150231alice", password));
	}
}
