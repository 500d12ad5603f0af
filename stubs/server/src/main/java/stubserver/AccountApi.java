// Part of the stand-in for the app's backend: the account calls (SMS code, login, registration,
// password reset, profile, version, app start and finish, uploads). The replies are the shapes that the app's
// UserParser, UserInfoParser, CommonParser, AppParser and FileUploadParser read.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountApi {
	/** A code older than this (seconds) is stale. */
	static final long CODE_LIFE = 300;
	/** A token lasts this long (seconds). */
	static final long TOKEN_LIFE = 30L * 24 * 3600;
	private static final SecureRandom random = new SecureRandom();

	public static void register(Server server) {
		State state = server.state;

		server.on("common/sendSmsCode", req -> {
			String phone = req.get("phoneNum");
			if (phone == null || !phone.matches("1\\d{10}")) {
				throw new Server.Refused("手机号格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			state.table("smsCodes").removeAll(state.findAll("smsCodes", "phoneNum", phone));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("phoneNum", phone);
			row.put("code", code);
			row.put("sentAt", now());
			state.insert("smsCodes", row);
			System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
			return Server.ok();
		});

		server.on("common/userLogin", req -> {
			String phone = req.get("account");
			useCode(state, phone, req.get("code"));
			Map<String, Object> user = state.find("users", "phoneNum", phone);
			if (user == null) {
				user = new LinkedHashMap<String, Object>();
				user.put("userId", state.newId());
				user.put("phoneNum", phone);
				user.put("userPwd", token().substring(0, 12));
				state.insert("users", user);
			}
			user.put("token", token());
			user.put("tokenExpires", now() + TOKEN_LIFE);
			Map<String, Object> reply = profile(state, user, (String) user.get("userId"));
			reply.keySet().retainAll(List.of("userId", "nickName", "headImg", "orientHeadImg", "backGroupImg",
					"userType"));
			for (String field : new String[] {"token", "tokenExpires", "userPwd"}) {
				reply.put(field, user.get(field));
			}
			return reply;
		});

		// RegistActivity: a new account for the phone, with the code sent to it; its password is
		// the one the app then signs in to chat with.
		server.on("common/userRegist", req -> {
			String phone = req.get("phoneNum");
			if (state.find("users", "phoneNum", phone) != null) {
				throw new Server.Refused("该手机号已注册，请直接登录");
			}
			useCode(state, phone, req.get("iphoneCode"));
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("userId", state.newId());
			user.put("phoneNum", phone);
			user.put("userPwd", req.get("pwd"));
			user.put("nickName", req.get("nickName"));
			user.put("userType", Integer.parseInt(req.get("userType")));
			user.put("atSchool", Integer.parseInt(req.get("atSchool")));
			state.insert("users", user);
			return Server.ok();
		});

		// ResetPwdActivity: a new password for a registered phone, with the code sent to it.
		server.on("common/resetPwd", req -> {
			Map<String, Object> user = state.find("users", "phoneNum", req.get("phoneNum"));
			if (user == null) {
				throw new Server.Refused("该手机号未注册");
			}
			useCode(state, req.get("phoneNum"), req.get("iphoneCode"));
			user.put("userPwd", req.get("pwd"));
			return Server.ok();
		});

		// The own profile (MeFragment) or another user's (UserInfoActivity): a signed-in call.
		server.on("common/getUserInfo", req -> {
			server.user(req);
			return profileOf(state, req);
		});

		// UserInfoActivity2: the viewer's userId and token come only when signed in.
		server.on("getUserInfo", req -> {
			if (req.get("userId") != null) {
				server.user(req);
			}
			return profileOf(state, req);
		});

		// The download is the record itself, kept as a file this server serves at its own address.
		Server.Handler version = req -> {
			Map<String, Object> reply = new LinkedHashMap<String, Object>(state.object("version"));
			String id = state.putFile(Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
			reply.put("downLoadUrl", req.fileUrl(id));
			return reply;
		};
		server.on("common/getVersionInfo", version);
		server.on("getVersionInfo", version);

		// ChoiceCityActivity's hot cities (HotCityParser): the seed's cities marked hot.
		server.on("common/getHotCityList", req -> {
			List<Object> cities = new ArrayList<Object>();
			for (Map<String, Object> city : state.findAll("cities", "hot", "true")) {
				cities.add(Map.of("city", city.get("cityName")));
			}
			return Map.of("cityList", cities);
		});

		for (String event : new String[] {"appStarted", "appFinished"}) {
			server.on("common/" + event, req -> {
				Map<String, Object> row = new LinkedHashMap<String, Object>(req.fields);
				row.put("event", event);
				row.put("time", now());
				state.insert("appEvents", row);
				return Server.ok();
			});
		}

		Server.Handler upload = req -> {
			server.user(req);
			if (req.file == null) {
				throw new Server.Refused("请选择文件");
			}
			String id = state.putFile(req.file, req.fileType);
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("fileUploadId", id);
			reply.put("headImg", req.fileUrl(id));
			reply.put("orientHeadImg", req.fileUrl(id));
			return reply;
		};
		server.on("user/uploadImgFile", upload);
		server.on("user/uploadHeadImgFile", upload);
	}

	private static Map<String, Object> profileOf(State state, Request req) {
		Map<String, Object> target = state.find("users", "userId", req.get("targetUserId"));
		if (target == null) {
			throw new Server.Refused("用户不存在");
		}
		return profile(state, target, req.get("userId"));
	}

	/**
	 * A user's profile as the viewer sees it (the shape UserInfoParser reads): the user's row over
	 * the defaults below, less what stays private, with the viewer's relations to the user and
	 * counts from the tables friends {userId, friendUserId}, follows and blocks {userId,
	 * targetUserId}, favs, activities, activityJoins, circles and schoolFollows {userId}; circleList
	 * holds the user's report to the old school (the circles marked report "1" by publishAlumniReport).
	 */
	static Map<String, Object> profile(State state, Map<String, Object> user, String viewerId) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		for (String field : new String[] {"nickName", "headImg", "orientHeadImg", "backGroupImg",
				"schoolName", "schoolTime", "className", "individuality", "homeTown", "city", "maritalStatus",
				"schoolEntredList", "companyDes", "des", "admins"}) {
			p.put(field, "");
		}
		p.put("userType", 0);
		p.put("sex", -1);
		p.put("age", "0");
		p.put("birthday", 0);
		p.put("entranceTime", 0);
		p.put("graduateTime", "0");
		p.put("remainIncome", "0.00");
		p.put("imgList", new ArrayList<Object>());
		p.put("circleList", state.findAll("circles", "userId", user.get("userId")).stream()
				.filter(c -> "1".equals(c.get("report"))).toList());
		p.putAll(user);
		p.keySet().removeAll(List.of("token", "tokenExpires", "userPwd", "customService"));
		String id = (String) user.get("userId");
		if (!id.equals(viewerId)) {
			p.remove("phoneNum");
		}
		p.put("isFriend", has(state, "friends", viewerId, "friendUserId", id));
		p.put("isFollowed", has(state, "follows", viewerId, "targetUserId", id));
		p.put("deFriend", has(state, "blocks", viewerId, "targetUserId", id));
		p.put("followerCount", state.findAll("follows", "userId", id).size());
		p.put("fanCount", state.findAll("follows", "targetUserId", id).size());
		p.put("favsCount", state.findAll("favs", "userId", id).size());
		p.put("postActivityCount", state.findAll("activities", "userId", id).size());
		p.put("activityJoinCount", state.findAll("activityJoins", "userId", id).size());
		p.put("userCircleCount", state.findAll("circles", "userId", id).size());
		p.put("userFollowSchoolCount", state.findAll("schoolFollows", "userId", id).size());
		return p;
	}

	/** "1" when the table holds a row from the viewer to the user, else "0". */
	private static String has(State state, String table, String viewerId, String field, String id) {
		for (Map<String, Object> row : state.findAll(table, "userId", viewerId)) {
			if (id.equals(String.valueOf(row.get(field)))) {
				return "1";
			}
		}
		return "0";
	}

	/** Checks the SMS code last sent to the phone, which then can't be used again. */
	private static void useCode(State state, String phone, String code) {
		Map<String, Object> sms = state.find("smsCodes", "phoneNum", phone);
		if (sms == null || !sms.get("code").equals(code)) {
			throw new Server.Refused("验证码错误");
		}
		if (now() - (Long) sms.get("sentAt") > CODE_LIFE) {
			throw new Server.Refused("验证码已过期，请重新获取");
		}
		state.table("smsCodes").remove(sms);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
