package com.gallalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.gallalix.activity.LoginActivity;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.MulChatManager;
import com.gallalix.manager.NoticeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/**
 * Starts the stand-in server in the test's own process, on the port of the gallalix.baseUrl
 * setting and its chat part on gallalix.xmppPort, so the app's calls reach it; a test inspects
 * its state through the Server returned.
 */
public final class TestServer {
	private static Server server;

	public static Server start() throws Exception {
		stop();
		// Robolectric keeps the app's static singletons from one test to the next: start each test as
		// a fresh app process would, logged out and with no store open.
		Engine.getInstance().exitLogin(RuntimeEnvironment.getApplication());
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		MulChatManager.messageManager = null;
		int port = URI.create(System.getProperty("gallalix.baseUrl")).getPort();
		server = new Server().start(port);
		server.chat.start(Integer.getInteger("gallalix.xmppPort"));
		return server;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Logs a user in through LoginActivity as a person does: the phone, 获取验证码, the code the
	 * server sent (its SMS), 登录. Gives the logged-in user's id, which Engine then holds.
	 */
	public static String login(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_account)).setText(phone);
		login.findViewById(R.id.btn_verification_no).performClick();
		waitFor(() -> server.state.find("smsCodes", "phoneNum", phone) != null);
		String code = (String) server.state.find("smsCodes", "phoneNum", phone).get("code");
		((EditText) login.findViewById(R.id.ed_pwd)).setText(code);
		login.findViewById(R.id.btn_login).performClick();
		if (!waitFor(() -> Engine.getInstance().isLogined(login))) {
			throw new AssertionError("login failed for " + phone);
		}
		return Engine.getInstance().getUserId(login);
	}

	/** Runs the main looper until the condition holds or 10 s pass; gives the condition's value. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}
}
