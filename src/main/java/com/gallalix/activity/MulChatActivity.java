/*
 * A group chat screen opened with a "friend" or a "group" extra. Either gives an id that is cut
 * down to the bare room id and made into a room JID on the MUC domain. The message list is always
 * re-read from MulChatManager: on open, after each send, and when a broadcast reports a new
 * message for this room. Sending pushes a groupchat stanza through SmackImpl on a worker thread,
 * and at the same time stores a local copy and updates the conversation list. A static instance
 * reference is set while the screen is alive, and a receiver registered in processLogic is removed
 * in onDestroy.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MulChatManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.model.IMMessage;
import com.gallalix.model.MessageModel;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.smack.SmackImpl;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DateUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Friend;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * 群聊：由 "friend"（userId 为群id或房间jid）或 "group"（MyGroupsObj）打开；记录来自
 * MulChatManager，发送 groupchat 消息，收到的新消息即时显示；"设置" 打开 ChatRoomSettingActivity。
 */
public class MulChatActivity extends BaseActivity implements GlobalConstant {
	/** 房间的服务名，与 SmackImpl 建房、发群通知的一致 */
	private static final String MUC_DOMAIN = "muc." + ChatActivity.DOMAIN;
	private static final int PAGE_SIZE = 20;
	/**
	 * Set in processLogic and cleared in onDestroy only if it still points to this screen, so a
	 * newer instance is not wiped out.
	 */
	private static MulChatActivity instance = null;
	private ImageView back_img;
	private TextView title_tv;
	private TextView tv_setting;
	private ImageView iv_chat_bg;
	private ListView lv_chat;
	private EditText et_content;
	private Button btn_send;
	private Engine engine;
	private String userId;
	/** 群id（不带域名）和房间jid */
	private String roomId;
	private String roomJid;
	private String roomName;
	private String roomUrl;
	/**
	 * Shared with the adapter, so it is refilled in place and never replaced.
	 */
	private List<IMMessage> messageList = new ArrayList<IMMessage>();
	private ChatActivity.MessageAdapter adapter;

