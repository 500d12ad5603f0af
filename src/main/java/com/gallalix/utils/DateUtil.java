package com.gallalix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化。服务器的时间都是秒。
 */
public class DateUtil {

	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String date2Str(Calendar c) {
		return date2Str(c, FORMAT);
	}

	public static String date2Str(Calendar c, String format) {
		return new SimpleDateFormat(format).format(c.getTime());
	}

	public static String date2Str(Date d) {
		return new SimpleDateFormat(FORMAT).format(d);
	}

	/** 秒数按格式显示 */
	public static String getDateToString(long seconds, String format) {
		return new SimpleDateFormat(format).format(new Date(seconds * 1000));
	}

	/** 精确到分钟 */
	public static String getMindFormatDate(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	/** 秒数显示为"刚刚"、"N分钟前"、"N小时前"、"N天前"，一周以上显示日期 */
	public static String getStandardDate(String seconds) {
		long time = Long.parseLong(seconds);
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 7 * 24 * 3600) {
			return diff / (24 * 3600) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}
}
