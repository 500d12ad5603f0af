package com.gallalix.campus;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.TestServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers for the campus screens. */
final class Campus {
	/**
	 * Logs in through LoginActivity. Engine caches the session it holds, and TestServer.login would
	 * take that session for the new one when a test logs in a second time.
	 */
	static String login(String phone) throws Exception {
		Engine.getInstance().exitLogin(RuntimeEnvironment.getApplication());
		return TestServer.login(phone);
	}

	/** The list's adapter without XListView's header and footer. */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The view the list's adapter makes for row i, with the listeners the screen sets. */
	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/** Picks Sina in the share dialog that ShareUtil shows; the sharing stand-in completes at once. */
	static void shareOnSina() {
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_sina).performClick();
	}
}
