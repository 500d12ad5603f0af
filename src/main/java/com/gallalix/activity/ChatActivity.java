/*
 * One-to-one chat with the Friend passed as "friend". Outgoing text is encoded, sent through
 * SmackImpl on a background thread, and stored locally as an own message (msgType 1) under the
 * peer's id. Stored that way, it shows up next to received messages when the latest page is read
 * back from MessageManager. A receiver reloads the list when a new message from this peer arrives
 * and redraws the background after it changes. The unsent draft is saved on pause and restored on
 * open. A static instance points to the most recently opened chat screen.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.manager.SessionContentCacheManager;
import com.gallalix.model.IMMessage;
import com.gallalix.model.MessageModel;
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
 * 单聊：与 "friend" 的聊天记录（MessageManager），经 SmackImpl 发送，收到的新消息即时显示；
 * 带 "messageInfo" 打开时把这条转发的消息发出。长按一条消息转发它。
 */
public class ChatActivity extends BaseActivity implements GlobalConstant {
	/** 聊天服务器的域名，与 SmackImpl 的一致 */
	static final String DOMAIN = "im.messaging.example";
	/**
	 * refreshList reads only page 1 of this size, so the latest 20 stored messages are shown.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Cleared in onDestroy only when it still points to the screen being destroyed, so an older
	 * screen closing late does not clear a newer one.
	 */
	private static ChatActivity instance = null;
	private ImageView back_img;
	private TextView title_tv;
	private ImageView iv_chat_bg;
	private ListView lv_chat;
	private EditText et_content;
	private Button btn_send;
	private Engine engine;
	private String userId;
	private Friend friend;
	private String to;
	private List<IMMessage> messageList = new ArrayList<IMMessage>();
	private MessageAdapter adapter;

