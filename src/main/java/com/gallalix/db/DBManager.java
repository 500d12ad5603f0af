/*
 * Creates and hands out the chat database for a given file name, building all six tables when the
 * file is first created. getInstance keeps one manager per resolved database path in a static map,
 * so every caller asking for the same file shares one SQLiteOpenHelper. getDbName builds a
 * per-user name from the current user id, and openDatabase returns the helper's writable database
 * for callers such as SQLiteTemplate.
 */
package com.gallalix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallalix.Engine;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天数据库：每个登录用户一个库文件，表在这里建。同一文件只开一次，各管理类共用。
 */
public class DBManager {
	/**
	 * Schema version given to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
	 * existing files instead of onCreate.
	 */
	private static final int VERSION = 1;
	/**
	 * Keyed by full database path rather than bare name and guarded by the class lock through the
	 * synchronized getInstance; entries are never removed.
	 */
	private static final Map<String, DBManager> managers = new HashMap<String, DBManager>();
	private final SQLiteOpenHelper helper;

	private DBManager(Context context, String name) {
		// Uses the application context so the cached helper, which lives as long as the static
		// map, holds no activity.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// 单聊消息，msg_from 为对方id，msg_type 0 为收到、1 为发出
				db.execSQL("create table im_msg_his (_id integer primary key autoincrement, content text, msg_from text,"
						+ " msg_type integer, msg_time text, head_img text, nick_name text)");
				// 群聊消息（MulChatManager）
				db.execSQL("create table mul_chat_table (_id integer primary key autoincrement, content text, msg_type integer,"
						+ " msg_status integer, is_read integer, notice_status integer, is_anonymous integer, is_harmast integer,"
						+ " msg_from_jid text, msg_to_jid text, msg_from_nickname text, msg_time text, head_img text)");
				// 通知，status 1 为未读
				db.execSQL("create table im_notice (_id integer primary key autoincrement, type integer, title text,"
						+ " content text, notice_from text, notice_time text, status integer)");
				// 会话列表，单聊以对方id、群聊以房间jid为 conversation_id；chat_date 为秒
				db.execSQL("create table im_conversation (_id integer primary key autoincrement, conversation_id text,"
						+ " from_id text, nick_name text, head_img text, room_name text, content text, chat_date integer,"
						+ " conver_type text)");
				// 服务器回复的缓存
				db.execSQL("create table group_info (_id integer primary key autoincrement, group_id text, content text)");
				db.execSQL("create table circle (_id integer primary key autoincrement, user_id text, type integer, content text)");
			}

			// Runs when VERSION is higher than the version stored in an existing file; with this
			// empty body, existing files keep their tables as they are.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 当前用户的库文件名 */
	public static String getDbName(Context context) {
		// For user id 42 this gives im_42.db, so switching accounts opens a different file.
		return "im_" + Engine.getInstance().getUserId(context) + ".db";
	}

	public static synchronized DBManager getInstance(Context context, String name) {
		// Resolving to the full path makes every request for the same file find the same manager.
		String path = context.getDatabasePath(name).getPath();
		DBManager manager = managers.get(path);
		if (manager == null) {
			manager = new DBManager(context, name);
			managers.put(path, manager);
		}
		return manager;
	}

	/**
	 * The helper opens the file on first call, running onCreate for a new file, and returns the
	 * same open database afterwards.
	 */
	public SQLiteDatabase openDatabase() {
		return helper.getWritableDatabase();
	}
}
