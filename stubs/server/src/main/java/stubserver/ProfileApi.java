// Part of the stand-in for the app's backend: the me tab, profiles, follows, a user's lists, themes.
// Tables: follows and blocks {userId, targetUserId}; favs {userId, circleId or activityId, time};
// circles {id, userId, topicContent, imgList, modifyTime} and activities {activityId, userId,
// activityTitle, activityContent, imgList, modifyTime}, as the circle and activity areas keep them.
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileApi {
	/** The fields user/modifyUserInfo takes as text as they come (ModifyInfo, EditUnitIntroductionActivity). */
	private static final String[] TEXT_FIELDS = {"nickName", "schoolName", "individuality", "companyDes",
			"className", "homeTown", "maritalStatus", "schoolEntredList", "des", "career", "graduateTime"};

	public static void register(Server server) {
		State state = server.state;

		// ModifyInfo's save, EditUnitIntroductionActivity and the me tab's new head image (headImgId, the
		// id user/uploadHeadImgFile gave). The reply is what FileUploadParser and ModifyInfo read.
		server.on("user/modifyUserInfo", req -> {
			Map<String, Object> user = server.user(req);
			String phone = req.get("phoneNum");
			if (phone != null) {
				Map<String, Object> other = state.find("users", "phoneNum", phone);
				if (other != null && other != user) {
					throw new Server.Refused("该手机号已被使用");
				}
				user.put("phoneNum", phone);
			}
			String headImgId = req.get("headImgId");
			if (headImgId != null) {
				if (state.file(headImgId) == null) {
					throw new Server.Refused("头像不存在，请重新上传");
				}
				user.put("headImg", req.fileUrl(headImgId));
				user.put("orientHeadImg", req.fileUrl(headImgId));
			}
			for (String field : TEXT_FIELDS) {
				if (req.get(field) != null) {
					user.put(field, req.get(field));
				}
			}
			if (req.get("sex") != null) {
				user.put("sex", Long.parseLong(req.get("sex")));
			}
			if (req.get("entranceTime") != null) {
				user.put("entranceTime", Long.parseLong(req.get("entranceTime")));
			}
			if (req.get("birthday") != null) {
				long birthday = Long.parseLong(req.get("birthday"));
				user.put("birthday", birthday);
				user.put("age", String.valueOf(age(birthday)));
			}
			Map<String, Object> reply = Server.ok();
			reply.put("fileUploadId", headImgId);
			reply.put("headImg", user.get("headImg"));
			reply.put("orientHeadImg", user.get("orientHeadImg"));
			return reply;
		});

		// ChoiceSchoolActivity: the seed's schools whose name holds the keyword (SchoolParse).
		server.on("common/searchSchool", req -> {
			String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
			List<Object> schools = new ArrayList<Object>();
			for (Map<String, Object> school : state.table("schools")) {
				String name = (String) school.get("schoolName");
				if (!keyword.isEmpty() && name.contains(keyword)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("schoolName", name);
					schools.add(row);
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("schoolList", schools);
			return reply;
		});

		// ChangeThemeActivity: the picked background becomes the profile's backGroupImg (ThemeImgParser).
		server.on("user/changeTheme", req -> {
			Map<String, Object> user = server.user(req);
			String img = req.get("backGroupImg");
			if (img == null || img.isEmpty()) {
				throw new Server.Refused("请选择背景");
			}
			user.put("backGroupImg", img);
			Map<String, Object> reply = Server.ok();
			reply.put("headImg", img);
			reply.put("orientHeadImg", img);
			return reply;
		});

		// UserInfoActivity2: follow (追捧) and block (拉黑) another user, and undo them (CommonParser).
		server.on("pubSubUser", req -> relate(server, req, "follows", req.get("subUserId"), true));
		server.on("cancelPubSubUser", req -> relate(server, req, "follows", req.get("subUserId"), false));
		server.on("deFriendOther", req -> relate(server, req, "blocks", req.get("targetUserId"), true));
		server.on("cancelDeFriendOther", req -> relate(server, req, "blocks", req.get("targetUserId"), false));

		// MyFollowUserListActivity and OtherFollowMeUserListActivity (FollowUserParser), page by page.
		server.on("getFollowUserList", req -> followList(server, req, "userId", "targetUserId"));
		server.on("getFansUserList", req -> followList(server, req, "targetUserId", "userId"));

		// UserImgListActivity: the target's circle posts and activities that have pictures (UserImgParser).
		server.on("getUserImgList", req -> {
			Map<String, Object> target = target(server, req);
			String id = (String) target.get("userId");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> circle : state.findAll("circles", "userId", id)) {
				if (hasImages(circle)) {
					Map<String, Object> item = post(state, circle, null);
					item.put("imgType", "1");
					items.add(item);
				}
			}
			for (Map<String, Object> activity : state.findAll("activities", "userId", id)) {
				if (hasImages(activity)) {
					Map<String, Object> item = post(state, null, activity);
					item.put("imgType", "0");
					items.add(item);
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("backGroupImg", target.get("backGroupImg") == null ? "" : target.get("backGroupImg"));
			reply.put("sysTime", String.valueOf(AccountApi.now()));
			reply.put("list", page(items, req));
			return reply;
		});

		// UserFavListActivity: the target's favourite circle posts and activities (FavParser).
		server.on("getUserFavList", req -> {
			Map<String, Object> target = target(server, req);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> fav : state.findAll("favs", "userId", target.get("userId"))) {
				Map<String, Object> circle = state.find("circles", "id", fav.get("circleId"));
				Map<String, Object> activity = state.find("activities", "activityId", fav.get("activityId"));
				if (circle != null || activity != null) {
					Map<String, Object> item = post(state, circle, activity);
					if (fav.get("time") != null) {
						item.put("modifyTime", String.valueOf(fav.get("time")));
					}
					items.add(item);
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("favList", page(items, req));
			return reply;
		});

		// CircleListActivity: the target's circle posts, newest first (CircleParser).
		server.on("getUserCircleList", req -> {
			Map<String, Object> target = target(server, req);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> circle : state.findAll("circles", "userId", target.get("userId"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>(circle);
				item.put("nickName", target.get("nickName"));
				item.put("headImg", target.get("headImg"));
				items.add(item);
			}
			Map<String, Object> reply = Server.ok();
			reply.put("circleList", page(items, req));
			return reply;
		});
	}

	/** Adds (on) or removes the viewer's row to the other user in a table of {userId, targetUserId}. */
	private static Map<String, Object> relate(Server server, Request req, String table, String otherId,
			boolean on) {
		Map<String, Object> user = server.user(req);
		if (server.state.find("users", "userId", otherId) == null) {
			throw new Server.Refused("用户不存在");
		}
		if (otherId.equals(user.get("userId"))) {
			throw new Server.Refused("不能对自己操作");
		}
		List<Map<String, Object>> rows = server.state.table(table);
		rows.removeIf(row -> user.get("userId").equals(row.get("userId")) && otherId.equals(row.get("targetUserId")));
		if (on) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", user.get("userId"));
			row.put("targetUserId", otherId);
			server.state.insert(table, row);
		}
		return Server.ok();
	}

	/** The users on the other side of the target's follows rows, as FollowUserParser reads them. */
	private static Map<String, Object> followList(Server server, Request req, String own, String other) {
		Map<String, Object> target = target(server, req);
		List<Object> users = new ArrayList<Object>();
		for (Map<String, Object> row : server.state.findAll("follows", own, target.get("userId"))) {
			Map<String, Object> u = server.state.find("users", "userId", row.get(other));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("userId", u.get("userId"));
			item.put("nickName", u.get("nickName"));
			item.put("headImg", u.get("headImg"));
			users.add(item);
		}
		Map<String, Object> reply = Server.ok();
		reply.put("userList", pageOf(users, req));
		return reply;
	}

	/** The user a list is of; the viewer's userId and token are checked when the viewer sends them. */
	private static Map<String, Object> target(Server server, Request req) {
		if (req.get("userId") != null) {
			server.user(req);
		}
		Map<String, Object> target = server.state.find("users", "userId", req.get("targetUserId"));
		if (target == null) {
			throw new Server.Refused("用户不存在");
		}
		return target;
	}

	/** A circle post or an activity with its author, in the fields Fav and UserImg share. */
	private static Map<String, Object> post(State state, Map<String, Object> circle, Map<String, Object> activity) {
		Map<String, Object> src = circle != null ? circle : activity;
		Map<String, Object> author = state.find("users", "userId", src.get("userId"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("userId", src.get("userId"));
		item.put("userName", author == null ? "" : author.get("nickName"));
		item.put("headImg", author == null ? "" : author.get("headImg"));
		if (circle != null) {
			item.put("circleId", circle.get("id"));
			item.put("circleContent", circle.get("topicContent"));
		} else {
			item.put("activityId", activity.get("activityId"));
			item.put("activityTitle", activity.get("activityTitle"));
			item.put("activityContent", activity.get("activityContent"));
		}
		item.put("imgList", src.get("imgList") == null ? new ArrayList<Object>() : src.get("imgList"));
		item.put("modifyTime", String.valueOf(src.get("modifyTime")));
		return item;
	}

	private static boolean hasImages(Map<String, Object> post) {
		return post.get("imgList") instanceof List && !((List<?>) post.get("imgList")).isEmpty();
	}

	/** Newest first, page by page: by pageIndex where the screen sends it, else the rows older than recentTime. */
	private static List<Object> page(List<Map<String, Object>> items, Request req) {
		items.sort(Comparator.comparingLong((Map<String, Object> m) -> -time(m)));
		if (req.get("pageIndex") == null && req.get("recentTime") != null) {
			long recent = Long.parseLong(req.get("recentTime"));
			items.removeIf(m -> time(m) >= recent);
		}
		return pageOf(new ArrayList<Object>(items), req);
	}

	private static long time(Map<String, Object> item) {
		return Long.parseLong(String.valueOf(item.get("modifyTime")));
	}

	/** The rows of page pageIndex (from 1) of pageSize rows. */
	private static List<Object> pageOf(List<Object> rows, Request req) {
		int index = req.get("pageIndex") == null ? 1 : Math.max(1, Integer.parseInt(req.get("pageIndex")));
		int from = Math.min(rows.size(), (index - 1) * size(req));
		return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size(req))));
	}

	private static int size(Request req) {
		return req.get("pageSize") == null ? 20 : Integer.parseInt(req.get("pageSize"));
	}

	/** Whole years from a birthday (seconds) to today. */
	private static int age(long birthday) {
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(birthday * 1000);
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			years--;
		}
		return years;
	}
}
