/*
 * Shows and edits the settings of one group chat room. The group id comes from the "friend" extra.
 * The header and member grid are filled first from locally cached group-info JSON, then from the
 * server's user/getGroupInfo reply, which also rewrites that cache. Each load overwrites the
 * shared fields groupsObj, groupActor, group_name, roomUrl and memberMeArray, which the click
 * handlers and the grid adapter read later. Sub-screens for renaming, background and member invite
 * or removal report back through onActivityResult, which reloads group info. Leaving the group
 * goes through a confirm dialog. A static instance reference, set in onResume and cleared in
 * onDestroy, lets other screens find and finish this one.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.Constant;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.GroupInfoManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.parser.MyCircleParser;
import com.gallalix.parser.MyGroupMemberListParser;
import com.gallalix.smack.SmackImpl;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.NetUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.view.ExpandGridView;
import com.gallalix.view.MsgListView;
import com.gallalix.vo.Data;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list-refresh callbacks and onTouch have empty bodies; all row and button taps registered in
 * setListener arrive in onClick.
 */
public class ChatRoomSettingActivity extends BaseActivity implements
		MsgListView.IXListViewListener,View.OnTouchListener,GlobalConstant {

	private TextView tv_groupname;
	private ExpandGridView gridview;
	private RelativeLayout re_change_groupname, rl_chatbackground,
			rl_allmember, rl_switch_block_groupmsg;
	private Button exitBtn;
	private ProgressDialog progressDialog;
	private JSONArray jsonarray;
	private JSONObject jsonObject;
	/**
	 * Read from the engine in processLogic, but the request builders below ask the engine for the
	 * id and token again rather than using these fields.
	 */
	private String userId, token;
	private GridAdapter adapter;
	/**
	 * Reset to 1 before every request, so only the first page of 25 is ever asked for.
	 */
	private int pageIndex;
	private int pageSize = 25;
	private Engine engine;
	/**
	 * Taken from the "friend" extra; it also keys the cached group info and the message-block
	 * preference.
	 */
	private String groupId;
	private String group_name;
	/**
	 * Built in processLogic as groupId plus "@" plus a fixed room domain, and used for leaving the
	 * room, deleting local history and as the background target.
	 */
	private String roomJid;
	/**
	 * The group head image from the group info; leaving the group is refused while it is null or
	 * empty.
	 */
	private String roomUrl;
	private String hxid;
	String to;
	/**
	 * Time of the last accepted confirm tap; a further tap within 1000 ms of it is rejected.
	 */
	Long lastClick;
	 private Activity mActivity;
	int m_total = 0;
	/**
	 * Null until the cache or the server load parses; GridAdapter reads its business room type, so
	 * the grid is only built after this is set.
	 */
	MyGroupsObj groupsObj = null;
	String longClickUsername = null;
	/**
	 * The current member list, passed to CreateGroupActivity as the already-checked set.
	 */
	ArrayList<Friend> memberMeArray = new ArrayList<Friend>();
	private ImageView iv_switch_block_groupmsg, iv_switch_unblock_groupmsg,
			iv_chatbackground,back_img,iv_tv_groupname;
	/**
	 * The user's role in the group; "3" adds a delete tile to the grid besides the invite tile.
	 */
	private String groupActor;
	private static ChatRoomSettingActivity instance=null;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.social_groupchatsetting_activity);

	}

	@Override
	protected void findViewById() {

		progressDialog = new ProgressDialog(this);
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		gridview = (ExpandGridView) findViewById(R.id.gridview);
		re_change_groupname = (RelativeLayout) findViewById(R.id.re_change_groupname);
		rl_chatbackground = (RelativeLayout) findViewById(R.id.rl_chatbackground);
		rl_allmember = (RelativeLayout) findViewById(R.id.rl_allmember);
		tv_allmember = (TextView) findViewById(R.id.tv_allmember);
		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_chatbackground = (ImageView) findViewById(R.id.iv_chatbackground);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		back_img=(ImageView) findViewById(R.id.back_img);
		iv_tv_groupname=(ImageView) findViewById(R.id.iv_tv_groupname);
	}
	private TextView tv_allmember;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes any open chat screen and this screen, then starts a fresh MulChatActivity with
		// a Friend built from the group's id, name and head image, so the chat reopens on this
		// group.
		case R.id.back_img:
			MulChatActivity oldMulChatActivity = MulChatActivity.getInstance();
			if (oldMulChatActivity != null)
				oldMulChatActivity.finish();
			ChatRoomSettingActivity oldChatRoomSettingActivity=ChatRoomSettingActivity.getInstance();
			if(oldChatRoomSettingActivity!=null)
				oldChatRoomSettingActivity.finish();
			
			Intent intentmul = new Intent(this,
					MulChatActivity.class);
			Friend mFriend = new Friend();
			mFriend.setUserId(groupId);
			mFriend.setNickName(group_name);
			mFriend.setHeadImg(roomUrl);
			intentmul.putExtra("friend", mFriend);
			startActivity(intentmul);
			break;
		// Request code 11; onActivityResult only acts on it when the returned data carries
		// "newName".
		case R.id.re_change_groupname:// 设置群名称
			Intent intentSaveGroup = new Intent(this,
					SaveGroupNameActivity.class);
			MyGroupsObj obj = new MyGroupsObj();
			obj.setGroupTitle(group_name);
			obj.setGroupActor(groupActor);
			obj.setGroupId(groupId);
			intentSaveGroup.putExtra("MyGroupsObj", obj);
			startActivityForResult(intentSaveGroup, 11);
			break;
		 
		case R.id.rl_allmember: // 查看全部群成员
			Intent intentmember = new Intent(this,
					AllGroupMemberActivity.class);
			// groupsObj is still null here if neither load has finished.
			intentmember.putExtra("groupsObj", groupsObj);
			startActivity(intentmember);
			break;
		case R.id.rl_switch_block_groupmsg:

			// The visible icon holds the state: block icon visible means the stored value is true.
			// A tap flips both icons and stores the opposite value under GROUGMSGSWITCH plus
			// groupId, which processLogic reads back on the next start.
			if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
				System.out.println("change to unblock group msg");
				// 变成不屏蔽
				try {
					iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
					PreferenceUtil.setPrefBoolean(context, "switch", 0, Constant.GROUGMSGSWITCH
							+ groupId, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 变成屏蔽群消息
				System.out.println("change to block group msg");
				try {
					iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
					PreferenceUtil.setPrefBoolean(context, "switch", 0, Constant.GROUGMSGSWITCH
							+ groupId, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.rl_chatbackground:
			Intent intent = new Intent(this, ChangeChatBackgroundActivity.class);
			intent.putExtra("targetUserId", roomJid);
			// On return onActivityResult broadcasts "refresh_background" for request 600 whatever
			// the result code.
			startActivityForResult(intent, 600);
			break;
		 
		case R.id.btn_exit_grp:
			showDelorExistGroup();
			
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Draws members followed by action tiles. For rooms whose business type is not "1", the count
	 * is members plus one (invite), or plus two for role "3" (invite then delete). Example: 4
	 * members and role "3" give 6 positions: 0–3 members, 4 invite, 5 delete. With another role
	 * there are 5 positions, and 4 is invite.
	 */
	private class GridAdapter extends BaseAdapter {

		private MyGroupsObj gridgroupsObj;
		/**
		 * When true, action tiles are hidden and members show a delete badge; the grid's touch
		 * listener resets it to false on the next press.
		 */
		public boolean isInDeleteMode;
		ArrayList<Friend> FriendArray;
		Context context;
		LayoutInflater mInflater;

		

		  ImageLoader imageLoader;

		public GridAdapter(Context context, MyGroupsObj myGroupsObj) {
			gridgroupsObj = myGroupsObj;
			FriendArray = gridgroupsObj.getMembersList();
			this.context = context;
			isInDeleteMode = false;
			// Also sets the activity's engine field, which the avatar click handlers use.
			engine = Engine.getInstance();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			imageLoader=ImageLoader.getInstance();

		}

		/**
		 * Replaces the object that getCount and getItem read from; FriendArray, which getView
		 * reads members from, is not changed here.
		 */
		public void addMoreData(MyGroupsObj myGroupsObj) {
			this.gridgroupsObj = myGroupsObj;
			this.notifyDataSetChanged();
		}

		/**
		 * Replaces only FriendArray, the list getView reads members from.
		 */
		public void updataData(MyGroupsObj myGroupsObj) {
			FriendArray = myGroupsObj.getMembersList();
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are recycled, so each branch below sets text, image, badge, visibility and
			// click listener again.
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(context).inflate(
						R.layout.social_chatsetting_gridview_item, null);
			}

			ImageView iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			TextView tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			ImageView badge_delete = (ImageView) convertView
					.findViewById(R.id.badge_delete);

			// Reset to grey because the invite tile turns the text green on a view that may be
			// reused.
			tv_username.setTextColor(Color.parseColor("#4a4a4a"));
			// 最后一个item，减人按钮
			if ((!"1".equals(groupsObj.getBusinessRoomType()))&&(position == getCount() - 1)
					&& "3".equals(groupActor)) {
				// Delete tile: only for role "3" in a non-business room, at the last position.
				tv_username.setText(getString(R.string.CircleDelete));
				badge_delete.setVisibility(View.GONE);
				iv_avatar.setImageResource(R.drawable.delete);
				if (isInDeleteMode) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}

				// Opens CreateGroupActivity in removal mode ("groupoptype" "2") with request 33,
				// so the grid is reloaded on return.
				iv_avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								CreateGroupActivity.class);
						Data data = new Data();
						data.setAll(memberMeArray);
						intent.putExtra("dataischecked", data);
						intent.putExtra("groupId", groupId);
						intent.putExtra("group_name", group_name);
						intent.putExtra("groupoptype", "2");//呈现删除群成员的标示
						startActivityForResult(intent, 33);

					}
				});

				// 加人按钮
			} else if ((!"1".equals(groupsObj.getBusinessRoomType()))&&(("3".equals(groupActor)&&position == getCount() - 2) || // 管理员 第倒数第二个item，
					("3".equals(groupActor)==false&&position == getCount() - 1))) { // 非管理员 倒数第一个item,
				// Invite tile: the second-last position for role "3", or the last for any other
				// role, in non-business rooms.
				tv_username.setTextColor(Color.parseColor("#71bb44"));
				tv_username.setText(getString(R.string.invite));
				badge_delete.setVisibility(View.GONE);
				iv_avatar.setImageResource(R.drawable.invite);
				if (isInDeleteMode) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
				// Same screen in invite mode ("groupoptype" "1"), also passing the room image;
				// request 33 triggers a reload.
				iv_avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								CreateGroupActivity.class);
						Data data = new Data();
						data.setAll(memberMeArray);
						intent.putExtra("dataischecked", data);
						intent.putExtra("groupId", groupId);
						intent.putExtra("group_name", group_name);
						intent.putExtra("roomUrl", roomUrl);
						intent.putExtra("groupoptype", "1");//呈现邀请好友的标示
						startActivityForResult(intent, 33);

					}
				});
			} else {
				// The action tiles come after the members, so any position reaching this branch
				// indexes the member list directly.
				final Friend user = FriendArray.get(position);
				String usernick = user.getNickName();
				String useravatar = user.getHeadImg();
				tv_username.setText(usernick);
				// 加载图片
				imageLoader.displayImage(useravatar, iv_avatar);
				if (isInDeleteMode) {
					convertView.findViewById(R.id.badge_delete).setVisibility(
							View.VISIBLE);

				}else{
					convertView.findViewById(R.id.badge_delete).setVisibility(
							View.INVISIBLE);
				}

				iv_avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps are ignored in delete mode. The user's own avatar opens MeActivity
						// and any other member opens UserInfoActivity2.
						if (!isInDeleteMode) {

							if ((engine.getUserId(GridAdapter.this.context) != null)
									&& (engine.getUserId(
											GridAdapter.this.context).equals(
											user.getUserId()))) {
								Intent intent = new Intent(
										GridAdapter.this.context,
										MeActivity.class);
								intent.putExtra("targetUserId", engine
										.getUserId(GridAdapter.this.context));

								startActivity(intent);
							} else {
								Intent intent = new Intent(
										GridAdapter.this.context,
										UserInfoActivity2.class);
								intent.putExtra("targetUserId", user.getUserId());
								startActivity(intent);
							}

						}
					}
				});
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// The member count comes from the adapter's object, but the business room type comes
			// from the activity's groupsObj; for type "1" no action tiles are counted.
			ArrayList<Friend> FriendArray = gridgroupsObj.getMembersList();
			if(groupsObj.getBusinessRoomType()!=null&&"1".equals(groupsObj.getBusinessRoomType())){
				return FriendArray.size();
			}
			return "3".equals(groupActor) ? FriendArray.size() + 2 : FriendArray
					.size() + 1;
		}

		@Override
		public Object getItem(int position) {

			// Only member positions map to list entries; tile positions lie past the end of the
			// list.
			ArrayList<Friend> FriendArray = gridgroupsObj.getMembersList();
			return FriendArray.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	// 退群处理
	private void showDelorExistGroup() {

		// The custom layout is set on the window only after show(), because showing the dialog
		// installs its default layout.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog);// 为确认框设置内容
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_isok = (Button) window.findViewById(R.id.isok);
		TextView title = (TextView) window.findViewById(R.id.title);

		String name = "<font color=\"#4d4f59\">确认退出该群吗？ </font>";
		title.setText(Html.fromHtml(name));

		btn_isok.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {

				// Checks run in order: network first, then the 1000 ms double-tap guard, then the
				// leave itself.
				if (!NetUtil.hasNetwork(context)) {
					CommUtil.showToastMessage(context, "网络不可用，请先连接网络");
				} else if (lastClick != null
						&& System.currentTimeMillis() - lastClick <= 1000) {
					CommUtil.showToastMessage(context, "点击太快了，正在执行中");
				} else {

					// Stamped before the work, so a second tap while this one runs falls inside
					// the guard.
					lastClick = System.currentTimeMillis();
					String nickName, UserId;
					try {
						nickName = engine.getNickname(context);
						UserId = engine.getUserId(context);

						// Returns before leaving the room, and the dialog stays open.
						if(roomUrl==null||"".equals(roomUrl)){
							CommUtil.showToastMessage(context, "获取昵称失败，可能是网络问题");
							return; 
						}
						// 群成员退群
						SmackImpl mSmackable = SmackImpl.getInstance();
						// The room is left over the messaging connection first; then the local
						// conversation and history for the room are deleted and its notices get
						// status 0.
						mSmackable.getOutRoom(roomJid, UserId, nickName,
								roomUrl, group_name);

						ConversationManager
								.getInstance(context)
								.deleteConversationByFrom(roomJid);
						
						MessageManager.getInstance(context).delMulChatHisWithSb(roomJid);
						
						NoticeManager
								.getInstance(context)
								.updateStatusByFrom(roomJid, 0);
						// 当删除聊天的同时，把通知删除
						Intent refreshChatListIntent = new Intent("refresh_grouplsitxy");
						// Lets the group list refresh; any open chat screen for the room is then
						// finished.
						sendBroadcast(refreshChatListIntent);
						MulChatActivity oldMulChatActivity = MulChatActivity.getInstance();
						if (oldMulChatActivity != null)
							oldMulChatActivity.finish();
						
						
						CommUtil.showToastMessage(context, "删除成功");
						
					} catch (Exception e1) {
						// On any exception the toast is shown and the method returns, leaving the
						// dialog and this screen open; a retry works once 1000 ms have passed.
						CommUtil.showToastMessage(context, "重新连接");
						return;
					}

					// Reached only after success: returns RESULT_OK to the caller, then closes
					// this screen and the dialog.
					setResult(Activity.RESULT_OK);
					ChatRoomSettingActivity.this.finish();
					dlg.cancel();
				}
			}

		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 更改聊天背景通知
		if (requestCode == 600) {
			Intent refreshIntent = new Intent("refresh_background");
			sendBroadcast(refreshIntent);
		}
		// The new name is shown at once and written into the conversation title, while a refetch
		// brings the rest up to date.
		if (requestCode == 11 && data != null
				&& data.getStringExtra("newName") != null) {
			getGroupInfo();
			tv_groupname.setText(data.getStringExtra("newName"));
			ConversationManager.getInstance(context).UpdateConversationByid(
					roomJid, data.getStringExtra("newName"));
			
		}
		// After a member change the code waits one second on the calling thread, then refetches.
		// The else branch logs for every other request code, including 600 and 11.
		if (33 == requestCode) {
			   //操作群成员之后重新获取群组成员数据
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			   getGroupInfo();
		}
		else{
			Log.e("onActivityResult", "没有进去");
		}
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on resume so that getInstance returns the screen in front; cleared in onDestroy.
		instance=this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	public static ChatRoomSettingActivity getInstance(){  
        return instance;  
    }
	/**
	 * Sends a member-list request for page 1. processData is empty, so the reply is not used;
	 * processView only closes the progress dialog.
	 */
	public void getGroupMemberList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getGroupMemberList";
		vo.context = context;
		vo.jsonParser = new MyGroupMemberListParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The id and token are added only when both exist; otherwise the request goes out without
		// them.
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("groupId", groupId);
		pageIndex = 1;
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

			}

			@Override
			public void processView() {
				closeProgressDialog();

			}

		});

	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);

		// Without this extra, groupId stays null and the preference key below gets "null" appended
		// by string concatenation.
		Friend mFriend = (Friend) getIntent().getSerializableExtra("friend");
		if (mFriend != null && mFriend.getUserId() != null) {
			to = mFriend.getUserId();
			groupId = to;
			roomJid = to + "@" + "muc.im.messaging.example";
		}
		// The cache is read first so the screen has content before the server reply replaces it.
		getdataFromNative();
		getGroupInfo();
		boolean sPNotice = PreferenceUtil.getPrefBoolean(context, "switch", 0,Constant.GROUGMSGSWITCH
					+ groupId, false);
		// A stored true means group messages are blocked, so the block icon is shown.
		if (sPNotice) {
				iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
				iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
			} else {
				// 设置了新消息提醒
				iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
				iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void setListener() {

		re_change_groupname.setOnClickListener(this);
		rl_chatbackground.setOnClickListener(this);
		rl_allmember.setOnClickListener(this);

		rl_switch_block_groupmsg.setOnClickListener(this);
		iv_chatbackground.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		back_img.setOnClickListener(this);
		iv_tv_groupname.setOnClickListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showMembers(MyGroupsObj mGroupsObj) {

		// A new adapter is built on every load, replacing the previous one along with its
		// delete-mode state.
		adapter = new GridAdapter(this, mGroupsObj);
		gridview.setAdapter(adapter);

		gridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isChange;
				// A press while in delete mode only leaves delete mode and returns true, so the
				// press does not reach any tile; other events return false and the grid handles
				// them normally.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (adapter.isInDeleteMode) {
						adapter.isInDeleteMode = false;
						adapter.notifyDataSetChanged();
						isChange = true;
					} else {
						isChange = false;
					}
					break;
				default:
					isChange = false;
					break;
				}
				return isChange;
			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Never consumes touches.
		return false;
	}

	public MyGroupsObj jsontObjByMsg(String jsonStr) throws JSONException {

		// Expects an object with a "groupInfo" field. getString throws JSONException when the
		// field is missing, and that text is mapped onto MyGroupsObj with fastjson.
		JSONObject jsonObject1 = new JSONObject(jsonStr);

		String userinfoJson = jsonObject1.getString("groupInfo");

		MyGroupsObj groupInfoItem = JSON.parseObject(userinfoJson,
				MyGroupsObj.class);

		return groupInfoItem;

	}

	// 从本地获取数据
	public void getdataFromNative() {
		 // Cached JSON saved by getGroupInfo for this groupId; when nothing is cached the method
		 // does nothing.
		 String msg = GroupInfoManager.getGroupInfoByUserId(this, groupId);
		 if(msg!=null){
			 
		 

		 // A parse failure is only printed, and the code below goes on with whatever groupsObj
		 // held before.
		 try {
				groupsObj = jsontObjByMsg(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			memberMeArray = groupsObj.getMembersList();
			group_name = groupsObj.getGroupTitle();
			if(group_name!=null){
				group_name = group_name.trim();
			}
			tv_groupname.setText(group_name);
			groupActor = groupsObj.getGroupActor();
			roomUrl = groupsObj.getHeadImg();
			showMembers(groupsObj);
			// The shown total is the group's count field, not the size of the loaded member list,
			// which holds at most one page.
			tv_allmember
					.setText(getString(R.string.title_allgroupmember) + "("
							+ groupsObj.getCount() + ")");

			adapter.notifyDataSetChanged();
		 }
	}

	public void getGroupInfo() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getGroupInfo";
		vo.context = context;
		vo.jsonParser = new MyCircleParser();
		vo.requestDataMap = new HashMap<String, String>();
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("groupId", groupId);
		pageIndex = 1;
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		showProgressDialog(getString(R.string.LoadContent));
		// A String result is treated as an error text and shown as a toast. Any other result is
		// turned back into text and parsed like the cached JSON.
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (!(paramObject instanceof String)) {

					MyGroupsObj myGroupsObj = null;
					try {
						myGroupsObj = jsontObjByMsg(paramObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The same field refresh as getdataFromNative, applied only when parsing
					// succeeded.
					if (myGroupsObj != null) {
						groupsObj = myGroupsObj;
						memberMeArray = groupsObj.getMembersList();
						group_name = groupsObj.getGroupTitle();
						if(group_name!=null){
							group_name = group_name.trim();
						}
						tv_groupname.setText(group_name);
						groupActor = groupsObj.getGroupActor();
						roomUrl = groupsObj.getHeadImg();
						showMembers(groupsObj);
						tv_allmember.setText(getString(R.string.title_allgroupmember)
								+ "(" + groupsObj.getCount() + ")");
						adapter.notifyDataSetChanged();
						// The raw reply is cached only after a successful parse, so
						// getdataFromNative reads it on the next open.
						GroupInfoManager.saveGroupInfo(paramObject.toString(),
								context, groupId);

					}

				} else {
					CommUtil.showToastMessage(context,
							paramObject.toString());
				}
			}

			@Override
			public void processView() {
				// The dialog is closed in both callbacks, so it closes whichever one runs.
				closeProgressDialog();
			}

		});

	}

}
