/*
 * Caches group info JSON in group_info, keyed by group id. Saving replaces the group's row by
 * delete then insert. The getter returns the first stored content, or null.
 */
package com.gallalix.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallalix.db.DBManager;
import com.gallalix.db.SQLiteTemplate;

import java.util.List;

/**
 * 群资料（user/getGroupInfo 的回复）的本地缓存，按群id存取
 */
public class GroupInfoManager {

	/**
	 * Each call looks up the template for the database DBManager names for this context.
	 */
	private static SQLiteTemplate template(Context context) {
		return SQLiteTemplate.getInstance(DBManager.getInstance(context, DBManager.getDbName(context)), false);
	}

	public static void saveGroupInfo(String json, Context context, String groupId) {
		SQLiteTemplate st = template(context);
		// Deleting first keeps at most one cached row per group, so the getter sees only the
		// latest JSON.
		st.deleteByCondition("group_info", "group_id=?", new String[] { groupId });
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("content", json);
		st.insert("group_info", values);
	}

	/** 没有缓存时为 null */
	public static String getGroupInfoByUserId(Context context, String groupId) {
		List<String> list = template(context).queryForList(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, "select content from group_info where group_id=?", new String[] { groupId });
		return list.isEmpty() ? null : list.get(0);
	}
}
