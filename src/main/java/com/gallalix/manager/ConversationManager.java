/*
 * Keeps one row per conversation in im_conversation, holding the latest message. Both
 * saveConversion forms build the column values and pass them to save. save updates the row for
 * that conversation id and inserts one only when no row matched, so repeated messages overwrite
 * rather than add. Times are stored as epoch seconds so getConversationList can sort newest first.
 * The instance is created lazily by getInstance.
 */
package com.gallalix.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallalix.db.DBManager;
import com.gallalix.db.SQLiteTemplate;
import com.gallalix.model.ConversionModleChat;
import com.gallalix.model.IMMessage;
import com.gallalix.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 会话列表：每个聊天对象一行，存最后一条消息。单聊以对方id为会话id；
 * 群聊以房间jid为会话id，converType 为 "1"。
 */
public class ConversationManager {
	/**
	 * Set on the first getInstance call; that caller's context opens the database used from then
	 * on.
	 */
	public static ConversationManager conversationManager = null;
	private DBManager manager;

	private ConversationManager(Context context) {
		manager = DBManager.getInstance(context, DBManager.getDbName(context));
	}

	public static ConversationManager getInstance(Context context) {
		if (conversationManager == null) {
			conversationManager = new ConversationManager(context);
		}
		return conversationManager;
	}

	/** 单聊：以 msg 的 from 为会话，昵称、头像为对方的 */
	public void saveConversion(IMMessage msg) {
		ContentValues values = new ContentValues();
		values.put("from_id", msg.getFrom());
		values.put("nick_name", msg.getNickName());
		values.put("head_img", msg.getHeadImg());
		values.put("content", msg.getContent());
		values.put("chat_date", seconds(msg.getTime()));
		// "0" marks a one-to-one conversation; group rows take converType from the caller.
		values.put("conver_type", "0");
		save(msg.getFrom(), values);
	}

	/** 群聊：昵称为发言人的，头像、名称为房间的 */
	public void saveConversion(IMMessage msg, String roomJid, String converType) {
		ContentValues values = new ContentValues();
		// In a group row, from_id and nick_name belong to whoever spoke last, while the row is
		// keyed by roomJid.
		values.put("from_id", msg.getFromAllJid());
		values.put("nick_name", msg.getFromNickname());
		values.put("head_img", msg.getRoomUrl());
		values.put("room_name", msg.getRoomName());
		values.put("content", msg.getContent());
		values.put("chat_date", seconds(msg.getTime()));
		values.put("conver_type", converType);
		save(roomJid, values);
	}

	private void save(String conversationId, ContentValues values) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The update runs first. Only when it changes zero rows is conversation_id added to the
		// values and a row inserted.
		if (st.update("im_conversation", values, "conversation_id=?", new String[] { conversationId }) == 0) {
			values.put("conversation_id", conversationId);
			st.insert("im_conversation", values);
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" 转成秒，无法解析时为当前时间 */
	private static long seconds(String time) {
		try {
			// Parses with DateUtil.FORMAT in the device's default time zone. Any failure,
			// including a null time, falls back to the current second, so such a conversation
			// sorts to the top.
			return new SimpleDateFormat(DateUtil.FORMAT).parse(time).getTime() / 1000;
		} catch (Exception e) {
			return System.currentTimeMillis() / 1000;
		}
	}

	public int deleteConversationByFrom(String conversationId) {
		// Returns the number of rows deleted.
		return SQLiteTemplate.getInstance(manager, false).deleteByCondition("im_conversation",
				"conversation_id=?", new String[] { conversationId });
	}

	/** 群改名后更新会话的群名称 */
	public int UpdateConversationByid(String roomJid, String roomName) {
		ContentValues values = new ContentValues();
		values.put("room_name", roomName);
		// Changes only room_name and returns the rows changed, which is 0 when the group has no
		// conversation row.
		return SQLiteTemplate.getInstance(manager, false).update("im_conversation", values,
				"conversation_id=?", new String[] { roomJid });
	}

	/** 全部会话，最近的在前 */
	public ArrayList<ConversionModleChat> getConversationList() {
		// The query's result is copied into a new ArrayList.
		return new ArrayList<ConversionModleChat>(SQLiteTemplate.getInstance(manager, false).queryForList(
				new SQLiteTemplate.RowMapper<ConversionModleChat>() {
					@Override
					public ConversionModleChat mapRow(Cursor cursor, int index) {
						ConversionModleChat chat = new ConversionModleChat();
						chat.setConversation_id(cursor.getString(0));
						chat.setFromId(cursor.getString(1));
						chat.setNickName(cursor.getString(2));
						chat.setHeadImg(cursor.getString(3));
						chat.setRoom_name(cursor.getString(4));
						chat.setChatContent(cursor.getString(5));
						// chat_date is read back as a string holding the stored seconds.
						chat.setChatDate(cursor.getString(6));
						chat.setConverType(cursor.getString(7));
						return chat;
					}
				},
				"select conversation_id, from_id, nick_name, head_img, room_name, content, chat_date, conver_type"
						+ " from im_conversation order by chat_date desc, _id desc", null));
	}
}
