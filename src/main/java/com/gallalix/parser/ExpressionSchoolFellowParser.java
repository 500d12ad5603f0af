/*
 * Adds nothing to ExpressionParser and always uses the built-in, id-based ImageGetter.
 */
package com.gallalix.parser;

import android.content.Context;

/**
 * 聊天里的表情转换，与 ExpressionParser 相同。
 */
public class ExpressionSchoolFellowParser extends ExpressionParser {

	public ExpressionSchoolFellowParser(Context context) {
		super(context);
	}
}
