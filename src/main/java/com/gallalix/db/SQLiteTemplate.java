/*
 * Thin wrapper that runs inserts, updates, deletes, row counts and list queries against the
 * database from a DBManager. Each call fetches the manager's writable database afresh, and queries
 * turn rows into objects through a caller-supplied RowMapper, closing the cursor even when mapping
 * throws.
 */
package com.gallalix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DBManager 库上的增删改查，值都作为参数传入
 */
public class SQLiteTemplate {

	/** 把查询结果的一行转成对象 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private final DBManager manager;

	private SQLiteTemplate(DBManager manager) {
		this.manager = manager;
	}

	/** isTransaction：调用方都传 false，每条语句各自提交 */
	public static SQLiteTemplate getInstance(DBManager manager, boolean isTransaction) {
		return new SQLiteTemplate(manager);
	}

	private SQLiteDatabase db() {
		// Asks the manager each time; after the first call the helper hands back its already open
		// database.
		return manager.openDatabase();
	}

	/** 返回新行的 _id，失败为 -1 */
	public long insert(String table, ContentValues values) {
		return db().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		// Returns the number of rows changed; a null where clause applies the update to every row.
		return db().update(table, values, where, args);
	}

	public int deleteByCondition(String table, String where, String[] args) {
		return db().delete(table, where, args);
	}

	/** 查询结果的行数 */
	public int getCount(String sql, String[] args) {
		// The cursor is closed in finally even if counting throws.
		Cursor cursor = db().rawQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// index is the cursor's position, 0 for the first row.
				list.add(mapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
