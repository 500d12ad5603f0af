// Part of the stand-in for the app's backend: discover and financing. The products are the seed's
// "financing" rows. As the financing list says, a product takes bookings once its intents reach
// minApplyCount and collects intents (preIntent) until then; the "trial" product is the trial
// lesson that the home tile books. A booking (financing/reserve) of a product with periods is one
// of the user's instalment plans (getMyStagingList), ended once that many months have passed.
// Each intent and booking leaves the user an apply notice (getApplyNoticeList), pushed to the app
// as unreadChatInfo from the service user, which opens the notices. The replies are the shapes
// that GetFinancingList, CommonParser, FinancingDesParser, LoveFinancingInfoParser and
// StartingFragment read.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoverApi {
	/** A month of an instalment plan, in seconds. */
	static final long MONTH = 30L * 24 * 3600;
	/** The sender of the apply notices: the seed's notice account, which the app lists among its notices. */
	static final String NOTICE_FROM = "10000";

	public static void register(Server server) {
		State state = server.state;

		// The viewer's userId and token come only when signed in; they add isApplied and isIntented.
		server.on("getFinancingList", req -> {
			String userId = req.get("userId") == null ? null : (String) server.user(req).get("userId");
			List<Object> apply = new ArrayList<Object>();
			List<Object> intent = new ArrayList<Object>();
			for (Map<String, Object> f : state.table("financing")) {
				if (!Boolean.TRUE.equals(f.get("trial"))) {
					(open(state, f) ? apply : intent).add(item(state, f, userId));
				}
			}
			Map<String, Object> lists = new LinkedHashMap<String, Object>();
			lists.put("financingApplyList", apply);
			lists.put("financingIntentList", intent);
			Map<String, Object> reply = Server.ok();
			reply.put("financingList", lists);
			return reply;
		});

		server.on("preIntent", req -> {
			Map<String, Object> user = server.user(req);
			Map<String, Object> f = product(state, req.get("financingId"));
			for (String field : new String[] {"realName", "idCardNum", "schoolName"}) {
				if (blank(req.get(field))) {
					throw new Server.Refused("请填写完整的申请信息");
				}
			}
			if (mine(state, "financingIntents", user, f) != null) {
				throw new Server.Refused("您已提交过意向");
			}
			Map<String, Object> row = record(user, f);
			for (String field : new String[] {"realName", "idCardNum", "schoolName"}) {
				row.put(field, req.get(field));
			}
			state.insert("financingIntents", row);
			notice(server, user, f, "您的意向已登记，有意向者达到" + f.get("minApplyCount") + "人时正式接受预定");
			return Server.ok();
		});

		// Without a financingId (the home tile) it describes the trial lesson.
		server.on("financing/getFinancingDes", req -> {
			Map<String, Object> user = server.user(req);
			Map<String, Object> f = productOrTrial(state, req.get("financingId"));
			Map<String, Object> des = new LinkedHashMap<String, Object>();
			des.put("financingId", f.get("financingId"));
			des.put("des", f.get("des"));
			des.put("phoneNum", user.get("phoneNum"));
			des.put("appliedCount", count(state, f, "appliedCount", "financingReserves"));
			des.put("isApplied", mine(state, "financingReserves", user, f) == null ? 0 : 1);
			Map<String, Object> reply = Server.ok();
			reply.put("desInfo", des);
			return reply;
		});

		server.on("financing/reserve", req -> {
			Map<String, Object> user = server.user(req);
			Map<String, Object> f = productOrTrial(state, req.get("financingId"));
			if (!open(state, f)) {
				throw new Server.Refused("有意向者达到" + f.get("minApplyCount") + "人后才接受预定");
			}
			if (blank(req.get("name"))) {
				throw new Server.Refused("请输入姓名");
			}
			String phone = req.get("phoneNum");
			if (phone == null || !phone.matches("1\\d{10}")) {
				throw new Server.Refused("手机号格式不正确");
			}
			if (mine(state, "financingReserves", user, f) != null) {
				throw new Server.Refused("您已预约过");
			}
			Map<String, Object> row = record(user, f);
			row.put("name", req.get("name"));
			row.put("phoneNum", phone);
			state.insert("financingReserves", row);
			notice(server, user, f, "预约已提交，我们会尽快联系" + req.get("name") + "（" + phone + "）");
			return Server.ok();
		});

		server.on("getApplyNoticeList", req -> {
			Map<String, Object> user = server.user(req);
			List<Map<String, Object>> notices = state.findAll("applyNotices", "userId", user.get("userId"));
			List<Object> newestFirst = new ArrayList<Object>();
			for (int i = notices.size() - 1; i >= 0; i--) {
				newestFirst.add(notices.get(i));
			}
			int size = Integer.parseInt(req.get("pageSize"));
			int from = Math.min((Integer.parseInt(req.get("pageIndex")) - 1) * size, newestFirst.size());
			Map<String, Object> reply = Server.ok();
			reply.put("noticeList", newestFirst.subList(from, Math.min(from + size, newestFirst.size())));
			return reply;
		});

		// status "0": the plans still running, "1": the ended ones.
		server.on("getMyStagingList", req -> {
			Map<String, Object> user = server.user(req);
			boolean ended = "1".equals(req.get("status"));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> booking : state.findAll("financingReserves", "userId", user.get("userId"))) {
				Map<String, Object> f = state.find("financing", "financingId", booking.get("financingId"));
				if (f.get("periods") == null) {
					continue;
				}
				int periods = ((Number) f.get("periods")).intValue();
				long month = (AccountApi.now() - ((Number) booking.get("time")).longValue()) / MONTH + 1;
				if ((month > periods) == ended) {
					Map<String, Object> item = item(state, f, (String) user.get("userId"));
					String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) booking.get("time")).longValue() * 1000));
					item.put("tips", day + " 起共" + periods + "期，" + (ended ? "已结束" : "当前第" + month + "期"));
					list.add(item);
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("stagingList", list);
			return reply;
		});
	}

	/** A product takes bookings once its intents reach minApplyCount. */
	private static boolean open(State state, Map<String, Object> f) {
		return count(state, f, "intentedCount", "financingIntents") >= Integer.parseInt((String) f.get("minApplyCount"));
	}

	/** The seeded count plus the rows the users made since. */
	private static int count(State state, Map<String, Object> f, String seeded, String table) {
		return Integer.parseInt((String) f.get(seeded)) + state.findAll(table, "financingId", f.get("financingId")).size();
	}

	/** A product as the lists show it, with the viewer's own isApplied and isIntented. */
	private static Map<String, Object> item(State state, Map<String, Object> f, String userId) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String field : new String[] {"financingId", "title", "logoUrl", "tips", "minApplyCount"}) {
			item.put(field, f.get(field));
		}
		item.put("appliedCount", String.valueOf(count(state, f, "appliedCount", "financingReserves")));
		item.put("intentedCount", String.valueOf(count(state, f, "intentedCount", "financingIntents")));
		Map<String, Object> user = state.find("users", "userId", userId);
		item.put("isApplied", user != null && mine(state, "financingReserves", user, f) != null ? "1" : "0");
		item.put("isIntented", user != null && mine(state, "financingIntents", user, f) != null ? "1" : "0");
		return item;
	}

	private static Map<String, Object> product(State state, String financingId) {
		Map<String, Object> f = state.find("financing", "financingId", financingId);
		if (f == null) {
			throw new Server.Refused("没有这个项目");
		}
		return f;
	}

	private static Map<String, Object> productOrTrial(State state, String financingId) {
		return financingId != null ? product(state, financingId) : state.find("financing", "trial", true);
	}

	/** The user's row for the product in the table, or null. */
	private static Map<String, Object> mine(State state, String table, Map<String, Object> user, Map<String, Object> f) {
		for (Map<String, Object> row : state.findAll(table, "userId", user.get("userId"))) {
			if (row.get("financingId").equals(f.get("financingId"))) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> record(Map<String, Object> user, Map<String, Object> f) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", user.get("userId"));
		row.put("financingId", f.get("financingId"));
		row.put("time", AccountApi.now());
		return row;
	}

	/** Keeps an apply notice for the user and pushes it to the app as the service user's chat info. */
	private static void notice(Server server, Map<String, Object> user, Map<String, Object> f, String tips) {
		long now = AccountApi.now();
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("userId", user.get("userId"));
		notice.put("title", f.get("title"));
		notice.put("tips", tips);
		notice.put("logoUrl", f.get("logoUrl"));
		notice.put("modifyTime", String.valueOf(now));
		server.state.insert("applyNotices", notice);
		Map<String, Object> from = server.state.find("users", "userId", NOTICE_FROM);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("type", "text");
		info.put("createTime", now);
		info.put("msg", f.get("title") + "：" + tips);
		info.put("fromId", NOTICE_FROM);
		info.put("userName", from.get("nickName"));
		info.put("headImg", from.get("headImg") == null ? "" : from.get("headImg"));
		Map<String, Object> push = new LinkedHashMap<String, Object>();
		push.put("unreadChatInfo", info);
		server.chat.push((String) user.get("userId"), push);
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
