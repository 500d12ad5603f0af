/*
 * Checks parsers whose screens read the reply as a whole rather than a list: the pay order and
 * donated activities hand back the reply text, while the image posts become a Userimg_vo. Each
 * error case returns the msg string instead.
 */
package com.gallalix.parser;

import static org.junit.Assert.assertEquals;

import com.gallalix.vo.Userimg_vo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Replies that a screen reads as a whole: the pay order, the joined and donated activity lists, and
 * a user's image posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReplyParsersTest {

	@Test
	public void payOrderGivesTheReplyWithItsPayInfoAndMsgGivesTheMessage() throws Exception {
		Object ok = new AlipayParser().parseJSON("{\"ack\":\"200\",\"payInfo\":\"partner=1&out_trade_no=88\"}");
		// The good reply comes back as the reply string itself, so the screen parses payInfo out
		// of it again.
		assertEquals("partner=1&out_trade_no=88", new JSONObject((String) ok).get("payInfo"));
		assertEquals("订单已支付", new AlipayParser().parseJSON("{\"msg\":\"订单已支付\"}"));
	}

	@Test
	public void donatedActivitiesPassTheReplyToTheScreen() throws Exception {
		String reply = "{\"ack\":\"200\",\"activityList\":[{\"activityId\":\"7\",\"activityTitle\":\"义卖\",\"modifyTime\":\"1\"}]}";
		// The result's toString is valid JSON that still carries the activity list, which is how
		// the screen receives it.
		assertEquals("7", new JSONObject(new ActivityDonateParser().parseJSON(reply).toString())
				.getJSONArray("activityList").getJSONObject(0).getString("activityId"));
	}

	@Test
	public void userImagesGiveThePostsTheBackgroundAndTheServerTime() throws Exception {
		// The background image, server time and posts all come out of one reply into one object.
		Userimg_vo vo = (Userimg_vo) new UserImgParser().parseJSON("{\"ack\":\"200\",\"backGroupImg\":\"http://h/bg.png\","
				+ "\"sysTime\":\"1500000100\",\"list\":[{\"circleId\":\"5\",\"circleContent\":\"练车\",\"modifyTime\":\"1500000000\"}]}");
		assertEquals("http://h/bg.png", vo.getBackGroupImg());
		assertEquals("1500000100", vo.getSysTime());
		assertEquals("练车", vo.getList().get(0).getCircleContent());
		// A msg reply gives the message instead of a Userimg_vo.
		assertEquals("没有权限", new UserImgParser().parseJSON("{\"msg\":\"没有权限\"}"));
	}
}
