// Part of the stand-in for the app's backend: orders, refunds, coupons and the wallet.
// Tables: "orders" (rows made by newOrder), "refunds" {orderId, the buyer's request, sellerReplies,
// dealResult}, "coupons" (rows made by giveCoupon), "wallet" (the entries credit makes) and
// "withdrawals"; a user's balance is the "remainIncome" of the user's row. The replies are the
// shapes that MyStudyOrderParse, OrderInfoParser, CommonParser, DataParse, RefundInfoParser,
// CouponParser, MyWalletParser and WithdrawRecordParser read.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {
	/** An unpaid order is cancelled this long (seconds) after it was made. */
	static final long UNPAID_LIFE = 30 * 60;
	/** A payment that the coach asks for counts as agreed this long (seconds) after the request. */
	static final long AUTO_PAY = 7L * 24 * 3600;

	public static void register(Server server) {
		State state = server.state;

		server.on("order/getMyStudyOrderList", req -> {
			server.user(req);
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : newestFirst(state.findAll("orders", "userId", req.get("userId")))) {
				orders.add(orderJson(state, o));
			}
			Map<String, Object> reply = Server.ok();
			reply.put("orderList", page(orders, req, 25));
			return reply;
		});

		server.on("order/getOrderDetail", req -> {
			Map<String, Object> order = order(state, req, server.user(req), true);
			Map<String, Object> reply = Server.ok();
			reply.put("orderInfo", orderJson(state, order));
			return reply;
		});

		// The student's steps: cancel an unpaid order (100), agree to the first pay (800), pay the
		// balance with a rating (licence 1100, hourly 900).
		for (boolean hourly : new boolean[] {false, true}) {
			server.on(hourly ? "order/modifyHourTrainOrderbyStudent" : "order/modifyLicenseOrderbyStudent", req -> {
				Map<String, Object> user = server.user(req);
				Map<String, Object> order = order(state, req, user, false);
				if (hourly(order) != hourly) {
					throw new Server.Refused("订单类型不符");
				}
				String to = req.get("status");
				String from = "100".equals(to) ? "0"
						: hourly ? ("900".equals(to) ? "700" : null)
						: "800".equals(to) ? "700" : "1100".equals(to) ? "900" : null;
				if (from == null) {
					throw new Server.Refused("不能把订单改为这个状态");
				}
				setStatus(order, from, to);
				if (req.get("starGive") != null && !"100".equals(to)) {
					Map<String, Object> comment = new LinkedHashMap<String, Object>();
					comment.put("commentId", state.newId());
					comment.put("trainerId", order.get("trainerId"));
					comment.put("userId", user.get("userId"));
					comment.put("commentNickName", user.getOrDefault("nickName", ""));
					comment.put("headImg", user.getOrDefault("headImg", ""));
					comment.put("starGive", req.get("starGive"));
					comment.put("comment", req.get("comment"));
					comment.put("otherComment", req.get("otherComment"));
					comment.put("modifyTime", String.valueOf(AccountApi.now()));
					state.insert("comments", comment);
				}
				return Server.ok();
			});
		}

		// "没有学车": the coach started an hourly lesson that didn't take place; the order is back to paid.
		server.on("order/hourTrainOrderUnTrainingbyStudent", req -> {
			Map<String, Object> order = order(state, req, server.user(req), false);
			if (!hourly(order)) {
				throw new Server.Refused("订单类型不符");
			}
			setStatus(order, "600", "200");
			return Server.ok();
		});

		// The student refuses the payment that the coach asks for: the order goes back a step.
		server.on("order/refusePayOrder", req -> {
			Map<String, Object> order = order(state, req, server.user(req), false);
			String status = (String) order.get("status");
			if (!"700".equals(status) && !("900".equals(status) && !hourly(order))) {
				throw new Server.Refused("订单状态已改变，请刷新");
			}
			setStatus(order, status, "700".equals(status) ? "600" : "800");
			order.put("reason", req.get("reason"));
			return Server.ok();
		});

		server.on("refund/getMaxRefundMoney", req -> {
			Map<String, Object> reply = Server.ok();
			reply.put("maxRefundMoney", money(paidMoney(order(state, req, server.user(req), false))));
			return reply;
		});

		for (boolean hourly : new boolean[] {false, true}) {
			server.on(hourly ? "refund/refundHourTrainByStudent" : "refund/refundLicenseByStudent", req -> {
				Map<String, Object> order = order(state, req, server.user(req), false);
				BigDecimal paid = paidMoney(order);
				if (hourly(order) != hourly) {
					throw new Server.Refused("订单类型不符");
				}
				if (!"0".equals(order.get("refundStatus"))) {
					throw new Server.Refused("该订单已申请过退款");
				}
				BigDecimal asked = amount(req.get("applyRefundMoney"));
				if (asked == null || asked.signum() <= 0) {
					throw new Server.Refused("请填写正确的退款金额");
				}
				if (asked.compareTo(paid) > 0) {
					throw new Server.Refused("退款金额不能超过" + money(paid) + "元");
				}
				if (req.get("refundReason") == null || req.get("refundReason").isEmpty()) {
					throw new Server.Refused("请选择退款原因");
				}
				List<Object> imgs = new ArrayList<Object>();
				if (req.get("profileList") != null) {
					for (Object img : (List<?>) ((Map<?, ?>) Json.parse(req.get("profileList"))).get("imgList")) {
						String imgId = String.valueOf(((Map<?, ?>) img).get("imgId"));
						if (state.file(imgId) == null) {
							throw new Server.Refused("图片不存在，请重新上传");
						}
						Map<String, Object> pic = new LinkedHashMap<String, Object>();
						pic.put("imgId", imgId);
						pic.put("thumbUrl", req.fileUrl(imgId));
						pic.put("orientUrl", req.fileUrl(imgId));
						imgs.add(pic);
					}
				}
				Map<String, Object> refund = new LinkedHashMap<String, Object>();
				refund.put("orderId", order.get("id"));
				refund.put("refundType", asked.compareTo(paid) == 0 ? "全部退款" : "部分退款");
				refund.put("moneyPayed", money(paid));
				refund.put("moneyRefund", money(asked));
				refund.put("refundReason", req.get("refundReason"));
				refund.put("buyerComment", req.get("buyerComment") == null ? "" : req.get("buyerComment"));
				refund.put("imgList", imgs);
				refund.put("modifyTime", String.valueOf(AccountApi.now()));
				state.insert("refunds", refund);
				order.put("refundStatus", "100");
				return Server.ok();
			});
		}

		server.on("refund/getRefundDetail", req -> {
			Map<String, Object> order = order(state, req, server.user(req), true);
			Map<String, Object> refund = refund(state, order);
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("status", order.get("refundStatus"));
			info.put("serviceType", order.get("serviceType"));
			Map<String, Object> buyer = new LinkedHashMap<String, Object>(refund);
			buyer.keySet().removeAll(List.of("orderId", "sellerReplies", "dealResult", "inviteTime"));
			info.put("buyerRequest", buyer);
			info.put("sellerReplies", refund.get("sellerReplies"));
			info.put("dealResult", refund.get("dealResult"));
			Map<String, Object> reply = Server.ok();
			reply.put("refundInfo", info);
			return reply;
		});

		server.on("refund/inviteJugeRefund", req -> {
			Map<String, Object> order = order(state, req, server.user(req), false);
			if (!"200".equals(order.get("refundStatus"))) {
				throw new Server.Refused("教练拒绝退款后才能申请客服介入");
			}
			order.put("refundStatus", "500");
			refund(state, order).put("inviteTime", String.valueOf(AccountApi.now()));
			return Server.ok();
		});

		// The coach agrees to the refund: the amount goes to the student's wallet.
		Server.Handler agree = req -> {
			Map<String, Object> order = state.find("orders", "id", req.get("orderId"));
			if (order == null || !order.get("trainerId").equals(server.user(req).get("userId"))) {
				throw new Server.Refused("只有订单的教练可以处理退款");
			}
			if (!"1".equals(req.get("agree"))) {
				throw new Server.Refused("不支持的操作");
			}
			if (!"100".equals(order.get("refundStatus"))) {
				throw new Server.Refused("没有待处理的退款申请");
			}
			Map<String, Object> refund = refund(state, order);
			String now = String.valueOf(AccountApi.now());
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("modifyTime", now);
			refund.put("sellerReplies", reply);
			Map<String, Object> coach = state.find("users", "userId", order.get("trainerId"));
			credit(state, (String) order.get("userId"), "退款", (String) coach.get("nickName"),
					coach.get("trainType") == null ? null : coach.get("trainType").toString(), "订单" + order.get("out_trade_no"),
					new BigDecimal((String) refund.get("moneyRefund")));
			Map<String, Object> deal = new LinkedHashMap<String, Object>();
			deal.put("dealComment", "退款" + refund.get("moneyRefund") + "元已退还到您的钱包");
			deal.put("modifyTime", now);
			refund.put("dealResult", deal);
			order.put("refundStatus", "300");
			return Server.ok();
		};
		server.on("refund/refundServiceBySeller", agree);
		server.on("refund/refundProductBySeller", agree);

		// status 0: the coupons still to use; 1: the used and the expired ones.
		server.on("user/getMyCouponList", req -> {
			server.user(req);
			boolean usedTab = "1".equals(req.get("status"));
			List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
			int total = 0;
			for (Map<String, Object> c : newestFirst(state.findAll("coupons", "userId", req.get("userId")))) {
				boolean over = c.get("orderId") != null || Long.parseLong((String) c.get("finishTime")) < AccountApi.now();
				if (over == usedTab) {
					Map<String, Object> item = new LinkedHashMap<String, Object>(c);
					item.keySet().removeAll(List.of("userId", "orderId"));
					coupons.add(item);
				}
			}
			coupons = page(coupons, req, 10);
			for (Map<String, Object> c : coupons) {
				total += Integer.parseInt((String) c.get("money"));
			}
			Map<String, Object> reply = Server.ok();
			reply.put("totalCouponMoney", total);
			reply.put("couponList", coupons);
			return reply;
		});

		server.on("money/getMyWalletList", req -> {
			Map<String, Object> user = server.user(req);
			List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : newestFirst(state.findAll("wallet", "userId", user.get("userId")))) {
				Map<String, Object> entry = new LinkedHashMap<String, Object>(e);
				entry.remove("userId");
				entries.add(entry);
			}
			Map<String, Object> reply = Server.ok();
			reply.put("remainIncome", money(balance(user)));
			reply.put("sysTime", AccountApi.now());
			reply.put("resultList", page(entries, req, 20));
			return reply;
		});

		server.on("money/applyWithDrawBank", req -> {
			Map<String, Object> user = server.user(req);
			String card = req.get("bankcard");
			if (req.get("account") == null || req.get("account").isEmpty() || req.get("bankName") == null
					|| req.get("bankName").isEmpty() || card == null || !card.matches("\\d{13,19}")) {
				throw new Server.Refused("请填写正确的收款人和银行卡");
			}
			BigDecimal asked = amount(req.get("money"));
			if (asked == null || asked.compareTo(new BigDecimal(100)) < 0) {
				throw new Server.Refused("提现金额不能小于100元");
			}
			if (asked.compareTo(balance(user)) > 0) {
				throw new Server.Refused("余额不足，本次最多提现" + money(balance(user)) + "元");
			}
			credit(state, (String) user.get("userId"), "提现", null, null, req.get("bankName"), asked.negate());
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("userId", user.get("userId"));
			record.put("account", req.get("account"));
			record.put("bankName", req.get("bankName"));
			record.put("bankAccount", card);
			record.put("money", money(asked));
			record.put("status", "审核中");
			record.put("modifyTime", String.valueOf(AccountApi.now()));
			state.insert("withdrawals", record);
			return Server.ok();
		});

		server.on("money/getUserApplyWithDrawHistory", req -> {
			Map<String, Object> user = server.user(req);
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : newestFirst(state.findAll("withdrawals", "userId", user.get("userId")))) {
				Map<String, Object> record = new LinkedHashMap<String, Object>(w);
				record.keySet().removeAll(List.of("userId", "account"));
				records.add(record);
			}
			Map<String, Object> reply = Server.ok();
			reply.put("recordList", page(records, req, 25));
			return reply;
		});
	}

	/**
	 * Makes an unpaid order (status 0) of a user for a class of a coach. serviceType is the class's
	 * code (0..500 licence classes, 600/700 hourly ones); learnTimes are the start times (seconds)
	 * of the booked hours of an hourly class, else null; coupon, when given, is one of the user's
	 * unused coupons, which the order then uses. The price paid is the class price (times the hours)
	 * less the coupon's money, or, with no coupon, less the class's bonus; a coupon of negative
	 * money (-N, "N元学") makes the price N.
	 */
	public static Map<String, Object> newOrder(State state, String userId, Map<String, Object> classRow,
			String serviceType, List<Long> learnTimes, Map<String, Object> coupon) {
		long now = AccountApi.now();
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		String id = state.newId();
		o.put("id", id);
		o.put("userId", userId);
		o.put("trainerId", classRow.get("trainerId"));
		o.put("classId", classRow.get("classId"));
		o.put("serviceType", serviceType);
		o.put("status", "0");
		o.put("refundStatus", "0");
		o.put("payType", "");
		o.put("reason", "");
		o.put("dateLine", now);
		o.put("modifyTime", String.valueOf(now));
		o.put("payTime", 0L);
		o.put("out_trade_no", "XC" + now + id);
		List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
		for (Long t : learnTimes == null ? List.<Long>of() : learnTimes) {
			times.add(new LinkedHashMap<String, Object>(Map.of("startTime", t)));
		}
		o.put("learnTimeList", times);
		int count = learnTimes == null ? 1 : learnTimes.size();
		o.put("count", String.valueOf(count));
		BigDecimal price = amount(String.valueOf(classRow.get("price")));
		BigDecimal total = price.multiply(new BigDecimal(count));
		BigDecimal off = amount(coupon != null ? (String) coupon.get("money")
				: String.valueOf(classRow.getOrDefault("bonus", "0")));
		BigDecimal pay = (off.signum() < 0 ? off.negate().min(total) : total.subtract(off)).max(BigDecimal.ZERO);
		if (coupon != null) {
			if (!userId.equals(coupon.get("userId")) || coupon.get("orderId") != null
					|| Long.parseLong((String) coupon.get("finishTime")) < now) {
				throw new Server.Refused("这张学车券不能用");
			}
			coupon.put("orderId", id);
			Map<String, Object> info = new LinkedHashMap<String, Object>(coupon);
			info.keySet().removeAll(List.of("userId", "orderId"));
			o.put("couponInfo", info);
		}
		boolean hourly = learnTimes != null;
		o.put("totalMoney", money(total));
		o.put("userPayPrice", pay);
		o.put("bonus", total.subtract(pay));
		o.put("couponPay", coupon != null ? total.subtract(pay) : BigDecimal.ZERO);
		o.put("firstPay", hourly ? pay : amount(String.valueOf(classRow.get("firstPay"))));
		o.put("firstPayWithoutBonus", hourly ? price : amount(String.valueOf(classRow.get("firstPayWithoutBonus"))));
		return state.insert("orders", o);
	}

	/** The payment of an order is made (payType as the app names it, e.g. "alipay"): status 200. */
	public static void paid(Map<String, Object> order, String payType) {
		setStatus(order, "0", "200");
		order.put("payType", payType);
		order.put("payTime", AccountApi.now());
	}

	/** Gives a user a coupon of money (yuan; -N for "N元学") for usetype (1 包过班, else 小时班), valid for days. */
	public static Map<String, Object> giveCoupon(State state, String userId, int money, int usetype, int days) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		long now = AccountApi.now();
		c.put("id", Integer.parseInt(state.newId()));
		c.put("userId", userId);
		c.put("money", String.valueOf(money));
		c.put("usetype", usetype);
		c.put("startTime", String.valueOf(now));
		c.put("finishTime", String.valueOf(now + days * 86400L));
		return state.insert("coupons", c);
	}

	/**
	 * Moves amount (yuan; negative takes money out) into a user's balance and writes the wallet
	 * entry: type such as "奖励", "退款" or "提现"; nickName and trainType (0 C2, 1 C1) of the
	 * coach an order's money comes from, else null; content, the entry's text.
	 */
	public static Map<String, Object> credit(State state, String userId, String type, String nickName,
			String trainType, String content, BigDecimal amount) {
		Map<String, Object> user = state.find("users", "userId", userId);
		BigDecimal before = balance(user);
		user.put("remainIncome", money(before.add(amount)));
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("userId", userId);
		e.put("type", type);
		e.put("nickName", nickName);
		e.put("trainType", trainType);
		e.put("content", content);
		e.put("modifyTime", AccountApi.now());
		e.put("moneyBefore", money(before));
		e.put("moneyAfter", user.get("remainIncome"));
		e.put("isRefundToThirdTool", "退款".equals(type) ? "1" : "0");
		return state.insert("wallet", e);
	}

	/** An order as Order and OrderInfo read it; an unpaid order past its time is cancelled first. */
	private static Map<String, Object> orderJson(State state, Map<String, Object> o) {
		long now = AccountApi.now();
		long made = (Long) o.get("dateLine");
		if ("0".equals(o.get("status")) && now - made >= UNPAID_LIFE) {
			setStatus(o, "0", "100");
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>(o);
		Map<String, Object> coach = state.find("users", "userId", o.get("trainerId"));
		Map<String, Object> trainer = new LinkedHashMap<String, Object>();
		for (String f : new String[] {"userId", "nickName", "headImg", "phoneNum", "trainAge", "trainStar",
				"trainPlace", "passrate"}) {
			trainer.put(f, coach.get(f));
		}
		trainer.put("star", Double.parseDouble(String.valueOf(coach.getOrDefault("trainStar", "0"))));
		Map<String, Object> classInfo = new LinkedHashMap<String, Object>(state.find("classes", "classId", o.get("classId")));
		classInfo.remove("classTimeList");
		classInfo.put("serviceType", o.get("serviceType"));
		classInfo.put("trainStar", coach.get("trainStar"));
		classInfo.put("nickName", coach.get("nickName"));
		classInfo.put("headImg", coach.get("headImg"));
		trainer.put("classInfo", classInfo);
		j.put("trainerInfo", trainer);
		String status = (String) o.get("status");
		j.put("unPayCancelSeconds", "0".equals(status) ? UNPAID_LIFE - (now - made) : 0);
		boolean asked = "700".equals(status) || ("900".equals(status) && !hourly(o));
		long askedAt = Long.parseLong((String) o.get("modifyTime"));
		j.put("autoPaySeconds", asked ? Math.max(0, AUTO_PAY - (now - askedAt)) : 0);
		return j;
	}

	/** The order of the call's orderId, when the user is its student (or, where coach is true, its coach). */
	private static Map<String, Object> order(State state, Request req, Map<String, Object> user, boolean coach) {
		Map<String, Object> o = state.find("orders", "id", req.get("orderId"));
		Object id = user.get("userId");
		if (o == null || !(id.equals(o.get("userId")) || (coach && id.equals(o.get("trainerId"))))) {
			throw new Server.Refused("订单不存在");
		}
		return o;
	}

	private static void setStatus(Map<String, Object> order, String from, String to) {
		if (!from.equals(order.get("status"))) {
			throw new Server.Refused("订单状态已改变，请刷新");
		}
		order.put("status", to);
		order.put("modifyTime", String.valueOf(AccountApi.now()));
	}

	private static boolean hourly(Map<String, Object> order) {
		int type = Integer.parseInt((String) order.get("serviceType"));
		return type == 600 || type == 700;
	}

	/** What the student paid for the order, which is what a refund can give back at most. */
	private static BigDecimal paidMoney(Map<String, Object> order) {
		if ("0".equals(order.get("status")) || "100".equals(order.get("status"))) {
			throw new Server.Refused("订单还未付款");
		}
		return (BigDecimal) order.get("userPayPrice");
	}

	private static Map<String, Object> refund(State state, Map<String, Object> order) {
		Map<String, Object> refund = state.find("refunds", "orderId", order.get("id"));
		if (refund == null) {
			throw new Server.Refused("没有退款申请");
		}
		return refund;
	}

	private static BigDecimal balance(Map<String, Object> user) {
		return new BigDecimal(String.valueOf(user.getOrDefault("remainIncome", "0")));
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		Collections.reverse(rows);
		return rows;
	}

	/** The page (pageIndex from 1, pageSize rows, else the app's default size) of a list. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request req, int size) {
		int index = req.get("pageIndex") == null ? 1 : Integer.parseInt(req.get("pageIndex"));
		if (req.get("pageSize") != null) {
			size = Integer.parseInt(req.get("pageSize"));
		}
		int from = Math.max(0, Math.min(rows.size(), (index - 1) * size));
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}
}
