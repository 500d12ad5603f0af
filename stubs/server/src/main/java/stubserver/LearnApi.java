// Part of the stand-in for the app's backend: learning to drive (home list, coaches, trainers, classes, enrolment and payment, customer service, trial booking, student tasks, invitations and rewards).
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LearnApi {
	public static void register(Server server) {
		State state = server.state;
		// The home list (HomeFragment, MainDataParser): the trainers of the city the app is set to
		// (LocateCity; "广州" matches "广州市"; every trainer when none is sent) with their classes,
		// the students in those classes (appliedCarCount), the ads (adList, as JSON text), and the
		// user's open tasks (table "tasks" {userId, finished}) when signed in. A token that doesn't
		// hold gives the msg with needReLogin 1, which sends the app to the login screen.
		server.on("common/getMainList", req -> {
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			int taskCount = 0;
			if (req.get("userId") != null) {
				try {
					server.user(req);
				} catch (Server.Refused e) {
					reply.put("msg", e.getMessage());
					reply.put("needReLogin", 1);
					return reply;
				}
				for (Map<String, Object> task : state.findAll("tasks", "userId", req.get("userId"))) {
					taskCount += Boolean.TRUE.equals(task.get("finished")) ? 0 : 1;
				}
			}
			// kept on the user's row for the calls that send no city (common/findTrainerList)
			String city = city(server, req);
			int applied = 0;
			List<Map<String, Object>> trainers = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : state.findAll("users", "userType", 1)) {
				if (city != null && !String.valueOf(user.get("city")).replaceAll("市$", "").equals(city.replaceAll("市$", ""))) {
					continue;
				}
				Map<String, Object> trainer = new LinkedHashMap<String, Object>();
				for (String field : new String[] {"userId", "nickName", "headImg", "trainAge", "trainStar", "trainPlace", "passrate"}) {
					trainer.put(field, user.get(field));
				}
				List<Map<String, Object>> classes = state.findAll("classes", "trainerId", user.get("userId"));
				for (Map<String, Object> c : classes) {
					applied += trainingCount(state, c);
				}
				trainer.put("classList", classes);
				trainers.add(trainer);
			}
			reply.put("appliedCarCount", applied);
			reply.put("adList", Json.write(state.table("ads")));
			reply.put("trainerList", trainers);
			reply.put("taskCount", taskCount);
			return reply;
		});

		coaches(server);
		enrolment(server);
		tasks(server);
		invites(server);
	}

	/** The most coaches that take one student task. */
	static final int MAX_CATCH = 5;
	/** The merchant's ids at Alipay (partner) and WeChat Pay (app), named in the pay information. */
	static final String PARTNER = "2088000000000000";
	static final String WECHAT_APP = "wx0000000000000000";
	/** The class codes (serviceType) the app knows; 600 and 700 are booked by the hour. */
	private static final List<String> SERVICE_TYPES = List.of("0", "100", "200", "300", "400", "500", "600", "700");

	/** Coaches, their classes, comments and sign-ups; the customer service. */
	private static void coaches(Server server) {
		State state = server.state;

		// type 1: nearest first, 2: best rated, 3: best pass rate; trainType 1 C1, 2 C2.
		server.on("common/findTrainerList", req -> {
			String city = city(server, req);
			double[] origin = centre(state, city);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> coach : state.findAll("users", "userType", 1)) {
				if ((req.get("trainType") == null || req.get("trainType").equals(String.valueOf(coach.get("trainType"))))
						&& (city == null || sameCity(city, coach.get("city")))) {
					list.add(trainer(state, coach, origin));
				}
			}
			String type = req.get("type");
			Comparator<Map<String, Object>> order = "2".equals(type) ? byNumber("trainStar").reversed()
					: "3".equals(type) ? byNumber("passrate").reversed() : byNumber("distance");
			list.sort(order);
			Map<String, Object> reply = Server.ok();
			reply.put("trainerList", page(list, req));
			return reply;
		});

		server.on("common/getTrainerInfo", req -> {
			double[] origin = centre(state, city(server, req));
			Map<String, Object> coach = coach(state, req.get("targetUserId"));
			String id = (String) coach.get("userId");
			Map<String, Object> t = trainer(state, coach, origin);
			t.put("userType", coach.get("userType"));
			for (String f : new String[] {"sex", "age", "province", "city", "trainDes", "carDes"}) {
				t.put(f, coach.get(f));
			}
			List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> car : state.findAll("cars", "trainerId", id)) {
				Map<String, Object> pic = new LinkedHashMap<String, Object>(car);
				pic.remove("trainerId");
				pic.put("headImg", car.get("thumbUrl"));
				pic.put("orientHeadImg", car.get("orientUrl"));
				cars.add(pic);
			}
			t.put("carImgList", cars);
			List<Map<String, Object>> comments = comments(state, id);
			t.put("commentCount", comments.size());
			t.put("commentList", after(comments, null, 25));
			List<Map<String, Object>> signups = signups(state, id);
			t.put("signCount", signups.size());
			t.put("signupList", after(signups, null, 25));
			Map<String, Object> reply = Server.ok();
			reply.put("userInfo", t);
			return reply;
		});

		// The pages after the first, which getTrainerInfo gives: the rows older than recentTime.
		server.on("common/getCommentAboutUser", req -> {
			List<Map<String, Object>> rows = comments(state, (String) coach(state, req.get("targetUserId")).get("userId"));
			Map<String, Object> reply = Server.ok();
			reply.put("commentList", after(rows, req.get("recentTime"), size(req, 25)));
			return reply;
		});

		server.on("common/getSignupAboutUser", req -> {
			List<Map<String, Object>> rows = signups(state, (String) coach(state, req.get("targetUserId")).get("userId"));
			Map<String, Object> reply = Server.ok();
			reply.put("signupList", after(rows, req.get("recentTime"), size(req, 25)));
			return reply;
		});

		server.on("common/getTrainClassDetail", req -> {
			city(server, req);
			Map<String, Object> reply = Server.ok();
			reply.put("classInfo", classJson(state, classRow(state, req.get("classId"))));
			return reply;
		});

		server.on("common/getTrainerCount", req -> {
			String city = city(server, req);
			int count = 0;
			for (Map<String, Object> coach : state.findAll("users", "userType", 1)) {
				if (sameCity(city, coach.get("city"))) {
					count++;
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("trainerCount", count);
			return reply;
		});

		server.on("common/searchOnlineCustomService", req -> {
			server.user(req);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : state.findAll("users", "customService", true)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (String f : new String[] {"userId", "nickName", "headImg"}) {
					item.put(f, u.getOrDefault(f, ""));
				}
				users.add(item);
			}
			Map<String, Object> reply = Server.ok();
			reply.put("userList", users);
			return reply;
		});
	}

	/** The coupons that fit a class, the orders of an enrolment and the pay information of an order. */
	private static void enrolment(Server server) {
		State state = server.state;

		// The user's coupons that the class can use, the one that leaves the least to pay first.
		server.on("user/getClassMatchCouponList", req -> {
			Map<String, Object> user = server.user(req);
			Map<String, Object> cls = classRow(state, req.get("classId"));
			BigDecimal price = new BigDecimal(String.valueOf(cls.get("price")));
			List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : state.findAll("coupons", "userId", user.get("userId"))) {
				if (fits(c, cls)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>(c);
					item.remove("userId");
					coupons.add(item);
				}
			}
			coupons.sort(Comparator.comparing((Map<String, Object> c) -> toPay(price, (String) c.get("money"))));
			coupons = page(coupons, req);
			int total = 0;
			for (Map<String, Object> c : coupons) {
				total += Integer.parseInt((String) c.get("money"));
			}
			Map<String, Object> reply = Server.ok();
			reply.put("totalCouponMoney", total);
			reply.put("couponList", coupons);
			return reply;
		});

		for (boolean hourly : new boolean[] {false, true}) {
			server.on(hourly ? "order/buyHourTrainOrder" : "order/buyLicenseOrder", req -> {
				Map<String, Object> user = server.user(req);
				city(server, req);
				Map<String, Object> cls = classRow(state, req.get("classId"));
				if (hourly(cls) != hourly) {
					throw new Server.Refused("班级类型不符");
				}
				if (blank(req.get("realName")) || blank(req.get("idNum")) || blank(req.get("phoneNum"))) {
					throw new Server.Refused("姓名，身份证，手机号必填");
				}
				if (!req.get("idNum").matches("\\d{14}[0-9a-zA-Z]|\\d{17}[0-9a-zA-Z]")) {
					throw new Server.Refused("身份证不符合规则");
				}
				List<Long> times = null;
				if (hourly) {
					times = startTimes(req.get("classTimeList"), "classTimeList");
					if (times.isEmpty()) {
						throw new Server.Refused("请选择时间");
					}
					if (!free(state, cls, times)) {
						throw new Server.Refused("所选时间已被预约，请重新选择");
					}
				} else if (trainingCount(state, cls) >= Integer.parseInt((String) cls.get("maxTrainCount"))) {
					throw new Server.Refused("该班级已满额");
				}
				Map<String, Object> coupon = null;
				if (req.get("couponId") != null) {
					coupon = state.find("coupons", "id", req.get("couponId"));
					if (coupon == null || !user.get("userId").equals(coupon.get("userId")) || !fits(coupon, cls)) {
						throw new Server.Refused("优惠券不可用");
					}
				}
				Map<String, Object> task = null;
				if (req.get("taskId") != null) {
					task = state.find("tasks", "taskId", req.get("taskId"));
					if (task == null || !user.get("userId").equals(task.get("userId"))) {
						throw new Server.Refused("学车任务不存在");
					}
				}
				// The price is the one the enrolment screen shows: the class's, less the coupon only.
				Map<String, Object> priced = new LinkedHashMap<String, Object>(cls);
				priced.put("bonus", "0");
				Map<String, Object> order = OrderApi.newOrder(state, (String) user.get("userId"), priced,
						String.valueOf(cls.get("serviceType")), times, coupon);
				for (String f : new String[] {"realName", "idNum", "phoneNum", "studyMessage", "taskId"}) {
					order.put(f, req.get(f));
				}
				if (task != null) {
					for (Map<String, Object> c : state.findAll("taskCatches", "taskId", task.get("taskId"))) {
						if (c.get("trainerId").equals(cls.get("trainerId"))) {
							c.put("catched", 2);
						}
					}
				}
				if (((BigDecimal) order.get("userPayPrice")).signum() == 0) {
					OrderApi.paid(order, "coupon");
				}
				Map<String, Object> reply = Server.ok();
				reply.put("orderId", Integer.parseInt((String) order.get("id")));
				return reply;
			});
		}

		// The order information that the Alipay client pays with.
		server.on("order/alipay/payProductByAliapay", req -> {
			Map<String, Object> order = unpaid(state, server.user(req), req.get("orderId"));
			Map<String, Object> reply = Server.ok();
			reply.put("payInfo", "partner=\"" + PARTNER + "\"&out_trade_no=\"" + order.get("out_trade_no")
					+ "\"&subject=\"学车订单\"&total_fee=\"" + order.get("userPayPrice") + "\"");
			return reply;
		});

		// The pay request that the WeChat client pays with (its fields as PayReq takes them).
		server.on("order/tenpay/payProductByTenpay", req -> {
			Map<String, Object> order = unpaid(state, server.user(req), req.get("orderId"));
			Map<String, Object> pay = new LinkedHashMap<String, Object>();
			pay.put("appid", WECHAT_APP);
			pay.put("partnerid", PARTNER);
			pay.put("prepayid", "wx" + order.get("out_trade_no"));
			pay.put("noncestr", state.newId());
			pay.put("timestamp", String.valueOf(AccountApi.now()));
			pay.put("package", "Sign=WXPay");
			pay.put("sign", sha1(Json.write(pay)));
			Map<String, Object> reply = Server.ok();
			reply.put("payInfo", pay);
			return reply;
		});
	}

	/**
	 * A student's task: the licence type, class and place wanted (and for an hourly class the
	 * hours). The coaches of that city who teach that class for that licence take it, up to
	 * MAX_CATCH, in table "taskCatches" {taskId, trainerId, classId, catched (1 taken, 2 chosen)}.
	 */
	private static void tasks(Server server) {
		State state = server.state;

		server.on("task/postTask", req -> {
			Map<String, Object> user = server.user(req);
			city(server, req);
			String userId = (String) user.get("userId");
			if (openTask(state, userId) != null) {
				throw new Server.Refused("您还有进行中的学车任务，请先关闭");
			}
			String serviceType = req.get("serviceType");
			if (!"1".equals(req.get("trainType")) && !"2".equals(req.get("trainType"))) {
				throw new Server.Refused("请选择驾照类型");
			}
			if (!SERVICE_TYPES.contains(serviceType)) {
				throw new Server.Refused("请选择班级类型");
			}
			if (blank(req.get("city")) || blank(req.get("district"))) {
				throw new Server.Refused("请选择地区");
			}
			int type = Integer.parseInt(serviceType);
			List<Long> times = new ArrayList<Long>();
			if (type >= 600) {
				times = startTimes(req.get("learnTimeList"), "learnTimeList");
				if (times.isEmpty() || Collections.min(times) <= AccountApi.now()) {
					throw new Server.Refused("请选择时间段");
				}
			}
			Map<String, Object> task = new LinkedHashMap<String, Object>();
			task.put("taskId", Integer.parseInt(state.newId()));
			task.put("userId", userId);
			task.put("serviceType", type);
			task.put("trainType", Integer.parseInt(req.get("trainType")));
			task.put("city", req.get("city"));
			task.put("district", req.get("district"));
			List<Map<String, Object>> learnTimes = new ArrayList<Map<String, Object>>();
			for (Long t : times) {
				learnTimes.add(new LinkedHashMap<String, Object>(Map.of("startTime", t)));
			}
			task.put("learnTimeList", learnTimes);
			task.put("studyMessage", req.get("studyMessage") == null ? "" : req.get("studyMessage"));
			task.put("modifyTime", AccountApi.now());
			task.put("finished", false);
			int notified = 0;
			for (Map<String, Object> coach : state.findAll("users", "userType", 1)) {
				if (!sameCity(req.get("city"), coach.get("city")) || !req.get("trainType").equals(String.valueOf(coach.get("trainType")))) {
					continue;
				}
				notified++;
				for (Map<String, Object> cls : state.findAll("classes", "trainerId", coach.get("userId"))) {
					if (serviceType.equals(String.valueOf(cls.get("serviceType"))) && (type < 600 || free(state, cls, times))
							&& state.findAll("taskCatches", "taskId", task.get("taskId")).size() < MAX_CATCH) {
						Map<String, Object> c = new LinkedHashMap<String, Object>();
						c.put("taskId", task.get("taskId"));
						c.put("trainerId", coach.get("userId"));
						c.put("classId", cls.get("classId"));
						c.put("catched", 1);
						c.put("modifyTime", String.valueOf(AccountApi.now()));
						state.insert("taskCatches", c);
						break;
					}
				}
			}
			task.put("noticeTrainerCount", notified);
			state.insert("tasks", task);
			int caught = state.findAll("taskCatches", "taskId", task.get("taskId")).size();
			if (caught > 0) {
				server.chat.push(userId, Map.of("unreadTask", caught));
			}
			return Server.ok();
		});

		// The student's open task with the coaches that took it; none open gives a task with no
		// trainerList, which the app reads as expired.
		server.on("task/getCatchTaskList", req -> {
			Map<String, Object> task = openTask(state, (String) server.user(req).get("userId"));
			Map<String, Object> reply = Server.ok();
			reply.put("taskInfo", task == null ? new LinkedHashMap<String, Object>() : taskJson(state, task, req));
			return reply;
		});

		server.on("task/finishTask", req -> {
			Map<String, Object> task = state.find("tasks", "taskId", req.get("taskId"));
			if (task == null || !task.get("userId").equals(server.user(req).get("userId")) || (Boolean) task.get("finished")) {
				throw new Server.Refused("学车任务不存在或已关闭");
			}
			task.put("finished", true);
			return Server.ok();
		});

		// The coaches that took the student's latest task, open or closed.
		server.on("task/getHistoryCatchTaskList", req -> {
			List<Map<String, Object>> tasks = state.findAll("tasks", "userId", server.user(req).get("userId"));
			Map<String, Object> info = new LinkedHashMap<String, Object>(Map.of("trainerList", List.of()));
			if (!tasks.isEmpty()) {
				info = taskJson(state, tasks.get(tasks.size() - 1), req);
			}
			Map<String, Object> reply = Server.ok();
			reply.put("taskInfo", info);
			return reply;
		});
	}

	/**
	 * Invitations: the reward rate (seed "invite"), the coupons of a first share (invite
	 * "shareCoupons"; table "shareReceives" keeps each share) and the rewards the user earned from
	 * invited friends (table "shareRewards" {userId, nickName, type reg or study, money}).
	 */
	private static void invites(Server server) {
		State state = server.state;

		server.on("user/getInviteInfo", req -> {
			server.user(req);
			Map<String, Object> reply = Server.ok();
			reply.put("earnRate", state.object("invite").get("earnRate"));
			return reply;
		});

		// type: 0 WeChat, 1 Moments, 2 QQ, 3 QZone.
		server.on("user/shareReceive", req -> {
			String userId = (String) server.user(req).get("userId");
			boolean first = state.findAll("shareReceives", "userId", userId).isEmpty();
			Map<String, Object> share = new LinkedHashMap<String, Object>();
			share.put("userId", userId);
			share.put("type", req.get("type"));
			share.put("modifyTime", AccountApi.now());
			state.insert("shareReceives", share);
			List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
			int total = 0;
			if (first) {
				for (Object o : (List<?>) state.object("invite").get("shareCoupons")) {
					Map<?, ?> def = (Map<?, ?>) o;
					Map<String, Object> c = new LinkedHashMap<String, Object>(OrderApi.giveCoupon(state, userId,
							((Number) def.get("money")).intValue(), ((Number) def.get("usetype")).intValue(),
							((Number) def.get("days")).intValue()));
					c.remove("userId");
					coupons.add(c);
					total += ((Number) def.get("money")).intValue();
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("totalCouponMoney", total);
			reply.put("couponList", coupons);
			return reply;
		});

		server.on("user/getShareRewardSum", req -> {
			String userId = (String) server.user(req).get("userId");
			BigDecimal reg = BigDecimal.ZERO;
			BigDecimal study = BigDecimal.ZERO;
			int regCount = 0;
			int studyCount = 0;
			for (Map<String, Object> r : state.findAll("shareRewards", "userId", userId)) {
				BigDecimal money = new BigDecimal((String) r.get("money"));
				if ("reg".equals(r.get("type"))) {
					reg = reg.add(money);
					regCount++;
				} else {
					study = study.add(money);
					studyCount++;
				}
			}
			Map<String, Object> reply = Server.ok();
			reply.put("regMoney", reg.toPlainString());
			reply.put("regUserCount", regCount);
			reply.put("studyEarnMoney", study.toPlainString());
			reply.put("studyUserCount", studyCount);
			reply.put("totalEarnMoney", reg.add(study).toPlainString());
			return reply;
		});

		server.on("user/getShareRewardList", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : state.findAll("shareRewards", "userId", server.user(req).get("userId"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (String f : new String[] {"nickName", "money", "modifyTime"}) {
					item.put(f, r.get(f));
				}
				rows.add(item);
			}
			Map<String, Object> reply = Server.ok();
			reply.put("rewardList", after(rows, req.get("recentTime"), size(req, 10)));
			return reply;
		});
	}

	/**
	 * The city of the call: its LocateCity, which is kept on the signed-in user's row, else the one
	 * last kept there; null when neither is known. A call that names a user must hold its token.
	 */
	private static String city(Server server, Request req) {
		Map<String, Object> user = req.get("userId") == null ? null : server.user(req);
		String city = req.get("LocateCity");
		if (city != null && user != null) {
			user.put("locateCity", city);
		}
		return city != null || user == null ? city : (String) user.get("locateCity");
	}

	/** "广州" and "广州市" are the same city. */
	private static boolean sameCity(String a, Object b) {
		return a != null && b != null && a.replaceAll("市$", "").equals(String.valueOf(b).replaceAll("市$", ""));
	}

	/** The centre (lat, lon) of a city of the seed, or null. */
	private static double[] centre(State state, String city) {
		for (Map<String, Object> c : state.table("cities")) {
			if (sameCity(city, c.get("cityName")) && c.get("lat") != null) {
				return new double[] {((Number) c.get("lat")).doubleValue(), ((Number) c.get("lon")).doubleValue()};
			}
		}
		return null;
	}

	private static Map<String, Object> coach(State state, String userId) {
		Map<String, Object> coach = state.find("users", "userId", userId);
		if (coach == null || !"1".equals(String.valueOf(coach.get("userType")))) {
			throw new Server.Refused("教练不存在");
		}
		return coach;
	}

	/** A coach as TrainerInfo and Trainer read one, with the distance (metres) from origin when known. */
	private static Map<String, Object> trainer(State state, Map<String, Object> coach, double[] origin) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		for (String f : new String[] {"userId", "nickName", "headImg", "trainAge", "trainStar", "trainType", "trainPlace",
				"passrate"}) {
			t.put(f, coach.getOrDefault(f, ""));
		}
		t.put("star", Double.parseDouble(String.valueOf(coach.get("trainStar"))));
		if (origin != null && coach.get("lat") != null) {
			t.put("distance", String.valueOf(Math.round(metres(origin, ((Number) coach.get("lat")).doubleValue(),
					((Number) coach.get("lon")).doubleValue()))));
		}
		List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> cls : state.findAll("classes", "trainerId", coach.get("userId"))) {
			classes.add(classJson(state, cls));
		}
		t.put("classList", classes);
		return t;
	}

	private static double metres(double[] from, double lat, double lon) {
		double dLat = Math.toRadians(lat - from[0]);
		double dLon = Math.toRadians(lon - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	/** Ascending by a field read as a number; rows without it go last. */
	private static Comparator<Map<String, Object>> byNumber(String field) {
		return Comparator.comparing(r -> r.get(field) == null ? null : Double.valueOf(String.valueOf(r.get(field))),
				Comparator.nullsLast(Comparator.naturalOrder()));
	}

	private static Map<String, Object> classRow(State state, String classId) {
		Map<String, Object> cls = state.find("classes", "classId", classId);
		if (cls == null) {
			throw new Server.Refused("班级不存在");
		}
		return cls;
	}

	private static boolean hourly(Map<String, Object> cls) {
		return Integer.parseInt(String.valueOf(cls.get("serviceType"))) >= 600;
	}

	/**
	 * A class as ClassInfo reads it: the students it has now, and for an hourly class the hours
	 * (8:00 to 21:00, today and the six days after) with busy "1" where past or booked.
	 */
	private static Map<String, Object> classJson(State state, Map<String, Object> cls) {
		Map<String, Object> c = new LinkedHashMap<String, Object>(cls);
		c.put("trainingCount", String.valueOf(trainingCount(state, cls)));
		List<Map<String, Object>> slots = new ArrayList<Map<String, Object>>();
		if (hourly(cls)) {
			List<Long> booked = booked(state, cls);
			ZoneId zone = ZoneId.systemDefault();
			LocalDate today = LocalDate.now(zone);
			for (int d = 0; d < 7; d++) {
				for (int h = 8; h < 22; h++) {
					long start = today.plusDays(d).atTime(h, 0).atZone(zone).toEpochSecond();
					boolean busy = start <= AccountApi.now() || booked.contains(start);
					slots.add(new LinkedHashMap<String, Object>(Map.of("startTime", String.valueOf(start), "busy", busy ? "1" : "0")));
				}
			}
		}
		c.put("classTimeList", slots);
		return c;
	}

	/** The orders of a class that hold a place: not cancelled, and not unpaid past their time. */
	private static List<Map<String, Object>> holding(State state, String field, Object value) {
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : state.findAll("orders", field, value)) {
			boolean lapsed = "0".equals(o.get("status")) && AccountApi.now() - (Long) o.get("dateLine") >= OrderApi.UNPAID_LIFE;
			if (!"100".equals(o.get("status")) && !lapsed) {
				orders.add(o);
			}
		}
		return orders;
	}

	private static int trainingCount(State state, Map<String, Object> cls) {
		return Integer.parseInt(String.valueOf(cls.get("trainingCount"))) + holding(state, "classId", cls.get("classId")).size();
	}

	private static List<Long> booked(State state, Map<String, Object> cls) {
		List<Long> times = new ArrayList<Long>();
		for (Map<String, Object> o : holding(state, "classId", cls.get("classId"))) {
			for (Object t : (List<?>) o.get("learnTimeList")) {
				times.add(((Number) ((Map<?, ?>) t).get("startTime")).longValue());
			}
		}
		return times;
	}

	/** Whether each time is the start of one of the class's hours that is still free. */
	private static boolean free(State state, Map<String, Object> cls, List<Long> times) {
		List<Long> booked = booked(state, cls);
		for (Long t : times) {
			ZonedDateTime at = Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault());
			if (t <= AccountApi.now() || at.getMinute() != 0 || at.getHour() < 8 || at.getHour() > 21 || booked.contains(t)) {
				return false;
			}
		}
		return true;
	}

	/** The start times (seconds) in a JSON text {"key":[{"startTime":..}]}, as the app sends them. */
	private static List<Long> startTimes(String json, String key) {
		List<Long> times = new ArrayList<Long>();
		try {
			for (Object item : (List<?>) ((Map<?, ?>) Json.parse(json)).get(key)) {
				times.add(Long.parseLong(String.valueOf(((Map<?, ?>) item).get("startTime"))));
			}
		} catch (RuntimeException e) {
			times.clear();
		}
		return times;
	}

	/** A coupon the class can use: unused, in date, of the class's kind (1 包过班, 2 小时班). */
	private static boolean fits(Map<String, Object> coupon, Map<String, Object> cls) {
		return coupon.get("orderId") == null && Long.parseLong((String) coupon.get("finishTime")) >= AccountApi.now()
				&& ((Number) coupon.get("usetype")).intValue() == (hourly(cls) ? 2 : 1);
	}

	/** What is left to pay of a price with a coupon of that money (-N: pay N). */
	private static BigDecimal toPay(BigDecimal price, String money) {
		BigDecimal m = new BigDecimal(money);
		return (m.signum() < 0 ? m.negate().min(price) : price.subtract(m)).max(BigDecimal.ZERO);
	}

	private static Map<String, Object> unpaid(State state, Map<String, Object> user, String orderId) {
		Map<String, Object> order = state.find("orders", "id", orderId);
		if (order == null || !order.get("userId").equals(user.get("userId"))) {
			throw new Server.Refused("订单不存在");
		}
		if (!"0".equals(order.get("status")) || holding(state, "id", orderId).isEmpty()) {
			throw new Server.Refused("订单已支付或已取消");
		}
		return order;
	}

	private static List<Map<String, Object>> comments(State state, String coachId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : state.findAll("comments", "trainerId", coachId)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(c);
			item.put("commentUserId", item.remove("userId"));
			rows.add(item);
		}
		return rows;
	}

	/** The students that enrolled with a coach: their orders that hold a place. */
	private static List<Map<String, Object>> signups(State state, String coachId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : holding(state, "trainerId", coachId)) {
			Map<String, Object> student = state.find("users", "userId", o.get("userId"));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			Object nick = student.get("nickName");
			item.put("nickName", nick == null || "".equals(nick) ? o.get("realName") : nick);
			item.put("headImg", student.getOrDefault("headImg", ""));
			item.put("modifyTime", String.valueOf(o.get("dateLine")));
			rows.add(item);
		}
		return rows;
	}

	/** The newest rows (by modifyTime, in seconds) older than recentTime when given, at most size. */
	private static List<Map<String, Object>> after(List<Map<String, Object>> rows, String recentTime, int size) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (recentTime == null || Long.parseLong(String.valueOf(r.get("modifyTime"))) < Long.parseLong(recentTime)) {
				list.add(r);
			}
		}
		list.sort(byNumber("modifyTime").reversed());
		return new ArrayList<Map<String, Object>>(list.subList(0, Math.min(size, list.size())));
	}

	private static int size(Request req, int size) {
		return req.get("pageSize") == null ? size : Integer.parseInt(req.get("pageSize"));
	}

	/** The page (pageIndex from 1, pageSize rows) of a list. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request req) {
		int index = req.get("pageIndex") == null ? 1 : Integer.parseInt(req.get("pageIndex"));
		int size = size(req, 25);
		int from = Math.min(rows.size(), (index - 1) * size);
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private static Map<String, Object> openTask(State state, String userId) {
		for (Map<String, Object> t : state.findAll("tasks", "userId", userId)) {
			if (!(Boolean) t.get("finished")) {
				return t;
			}
		}
		return null;
	}

	/** A task as TaskInfo reads it, with the page of the coaches that took it. */
	private static Map<String, Object> taskJson(State state, Map<String, Object> task, Request req) {
		Map<String, Object> info = new LinkedHashMap<String, Object>(task);
		Map<String, Object> student = state.find("users", "userId", task.get("userId"));
		Map<String, Object> studyInfo = new LinkedHashMap<String, Object>();
		for (String f : new String[] {"userId", "nickName", "headImg", "sex"}) {
			if (student.get(f) != null) {
				studyInfo.put(f, student.get(f));
			}
		}
		info.put("studyInfo", studyInfo);
		info.put("finished", (Boolean) task.get("finished") ? 1 : 0);
		List<Map<String, Object>> catches = state.findAll("taskCatches", "taskId", task.get("taskId"));
		info.put("trainerCatchedCount", catches.size());
		info.put("taskMaxPushCatchedCount", MAX_CATCH);
		List<Map<String, Object>> trainers = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : catches) {
			Map<String, Object> t = trainer(state, state.find("users", "userId", c.get("trainerId")), null);
			t.put("classList", List.of(classJson(state, state.find("classes", "classId", c.get("classId")))));
			t.put("catched", c.get("catched"));
			t.put("modifyTime", c.get("modifyTime"));
			trainers.add(t);
		}
		info.put("trainerList", page(trainers, req));
		return info;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
