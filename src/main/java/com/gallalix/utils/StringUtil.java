package com.gallalix.utils;

/**
 * 字符串判空
 */
public class StringUtil {

	/** null 或只有空白时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** null 换成空串 */
	public static String doEmpty(String str) {
		return str == null ? "" : str;
	}
}
