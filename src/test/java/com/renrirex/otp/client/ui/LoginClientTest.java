package com.renrirex.otp.client.ui;

import static com.renrirex.otp.client.ui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.renrirex.otp.timesync.security.LoginClient;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginClientTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUpApp();
	}

	private static void loginServer(LoginActivity activity, String user, String pwd) throws Exception {
		((EditText) activity.findViewById(R.id.userText)).setText(user);
		new LoginServer(activity).execute(user, pwd).get();
	}

	@Test
	public void loginServerHandlesTheThreeAnswers() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		loginServer(activity, "alice", "wrong");
		waitFor(() -> "用户密码错误".equals(ShadowToast.getTextOfLatestToast()));
		loginServer(activity, "bob", "bob123");
		waitFor(() -> "用户尚未激活".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.findViewById(R.id.loginButton).isEnabled());

		loginServer(activity, "alice", "alice123");
		waitFor(activity::isFinishing);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("alice", started.getStringExtra("name"));
	}

	@Test
	public void requestReturnsTheValidationBody() throws Exception {
		LoginClient client = new LoginClient(RuntimeEnvironment.getApplication());
		assertEquals("true", client.request("alice", "alice123"));
		assertEquals("false", client.request("alice", "wrong"));
		assertEquals("notActived", client.request("bob", "bob123"));

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		TestSupport.setServer(closedPort);
		assertEquals("", client.request("alice", "alice123"));
	}

	@Test
	public void requestLoginLogsInLikeTheLauncher() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		new LoginClient(activity).requestLogin(activity, "alice", "alice123");
		waitFor(activity::isFinishing);
		assertEquals("alice", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
	}
}
