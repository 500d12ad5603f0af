/*
 * Checks CommonParser's two reply shapes: an ack reply becomes a Common carrying ack and userType,
 * and a reply holding only msg becomes that message string.
 */
package com.gallalix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallalix.vo.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonParserTest {

	@Test
	public void ackReplyGivesCommonAndMsgReplyGivesTheMessage() throws Exception {
		// The parser returns Object, so the test checks the type before it casts.
		Object ok = new CommonParser().parseJSON("{\"ack\":\"200\",\"userType\":\"1\"}");
		assertTrue(ok instanceof Common);
		assertEquals("200", ((Common) ok).getAck());
		assertEquals("1", ((Common) ok).getUserType());
		// A reply without ack gives back only the msg text, not a Common.
		assertEquals("手机号错误", new CommonParser().parseJSON("{\"msg\":\"手机号错误\"}"));
	}
}
