package com.renrirex.otp.client.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renrirex.iplat4mandroid.core.uitls.ConfigUtil;
import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mandroid.ui.view.login.ExitApplication;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.MbsServer;

/** Points the app at the MBS stand-in, logged out, and waits for background work. */
public class TestSupport {
	private static HttpServer mbs;

	public static void setUpApp() throws Exception {
		if (mbs == null) {
			mbs = MbsServer.start(0, "stubs/mbs-data.txt");
		}
		setServer(mbs.getAddress().getPort());
		UserSession.setUserSession(null);
		ExitApplication.isMBSLoggedin = false;
	}

	/** Sets the addresses that ConfigUtil reads to a server on this machine. */
	public static void setServer(int port) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences(ConfigUtil.PREFS_NAME, 0).edit()
				.putString("AgentService", "http://127.0.0.1:" + port + "/iPlatMBS/AgentService")
				.putString("LoginService", "http://127.0.0.1:" + port + "/cas/buapxPasswordValidate").commit();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
