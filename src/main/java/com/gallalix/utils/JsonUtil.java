package com.gallalix.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息时间的显示
 */
public class JsonUtil {

	/** 秒数显示为：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd" */
	public static String getImMessageSendTime(int seconds) {
		Date date = new Date(seconds * 1000L);
		Calendar sent = Calendar.getInstance();
		sent.setTime(date);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (!sent.before(today)) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (!sent.before(today)) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		}
		if (sent.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 消息内容自带 createTime 时按它显示，否则按给定的秒数 */
	public static String getImMessageSendTime(String content, int seconds) {
		if (content != null && content.trim().startsWith("{")) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("createTime")) {
					return getImMessageSendTime(json.getInt("createTime"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getImMessageSendTime(seconds);
	}
}
