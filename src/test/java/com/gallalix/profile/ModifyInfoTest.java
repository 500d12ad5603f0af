/*
 * Robolectric tests of ModifyInfo opened from the me tab. setUp starts the server and logs in
 * through MeTab, so every test begins on a tab that already holds the profile. One test edits
 * fields with the school chooser and date picker, then checks the server's user row and the
 * refreshed tab. The other drives the camera and crop results to upload a head image, reads the
 * upload id through reflection, and checks that saving sets it on the server, in the engine and in
 * the preferences.
 */
package com.gallalix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.Host;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ChoiceSchoolActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.ModifyInfo;
import com.gallalix.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Server;

/** P2 and P3: ModifyInfo from the me tab; the saved profile and head image come back to the tab. */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfoTest {
	/**
	 * The stub server; its user row and file store are where saved edits are checked.
	 */
	private Server server;
	/**
	 * The logged-in user's id, taken from the engine after login.
	 */
	private String userId;
	/**
	 * The main screen, which also owns the edit button and the context that preferences are read
	 * through.
	 */
	private MainActivity main;
	/**
	 * The me tab's view, which must show the saved edits without being opened again.
	 */
	private View tab;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		main = MeTab.open("13911110002");
		tab = MeTab.fragment(main).getView();
		userId = Engine.getInstance().getUserId(main);
	}

	@After
	public void tearDown() throws Exception {
		Host.stop();
		TestServer.stop();
	}

	/** Opens ModifyInfo as the me tab's 编辑 does, with the extras it puts. */
	private ModifyInfo openModifyInfo() throws Exception {
		// The edit button is in MainActivity's layout, not the fragment view.
		main.findViewById(R.id.tvedit_myinfo).performClick();
		return Host.openNext();
	}

	private static void pickDate(int year, int month, int day) {
		// The birthday field opens a DatePickerDialog, which is the latest dialog shown.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month is zero-based, as DatePicker expects, so 0 is January.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the date check and its toast happen before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editsTheProfileWithItsPickersAndTheMeTabShowsIt() throws Exception {
		ModifyInfo modify = openModifyInfo();
		((EditText) modify.findViewById(R.id.etName)).setText("小红");
		((EditText) modify.findViewById(R.id.etClassName)).setText("C1班");
		// This choice is saved as sex 0.
		modify.findViewById(R.id.girl_icon).performClick();

		// the school comes from ChoiceSchoolActivity's search over the server's schools
		modify.findViewById(R.id.etSchoolName).performClick();
		// The school field is started for a result, which is handed back by hand below.
		ShadowActivity.IntentForResult forSchool = shadowOf(modify).getNextStartedActivityForResult();
		ChoiceSchoolActivity choice = Robolectric.buildActivity(ChoiceSchoolActivity.class, forSchool.intent).setup().get();
		((EditText) choice.findViewById(R.id.etSearchSchool)).setText("越秀");
		ListView schools = (ListView) choice.findViewById(R.id.lv_school);
		// The search runs on the server, and 越秀 matches exactly one school.
		assertTrue(TestServer.waitFor(() -> schools.getAdapter().getCount() == 1));
		schools.performItemClick(null, 0, 0);
		assertTrue(choice.isFinishing());
		// Hands the chooser's result back to ModifyInfo, as the system would.
		shadowOf(modify).receiveResult(forSchool.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("越秀驾校", ((TextView) modify.findViewById(R.id.etSchoolName)).getText().toString());

		// a birthday in the future is refused, a past one is taken
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 2);
		modify.findViewById(R.id.tvBirthday).performClick();
		// Two days ahead, so the date is in the future in every month and year.
		pickDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		assertEquals("请设置正确的日期", ShadowToast.getTextOfLatestToast());
		// A refused date leaves the field empty.
		assertEquals("", ((TextView) modify.findViewById(R.id.tvBirthday)).getText().toString());
		// January 1 of twenty years ago is already past on any day of the current year, so the tab
		// shows the age 20.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
		modify.findViewById(R.id.tvBirthday).performClick();
		pickDate(year, 0, 1);
		// The zero-based month 0 is shown as 1月.
		assertEquals(year + "年1月1日", ((TextView) modify.findViewById(R.id.tvBirthday)).getText().toString());

		modify.findViewById(R.id.saveBtn).performClick();
		assertTrue(TestServer.waitFor(() -> modify.isFinishing()));
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> user = server.state.find("users", "userId", userId);
		assertEquals("小红", user.get("nickName"));
		assertEquals("越秀驾校", user.get("schoolName"));
		assertEquals("C1班", user.get("className"));
		// The server stores sex as a whole number, which is read back as a long.
		assertEquals(0L, user.get("sex"));
		TextView name = (TextView) tab.findViewById(R.id.tvUserName);
		// The tab fills its fields from a later profile reply, so the name is polled.
		assertTrue(TestServer.waitFor(() -> "小红".equals(name.getText().toString())));
		assertEquals("越秀驾校", ((TextView) tab.findViewById(R.id.tvSchoolName)).getText().toString());
		assertEquals("C1班", ((TextView) tab.findViewById(R.id.tvClassName)).getText().toString());
		// The age comes from the January 1 birthday set twenty years back.
		assertEquals("20岁", ((TextView) tab.findViewById(R.id.tvAge)).getText().toString());
	}

	@Test
	public void aNewHeadImageIsUploadedSetAndShownInTheMeTab() throws Exception {
		ModifyInfo modify = openModifyInfo();
		modify.findViewById(R.id.rl_headImg).performClick();
		// The head image row opens a dialog with the take photo button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		// the camera writes its picture where it is told, then the crop writes the cut one
		ShadowActivity.IntentForResult camera = shadowOf(modify).getNextStartedActivityForResult();
		// The camera is told where to write through EXTRA_OUTPUT, and the test writes a picture
		// there.
		writeJpeg((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries no data intent; the screen goes on from the file it asked for.
		shadowOf(modify).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(modify).getNextStartedActivityForResult();
		// The photo then goes to the crop action, which also writes to its own output path.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writeJpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(modify).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Upload starts as soon as the cropped picture comes back.
		assertEquals("开始上传头像", ShadowToast.getTextOfLatestToast());
		// the upload keeps the picture and the screen holds its id; Save sets it as the head image
		Field uploadId = ModifyInfo.class.getDeclaredField("fileUploadId");
		uploadId.setAccessible(true);
		assertTrue(TestServer.waitFor(() -> heldId(uploadId, modify) != null));
		String fileId = heldId(uploadId, modify);
		// The id names a file the server holds, so the upload completed.
		assertNotNull(server.state.file(fileId));
		modify.findViewById(R.id.saveBtn).performClick();
		assertTrue(TestServer.waitFor(() -> modify.isFinishing()));
		String headImg = (String) server.state.find("users", "userId", userId).get("headImg");
		// The head image is stored as a link ending in the uploaded file's id.
		assertTrue(headImg.endsWith("/files/" + fileId));
		assertEquals(headImg, Engine.getInstance().getHeadImg(main));
		assertTrue(TestServer.waitFor(() -> headImg.equals(
				PreferenceUtil.getPrefString(main, "user_info", 0, "user_headimg", null))));
		ImageView head = (ImageView) tab.findViewById(R.id.ivHead);
		// The tab loads the new head image into a bitmap drawable.
		assertTrue(Host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable));
	}

	private static String heldId(Field field, ModifyInfo modify) {
		try {
			// Read through the field made accessible by the caller.
			return (String) field.get(modify);
		} catch (IllegalAccessException e) {
			// A failed read becomes an AssertionError, so the test fails.
			throw new AssertionError(e);
		}
	}

	private static void writeJpeg(Uri uri) throws Exception {
		// The output URIs point at files on disk, so the URI path is the file path.
		File file = new File(uri.getPath());
		// The parent directory may not exist yet.
		file.getParentFile().mkdirs();
		// A 40 by 40 RGB picture, written with the host JVM's ImageIO.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}
}