	public static ChatActivity getInstance() {
		return instance;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		iv_chat_bg = (ImageView) findViewById(R.id.iv_chat_bg);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		lv_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, TransmitActivity.class);
				// The forward screen receives the decoded message content under the lowercase key
				// "messageinfo".
				intent.putExtra("messageinfo", Utils.decode(messageList.get(position).getContent()));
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
		friend = (Friend) getIntent().getSerializableExtra("friend");
		// The friend extra is required: its user id addresses outgoing messages, filters incoming
		// ones and keys the draft and the background.
		to = friend.getUserId();
		title_tv.setText(friend.getNickName());
		adapter = new MessageAdapter(this, messageList);
		lv_chat.setAdapter(adapter);
		// Restores the draft that onPause saved for this user and peer.
		et_content.setText(SessionContentCacheManager.getSessionContent(this, SessionContentCacheManager.IM, null, userId, to));
		showBackground();
		refreshList();
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_message_action");
		filter.addAction("refresh_background");
		CommUtil.registerAppReceiver(this, receiver, filter);
		// A forwarded message is sent as its fastjson text as soon as the screen opens, without
		// the encodeText step used for typed text.
		MessageModel messageInfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");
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
		case R.id.btn_send:
			String text = et_content.getText().toString();
			// The trim only tests for emptiness; the untrimmed text is what gets encoded and sent.
			// The field is cleared only on success, so the text survives a failed send.
			if (text.trim().length() > 0 && send(Utils.encodeText(text))) {
				et_content.setText("");
			}
			break;
		}
	}

	/** 发出正文为 body 的消息并存入聊天记录；未连上聊天服务器时提示并返回 false */
	private boolean send(String body) {
		final SmackImpl smack = SmackImpl.getInstance();
		// With no session or no authenticated connection, nothing is sent or stored.
		if (smack == null || !smack.isAuthenticated()) {
			CommUtil.showToastMessage(context, "聊天服务器未连接，请稍后再试");
			return false;
		}
		final Message message = new Message();
		message.setType(Message.Type.chat);
		// Asks the recipient's client for a delivery receipt.
		message.addExtension(new DeliveryReceiptRequest());
		message.setBody(body);
		// Both addresses are user ids on the same chat domain, for example "42@" + DOMAIN.
		message.setFrom(userId + "@" + DOMAIN);
		message.setTo(to + "@" + DOMAIN);
		message.setNickName(engine.getNickname(this));
		message.setHeadUrl(engine.getHeadImg(this));
		// Sending happens off the main thread. The local save below does not wait for it, so a
		// message whose send fails stays in the history.
		new Thread(new Runnable() {
			@Override
			public void run() {
				smack.sendMessage(message);
			}
		}).start();

		IMMessage msg = new IMMessage();
		// Type 1 is what MessageAdapter.isMine tests. From is set to the peer so
		// getMessageListByFrom(to) returns own and received messages together.
		msg.setMsgType(1);
		msg.setFrom(to);
		msg.setContent(body);
		msg.setTime(DateUtil.date2Str(Calendar.getInstance()));
		msg.setNickName(friend.getNickName());
		msg.setHeadImg(friend.getHeadImg());
		MessageManager.getInstance(this).saveIMMessage(msg);
		ConversationManager.getInstance(this).saveConversion(msg);
		// Tells the conversation list to reload with this latest message.
		sendBroadcast(new Intent("refresh_chatlsit"));
		refreshList();
		return true;
	}

	/** 重读最新一页聊天记录，并把对方的通知标为已读 */
	private void refreshList() {
		messageList.clear();
		messageList.addAll(MessageManager.getInstance(this).getMessageListByFrom(to, 1, PAGE_SIZE));
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message; with an empty list the selection index is -1.
		lv_chat.setSelection(messageList.size() - 1);
		NoticeManager.getInstance(this).updateStatusByFrom(to, 0);
	}

	/** ChangeChatBackgroundActivity 为这个会话选的背景 */
	private void showBackground() {
		// -1 means no background has been chosen for this peer, and then the image view is left as
		// it is.
		int position = PreferenceUtil.getPrefInt(this, "user_info", 0, CHAT_BG_POSITION + to, -1);
		if (position >= 0) {
			new BitmapUtils(this).display(iv_chat_bg, bg_chat_thumb[position]);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The background action is handled first and returns; every other intent is treated as
			// a new message.
			if ("refresh_background".equals(intent.getAction())) {
				showBackground();
				return;
			}
			IMMessage message = (IMMessage) intent.getSerializableExtra("new_message");
			// Messages from other people are ignored here, so this screen reloads only for its own
			// peer.
			if (message != null && to.equals(message.getFrom())) {
				refreshList();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, including an empty string, so a cleared field also clears the
		// stored draft.
		SessionContentCacheManager.saveSession(this, SessionContentCacheManager.IM, null, userId, to,
				et_content.getText().toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
	}

	/** 聊天记录：自己发的靠右，收到的靠左 */
	static class MessageAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<IMMessage> list;

		MessageAdapter(Context context, List<IMMessage> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * Matches the type that send writes for outgoing messages.
		 */
		boolean isMine(IMMessage msg) {
			return msg.getMsgType() == 1;
		}

		String text(IMMessage msg) {
			return Utils.decodeText(msg.getContent());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public IMMessage getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_chat_item, parent, false);
			}
			IMMessage msg = getItem(position);
			TextView tvFrom = (TextView) convertView.findViewById(R.id.tv_from_content);
			TextView tvTo = (TextView) convertView.findViewById(R.id.tv_to_content);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(msg.getTime());
			boolean mine = isMine(msg);
			// Both visibilities are reset on every bind, so a recycled row shows only the side
			// that fits its message.
			tvFrom.setVisibility(mine ? View.GONE : View.VISIBLE);
			tvTo.setVisibility(mine ? View.VISIBLE : View.GONE);
			(mine ? tvTo : tvFrom).setText(text(msg));
			return convertView;
		}
	}
}
