// Part of the stand-in for the app's backend: contacts, friend requests, groups, notices and chat receipts.
// Tables: friends {id, userId, friendUserId} (one row each way), friendRequests {id, userId (who asks),
// friendUserId, content, status, modifyTime}, the chat part's rooms and roomMembers, and the receipts the
// app posts (chatReceipts, chatInfoReceipts). Replies are the shapes of FriendsListParser, SearchUserParser,
// NewFriendsParser, MyGroupsListParser, MyCircleParser (groupInfo), MyGroupMemberListParser and CommonParser.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialApi {
	/**
	 * A request's status until it is answered; the answers 0 (ignore), 1 (accept), 2 (refuse) are
	 * kept as 4, 2, 3, the statuses NewFriendsActivity shows them by.
	 */
	static final int PENDING = 0;
	private static final int[] ANSWERED = {4, 2, 3};

	public static void register(Server server) {
		State state = server.state;

		server.on("user/getMyFriendsList", req -> {
			String me = id(server.user(req));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> row : state.findAll("friends", "userId", me)) {
				Map<String, Object> friend = person(state, row.get("friendUserId"));
				friend.put("id", row.get("id"));
				list.add(friend);
			}
			return reply("friendConversationList", page(list, req));
		});

		server.on("user/delFriend", req -> {
			String me = id(server.user(req));
			String other = req.get("targetUserId");
			if (friendRow(state, me, other) == null) {
				throw new Server.Refused("对方不是你的好友");
			}
			state.table("friends").remove(friendRow(state, me, other));
			state.table("friends").remove(friendRow(state, other, me));
			return Server.ok();
		});

		// AddFriendsActivity: a phone number, or a part of a nickname.
		server.on("user/searchUser", req -> {
			String me = id(server.user(req));
			String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> user : state.table("users")) {
				Object nick = user.get("nickName");
				if (!keyword.isEmpty() && !me.equals(id(user)) && (keyword.equals(user.get("phoneNum"))
						|| nick != null && nick.toString().contains(keyword))) {
					list.add(person(state, id(user)));
				}
			}
			return reply("userList", list);
		});

		// A friend request; the other user's phone gets the count of requests waiting for them.
		server.on("user/sayHello", req -> {
			String me = id(server.user(req));
			String other = req.get("friendUserId");
			if (state.find("users", "userId", other) == null) {
				throw new Server.Refused("用户不存在");
			}
			if (me.equals(other)) {
				throw new Server.Refused("不能添加自己为好友");
			}
			if (friendRow(state, me, other) != null) {
				throw new Server.Refused("你们已经是好友了");
			}
			Map<String, Object> request = null;
			for (Map<String, Object> row : waiting(state, other)) {
				request = me.equals(row.get("userId")) ? row : request;
			}
			if (request == null) {
				request = new LinkedHashMap<String, Object>();
				request.put("id", state.newId());
				request.put("userId", me);
				request.put("friendUserId", other);
				request.put("status", PENDING);
				state.insert("friendRequests", request);
			}
			request.put("content", req.get("content") == null ? "" : req.get("content"));
			request.put("modifyTime", AccountApi.now());
			Map<String, Object> push = new LinkedHashMap<String, Object>();
			push.put("converReqCount", waiting(state, other).size());
			server.chat.push(other, push);
			return Server.ok();
		});

		// The requests made to the user, newest first; a later page starts below recentTime.
		server.on("user/getNewFriendList", req -> {
			String me = id(server.user(req));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(state.findAll("friendRequests", "friendUserId", me));
			rows.sort((a, b) -> Long.compare(number(b.get("modifyTime")), number(a.get("modifyTime"))));
			String recentTime = req.get("recentTime");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> row : rows) {
				if (recentTime == null || number(row.get("modifyTime")) < Long.parseLong(recentTime)) {
					Map<String, Object> item = person(state, row.get("userId"));
					item.put("id", row.get("id"));
					item.put("content", row.get("content"));
					item.put("status", row.get("status"));
					item.put("modifyTime", String.valueOf(row.get("modifyTime")));
					list.add(item);
				}
			}
			return reply("requestList", page(list, recentTime == null ? req.get("pageIndex") : "1", req.get("pageSize")));
		});

		// status 0 ignores, 1 accepts (both become friends and the asker's phone is told), 2 refuses.
		server.on("user/answerReq", req -> {
			String me = id(server.user(req));
			Map<String, Object> request = requestTo(state, me, req.get("id"));
			int status = req.get("status") == null ? -1 : Integer.parseInt(req.get("status"));
			if (status < 0 || status > 2) {
				throw new Server.Refused("参数错误");
			}
			if (number(request.get("status")) != PENDING) {
				throw new Server.Refused("该请求已处理");
			}
			request.put("status", ANSWERED[status]);
			request.put("modifyTime", AccountApi.now());
			if (status == 1) {
				String other = request.get("userId").toString();
				for (String[] pair : new String[][] {{me, other}, {other, me}}) {
					if (friendRow(state, pair[0], pair[1]) == null) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("id", state.newId());
						row.put("userId", pair[0]);
						row.put("friendUserId", pair[1]);
						state.insert("friends", row);
					}
				}
				Map<String, Object> push = new LinkedHashMap<String, Object>();
				push.put("friendAdded", 1);
				server.chat.push(other, push);
			}
			return Server.ok();
		});

		server.on("user/deleteNewFriend", req -> {
			String me = id(server.user(req));
			state.table("friendRequests").remove(requestTo(state, me, req.get("id")));
			return Server.ok();
		});

		// The rooms the user is in, newest first.
		server.on("user/getMyGroupsList", req -> {
			String me = id(server.user(req));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> member : state.findAll("roomMembers", "userId", me)) {
				Map<String, Object> room = state.find("rooms", "roomId", member.get("roomId"));
				if (room != null) {
					list.add(0, group(state, room, me));
				}
			}
			return reply("groupList", page(list, req));
		});

		server.on("user/getGroupInfo", req -> {
			String me = id(server.user(req));
			Map<String, Object> room = room(state, req.get("groupId"), me);
			Map<String, Object> info = group(state, room, me);
			List<Object> members = new ArrayList<Object>();
			for (String id : members(state, room)) {
				members.add(person(state, id));
			}
			info.put("membersList", page(members, req));
			return reply("groupInfo", info);
		});

		server.on("user/modifyGroupName", req -> {
			String me = id(server.user(req));
			Map<String, Object> room = room(state, req.get("groupId"), me);
			String name = req.get("newName") == null ? "" : req.get("newName").trim();
			if (!me.equals(room.get("ownerId"))) {
				throw new Server.Refused("没有权限");
			}
			if (name.isEmpty()) {
				throw new Server.Refused("群名称不能为空");
			}
			room.put("roomname", name);
			return Server.ok();
		});

		// The owner in creatersList (first page only), the other members a page at a time.
		server.on("user/getGroupMemberList", req -> {
			String me = id(server.user(req));
			Map<String, Object> room = room(state, req.get("groupId"), me);
			List<Object> creators = new ArrayList<Object>();
			List<Object> others = new ArrayList<Object>();
			for (String id : members(state, room)) {
				(id.equals(room.get("ownerId")) ? creators : others).add(person(state, id));
			}
			Map<String, Object> reply = reply("creatersList", page(creators, req.get("pageIndex"), "1"));
			reply.put("membersList", page(others, req));
			return reply;
		});

		// The app's receipt of each chat message it got (SmackImpl.messageReceived), kept once a packet.
		server.on("im/messageReceived", req -> {
			String me = id(server.user(req));
			for (Map<String, Object> row : state.findAll("chatReceipts", "packetId", req.get("packetId"))) {
				if (me.equals(row.get("userId"))) {
					return Server.ok();
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>(req.fields);
			row.remove("token");
			row.put("time", AccountApi.now());
			state.insert("chatReceipts", row);
			return Server.ok();
		});

		// The app has stored the unreadChatInfo pushed to it.
		server.on("recUnreadChatInfo", req -> {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", id(server.user(req)));
			row.put("time", AccountApi.now());
			state.insert("chatInfoReceipts", row);
			return Server.ok();
		});
	}

	private static String id(Map<String, Object> user) {
		return user.get("userId").toString();
	}

	private static long number(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	private static Map<String, Object> reply(String key, Object value) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put(key, value);
		return reply;
	}

	/** A user as the lists show one; a user without a nickname is "id" and the id, as the chat names one. */
	static Map<String, Object> person(State state, Object userId) {
		Map<String, Object> user = state.find("users", "userId", userId);
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		Object nick = user.get("nickName");
		p.put("userId", userId.toString());
		p.put("nickName", nick == null || "".equals(nick) ? "id" + userId : nick);
		p.put("headImg", user.get("headImg") == null ? "" : user.get("headImg"));
		p.put("orientHeadImg", user.get("orientHeadImg") == null ? "" : user.get("orientHeadImg"));
		return p;
	}

	private static Map<String, Object> friendRow(State state, String userId, String friendUserId) {
		for (Map<String, Object> row : state.findAll("friends", "userId", userId)) {
			if (String.valueOf(row.get("friendUserId")).equals(friendUserId)) {
				return row;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> waiting(State state, String userId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : state.findAll("friendRequests", "friendUserId", userId)) {
			if (number(row.get("status")) == PENDING) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, Object> requestTo(State state, String userId, String id) {
		Map<String, Object> request = state.find("friendRequests", "id", id);
		if (request == null || !userId.equals(String.valueOf(request.get("friendUserId")))) {
			throw new Server.Refused("该请求不存在");
		}
		return request;
	}

	/** The room of a groupId (a bare id or a room jid) that the user is in. */
	private static Map<String, Object> room(State state, String groupId, String userId) {
		Map<String, Object> room = groupId == null ? null : state.find("rooms", "roomId", groupId.split("@")[0]);
		if (room == null) {
			throw new Server.Refused("群不存在");
		}
		if (!members(state, room).contains(userId)) {
			throw new Server.Refused("你不在该群中");
		}
		return room;
	}

	private static List<String> members(State state, Map<String, Object> room) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> row : state.findAll("roomMembers", "roomId", room.get("roomId"))) {
			ids.add(row.get("userId").toString());
		}
		return ids;
	}

	/** A room as MyGroupsObj reads it; groupActor "3" marks its owner, who may rename it and remove members. */
	private static Map<String, Object> group(State state, Map<String, Object> room, String userId) {
		Map<String, Object> owner = person(state, room.get("ownerId"));
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("id", room.get("roomId"));
		g.put("groupId", room.get("roomId"));
		g.put("groupTitle", room.get("roomname"));
		g.put("groupDes", room.get("roomdesc") == null ? "" : room.get("roomdesc"));
		g.put("headImg", room.get("roomimg") == null ? "" : room.get("roomimg"));
		g.put("createTime", String.valueOf(room.get("createTime")));
		g.put("groupActor", userId.equals(room.get("ownerId")) ? "3" : "1");
		g.put("count", String.valueOf(members(state, room).size()));
		g.put("memberCreateUserId", owner.get("userId"));
		g.put("memberCreateNickName", owner.get("nickName"));
		g.put("memberCreateHeadImg", owner.get("headImg"));
		g.put("businessRoomType", room.get("businessType") == null ? "0" : room.get("businessType"));
		return g;
	}

	private static List<Object> page(List<Object> list, Request req) {
		return page(list, req.get("pageIndex"), req.get("pageSize"));
	}

	/** The page of the list that pageIndex (from 1) and pageSize ask for; the whole list without them. */
	private static List<Object> page(List<Object> list, String pageIndex, String pageSize) {
		if (pageIndex == null || pageSize == null) {
			return list;
		}
		int size = Integer.parseInt(pageSize);
		int from = Math.min(list.size(), (Integer.parseInt(pageIndex) - 1) * size);
		return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + size)));
	}
}
