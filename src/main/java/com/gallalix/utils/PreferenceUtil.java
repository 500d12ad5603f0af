package com.gallalix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，每次调用都指明文件名和模式
 */
public class PreferenceUtil {

	private static SharedPreferences getPrefs(Context context, String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}

	public static String getPrefString(Context context, String name, int mode,
			String key, String defaultValue) {
		return getPrefs(context, name, mode).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String name, int mode,
			String key, String value) {
		getPrefs(context, name, mode).edit().putString(key, value).commit();
	}

	public static int getPrefInt(Context context, String name, int mode,
			String key, int defaultValue) {
		return getPrefs(context, name, mode).getInt(key, defaultValue);
	}

	public static void setPrefInt(Context context, String name, int mode,
			String key, int value) {
		getPrefs(context, name, mode).edit().putInt(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String name, int mode,
			String key, boolean defaultValue) {
		return getPrefs(context, name, mode).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String name, int mode,
			String key, boolean value) {
		getPrefs(context, name, mode).edit().putBoolean(key, value).commit();
	}

	/** 清空整个文件 */
	public static void clearPreference(Context context, String name, int mode) {
		getPrefs(context, name, mode).edit().clear().commit();
	}
}
