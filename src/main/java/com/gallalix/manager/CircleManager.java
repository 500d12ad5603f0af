/*
 * Caches circle list JSON in the circle table, keyed by user id and type. save deletes any row for
 * that pair and then inserts the new one, so these methods leave one row per user and type.
 * findCircleByUserId reads back only type 0.
 */
package com.gallalix.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallalix.db.DBManager;
import com.gallalix.db.SQLiteTemplate;

import java.util.List;

/**
 * 校园圈列表（服务器回复）的本地缓存，按用户存取：type 0 为我的圈子，1 为学校圈子
 */
public class CircleManager {

	/**
	 * The delete-then-insert order keeps a single row per user and type, so a read returns the
	 * latest JSON.
	 */
	private static void save(String json, Context context, String userId, int type) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(DBManager.getInstance(context, DBManager.getDbName(context)), false);
		st.deleteByCondition("circle", "user_id=? and type=?", new String[] { userId, String.valueOf(type) });
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("type", type);
		values.put("content", json);
		st.insert("circle", values);
	}

	public static void saveCircl(String json, Context context, String userId) {
		save(json, context, userId, 0);
	}

	public static void saveSChoolCircl(String json, Context context, String userId) {
		save(json, context, userId, 1);
	}

	/** 我的圈子的缓存，没有时为 null */
	public static String findCircleByUserId(Context context, String userId) {
		List<String> list = SQLiteTemplate.getInstance(DBManager.getInstance(context, DBManager.getDbName(context)), false)
				.queryForList(new SQLiteTemplate.RowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(0);
					}
				}, "select content from circle where user_id=? and type=?", new String[] { userId, "0" });
		// When the table holds several matching rows, the first one the query returns is used.
		return list.isEmpty() ? null : list.get(0);
	}
}
