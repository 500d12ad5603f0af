// Part of the stand-in for the app's backend: schools, schoolmates, circles, activities and donations.
// Tables: schools (seed) and schoolFollows {userId, schoolName}; users' schoolName and graduateTime
// (seconds; its year is the "届" of searchSchoolFellow); circles {id, userId, topicContent, imgList,
// modifyTime, shareCount, repostId, report}; circleComments {commentId, circleId, commentUserId, toUserId,
// comment, phoneType, modifyTime}; activities {activityId, userId, activityTitle, activityContent,
// imgList, modifyTime}; activityJoins {userId, activityId, modifyTime}; donateApps and donateAds (seed);
// donations {userId, circleId or activityId, way "share" or "app", platType, appId, rewardMoney,
// modifyTime}, at most DAY_LIMIT a user in 24 hours. The replies are the shapes that SchoolParser,
// SchoolFellowParse, MyCircleParser, CircleParser, CircleItemParser, CommentParser, ActivitiesParser,
// ActivityParser, CircleDonateListParser, NewDonatedParser, DonateAppParser, TodayDynamicParser,
// CommonParser and the screens that read the reply themselves take.
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CampusApi {
	/** The hot list holds the schools with the most followers, at most this many. */
	static final int HOT_TOP = 100;
	/** Donations a user may make in 24 hours. */
	static final int DAY_LIMIT = 10;
	static final String DAY_LIMIT_MSG = "您24小时之内打赏次数已超过10次，请稍后再试";

	public static void register(Server server) {
		State state = server.state;

		// K1 schools, each with "followed" for the viewer (ProvinceSchoolList, UserNoticeSchoolListActivity,
		// SearchSchoolLoginedActivity).
		server.on("getTopHotSchoolList", req -> {
			List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>(state.table("schools"));
			schools.sort(Comparator.comparingInt(
					(Map<String, Object> s) -> -state.findAll("schoolFollows", "schoolName", s.get("schoolName")).size()));
			return schools(state, page(schools.subList(0, Math.min(HOT_TOP, schools.size())), req), viewer(server, req));
		});
		server.on("getProvinceSchoolList", req -> schools(state,
				page(state.findAll("schools", "provinceName", req.get("provinceName")), req), viewer(server, req)));
		server.on("searchSchoolList", req -> {
			String userId = (String) server.user(req).get("userId");
			String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : state.table("schools")) {
				if (!keyword.isEmpty() && ((String) s.get("schoolName")).contains(keyword)) {
					found.add(s);
				}
			}
			return schools(state, found, userId);
		});
		server.on("pubSubSchool", req -> followSchool(server, req, true));
		server.on("cancelPubSubSchool", req -> followSchool(server, req, false));
		server.on("getUserFollowSchoolList", req -> {
			String userId = viewer(server, req);
			List<Map<String, Object>> followed = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : state.findAll("schoolFollows", "userId", target(state, req).get("userId"))) {
				Map<String, Object> school = state.find("schools", "schoolName", f.get("schoolName"));
				if (school != null) {
					followed.add(school);
				}
			}
			return schools(state, page(followed, req), userId);
		});

		// K2 schoolmates: the same school and the same 届 (SchoolFellowActivity by the year picked,
		// SameSessionFellowActivity by the user's own), after recentId in userId order.
		server.on("searchSchoolFellow", req -> fellows(server, req, req.get("schoolTime")));
		server.on("searchSameSessionFellow", req -> fellows(server, req, null));

		// K3 circles. HomeTabTwoFragment: the circles of the user's school (the user's own where no school
		// is set); HomeTabFourFragment: every school's; SearchFriendCircleListActivity: the friends' and own.
		server.on("getMyCircleList", req -> {
			Map<String, Object> me = server.user(req);
			Object school = me.get("schoolName");
			List<Map<String, Object>> circles = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : state.table("circles")) {
				Map<String, Object> author = state.find("users", "userId", c.get("userId"));
				if (c.get("userId").equals(me.get("userId"))
						|| (!blank(school) && author != null && school.equals(author.get("schoolName")))) {
					circles.add(c);
				}
			}
			Map<String, Object> reply = circles(state, newest(circles, req));
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, Object> ad : state.table("ads")) {
				ads.add(pick(ad, "adUrl", "goUrl"));
			}
			reply.put("adList", ads);
			return reply;
		});
		server.on("getSchoolsCircleList", req -> {
			server.user(req);
			return circles(state, newest(state.table("circles"), req));
		});
		server.on("searchFriendCircleList", req -> {
			Object me = server.user(req).get("userId");
			String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
			Set<Object> authors = new LinkedHashSet<Object>();
			authors.add(me);
			for (Map<String, Object> f : state.findAll("friends", "userId", me)) {
				authors.add(f.get("friendUserId"));
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : state.table("circles")) {
				if (authors.contains(c.get("userId")) && String.valueOf(c.get("topicContent")).contains(keyword)) {
					found.add(c);
				}
			}
			return circles(state, newest(found, req));
		});
		server.on("getCircleDetail", req -> {
			server.user(req);
			Map<String, Object> reply = Server.ok();
			reply.put("circleInfo", circle(state, circleOf(state, req.get("circleId"))));
			return reply;
		});
		server.on("shareCircle", req -> {
			server.user(req);
			Map<String, Object> c = circleOf(state, req.get("circleId"));
			c.put("shareCount", number(c.get("shareCount")) + 1);
			return Server.ok();
		});
		server.on("repostCircle", req -> {
			Map<String, Object> me = server.user(req);
			Map<String, Object> source = circleOf(state, req.get("circleId"));
			Map<String, Object> c = newCircle(state, me, req.get("content"));
			c.put("imgList", source.get("imgList"));
			c.put("repostId", source.get("id"));
			return circles(state, List.of(c));
		});
		server.on("delCircle", req -> {
			Object me = server.user(req).get("userId");
			Map<String, Object> c = circleOf(state, req.get("circleId"));
			if (!me.equals(c.get("userId"))) {
				throw new Server.Refused("只能删除自己的圈子");
			}
			state.table("circles").remove(c);
			state.table("circleComments").removeAll(state.findAll("circleComments", "circleId", c.get("id")));
			return Server.ok();
		});
		// RepliesListActivity: the comments others left on the user's circles or to the user, newest first.
		server.on("getCircleReplies", req -> {
			Object me = server.user(req).get("userId");
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> cm : state.table("circleComments")) {
				Map<String, Object> c = state.find("circles", "id", cm.get("circleId"));
				if (!me.equals(cm.get("commentUserId"))
						&& (me.equals(cm.get("toUserId")) || (c != null && me.equals(c.get("userId"))))) {
					Map<String, Object> item = new LinkedHashMap<String, Object>(cm);
					Map<String, Object> from = state.find("users", "userId", cm.get("commentUserId"));
					item.put("commentNickName", text(from, "nickName"));
					item.put("headImg", text(from, "headImg"));
					item.put("toNickName", text(state.find("users", "userId", cm.get("toUserId")), "nickName"));
					replies.add(item);
				}
			}
			replies.sort(Comparator.comparingLong((Map<String, Object> m) -> -number(m.get("modifyTime"))));
			Map<String, Object> reply = Server.ok();
			reply.put("commentList", page(replies, req));
			return reply;
		});
		// PublicAlumniActivity: the user's report to the old school, a circle marked report "1"; a new
		// report replaces the text of the last.
		server.on("publishAlumniReport", req -> {
			Map<String, Object> me = server.user(req);
			if (blank(req.get("content"))) {
				throw new Server.Refused("请输入汇报内容");
			}
			for (Map<String, Object> c : state.findAll("circles", "userId", me.get("userId"))) {
				if ("1".equals(c.get("report"))) {
					c.put("topicContent", req.get("content"));
					c.put("modifyTime", String.valueOf(AccountApi.now()));
					return Server.ok();
				}
			}
			newCircle(state, me, req.get("content")).put("report", "1");
			return Server.ok();
		});

		// K4 activities. SchoolSportActivity: those published from the user's school (all where no
		// school is set); MySportListActivity: the target's.
		server.on("getSchoolActivityList", req -> {
			Object school = server.user(req).get("schoolName");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : state.table("activities")) {
				Map<String, Object> author = state.find("users", "userId", a.get("userId"));
				if (blank(school) || (author != null && school.equals(author.get("schoolName")))) {
					found.add(a);
				}
			}
			return activities(state, newest(found, req));
		});
		server.on("getUserActivityList", req -> {
			viewer(server, req);
			return activities(state, newest(state.findAll("activities", "userId", target(state, req).get("userId")), req));
		});
		server.on("publishActivity", req -> {
			Map<String, Object> me = server.user(req);
			if (blank(req.get("activityTitle"))) {
				throw new Server.Refused("请输入活动主题");
			}
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("activityId", state.newId());
			a.put("userId", me.get("userId"));
			a.put("activityTitle", req.get("activityTitle"));
			a.put("activityContent", req.get("activityContent") == null ? "" : req.get("activityContent"));
			a.put("imgList", new ArrayList<Object>());
			a.put("modifyTime", String.valueOf(AccountApi.now()));
			state.insert("activities", a);
			Map<String, Object> reply = Server.ok();
			reply.put("activityId", a.get("activityId"));
			return reply;
		});
		server.on("getActivityDetail", req -> {
			server.user(req);
			Map<String, Object> reply = Server.ok();
			reply.put("activityInfo", activity(state, activityOf(state, req.get("activityId"))));
			return reply;
		});
		server.on("joinActivity", req -> {
			Object me = server.user(req).get("userId");
			Object id = activityOf(state, req.get("activityId")).get("activityId");
			for (Map<String, Object> j : state.findAll("activityJoins", "userId", me)) {
				if (id.equals(j.get("activityId"))) {
					throw new Server.Refused("您已报名参加该活动");
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", me);
			row.put("activityId", id);
			row.put("modifyTime", String.valueOf(AccountApi.now()));
			state.insert("activityJoins", row);
			return Server.ok();
		});
		// MyActivitysJoinedListActivity and MyActivitysDonatedListActivity: {activityId, activityTitle,
		// modifyTime} with the time of the join or of the last donation; MyCirclesDonatedListActivity: the
		// circles the target donated to, likewise.
		server.on("getMyActivitysJoinedList", req -> {
			Object me = server.user(req).get("userId");
			return activitySummaries(state, newest(state.findAll("activityJoins", "userId", me), req));
		});
		server.on("getUserActivitysDonatedList", req -> {
			viewer(server, req);
			return activitySummaries(state, newest(donatedTo(state, target(state, req).get("userId"), "activityId"), req));
		});
		server.on("getUserCirclesDonatedList", req -> {
			viewer(server, req);
			List<Map<String, Object>> circles = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : newest(donatedTo(state, target(state, req).get("userId"), "circleId"), req)) {
				Map<String, Object> c = state.find("circles", "id", d.get("circleId"));
				if (c != null) {
					Map<String, Object> item = circle(state, c);
					item.put("modifyTime", d.get("modifyTime"));
					circles.add(item);
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("circleList", circles);
			return reply;
		});
		// The people behind an activity or circle (ActivityJoinedListactivtity, ActivityDonatedListActivtity,
		// CircleDonatedListActivtity).
		server.on("getActivityJoinedList", req -> {
			server.user(req);
			return people(state, state.findAll("activityJoins", "activityId", activityOf(state, req.get("activityId")).get("activityId")));
		});
		server.on("getActivityDonatedList", req -> {
			server.user(req);
			return people(state, state.findAll("donations", "activityId", activityOf(state, req.get("activityId")).get("activityId")));
		});
		server.on("getCircleDonatedList", req -> {
			server.user(req);
			return people(state, state.findAll("donations", "circleId", circleOf(state, req.get("circleId")).get("id")));
		});

		// K5 donations. NewDonatedActivity: the text to share, then the share recorded as a donation.
		server.on("getDonateShareContent", req -> {
			server.user(req);
			String content;
			if (req.get("circleId") != null) {
				Map<String, Object> c = circleOf(state, req.get("circleId"));
				content = "我为" + text(state.find("users", "userId", c.get("userId")), "nickName") + "的校园圈动态打赏：" + c.get("topicContent");
			} else if (req.get("activityId") != null) {
				content = "我为《" + activityOf(state, req.get("activityId")).get("activityTitle") + "》活动打赏，一起来支持吧！";
			} else {
				throw new Server.Refused("没有要打赏的内容");
			}
			Map<String, Object> reply = Server.ok();
			reply.put("shareContent", content);
			return reply;
		});
		server.on("donateShareCircle", req -> {
			Map<String, Object> d = donation(server, req, "share");
			d.put("circleId", circleOf(state, req.get("circleId")).get("id"));
			return Server.ok();
		});
		server.on("donateShareActivity", req -> {
			Map<String, Object> d = donation(server, req, "share");
			d.put("activityId", activityOf(state, req.get("activityId")).get("activityId"));
			return Server.ok();
		});
		// ToolFragment and AppDetailActivity: the sponsors' apps; a download donates the app's reward
		// to the circle or activity.
		server.on("getDonateAppList", req -> {
			viewer(server, req);
			List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> app : state.table("donateApps")) {
				if ((req.get("appPlatform") == null || req.get("appPlatform").equals(app.get("appPlatform")))
						&& (req.get("appType") == null || req.get("appType").equals(app.get("appType")))) {
					apps.add(pick(app, "appId", "appName", "appLogo", "appPlatform"));
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("appList", page(apps, req));
			return reply;
		});
		server.on("getAppDetail", req -> {
			viewer(server, req);
			Map<String, Object> reply = Server.ok();
			reply.put("appInfo", pick(appOf(state, req.get("appId")), "appId", "appName", "appLogo", "appPlatform"));
			return reply;
		});
		server.on("donateDownloadApp", req -> {
			server.user(req);
			Map<String, Object> app = appOf(state, req.get("appId"));
			Object circleId = req.get("circleId") == null ? null : circleOf(state, req.get("circleId")).get("id");
			Object activityId = req.get("activityId") == null ? null : activityOf(state, req.get("activityId")).get("activityId");
			if (circleId == null && activityId == null) {
				throw new Server.Refused("没有要打赏的内容");
			}
			Map<String, Object> d = donation(server, req, "app");
			d.put(circleId != null ? "circleId" : "activityId", circleId != null ? circleId : activityId);
			d.put("appId", app.get("appId"));
			d.put("rewardMoney", app.get("rewardMoney"));
			return Server.ok();
		});
		// AdFragmentItem: the sponsors' ads of one category (adType 1 to 8, the tab's page).
		server.on("getDonateAdList", req -> {
			viewer(server, req);
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, Object> ad : state.findAll("donateAds", "adType", req.get("adType"))) {
				ads.add(pick(ad, "adId", "adName", "shopName", "producePrice", "produceFavPrice", "adUrl", "goUrl"));
			}
			Map<String, Object> reply = Server.ok();
			reply.put("tip", ads.isEmpty() ? "这一类还没有广告" : "点看广告，商家为TA打赏");
			reply.put("adList", ads);
			return reply;
		});
		// HomeTabOneFragment: the downloads that donated (types 0 and 2 of TodayDynamicParser), newest first.
		server.on("getTodayDynamicList", req -> {
			server.user(req);
			List<Object> items = new ArrayList<Object>();
			for (Map<String, Object> d : newest(state.findAll("donations", "way", "app"), req)) {
				items.add(dynamic(state, d));
			}
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, Object> ad : state.table("ads")) {
				ads.add(pick(ad, "adUrl", "goUrl"));
			}
			Map<String, Object> reply = Server.ok();
			reply.put("adList", ads);
			reply.put("resultList", items);
			return reply;
		});
	}

	private static Map<String, Object> followSchool(Server server, Request req, boolean on) {
		Object me = server.user(req).get("userId");
		Map<String, Object> school = server.state.find("schools", "schoolName", req.get("schoolName"));
		if (school == null) {
			throw new Server.Refused("学校不存在");
		}
		Map<String, Object> row = null;
		for (Map<String, Object> f : server.state.findAll("schoolFollows", "userId", me)) {
			if (school.get("schoolName").equals(f.get("schoolName"))) {
				row = f;
			}
		}
		if (on == (row != null)) {
			throw new Server.Refused(on ? "您已关注该学校" : "您还没有关注该学校");
		}
		if (on) {
			row = new LinkedHashMap<String, Object>();
			row.put("userId", me);
			row.put("schoolName", school.get("schoolName"));
			server.state.insert("schoolFollows", row);
		} else {
			server.state.table("schoolFollows").remove(row);
		}
		return Server.ok();
	}

	private static Map<String, Object> schools(State state, List<Map<String, Object>> rows, String viewerId) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			Map<String, Object> item = pick(s, "schoolId", "schoolName");
			item.put("followed", "0");
			for (Map<String, Object> f : state.findAll("schoolFollows", "userId", viewerId)) {
				if (s.get("schoolName").equals(f.get("schoolName"))) {
					item.put("followed", "1");
				}
			}
			list.add(item);
		}
		Map<String, Object> reply = Server.ok();
		reply.put("schoolList", list);
		return reply;
	}

	/** Schoolmates of the given 届, or of the user's own where session is null. */
	private static Map<String, Object> fellows(Server server, Request req, String session) {
		Map<String, Object> me = server.user(req);
		if (blank(me.get("schoolName"))) {
			throw new Server.Refused("请先在资料里填写学校");
		}
		if (session == null && (session = session(me)) == null) {
			throw new Server.Refused("请先在资料里填写毕业时间");
		}
		long after = req.get("recentId") == null ? Long.MIN_VALUE : Long.parseLong(req.get("recentId"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : server.state.findAll("users", "schoolName", me.get("schoolName"))) {
			if (u != me && session.equals(session(u)) && number(u.get("userId")) > after) {
				found.add(u);
			}
		}
		found.sort(Comparator.comparingLong((Map<String, Object> u) -> number(u.get("userId"))));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : found.subList(0, Math.min(found.size(), size(req)))) {
			Map<String, Object> item = pick(u, "userId");
			item.put("nickName", text(u, "nickName"));
			item.put("headImg", text(u, "headImg"));
			list.add(item);
		}
		Map<String, Object> reply = Server.ok();
		reply.put("userList", list);
		return reply;
	}

	/** The user's 届 ("2020届"), the year of graduateTime in China's time; null when not set. */
	private static String session(Map<String, Object> user) {
		if (blank(user.get("graduateTime")) || "0".equals(String.valueOf(user.get("graduateTime")))) {
			return null;
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		c.setTimeInMillis(number(user.get("graduateTime")) * 1000);
		return c.get(Calendar.YEAR) + "届";
	}

	private static Map<String, Object> newCircle(State state, Map<String, Object> author, String content) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", state.newId());
		c.put("userId", author.get("userId"));
		c.put("topicContent", content == null ? "" : content);
		c.put("imgList", new ArrayList<Object>());
		c.put("modifyTime", String.valueOf(AccountApi.now()));
		c.put("shareCount", 0L);
		return state.insert("circles", c);
	}

	/** A circle as CircleItem reads it: the row with its author's nickName and headImg. */
	private static Map<String, Object> circle(State state, Map<String, Object> c) {
		Map<String, Object> item = new LinkedHashMap<String, Object>(c);
		Map<String, Object> author = state.find("users", "userId", c.get("userId"));
		item.put("nickName", text(author, "nickName"));
		item.put("headImg", text(author, "headImg"));
		item.put("shareCount", number(c.get("shareCount")));
		return item;
	}

	private static Map<String, Object> circles(State state, List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			list.add(circle(state, c));
		}
		Map<String, Object> reply = Server.ok();
		reply.put("circleList", list);
		return reply;
	}

	private static Map<String, Object> activity(State state, Map<String, Object> a) {
		Map<String, Object> item = new LinkedHashMap<String, Object>(a);
		Map<String, Object> author = state.find("users", "userId", a.get("userId"));
		item.put("userName", text(author, "nickName"));
		item.put("headImg", text(author, "headImg"));
		item.put("joinActivityCount", String.valueOf(state.findAll("activityJoins", "activityId", a.get("activityId")).size()));
		item.put("donateUserCount", String.valueOf(donors(state.findAll("donations", "activityId", a.get("activityId"))).size()));
		return item;
	}

	private static Map<String, Object> activities(State state, List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : rows) {
			list.add(activity(state, a));
		}
		Map<String, Object> reply = Server.ok();
		reply.put("activityList", list);
		return reply;
	}

	/** {activityId, activityTitle, modifyTime} of rows that name an activity, with the rows' time. */
	private static Map<String, Object> activitySummaries(State state, List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> a = state.find("activities", "activityId", r.get("activityId"));
			if (a != null) {
				Map<String, Object> item = pick(a, "activityId", "activityTitle");
				item.put("modifyTime", r.get("modifyTime"));
				list.add(item);
			}
		}
		Map<String, Object> reply = Server.ok();
		reply.put("activityList", list);
		return reply;
	}

	/** The user's last donation to each circle or activity (field names which). */
	private static List<Map<String, Object>> donatedTo(State state, Object userId, String field) {
		Map<Object, Map<String, Object>> last = new LinkedHashMap<Object, Map<String, Object>>();
		for (Map<String, Object> d : state.findAll("donations", "userId", userId)) {
			if (d.get(field) != null) {
				last.put(d.get(field), d);
			}
		}
		return new ArrayList<Map<String, Object>>(last.values());
	}

	private static Set<Object> donors(List<Map<String, Object>> rows) {
		Set<Object> ids = new LinkedHashSet<Object>();
		for (Map<String, Object> r : rows) {
			ids.add(r.get("userId"));
		}
		return ids;
	}

	/** Each user of the rows once, as UserDonate reads them. */
	private static Map<String, Object> people(State state, List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Object id : donors(rows)) {
			Map<String, Object> u = state.find("users", "userId", id);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("userName", text(u, "nickName"));
			item.put("headImg", text(u, "headImg"));
			item.put("phoneNum", text(u, "phoneNum"));
			item.put("className", text(u, "className"));
			item.put("isGroup", blank(u == null ? null : u.get("groupName")) ? "0" : "1");
			item.put("groupName", text(u, "groupName"));
			item.put("schoolName", text(u, "schoolName"));
			list.add(item);
		}
		Map<String, Object> reply = Server.ok();
		reply.put("userList", list);
		return reply;
	}

	/** A new donation by the caller, once the caller is within DAY_LIMIT. */
	private static Map<String, Object> donation(Server server, Request req, String way) {
		Map<String, Object> me = server.user(req);
		long now = AccountApi.now();
		int today = 0;
		for (Map<String, Object> d : server.state.findAll("donations", "userId", me.get("userId"))) {
			if (number(d.get("modifyTime")) > now - 24 * 3600) {
				today++;
			}
		}
		if (today >= DAY_LIMIT) {
			throw new Server.Refused(DAY_LIMIT_MSG);
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("userId", me.get("userId"));
		d.put("way", way);
		d.put("platType", req.get("platType"));
		d.put("shareContent", req.get("shareContent"));
		d.put("rewardMoney", "0");
		d.put("modifyTime", String.valueOf(now));
		return server.state.insert("donations", d);
	}

	/** A download donation as TodayDynamicParser reads it: type 0 for an activity, 2 for a circle. */
	private static Map<String, Object> dynamic(State state, Map<String, Object> d) {
		boolean toActivity = d.get("activityId") != null;
		Map<String, Object> target = toActivity ? state.find("activities", "activityId", d.get("activityId"))
				: state.find("circles", "id", d.get("circleId"));
		Map<String, Object> owner = state.find("users", "userId", target == null ? null : target.get("userId"));
		Map<String, Object> donor = state.find("users", "userId", d.get("userId"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("type", toActivity ? "0" : "2");
		item.put("headImg", text(donor, "headImg"));
		item.put("orientHeadImg", text(donor, "orientHeadImg"));
		item.put("rewardsUserId", d.get("userId"));
		item.put("rewardsUserName", text(donor, "nickName"));
		item.put("rewardsedUserId", owner == null ? "" : owner.get("userId"));
		item.put("rewardsedUserName", text(owner, "nickName"));
		item.put("rewardMoney", d.get("rewardMoney"));
		item.put("modifyTime", d.get("modifyTime"));
		item.put("appdownloadList", List.of(pick(appOf(state, (String) d.get("appId")), "appName", "appLogo", "appPlatform")));
		if (toActivity) {
			item.put("activityId", d.get("activityId"));
			item.put("activityName", text(target, "activityTitle"));
		} else {
			item.put("circleId", d.get("circleId"));
		}
		return item;
	}

	private static Map<String, Object> circleOf(State state, String id) {
		Map<String, Object> c = state.find("circles", "id", id);
		if (c == null) {
			throw new Server.Refused("该圈子已删除");
		}
		return c;
	}

	private static Map<String, Object> activityOf(State state, String id) {
		Map<String, Object> a = state.find("activities", "activityId", id);
		if (a == null) {
			throw new Server.Refused("活动不存在");
		}
		return a;
	}

	private static Map<String, Object> appOf(State state, String id) {
		Map<String, Object> app = state.find("donateApps", "appId", id);
		if (app == null) {
			throw new Server.Refused("应用不存在");
		}
		return app;
	}

	private static Map<String, Object> target(State state, Request req) {
		Map<String, Object> target = state.find("users", "userId", req.get("targetUserId"));
		if (target == null) {
			throw new Server.Refused("用户不存在");
		}
		return target;
	}

	/** The signed-in viewer's id, checked when the call sends one; null for a visitor. */
	private static String viewer(Server server, Request req) {
		return req.get("userId") == null ? null : (String) server.user(req).get("userId");
	}

	/** Newest first, after recentTime (the modifyTime of the last row the app holds) when sent, else by pageIndex. */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, Request req) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (req.get("recentTime") == null || req.get("recentTime").isEmpty()
					|| number(r.get("modifyTime")) < Long.parseLong(req.get("recentTime"))) {
				sorted.add(r);
			}
		}
		sorted.sort(Comparator.comparingLong((Map<String, Object> r) -> -number(r.get("modifyTime"))));
		if (req.get("recentTime") == null) {
			return page(sorted, req);
		}
		return sorted.subList(0, Math.min(sorted.size(), size(req)));
	}

	/** Page pageIndex (from 1) of pageSize rows. */
	private static <T> List<T> page(List<T> rows, Request req) {
		int index = req.get("pageIndex") == null ? 1 : Math.max(1, Integer.parseInt(req.get("pageIndex")));
		int from = Math.min(rows.size(), (index - 1) * size(req));
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size(req))));
	}

	private static int size(Request req) {
		return req.get("pageSize") == null ? 20 : Integer.parseInt(req.get("pageSize"));
	}

	private static Map<String, Object> pick(Map<String, Object> row, String... fields) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String f : fields) {
			item.put(f, row.get(f) == null ? "" : row.get(f));
		}
		return item;
	}

	private static String text(Map<String, Object> row, String field) {
		return row == null || row.get(field) == null ? "" : String.valueOf(row.get(field));
	}

	private static long number(Object value) {
		return value == null || String.valueOf(value).isEmpty() ? 0 : Long.parseLong(String.valueOf(value));
	}

	private static boolean blank(Object value) {
		return value == null || String.valueOf(value).trim().isEmpty();
	}
}
