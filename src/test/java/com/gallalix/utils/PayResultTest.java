/*
 * Checks that PayResult splits a resultStatus={…};memo={…};result={…} string by key, keeping
 * semicolons, quotes, ampersands and nested braces inside a value, and gives an empty string for
 * empty braces.
 */
package com.gallalix.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

	@Test
	public void partsAreSplitByKeyEvenWhenValuesHoldSeparators() {
		PayResult pay = new PayResult("resultStatus={9000};memo={处理成功;请稍候};"
				+ "result={partner=\"2088\"&success=\"true\"&sign={a;b}}");
		assertEquals("9000", pay.getResultStatus());
		assertEquals("处理成功;请稍候", pay.getMemo());
		assertEquals("partner=\"2088\"&success=\"true\"&sign={a;b}", pay.getResult());

		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		assertEquals("", cancelled.getResult());
	}
}
