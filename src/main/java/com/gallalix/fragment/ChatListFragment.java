/*
 * Lists the current user's conversations from ConversationManager and opens the matching chat
 * screen for a tapped row. The list is reloaded on every resume and whenever a refresh_chatlsit
 * broadcast arrives, both through refresh, which refills the same ArrayList the adapter holds.
 * open picks the screen by conversation type: types 1, 2 and 3 go to group chat, senders 10000 and
 * 10001 to the notice screen, and the rest to one-to-one chat.
 */
package com.gallalix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.MulChatActivity;
import com.gallalix.activity.OrderNoticeInfoActivity;
import com.gallalix.adapter.ChatListAdapter;
import com.gallalix.manager.ConversationManager;
import com.gallalix.model.ConversionModleChat;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Friend;

import java.util.ArrayList;

/**
 * 消息页：会话列表（ConversationManager）和各自的未读数，收到 "refresh_chatlsit" 时重读。
 * 点一行打开单聊、群聊，或系统通知（10000、10001）的通知页。
 */
public class ChatListFragment extends BaseFragment {
	private ListView lv_chat_list;
	/**
	 * Shared with the adapter by reference, so refresh must modify it in place rather than assign
	 * a new list.
	 */
	private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();
	private ChatListAdapter adapter;

	@Override
	public String getFragmentName() {
		return "ChatListFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
		lv_chat_list = (ListView) view.findViewById(R.id.lv_chat_list);
		// The empty view shows automatically while chatList has no rows.
		lv_chat_list.setEmptyView(view.findViewById(R.id.tv_empty));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ChatListAdapter(this, chatList);
		lv_chat_list.setAdapter(adapter);
		lv_chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(chatList.get(position));
			}
		});
		// Paired with the unregister call in onDestroy; each broadcast triggers a full reload.
		CommUtil.registerAppReceiver(getActivity(), receiver, new IntentFilter("refresh_chatlsit"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onActivityCreated, so the adapter exists here; reloading on each
		// return shows rows changed elsewhere without a broadcast.
		refresh();
	}

	private void refresh() {
		chatList.clear();
		// Reads the whole list anew with nothing merged, so the order is the manager's.
		chatList.addAll(ConversationManager.getInstance(getActivity()).getConversationList());
		adapter.notifyDataSetChanged();
	}

	private void open(ConversionModleChat chat) {
		String type = chat.getConverType();
		// A Friend is built from the row and passed to whichever screen opens; its id and name
		// depend on the type.
		Friend friend = new Friend();
		friend.setHeadImg(chat.getHeadImg());
		Intent intent;
		// For group types the id is the conversation id, which for group chats is the room jid,
		// and the name is the room name.
		if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
			friend.setUserId(chat.getConversation_id());
			friend.setNickName(chat.getRoom_name());
			intent = new Intent(getActivity(), MulChatActivity.class);
		} else {
			friend.setUserId(chat.getFromId());
			friend.setNickName(chat.getNickName());
			// Compared as strings, so a null sender id goes to one-to-one chat.
			boolean notice = "10000".equals(chat.getFromId()) || "10001".equals(chat.getFromId());
			intent = new Intent(getActivity(), notice ? OrderNoticeInfoActivity.class : ChatActivity.class);
		}
		intent.putExtra("friend", friend);
		startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			refresh();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
