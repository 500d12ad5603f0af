/*
 * Checks IDCardValidate with valid 15- and 18-digit numbers, which must return an empty string,
 * and with one input per broken rule, which must return that rule's message.
 */
package com.gallalix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class IDCardUtilTest {

	@Test
	public void validNumbersGiveTheEmptyLiteralThatDiscoverFragmentComparesWith() {
		// assertSame compares references, so the validator must return the interned "" literal,
		// not a new empty String. A lowercase x as the last character passes just as X does.
		assertSame("", IDCardUtil.IDCardValidate("11010519491231002X"));
		assertSame("", IDCardUtil.IDCardValidate("11010519491231002x"));
		assertSame("", IDCardUtil.IDCardValidate("440106900101123"));
	}

	@Test
	public void eachBrokenRuleHasItsMessage() {
		assertEquals("身份证号码长度应该为15位或18位。", IDCardUtil.IDCardValidate("1101051949123100"));
		assertEquals("身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。",
				IDCardUtil.IDCardValidate("1101051949123100AX"));
		assertEquals("身份证月份无效", IDCardUtil.IDCardValidate("110105194913310021"));
		assertEquals("身份证日期无效", IDCardUtil.IDCardValidate("110105194912320021"));
		assertEquals("身份证生日无效。", IDCardUtil.IDCardValidate("110105194902300021"));
		assertEquals("身份证生日不在有效范围。", IDCardUtil.IDCardValidate("110105189912310021"));
		assertEquals("身份证地区编码错误。", IDCardUtil.IDCardValidate("990105194912310021"));
		assertEquals("身份证无效，不是合法的身份证号码", IDCardUtil.IDCardValidate("110105194912310021"));
	}
}
