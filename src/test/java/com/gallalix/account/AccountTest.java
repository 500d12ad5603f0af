/*
 * Runs the account flows through the real screens against the test Server: SMS code login from the
 * Me tab, registration and password reset, the notice switches and logging out, the version check
 * and its forced update, and a second chat login elsewhere. Helpers type into fields, wait for the
 * Server's SMS code records and for toasts, and open a second XMPP session that the teardown
 * disconnects before Host and the Server stop. Screens run through Host, so each started activity
 * is opened with openNext and each finished one is dropped when Host next runs.
 */
package com.gallalix.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.Host;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.AboutUsActivity;
import com.gallalix.activity.LoginActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MessageNoticeActivity;
import com.gallalix.activity.RegLicenseActivity;
import com.gallalix.smack.SmackImpl;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.Json;
import stubserver.Server;

/** The account jobs S3 to S7: log in, register, settings and log out, version check, signed in elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AccountTest {
	private Server server;
	/**
	 * Second chat session opened by phone(); null unless a test opened one.
	 */
	private XMPPConnection elsewhere;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		if (elsewhere != null) {
			// Disconnected before the Server stops, so the session does not outlive the test.
			elsewhere.disconnect();
		}
		Host.stop();
		TestServer.stop();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Waits until the Server holds an smsCodes record for the phone, then gives that record's
	 * code.
	 */
	private String code(String phone) throws Exception {
		assertTrue(Host.waitFor(() -> server.state.find("smsCodes", "phoneNum", phone) != null));
		return (String) server.state.find("smsCodes", "phoneNum", phone).get("code");
	}

	/**
	 * True once the latest toast equals the text; false after Host.waitFor's ten seconds run out.
	 */
	private static boolean toasted(String text) throws Exception {
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through LoginActivity and opens the MainActivity it starts, signed in to chat. */
	private MainActivity signIn(String phone) throws Exception {
		TestServer.login(phone);
		// The logged-in LoginActivity starts MainActivity, which is opened here.
		MainActivity main = Host.openNext();
		// Waits for the chat connection to exist and authenticate.
		assertTrue(Host.waitFor(() -> SmackImpl.getInstance() != null && SmackImpl.getInstance().isAuthenticated()));
		return main;
	}

	@Test
	public void logInFromTheMeTabWithTheSmsCodeOpensTheMainScreenSignedInToChat() throws Exception {
		Activity start = Host.launch();
		((ViewGroup) start.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = Host.openNext();

		login.findViewById(R.id.btn_verification_no).performClick();
		// With an empty phone field, no code is requested.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_account, "2391234567");
		// This ten-digit number is rejected as a malformed phone.
		login.findViewById(R.id.btn_verification_no).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_account, "13912345678");
		login.findViewById(R.id.btn_verification_no).performClick();
		String code = code("13912345678");
		// Picks a code sure to differ from the sent one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(login, R.id.ed_pwd, code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(toasted("验证码错误"));
		// A wrong code must leave the app logged out.
		assertFalse(Engine.getInstance().isLogined(login));

		type(login, R.id.ed_pwd, code);
		login.findViewById(R.id.btn_login).performClick();
		// Waits for both the login and LoginActivity finishing, since MainActivity is started from
		// that step.
		assertTrue(Host.waitFor(() -> Engine.getInstance().isLogined(login) && login.isFinishing()));
		MainActivity main = Host.openNext();
		// The launcher activity must finish once the login succeeds.
		assertTrue(start.isFinishing());
		// The stored user id must match the Server's record for the phone.
		assertEquals(server.state.find("users", "phoneNum", "13912345678").get("userId"),
				Engine.getInstance().getUserId(main));
		assertTrue(Host.waitFor(() -> SmackImpl.getInstance() != null && SmackImpl.getInstance().isAuthenticated()));
	}

	@Test
	public void aPhoneRegisteredWithItsCodeResetsItsPasswordAndLogsInWithBoth() throws Exception {
		LoginActivity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.tv_to_regist).performClick();
		Activity selector = Host.openNext();
		// The role chosen here is why the stored user has atSchool set to 1.
		selector.findViewById(R.id.selectAtSchool).performClick();
		Activity verify = Host.openNext();
		type(verify, R.id.ed_moble_no, "13712345678");
		verify.findViewById(R.id.btn_verification_no).performClick();
		type(verify, R.id.ed_verification_code, code("13712345678"));
		type(verify, R.id.ed_pwd, "12345"); // a password under 6 characters doesn't go on
		verify.findViewById(R.id.btn_submit).performClick();
		// Nothing is started while the password is too short.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		type(verify, R.id.ed_pwd, "secret123");
		verify.findViewById(R.id.btn_submit).performClick();
		Activity regist = Host.openNext();
		type(regist, R.id.et_nickname, "小明");
		regist.findViewById(R.id.btn_regist).performClick();
		assertTrue(toasted("注册成功，请登录"));
		Map<String, Object> user = server.state.find("users", "phoneNum", "13712345678");
		assertEquals("小明", user.get("nickName"));
		// The Server stores the password as typed on the verify screen.
		assertEquals("secret123", user.get("userPwd"));
		assertEquals(1, user.get("atSchool"));
		// Taking LoginActivity off the queue also keeps it from reaching a later openNext.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// The reset starts from the LoginActivity opened at the beginning, which is still tracked.
		login.findViewById(R.id.tv_to_resetpwd).performClick();
		Activity reset = Host.openNext();
		type(reset, R.id.ed_moble_no, "13712345678");
		reset.findViewById(R.id.btn_verification_no).performClick();
		assertTrue(toasted("验证码已发送")); // before the reset's own toast, which it would otherwise hide
		type(reset, R.id.ed_verification_code, code("13712345678"));
		type(reset, R.id.ed_pwd, "abc");
		reset.findViewById(R.id.btn_submit).performClick();
		// A three-character password is refused with a toast before any request.
		assertEquals("密码长度为6-18位", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.ed_pwd, "newsecret");
		reset.findViewById(R.id.btn_submit).performClick();
		assertTrue(toasted("密码重置成功"));

		// A fresh SMS code login for the same phone gives the registered user id and nickname.
		TestServer.login("13712345678");
		assertEquals(user.get("userId"), Engine.getInstance().getUserId(login));
		assertEquals("小明", Engine.getInstance().getNickname(login));
		// After the login the stored password is the reset one.
		assertEquals("newsecret", PreferenceUtil.getPrefString(login, "user_info", Context.MODE_PRIVATE, "user_pwd", null));
	}

	/** A phone elsewhere, signed in to the chat server with the account's password. */
	private XMPPConnection phone(String userId) throws Exception {
		// Connects to the chat port on the local address, so the Server sees a second session for
		// the account.
		elsewhere = new XMPPConnection(new ConnectionConfiguration("127.0.0.1",
				Integer.getInteger("gallalix.xmppPort"), "im.messaging.example"));
		elsewhere.connect();
		// Logs in with the password the Server holds for the user and the resource "elsewhere".
		elsewhere.login(userId, (String) server.state.find("users", "userId", userId).get("userPwd"), "elsewhere");
		return elsewhere;
	}

	@Test
	public void theNoticeSwitchesAreKeptForMainServiceAndLogOutReturnsToTheLoggedOutStart() throws Exception {
		MainActivity main = signIn("13912345678");
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		// The settings row exists only once the Me tab's fragment is shown, so both are checked.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.rl_set) != null && main.findViewById(R.id.rl_set).isShown()));
		main.findViewById(R.id.rl_set).performClick();
		Activity set = Host.openNext();
		set.findViewById(R.id.rl_message_notice).performClick();
		Activity notice = Host.openNext();
		notice.findViewById(R.id.switch_sound).performClick();
		notice.findViewById(R.id.switch_vibrate).performClick();
		// Closing and reopening the notice screen shows the switches are read back from storage
		// rather than kept in the view.
		Host.close(notice);
		notice = Host.open(new Intent(set, MessageNoticeActivity.class));
		// After one click each, sound is off and vibrate is on.
		assertFalse(((CheckBox) notice.findViewById(R.id.switch_sound)).isChecked());
		assertTrue(((CheckBox) notice.findViewById(R.id.switch_vibrate)).isChecked());

		Message message = new Message();
		message.setType(Message.Type.chat);
		message.setTo(Engine.getInstance().getUserId(main) + "@im.messaging.example");
		// The body is encoded with Utils.encodeText before sending.
		message.setBody(Utils.encodeText("明天八点练车"));
		message.setNickName("王教练");
		// Sent from the second session logged in as 10002.
		phone("10002").sendPacket(message);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under 10002, the same number as the sender's id.
		assertTrue(Host.waitFor(() -> shadowOf(notifications).getNotification(10002) != null));
		Notification shown = shadowOf(notifications).getNotification(10002);
		// The sound switch being off means no DEFAULT_SOUND bit, while vibrate on means a vibrate
		// pattern is set.
		assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
		assertTrue(shown.vibrate != null);

		// Log out from the settings screen, which restarts the launcher screen.
		set.findViewById(R.id.btn_exit_login).performClick();
		Activity start = Host.openNext();
		// Both the main and the settings screens must be finishing.
		assertTrue(main.isFinishing() && set.isFinishing());
		assertFalse(Engine.getInstance().isLogined(start));
		// Logging out also ends the chat authentication.
		assertTrue(Host.waitFor(() -> !SmackImpl.getInstance().isAuthenticated()));
		((ViewGroup) start.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		assertTrue(Host.waitFor(() -> Host.screen(start).contains("您还没有登录，请先登录")));
	}

	@Test
	public void theVersionCheckPromptsForANewerVersionAndForcesAnUpdateBelowTheMinimum() throws Exception {
		Map<String, Object> version = server.state.object("version");
		// Each case holds the Server's versionCode, its minVersionCode and the text expected: up
		// to date, an optional update, or a forced one.
		String[][] cases = {{"1", "1", "已是最新版本"}, {"2", "1", "以后再说"}, {"3", "2", "退出应用"}};
		for (String[] c : cases) {
			version.put("versionCode", c[0]);
			version.put("minVersionCode", c[1]);
			Activity main = Host.launch();
			AboutUsActivity about = Host.open(new Intent(main, AboutUsActivity.class));
			TextView known = (TextView) about.findViewById(R.id.tvToast);
			assertTrue(Host.waitFor(() -> known.getText().length() > 0));
			// With versionCode 1 the installed version, whose name ends in " 1.0", counts as the
			// newest, so no prompt appears.
			if (c[0].equals("1")) {
				assertEquals("已是最新版本", known.getText().toString());
				assertTrue(((TextView) about.findViewById(R.id.tv_version_name)).getText().toString().endsWith(" 1.0"));
				assertFalse(Host.screen(main).contains("发现新版本"));
				about.findViewById(R.id.tvLicense).performClick();
				// The license row starts RegLicenseActivity.
				assertEquals(RegLicenseActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
			} else {
				assertEquals("发现新版本", known.getText().toString());
				// A newer version prompts on the main screen; the exit button appears only in the
				// forced case, where the minimum is above the installed version.
				assertTrue(Host.waitFor(() -> Host.screen(main).contains(c[2])));
				assertEquals(c[2].equals("退出应用"), Host.screen(main).contains("退出"));
			}
			// Both are closed before the next case launches a new main screen.
			Host.close(about);
			Host.close(main);
		}
	}

	@Test
	public void updateNowInTheHomePromptAndInAboutUsDownloadsTheServersFileAndStartsTheInstaller() throws Exception {
		Map<String, Object> version = server.state.object("version");
		version.put("versionCode", "3");
		version.put("minVersionCode", "2");
		// The downloaded file's expected bytes are the version object written by Json.write.
		byte[] served = Json.write(version).getBytes(StandardCharsets.UTF_8);
		Activity main = Host.launch();
		// Minimum 2 is above the installed version, so the forced prompt appears on launch.
		assertTrue(Host.waitFor(() -> Host.screen(main).contains("退出应用")));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick(); // 立即更新
		assertInstalls(served);
		AboutUsActivity about = Host.open(new Intent(main, AboutUsActivity.class));
		assertTrue(Host.waitFor(() -> Host.text(about, R.id.tvToast).equals("发现新版本")));
		// The same download is reached from AboutUs's update row and its dialog.
		about.findViewById(R.id.rl_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
		assertInstalls(served);
	}

	/** Waits for the installer to be handed a package, asserts it holds these bytes, and deletes it. */
	private static void assertInstalls(byte[] bytes) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Waits until an activity is started, which here is the installer.
		assertTrue(Host.waitFor(() -> app.peekNextStartedActivity() != null));
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer gets an ACTION_VIEW intent with the APK MIME type, and the file at its
		// data path must hold exactly the bytes given.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		// Deleting the file, which must succeed, leaves no copy behind for the next download to be
		// checked against.
		assertTrue(file.delete());
	}

	@Test
	public void aSecondLoginElsewhereEndsTheChatSessionAndMainActivityShowsTheOfflineDialog() throws Exception {
		MainActivity main = signIn("13912345678");
		// A second session for the same account makes the Server end the app's session.
		phone(Engine.getInstance().getUserId(main));
		assertTrue(Host.waitFor(() -> Host.screen(main).contains("下线通知")));
		assertTrue(Host.screen(main).contains("在别处登录"));
		// The offline notice logs the app out of both Engine and chat.
		assertFalse(Engine.getInstance().isLogined(main));
		assertFalse(SmackImpl.getInstance().isAuthenticated());
		// Its confirm button leads to LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick(); // 重新登录
		assertTrue(Host.openNext() instanceof LoginActivity);
	}
}
