package com.gallalix.forum;

import static com.gallalix.Host.rows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.MainActivity;
import com.gallalix.fragment.BBSFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Server;

/** What the forum tests share: the forum tab as MainActivity shows it, its confirm dialog, a post in the server's state. */
final class Forum {
	/** MainActivity on its forum tab (the third), once the tab's first page has come. */
	static MainActivity open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.view.ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(2).performClick();
		assertTrue(TestServer.waitFor(() -> fragment(main) != null && fragment(main).getView() != null
				&& rows(list(main)).getCount() > 0));
		return main;
	}

	static BBSFragment fragment(MainActivity main) {
		Object tab = main.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		return tab instanceof BBSFragment ? (BBSFragment) tab : null;
	}

	static ListView list(MainActivity main) {
		return (ListView) fragment(main).getView().findViewById(R.id.lv_dudu);
	}

	/** Taps 确定 on the confirm dialog shown last. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A post of the user's in the city, made now. */
	static String post(Server server, String userId, String city, String title) {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		String id = server.state.newId();
		post.put("id", id);
		post.put("userId", userId);
		post.put("title", title);
		post.put("topicContent", title);
		post.put("city", city);
		post.put("phoneType", "Android");
		post.put("modifyTime", System.currentTimeMillis() / 1000);
		post.put("imgIds", new ArrayList<Object>());
		server.state.insert("bbsPosts", post);
		return id;
	}
}
