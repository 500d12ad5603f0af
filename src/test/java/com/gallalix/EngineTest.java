/*
 * Checks that Engine keeps its login state in the "user_info" preferences rather than in the
 * instance, that exitLogin clears the user id and login but keeps the stored account, and that an
 * expired token counts as logged out.
 */
package com.gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallalix.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void loginStateLivesInUserInfoAndLogoutKeepsOnlyTheAccount() {
		Context context = RuntimeEnvironment.getApplication();
		Engine engine = new Engine();
		// Token expiry is passed in whole seconds since the epoch, so now plus 3600 means one hour
		// ahead.
		long now = System.currentTimeMillis() / 1000;
		assertFalse(engine.isLogined(context));

		// The account is written straight into the preferences, so the later check can show that
		// exitLogin leaves it there.
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_account", "13800000000");
		engine.setUserId(context, "7");
		engine.setLoginToken(context, "tok", (int) now + 3600);
		// A fresh Engine still reports the login, which holds only if the state is read back from
		// storage.
		assertTrue(new Engine().isLogined(context));
		assertEquals("tok", engine.getToken(context));

		engine.exitLogin(context);
		assertFalse(engine.isLogined(context));
		assertNull(engine.getUserId(context));
		assertEquals("13800000000", PreferenceUtil.getPrefString(context, "user_info",
				Context.MODE_PRIVATE, "user_account", null));

		engine.setUserId(context, "7");
		// An expiry one second in the past is enough for isLogined to give false, even with a user
		// id and token set.
		engine.setLoginToken(context, "old", (int) now - 1);
		assertFalse(new Engine().isLogined(context));
	}
}
