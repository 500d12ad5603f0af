/*
 * Stores and pages one-to-one chat messages in im_msg_his, keyed by the other party's id.
 * saveIMMessage inserts one row per message. getMessageListByFrom reads a page newest first and
 * then reverses it, so the caller gets that page in time order. Deleting a group's history is
 * handed to MulChatManager. The instance is created lazily by getInstance.
 */
package com.gallalix.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallalix.db.DBManager;
import com.gallalix.db.SQLiteTemplate;
import com.gallalix.model.IMMessage;

import java.util.Collections;
import java.util.List;

/**
 * 单聊消息的存取。from 为对方id，msgType 0 为收到的、1 为自己发出的。
 */
public class MessageManager {
	public static MessageManager messageManager = null;
	private Context context;
	private DBManager manager;

	private MessageManager(Context context) {
		// Keeps the application context, since the static instance lives on after the activity
		// that first asked for it.
		this.context = context.getApplicationContext();
		manager = DBManager.getInstance(context, DBManager.getDbName(context));
	}

	public static MessageManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new MessageManager(context);
		}
		return messageManager;
	}

	/** 返回插入的行号 */
	public long saveIMMessage(IMMessage msg) {
		ContentValues values = new ContentValues();
		values.put("content", msg.getContent());
		values.put("msg_from", msg.getFrom());
		values.put("msg_type", msg.getMsgType());
		values.put("msg_time", msg.getTime());
		values.put("head_img", msg.getHeadImg());
		values.put("nick_name", msg.getNickName());
		// Returns the id of the inserted row, as given by insert.
		return SQLiteTemplate.getInstance(manager, false).insert("im_msg_his", values);
	}

	/** 与 from 的消息，pageNum 从 1 起；取最新的一页，按时间先后排列 */
	public List<IMMessage> getMessageListByFrom(String from, int pageNum, int pageSize) {
		List<IMMessage> list = SQLiteTemplate.getInstance(manager, false).queryForList(
				new SQLiteTemplate.RowMapper<IMMessage>() {
					@Override
					public IMMessage mapRow(Cursor cursor, int index) {
						IMMessage msg = new IMMessage();
						msg.setId(cursor.getInt(0));
						msg.setContent(cursor.getString(1));
						msg.setFrom(cursor.getString(2));
						msg.setMsgType(cursor.getInt(3));
						msg.setTime(cursor.getString(4));
						// Both time and msgTime are filled from the same msg_time column.
						msg.setMsgTime(cursor.getString(4));
						msg.setHeadImg(cursor.getString(5));
						msg.setNickName(cursor.getString(6));
						return msg;
					}
				},
				"select _id, content, msg_from, msg_type, msg_time, head_img, nick_name from im_msg_his"
						+ " where msg_from=? order by msg_time desc, _id desc limit ?,?",
				new String[] { from, String.valueOf((pageNum - 1) * pageSize), String.valueOf(pageSize) });
		// Reversing puts the oldest message of the page first, for display top to bottom.
		Collections.reverse(list);
		return list;
	}

	public int delMsg(String from, String time) {
		// Removes every message with that party whose time string matches exactly, so two messages
		// with the same time are both deleted.
		return SQLiteTemplate.getInstance(manager, false).deleteByCondition("im_msg_his",
				"msg_from=? and msg_time=?", new String[] { from, time });
	}

	/** 删除与某人的全部聊天记录 */
	public int delChatHisWithSb(String from) {
		return SQLiteTemplate.getInstance(manager, false).deleteByCondition("im_msg_his",
				"msg_from=?", new String[] { from });
	}

	/** 删除某个群的全部聊天记录 */
	public int delMulChatHisWithSb(String roomJid) {
		return MulChatManager.getInstance(context).delRoomMsg(roomJid);
	}
}
