package com.gallalix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 居民身份证号码校验：15位或18位，地区码、出生日期有效，18位的末位校验码正确
 */
public class IDCardUtil {

	private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
			"45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81",
			"82", "91");
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** 号码有效时返回 ""，否则返回错误提示 */
	public static String IDCardValidate(String idStr) {
		if (idStr == null || (idStr.length() != 15 && idStr.length() != 18)) {
			return "身份证号码长度应该为15位或18位。";
		}
		String ai = idStr.length() == 18 ? idStr.substring(0, 17)
				: idStr.substring(0, 6) + "19" + idStr.substring(6, 15);
		if (!ai.matches("[0-9]+")) {
			return "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。";
		}
		String birthday = ai.substring(6, 14);
		int month = Integer.parseInt(birthday.substring(4, 6));
		int day = Integer.parseInt(birthday.substring(6, 8));
		if (month < 1 || month > 12) {
			return "身份证月份无效";
		}
		if (day < 1 || day > 31) {
			return "身份证日期无效";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date date;
		try {
			date = format.parse(birthday);
		} catch (ParseException e) {
			return "身份证生日无效。";
		}
		if (Integer.parseInt(birthday.substring(0, 4)) < 1900 || date.after(new Date())) {
			return "身份证生日不在有效范围。";
		}
		if (!AREA_CODES.contains(ai.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		if (idStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (ai.charAt(i) - '0') * WEIGHTS[i];
			}
			char check = CHECK_CODES.charAt(sum % 11);
			if (Character.toUpperCase(idStr.charAt(17)) != check) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
