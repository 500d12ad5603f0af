/*
 * Stores and reads group chat messages in the SQLite table "mul_chat_table" through
 * SQLiteTemplate, built over a single DBManager. getInstance creates the one instance on its first
 * call, and the constructor sets the static DBManager that every method below reads. saveIMMessage
 * writes one row per IMMessage. getMessageListByRoomJid reads one page of a room's rows back into
 * IMMessage objects. isExist looks a row up by _id, and delRoomMsg deletes a room's rows.
 */
package com.gallalix.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallalix.db.DBManager;
import com.gallalix.db.SQLiteTemplate;
import com.gallalix.model.IMMessage;
import com.gallalix.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 管理群聊的内容
 */
public class MulChatManager {
	/**
	 * The single shared instance, created on the first getInstance call and returned unchanged
	 * after that.
	 */
	public static MulChatManager messageManager = null;
	/**
	 * Static, so it is set once by the only constructor call and shared by every method.
	 */
	private static DBManager manager = null;

	private MulChatManager(Context context) {
		// The database is chosen by the name DBManager.getDbName derives from this first context.
		String key = DBManager.getDbName(context);
		manager = DBManager.getInstance(context, key);
	}

	public static MulChatManager getInstance(Context context) {
		// Only the first call's context is used. Later calls return the same instance and ignore
		// their context.
		if(messageManager == null) {
			messageManager = new MulChatManager(context);
		}
		return messageManager;
	}

	/**
	 * 保存自己的消息到数据库
	 * @param msg
	 * @return 插入的行号
	 */
	public long saveIMMessage(IMMessage msg) {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues initialValues = new ContentValues();
		// An empty or null content is left out of the insert, so that column takes whatever the
		// table gives a missing value.
		if(StringUtil.isNotEmpty(msg.getContent())) {
			initialValues.put("content", StringUtil.doEmpty(msg.getContent()));
		}
		initialValues.put("msg_type", msg.getMsgType());
		initialValues.put("msg_status", msg.getStatus());
		initialValues.put("is_read", msg.getIsRead());
		initialValues.put("notice_status", msg.getNoticeStatus());
		initialValues.put("is_anonymous", msg.getIsAnonymous());
		initialValues.put("is_harmast", msg.getIsHarmast());
		// The sender column is filled from getFromAllJid, the same field the reader restores with
		// setFromAllJid.
		initialValues.put("msg_from_jid", msg.getFromAllJid());
		initialValues.put("msg_to_jid", msg.getToJid());
		initialValues.put("msg_from_nickname", msg.getFromNickname());
		initialValues.put("msg_time", msg.getMsgTime());
		initialValues.put("head_img", msg.getHeadImg());
		// Passes on insert's result, which the method's doc calls the inserted row number.
		return st.insert("mul_chat_table", initialValues);
	}

	/**
	 * 根据packetId 查询当前记录是否存在消息表中
	 * @param packetId
	 * @return
	 */
	public boolean isExist(String packetId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		String sql = "select * from mul_chat_table where _id=?";
		// packetId is matched against the _id column. Any count above zero means the row exists.
		int count = st.getCount(sql, new String[] { packetId });
		return count > 0 ? true : false;
	}

	/***
	 * 获得群聊
	 * @param roomJid
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public List<IMMessage> getMessageListByRoomJid(String roomJid, int pageNum, int pageSize) {
		// Returns null for an empty room jid but an empty list when the query yields nothing, so
		// callers must handle both.
		if(StringUtil.isEmpty(roomJid)) {
			return null;
		}
		List<IMMessage> list = null;
		// pageNum is 1-based. For example, pageNum 3 with pageSize 20 gives offset 40, so rows 41
		// to 60 of the newest-first order are returned.
		int fromIndex = (pageNum - 1) * pageSize;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Matches rows whose msg_to_jid equals roomJid or starts with roomJid followed by "@".
		// Rows are ordered newest first before limit offset,count, so page 1 holds the latest
		// pageSize messages.
		list = st
				.queryForList(
						new SQLiteTemplate.RowMapper<IMMessage>() {
							@Override
							public IMMessage mapRow(Cursor cursor, int index) {
								IMMessage msg = new IMMessage();
								msg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
								msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
								msg.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
								// msg_status fills both the msgStatus and status fields.
								msg.setStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
								msg.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
								msg.setNoticeStatus(cursor.getInt(cursor.getColumnIndex("notice_status")));
								msg.setIsAnonymous(cursor.getInt(cursor.getColumnIndex("is_anonymous")));
								msg.setIsHarmast(cursor.getInt(cursor.getColumnIndex("is_harmast")));
								msg.setMsgTime(cursor.getString(cursor.getColumnIndex("msg_time")));
								// msg_time also fills both msgTime and time, so readers of either
								// field see the same value.
								msg.setTime(cursor.getString(cursor.getColumnIndex("msg_time")));
								msg.setFromAllJid(cursor.getString(cursor.getColumnIndex("msg_from_jid")));
								msg.setFromNickname(cursor.getString(cursor.getColumnIndex("msg_from_nickname")));
								msg.setToJid(cursor.getString(cursor.getColumnIndex("msg_to_jid")));
								msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
								msg.setHeadImg(cursor.getString(cursor.getColumnIndex("head_img")));
								return msg;
							}
						},
						"select _id, msg_type, msg_status, is_read, notice_status, is_anonymous, is_harmast, msg_time, msg_from_jid, msg_from_nickname, msg_to_jid, content, head_img from mul_chat_table where msg_to_jid = ? or msg_to_jid like ? order by msg_time desc limit ?,?",
						new String[] { roomJid, roomJid + "@%", "" + fromIndex, "" + pageSize });
		if(list != null) {
			// After the newest-first page is fetched, it is reordered by IMMessage's own
			// compareTo.
			Collections.sort(list);
		} else {
			list = new ArrayList<IMMessage>();
		}
		return list;
	}

	/***
	 * 删除聊天记录
	 * @param roomJid
	 * @return
	 */
	public int delRoomMsg(String roomJid) {
		// Deletion matches more widely than getMessageListByRoomJid does: it also checks
		// msg_from_jid, and it takes any prefix, not only roomJid followed by "@".
		int flag = 0;
		if(StringUtil.isEmpty(roomJid)) {
			return flag;
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Matches the jids that start with roomJid (the room's bare jid, or it with a resource); a
		// % or _ inside roomJid also acts as a wildcard. Returns whatever deleteByCondition reports,
		// or 0 for an empty jid.
		flag = st.deleteByCondition("mul_chat_table", "msg_from_jid like ? or msg_to_jid like ?", new String[] { roomJid + "%", roomJid + "%" });
		return flag;
	}

}