	public static MulChatActivity getInstance() {
		return instance;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mul_chat);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		iv_chat_bg = (ImageView) findViewById(R.id.iv_chat_bg);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tv_setting.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		lv_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, TransmitActivity.class);
				// Uses the raw position as the index; this list adds no header rows. The content
				// is decoded before being forwarded.
				intent.putExtra("messageinfo", Utils.decode(messageList.get(position).getContent()));
				intent.putExtra("ConverType", "1");
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	protected void processLogic() {
		instance = this;
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		// Either "friend" or "group" must be present. With neither, group is null and reading its
		// id fails.
		Friend friend = (Friend) getIntent().getSerializableExtra("friend");
		String id;
		if (friend != null) {
			id = friend.getUserId();
			roomName = friend.getNickName();
			roomUrl = friend.getHeadImg();
		} else {
			MyGroupsObj group = (MyGroupsObj) getIntent().getSerializableExtra("group");
			id = group.getId();
			roomName = group.getGroupTitle();
			roomUrl = group.getHeadImg();
		}
		roomId = id.split("@")[0];
		roomJid = roomId + "@" + MUC_DOMAIN;
		title_tv.setText(roomName);
		adapter = new ChatActivity.MessageAdapter(this, messageList) {
			@Override
			boolean isMine(IMMessage msg) {
				// A message counts as this user's when fromAllJid is the bare user id, which is
				// how send() stores it.
				return userId.equals(msg.getFromAllJid());
			}

			@Override
			String text(IMMessage msg) {
				String text = Utils.decodeText(msg.getContent());
				// This user's messages and messages of type 2 show the text alone. Other messages
				// get a "nickname：" prefix.
				return isMine(msg) || msg.getMsgType() == 2 ? text : msg.getFromNickname() + "：" + text;
			}
		};
		lv_chat.setAdapter(adapter);
		showBackground();
		// Runs after the adapter is created, because refreshList notifies it.
		refreshList();
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_mulmessage_action");
		filter.addAction("refresh_background");
		CommUtil.registerAppReceiver(this, receiver, filter);
		MessageModel messageInfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");
		// A forwarded message passed in "messageInfo" is sent as JSON as soon as the screen opens.
		if (messageInfo != null) {
			send(JSON.toJSONString(messageInfo));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tv_setting:
			Intent intent = new Intent(this, ChatRoomSettingActivity.class);
			Friend group = new Friend();
			group.setUserId(roomId);
			group.setNickName(roomName);
			group.setHeadImg(roomUrl);
			intent.putExtra("friend", group);
			startActivity(intent);
			break;
		case R.id.btn_send:
			String text = et_content.getText().toString();
			// The box is cleared only when the text is not blank and the send is accepted, so text
			// is kept if the server is not connected.
			if (text.trim().length() > 0 && send(Utils.encodeText(text))) {
				et_content.setText("");
			}
			break;
		}
	}

	/** 向群里发出正文为 body 的消息并存入记录；未连上聊天服务器时提示并返回 false */
	private boolean send(String body) {
		final SmackImpl smack = SmackImpl.getInstance();
		// Checked before building anything, so no local record is saved for a message that could
		// not go out.
		if (smack == null || !smack.isAuthenticated()) {
			CommUtil.showToastMessage(context, "聊天服务器未连接，请稍后再试");
			return false;
		}
		final Message message = new Message();
		message.addExtension(new DeliveryReceiptRequest());
		message.setBody(body);
		message.setFrom(userId + "@" + ChatActivity.DOMAIN);
		message.setTo(roomJid);
		message.setNickName(engine.getNickname(this));
		message.setHeadUrl(engine.getHeadImg(this));
		message.setType(Message.Type.groupchat);
		message.setRoomName(roomName);
		message.setRoomUrl(roomUrl);
		message.setFromJid(userId);
		// The network send runs on a new thread. Its result is not checked, and the local copy
		// below is saved anyway.
		new Thread(new Runnable() {
			@Override
			public void run() {
				smack.sendMessage(message);
			}
		}).start();

		IMMessage msg = new IMMessage();
		// The same local timestamp is used for both time fields.
		String time = DateUtil.date2Str(Calendar.getInstance());
		msg.setContent(body);
		msg.setTime(time);
		msg.setMsgTime(time);
		msg.setFromAllJid(userId);
		msg.setFromNickname(engine.getNickname(this));
		msg.setHeadImg(engine.getHeadImg(this));
		msg.setToJid(roomJid);
		// setIsHarmast(1) is set on every locally sent copy.
		msg.setIsHarmast(1);
		msg.setRoomName(roomName);
		msg.setRoomUrl(roomUrl);
		// Saved with fromAllJid set to the user id so the adapter's isMine sees it as our own
		// message.
		MulChatManager.getInstance(this).saveIMMessage(msg);
		// Changed to the room JID after the history save, so the conversation entry is keyed by
		// the room and not by the sender. Swapping these steps would change both records.
		msg.setFromAllJid(roomJid);
		ConversationManager.getInstance(this).saveConversion(msg, roomJid, "1");
		// Tells the conversation list to reload.
		sendBroadcast(new Intent("refresh_chatlsit"));
		refreshList();
		return true;
	}

	/** 重读最新一页群记录，并把这个群的通知标为已读 */
	private void refreshList() {
		messageList.clear();
		// Page 1 of PAGE_SIZE entries is looked up by the bare room id, not the full JID.
		messageList.addAll(MulChatManager.getInstance(this).getMessageListByRoomJid(roomId, 1, PAGE_SIZE));
		adapter.notifyDataSetChanged();
		// Scrolls to the last message. With no messages this passes -1.
		lv_chat.setSelection(messageList.size() - 1);
		// Each refresh marks the room's notices as read, including refreshes caused by incoming
		// messages.
		NoticeManager.getInstance(this).updateStatusByFrom(roomJid, 0);
	}

	/** ChangeChatBackgroundActivity（从群设置打开）为这个群选的背景 */
	private void showBackground() {
		// The key joins CHAT_BG_POSITION with the room JID, so each room has its own choice. The
		// default -1 means none was chosen, and the layout's background is kept.
		int position = PreferenceUtil.getPrefInt(this, "user_info", 0, CHAT_BG_POSITION + roomJid, -1);
		if (position >= 0) {
			new BitmapUtils(this).display(iv_chat_bg, bg_chat_thumb[position]);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if ("refresh_background".equals(intent.getAction())) {
				showBackground();
				return;
			}
			IMMessage message = (IMMessage) intent.getSerializableExtra("new_message");
			// Compares bare ids, so "g1@anything" matches room g1. Messages for other rooms are
			// ignored.
			if (message != null && message.getToJid() != null && roomId.equals(message.getToJid().split("@")[0])) {
				refreshList();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Only cleared if no newer screen has replaced it.
		if (instance == this) {
			instance = null;
		}
	}
}
