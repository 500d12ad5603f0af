// Part of the stand-in for the app's backend: the forum (city posts, comments, praise, shares, reports, publishing).
// Tables: bbsPosts {id, userId, title, topicContent, city, phoneType, modifyTime, imgIds},
// bbsComments {commentId, bbsId, commentUserId, parentId, toUserId, comment, phoneType, modifyTime},
// bbsPraises {bbsId, userId}, bbsShares {bbsId, userId, platType, time}, reports {userId,
// targetUserId, content, time}, forumCities {userId, city} (the city whose forum the user last
// read: the user's new posts go there) and replyNotices {userId, fromUserId, bbsId, commentId,
// time} (their count is the unreadReplies pushed to the user). The replies are the shapes of the
// app's BBSDataParser, PostDataParser, CommentParser and CommonParser.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForumApi {
	/** The app sends no device name; its posts and comments come from Android. */
	static final String PHONE_TYPE = "Android";
	static final int DETAIL_COMMENTS = 10;

	public static void register(Server server) {
		State state = server.state;

		// 0 hot (most praise, comments and shares first), 1 new; the viewer is optional.
		server.on("common/getCityPostList", req -> {
			String viewerId = viewer(server, req);
			String city = req.get("LocateCity");
			if (viewerId != null && city != null) {
				state.table("forumCities").removeAll(state.findAll("forumCities", "userId", viewerId));
				state.insert("forumCities", row("userId", viewerId, "city", city));
			}
			List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : newest(state.table("bbsPosts"))) {
				if (cityName(p.get("city")).equals(cityName(city))) {
					posts.add(p);
				}
			}
			if (!"1".equals(req.get("type"))) {
				posts.sort(Comparator.comparingInt((Map<String, Object> p) -> -score(state, p)));
			}
			Map<String, Object> reply = postList(state, req, posts, viewerId);
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, Object> ad : state.table("ads")) {
				ads.add(row("goUrl", ad.get("goUrl"), "adUrl", ad.get("adUrl")));
			}
			reply.put("adList", ads);
			return reply;
		});

		server.on("user/getMyPostList", req -> {
			String userId = (String) server.user(req).get("userId");
			return postList(state, req, newest(state.findAll("bbsPosts", "userId", userId)), userId);
		});

		server.on("common/getPostDetail", req -> {
			Map<String, Object> post = post(state, req.get("bbsId"));
			Map<String, Object> info = postInfo(state, req, post, viewer(server, req));
			List<Map<String, Object>> comments = comments(state, post);
			info.put("commentList", comments.subList(0, Math.min(DETAIL_COMMENTS, comments.size())));
			Map<String, Object> reply = Server.ok();
			reply.put("postInfo", info);
			return reply;
		});

		server.on("common/getPostComments", req -> {
			Map<String, Object> reply = Server.ok();
			reply.put("commentList", page(comments(state, post(state, req.get("bbsId"))), req));
			return reply;
		});

		server.on("bbs/praisePost", req -> {
			String userId = (String) server.user(req).get("userId");
			String bbsId = (String) post(state, req.get("bbsId")).get("id");
			if (praise(state, bbsId, userId) != null) {
				throw new Server.Refused("您已经赞过了");
			}
			state.insert("bbsPraises", row("bbsId", bbsId, "userId", userId));
			return Server.ok();
		});

		server.on("bbs/unpraisePost", req -> {
			String userId = (String) server.user(req).get("userId");
			Map<String, Object> praise = praise(state, (String) post(state, req.get("bbsId")).get("id"), userId);
			if (praise == null) {
				throw new Server.Refused("您还没有赞过");
			}
			state.table("bbsPraises").remove(praise);
			return Server.ok();
		});

		server.on("bbs/sharePost", req -> {
			Map<String, Object> share = row("bbsId", post(state, req.get("bbsId")).get("id"),
					"userId", server.user(req).get("userId"));
			share.put("platType", req.get("platType"));
			share.put("time", AccountApi.now());
			state.insert("bbsShares", share);
			return Server.ok();
		});

		// A comment on the post, or with parentId a reply to one of its comments; the author of
		// what was answered gets the count of replies to them pushed.
		server.on("comment/newBbsComment", req -> {
			Map<String, Object> user = server.user(req);
			Map<String, Object> post = post(state, req.get("bbsId"));
			String text = req.get("comment");
			if (text == null || text.trim().isEmpty()) {
				throw new Server.Refused("说点什么吧");
			}
			Map<String, Object> comment = row("commentId", state.newId(), "bbsId", post.get("id"));
			comment.put("commentUserId", user.get("userId"));
			String to = (String) post.get("userId");
			if (req.get("parentId") != null && !req.get("parentId").isEmpty()) {
				Map<String, Object> parent = state.find("bbsComments", "commentId", req.get("parentId"));
				if (parent == null || !parent.get("bbsId").equals(post.get("id"))) {
					throw new Server.Refused("该评论已删除");
				}
				to = (String) parent.get("commentUserId");
				comment.put("parentId", parent.get("commentId"));
				comment.put("toUserId", to);
			}
			comment.put("comment", text);
			comment.put("phoneType", PHONE_TYPE);
			comment.put("modifyTime", AccountApi.now());
			state.insert("bbsComments", comment);
			if (!to.equals(user.get("userId"))) {
				Map<String, Object> notice = row("userId", to, "fromUserId", user.get("userId"));
				notice.put("bbsId", post.get("id"));
				notice.put("commentId", comment.get("commentId"));
				notice.put("time", AccountApi.now());
				state.insert("replyNotices", notice);
				Map<String, Object> push = new LinkedHashMap<String, Object>();
				push.put("unreadReplies", state.findAll("replyNotices", "userId", to).size());
				push.put("pushUnreadDes", row("headImg", text(user.get("headImg")), "nickName", text(user.get("nickName"))));
				server.chat.push(to, push);
			}
			return Server.ok();
		});

		server.on("comment/delBbsComment", req -> {
			Object userId = server.user(req).get("userId");
			Map<String, Object> comment = state.find("bbsComments", "commentId", req.get("commentId"));
			if (comment == null) {
				throw new Server.Refused("该评论已删除");
			}
			if (!userId.equals(comment.get("commentUserId"))) {
				throw new Server.Refused("只能删除自己的评论");
			}
			state.table("bbsComments").remove(comment);
			return Server.ok();
		});

		server.on("user/delBbs", req -> {
			Object userId = server.user(req).get("userId");
			Map<String, Object> post = post(state, req.get("bbsId"));
			if (!userId.equals(post.get("userId"))) {
				throw new Server.Refused("只能删除自己的帖子");
			}
			state.table("bbsPosts").remove(post);
			for (String table : new String[] {"bbsComments", "bbsPraises", "bbsShares"}) {
				state.table(table).removeAll(state.findAll(table, "bbsId", post.get("id")));
			}
			return Server.ok();
		});

		server.on("report/reportSomeBody", req -> {
			Map<String, Object> report = row("userId", server.user(req).get("userId"), "targetUserId", req.get("targetUserId"));
			if (state.find("users", "userId", req.get("targetUserId")) == null) {
				throw new Server.Refused("用户不存在");
			}
			if (req.get("content") == null || req.get("content").isEmpty()) {
				throw new Server.Refused("请选择举报原因");
			}
			report.put("content", req.get("content"));
			report.put("time", AccountApi.now());
			state.insert("reports", report);
			return Server.ok();
		});

		// profileList is {"imgList":[{"imgId": an upload's fileUploadId}, ...]}.
		server.on("bbs/postbbs", req -> {
			Map<String, Object> user = server.user(req);
			String title = req.get("title");
			if (title == null || title.trim().isEmpty()) {
				throw new Server.Refused("必须要有标题");
			}
			List<Object> imgIds = new ArrayList<Object>();
			if (req.get("profileList") != null) {
				for (Object img : (List<?>) ((Map<?, ?>) Json.parse(req.get("profileList"))).get("imgList")) {
					Object imgId = ((Map<?, ?>) img).get("imgId");
					if (imgId == null || state.file(imgId.toString()) == null) {
						throw new Server.Refused("图片上传失败，请重新发布");
					}
					imgIds.add(imgId.toString());
				}
			}
			Map<String, Object> city = state.find("forumCities", "userId", user.get("userId"));
			Map<String, Object> post = row("id", state.newId(), "userId", user.get("userId"));
			post.put("title", title.trim());
			post.put("topicContent", text(req.get("topicContent")));
			post.put("city", city != null ? city.get("city") : text(user.get("city")));
			post.put("phoneType", PHONE_TYPE);
			post.put("modifyTime", AccountApi.now());
			post.put("imgIds", imgIds);
			state.insert("bbsPosts", post);
			return Server.ok();
		});
	}

	/** The signed-in viewer's id when the call carries one (then it must hold), else null. */
	private static String viewer(Server server, Request req) {
		return req.get("userId") == null ? null : (String) server.user(req).get("userId");
	}

	private static Map<String, Object> post(State state, String bbsId) {
		Map<String, Object> post = state.find("bbsPosts", "id", bbsId);
		if (post == null) {
			throw new Server.Refused("帖子不存在或已被删除");
		}
		return post;
	}

	private static Map<String, Object> praise(State state, String bbsId, String userId) {
		for (Map<String, Object> p : state.findAll("bbsPraises", "bbsId", bbsId)) {
			if (userId.equals(p.get("userId"))) {
				return p;
			}
		}
		return null;
	}

	/** "广州" and "广州市" are one city. */
	private static String cityName(Object city) {
		String name = text(city).trim();
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}

	private static int score(State state, Map<String, Object> post) {
		int score = 0;
		for (String table : new String[] {"bbsComments", "bbsPraises", "bbsShares"}) {
			score += state.findAll(table, "bbsId", post.get("id")).size();
		}
		return score;
	}

	/** The rows, newest first (the later made first at the same second). */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(sorted);
		sorted.sort(Comparator.comparingLong((Map<String, Object> r) -> -((Number) r.get("modifyTime")).longValue()));
		return sorted;
	}

	/** The page pageIndex (from 1) of pageSize rows. */
	private static <T> List<T> page(List<T> rows, Request req) {
		int size = req.get("pageSize") == null ? 10 : Integer.parseInt(req.get("pageSize"));
		int from = (req.get("pageIndex") == null ? 0 : Integer.parseInt(req.get("pageIndex")) - 1) * size;
		return from >= rows.size() ? new ArrayList<T>() : rows.subList(Math.max(from, 0), Math.min(from + size, rows.size()));
	}

	private static Map<String, Object> postList(State state, Request req, List<Map<String, Object>> posts, String viewerId) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : page(posts, req)) {
			list.add(postInfo(state, req, p, viewerId));
		}
		Map<String, Object> reply = Server.ok();
		reply.put("sysTime", String.valueOf(AccountApi.now()));
		reply.put("postList", list);
		return reply;
	}

	/** A post as PostData reads it, with the viewer's isPraised. */
	private static Map<String, Object> postInfo(State state, Request req, Map<String, Object> post, String viewerId) {
		Object id = post.get("id");
		Map<String, Object> info = row("id", id, "title", post.get("title"));
		info.put("topicContent", post.get("topicContent"));
		info.put("modifyTime", String.valueOf(post.get("modifyTime")));
		info.put("phoneType", post.get("phoneType"));
		info.put("commentCount", String.valueOf(state.findAll("bbsComments", "bbsId", id).size()));
		info.put("praiseCount", String.valueOf(state.findAll("bbsPraises", "bbsId", id).size()));
		info.put("shareCount", String.valueOf(state.findAll("bbsShares", "bbsId", id).size()));
		info.put("isPraised", viewerId != null && praise(state, (String) id, viewerId) != null ? 1 : 0);
		Map<String, Object> author = state.find("users", "userId", post.get("userId"));
		Map<String, Object> userInfo = row("userId", post.get("userId"), "nickName", text(author.get("nickName")));
		userInfo.put("headImg", text(author.get("headImg")));
		userInfo.put("sex", author.get("sex") != null ? author.get("sex") : -1);
		info.put("userInfo", userInfo);
		List<Object> imgList = new ArrayList<Object>();
		for (Object imgId : (List<?>) post.get("imgIds")) {
			Map<String, Object> img = row("fileUploadId", imgId, "thumbUrl", req.fileUrl(imgId.toString()));
			img.put("orientUrl", req.fileUrl(imgId.toString()));
			imgList.add(img);
		}
		info.put("imgList", imgList);
		return info;
	}

	/** The post's comments, newest first, as Comment reads them. */
	private static List<Map<String, Object>> comments(State state, Map<String, Object> post) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : newest(state.findAll("bbsComments", "bbsId", post.get("id")))) {
			Map<String, Object> author = state.find("users", "userId", c.get("commentUserId"));
			Map<String, Object> comment = row("commentId", c.get("commentId"), "comment", c.get("comment"));
			comment.put("commentUserId", c.get("commentUserId"));
			comment.put("commentNickName", author == null ? "" : text(author.get("nickName")));
			comment.put("headImg", author == null ? "" : text(author.get("headImg")));
			if (c.get("toUserId") != null) {
				Map<String, Object> to = state.find("users", "userId", c.get("toUserId"));
				comment.put("toUserId", c.get("toUserId"));
				comment.put("toNickName", to == null ? "" : text(to.get("nickName")));
			}
			comment.put("phoneType", c.get("phoneType"));
			comment.put("modifyTime", String.valueOf(c.get("modifyTime")));
			list.add(comment);
		}
		return list;
	}

	private static Map<String, Object> row(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put(k1, v1);
		row.put(k2, v2);
		return row;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
