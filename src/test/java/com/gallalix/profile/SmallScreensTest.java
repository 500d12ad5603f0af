/*
 * Robolectric tests with no server: the identity screens refuse future dates from their date
 * pickers, the learn-net page keeps links and the back key inside its WebView, and several screens
 * close from their back button. pick drives one date dialog to the end and lets posted work run
 * before the caller asserts.
 */
package com.gallalix.profile;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.gallalix.R;
import com.gallalix.activity.AuthenticationActivity;
import com.gallalix.activity.LearnNetActivity;
import com.gallalix.activity.ModifyDriverActivity;
import com.gallalix.activity.ModifyDriverUserinfoActivity;
import com.gallalix.activity.MyWalletsActivity;
import com.gallalix.activity.OnSchoolActivity;
import com.gallalix.activity.OutSchoolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** P7: the identity screens with their date checks, the learn-net page and the back-only shells. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	/**
	 * Clicking the field opens the dialog, which is then taken as the latest dialog; idling the
	 * main looper runs callbacks the positive button posts.
	 */
	private static void pick(Activity screen, int field, Calendar day) {
		screen.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and the picker both count months from 0, so the value passes through
		// unchanged; SEPTEMBER (8) is shown as 9月.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void identityScreensTakePastDatesOnly() {
		Activity identity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		identity.findViewById(R.id.on_school_linear).performClick();
		// Both intents are taken from the authentication screen so the two school screens get
		// whatever extras it sets.
		Intent on = shadowOf(identity).getNextStartedActivity();
		identity.findViewById(R.id.out_school_linear).performClick();
		Intent out = shadowOf(identity).getNextStartedActivity();

		Calendar tomorrow = Calendar.getInstance();
		// One day after the moment the test runs, so it is always a future date.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar entrance = Calendar.getInstance();
		// set changes only the date fields; the time of day stays at now, and only the date is
		// shown.
		entrance.set(2020, Calendar.SEPTEMBER, 1);
		Calendar graduation = Calendar.getInstance();
		graduation.set(2023, Calendar.JUNE, 30);

		Activity onSchool = Robolectric.buildActivity(OnSchoolActivity.class, on).setup().get();
		pick(onSchool, R.id.come_school_time, tomorrow);
		assertEquals("请设置正确的日期", ShadowToast.getTextOfLatestToast());
		// A rejected date leaves an empty field empty.
		assertEquals("", text(onSchool, R.id.come_school_time));
		pick(onSchool, R.id.come_school_time, entrance);
		assertEquals("2020年9月1日", text(onSchool, R.id.come_school_time));

		// Without the reset, the check below could pass on the toast the on-school screen raised
		// earlier.
		ShadowToast.reset();
		Activity outSchool = Robolectric.buildActivity(OutSchoolActivity.class, out).setup().get();
		pick(outSchool, R.id.come_school_time, entrance);
		pick(outSchool, R.id.out_school_time, graduation);
		assertEquals("2020年9月1日", text(outSchool, R.id.come_school_time));
		assertEquals("2023年6月30日", text(outSchool, R.id.out_school_time));
		pick(outSchool, R.id.out_school_time, tomorrow);
		assertEquals("请设置正确的日期", ShadowToast.getTextOfLatestToast());
		// A rejected date keeps the date picked before it.
		assertEquals("2023年6月30日", text(outSchool, R.id.out_school_time));
	}

	@Test
	public void learnNetBrowsesTheSiteInItsOwnView() {
		LearnNetActivity page = Robolectric.buildActivity(LearnNetActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("https://www.chsi.com.cn", shadowOf(web).getLastLoadedUrl());
		// The client is called directly with a link; the page must load it in its own WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.chsi.com.cn/xlcx/");
		assertEquals("http://www.chsi.com.cn/xlcx/", shadowOf(web).getLastLoadedUrl());
		// the web engine's history of the two pages
		shadowOf(web).pushEntryToHistory("http://www.chsi.com.cn");
		shadowOf(web).pushEntryToHistory("http://www.chsi.com.cn/xlcx/");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
	}

	@Test
	public void shellScreensOpenAndGoBack() {
		// Each screen is built with no intent extras and must finish when back_img is clicked.
		for (Class<? extends Activity> screen : java.util.List.of(ModifyDriverActivity.class,
				ModifyDriverUserinfoActivity.class, MyWalletsActivity.class, LearnNetActivity.class,
				AuthenticationActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			activity.findViewById(R.id.back_img).performClick();
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}
}
