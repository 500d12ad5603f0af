package com.gallalix.profile;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.gallalix.Host;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.MainActivity;
import com.gallalix.fragment.MeFragment;

/** The me tab as MainActivity shows it: logs in through LoginActivity, which opens MainActivity, and picks 我的. */
final class MeTab {
	static MainActivity open(String phone) throws Exception {
		String userId = TestServer.login(phone);
		MainActivity main = Host.openNext();
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		assertTrue(Host.waitFor(() -> MeFragment.userInfo != null && userId.equals(MeFragment.userInfo.getUserId())));
		return main;
	}

	static MeFragment fragment(MainActivity main) {
		return (MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_layout);
	}
}
