/*
 * Records one notice row per received message in im_notice, with status "1" for unread. Unread
 * counts come from getCount over a select of matching ids. updateStatusByFrom rewrites the status
 * of every notice from one sender or room. isexistinim_notice checks sender and content before a
 * duplicate is saved. The instance is created lazily by getInstance.
 */
package com.gallalix.manager;

import android.content.ContentValues;
import android.content.Context;

import com.gallalix.db.DBManager;
import com.gallalix.db.SQLiteTemplate;
import com.gallalix.model.Notice;

/**
 * 消息通知的存取：每条收到的消息记一条通知，status 1 为未读，会话打开后置 0。
 * 单聊的 from 为对方id，群聊的为房间jid。
 */
public class NoticeManager {
	public static NoticeManager noticeManager = null;
	private DBManager manager;

	private NoticeManager(Context context) {
		manager = DBManager.getInstance(context, DBManager.getDbName(context));
	}

	public static NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context);
		}
		return noticeManager;
	}

	public long saveNotice(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("type", notice.getNoticeType());
		values.put("title", notice.getTitle());
		values.put("content", notice.getContent());
		values.put("notice_from", notice.getFrom());
		values.put("notice_time", notice.getNoticeTime());
		values.put("status", notice.getStatus());
		return SQLiteTemplate.getInstance(manager, false).insert("im_notice", values);
	}

	/** 全部未读通知的条数 */
	public int getUnReadNoticeCount() {
		// Counts the rows the select returns, across every sender.
		return SQLiteTemplate.getInstance(manager, false).getCount(
				"select _id from im_notice where status=?", new String[] { "1" });
	}

	public int getUnReadNoticeCountByFrom(String from) {
		// Counts unread notices from one sender or room, for example for a badge on that
		// conversation.
		return SQLiteTemplate.getInstance(manager, false).getCount(
				"select _id from im_notice where status=? and notice_from=?", new String[] { "1", from });
	}

	/** 把某人（或某群）的通知都置为 status */
	public int updateStatusByFrom(String from, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Touches every notice from that sender whatever its current status, and returns the rows
		// changed.
		return SQLiteTemplate.getInstance(manager, false).update("im_notice", values,
				"notice_from=?", new String[] { from });
	}

	public int delNoticeHisWithSb(String from) {
		return SQLiteTemplate.getInstance(manager, false).deleteByCondition("im_notice",
				"notice_from=?", new String[] { from });
	}

	/** 同一人同样内容的通知是否已存过 */
	public boolean isexistinim_notice(String from, String content) {
		// Matches only sender and content, so a later identical message from the same sender
		// counts as already stored.
		return SQLiteTemplate.getInstance(manager, false).getCount(
				"select _id from im_notice where notice_from=? and content=?", new String[] { from, content }) > 0;
	}
}
