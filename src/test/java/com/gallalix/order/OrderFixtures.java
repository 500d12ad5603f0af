package com.gallalix.order;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.gallalix.R;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.OrderApi;
import stubserver.Server;

/** Orders made as the enrolment makes them, and a list's "查看更多" footer as a person taps it. */
public final class OrderFixtures {

	/**
	 * An unpaid order of the user for a new class of a seeded coach: a licence class (serviceType
	 * 0..500) of 3800 with a bonus of 200 and a first pay of 1200, or, with times, an hourly one
	 * (600/700) of 150 an hour.
	 */
	public static Map<String, Object> order(Server server, String userId, String coachId, String serviceType,
			List<Long> times) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("classId", Integer.parseInt(server.state.newId()));
		c.put("trainerId", coachId);
		c.put("serviceType", serviceType);
		c.put("price", times == null ? "3800" : "150");
		c.put("firstPay", times == null ? "1000" : "150");
		c.put("firstPayWithoutBonus", times == null ? "1200" : "150");
		c.put("bonus", times == null ? "200" : "0");
		return OrderApi.newOrder(server.state, userId, server.state.insert("classes", c), serviceType, times, null);
	}

	/** The order paid, then moved by the coach to status. */
	public static Map<String, Object> at(Map<String, Object> order, String status) {
		OrderApi.paid(order, "alipay");
		order.put("status", status);
		return order;
	}

	/** Taps the list's "查看更多" footer and lets the delayed load run. */
	public static void loadMore(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.findViewById(R.id.xlv_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
