/*
 * Runs a screen for picking friends to start a group chat, invite them into an existing room or
 * remove members, with the mode taken from the "groupoptype" intent extra ("1" invite, "2" delete,
 * anything else including null creates). processLogic reads the extras and either shows a
 * passed-in list or fetches the friends list, and the adapter renders whichever list is current.
 * Tapping a row toggles its Friend and keeps the listChcked selection, the avatar strip in
 * linearLayoutMenu and the counted title in step. The title button then builds comma-joined name
 * and JID strings and calls SmackImpl on a worker thread, and results reach the user through
 * showToastOnUiThread.
 */
package com.gallalix.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.CreateGroupAdapter;
import com.gallalix.parser.FriendsListParser;
import com.gallalix.smack.SmackImpl;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.CircularImage;
import com.gallalix.view.CustomProgress;
import com.gallalix.view.SideBar;
import com.gallalix.view.SideBar.OnTouchingLetterChangedListener;
import com.gallalix.vo.Data;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class CreateGroupActivity extends BaseActivity {

	/**
	 * Set in onResume and cleared in onDestroy, so getInstance gives other screens the live screen
	 * or null once it is destroyed.
	 */
	private static CreateGroupActivity instance = null;
	private EditText etInput;
	private ListView listView;
	private EditText etKeyword;
	private ImageView back_img;
	private LinearLayout ll_search_01;
	private LinearLayout ll_search;
	private TextView title_tv;
	private TextView tvTitleRight;
	/**
	 * Full list the adapter shows outside search; replaced by the passed-in data or by the fetched
	 * and filtered friends list.
	 */
	private ArrayList<Friend> all = new ArrayList<Friend>();
	/**
	 * Current members passed in as "dataischecked"; in delete mode they become the list, in invite
	 * mode they are removed from the fetched friends.
	 */
	private ArrayList<Friend> checkedArray = new ArrayList<Friend>();
	private ImageLoader imageLoader;
	private LinearLayout linearLayoutMenu;
	/**
	 * Search results; cleared and refilled on every keystroke and handed to the adapter while the
	 * search bar is open.
	 */
	ArrayList<Friend> filterDateList = new ArrayList<Friend>();
	private CreateGroupAdapter createGroupAdapter;
	NotificationManager nm;
	private String TAG = "CreateGroupActivity";
	/**
	 * Selected friends in tap order; it grows and shrinks together with listImages, so both hold
	 * one entry per selection.
	 */
	private List<Friend> listChcked = new ArrayList<Friend>();
	private TextView tvChecked;
	private SideBar sidrbar;
	private TextView tvCancel;
	/**
	 * Avatar views shown in linearLayoutMenu, each tagged with its friend's user id through
	 * setIndex so a deselect can find it.
	 */
	private List<CircularImage> listImages = new ArrayList<CircularImage>();
	private String group_name = "";

	private String gangName = "";

	private String groupId;

	private String roomImgurl = "";

	private String jids = "";

	SmackImpl mSmackable;
	private String roomJid;
	/**
	 * Overwritten from the intent in processLogic; a missing extra leaves null, which matches
	 * neither "1" nor "2" and so selects create.
	 */
	private String groupoptype = "0";
	CustomProgress groupprogressDialog;
	/**
	 * Only the first page is ever requested: getMyFriendsList resets pageIndex to 1 and asks for
	 * 25 entries.
	 */
	private int pageIndex;
	private int pageSize = 25;
	/**
	 * Invite mode only: the selected nicknames without the user's own name, sent to applyJoin.
	 */
	String membergangNameString;
	Engine engine;

	/**
	 * Time of the last accepted submit; a second tap within 2000 ms, e.g. at 1500 ms, is refused
	 * with a toast instead of starting another request.
	 */
	Long lastClick;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_create_group);
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		nm = null;
	}

	public static CreateGroupActivity getInstance() {
		return instance;
	}

	/**
	 * Creates a dialog only when none is held, so repeated submits never stack dialogs.
	 */
	public void showGroupprogressDialog(String content) {
		if (groupprogressDialog == null) {
			groupprogressDialog = CustomProgress.createDialog(context, content,
					true, null);
			groupprogressDialog.show();
		}
	}

	/**
	 * Clearing the field lets the next showGroupprogressDialog create a fresh dialog.
	 */
	protected void closeGroupprogressDialog() {
		if (groupprogressDialog != null) {
			groupprogressDialog.dismiss();
			groupprogressDialog = null;
		}
	}

	/**
	 * Shows the message from a worker thread on the UI thread, whose Looper runs (a Toast made on
	 * the worker thread would not show), then finishes the screen when asked.
	 */
	private void showToastOnUiThread(final String msg, final boolean finish) {
		runOnUiThread(new Runnable() {
			public void run() {
				CommUtil.showToastMessage(context, msg);
				if (finish) {
					finish();
				}
			}
		});
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.listView);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("选择好友");

		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		tvTitleRight.setText("新建");
		tvTitleRight.setVisibility(View.VISIBLE);
		linearLayoutMenu = (LinearLayout) findViewById(R.id.linearLayoutMenu);

		etKeyword = (EditText) findViewById(R.id.etKeyword);

		imageLoader = ImageLoader.getInstance();
		tvChecked = (TextView) findViewById(R.id.tvChecked);
		sidrbar = (SideBar) findViewById(R.id.sidrbar);
		tvCancel = (TextView) findViewById(R.id.tvCancle);

		ll_search_01 = (LinearLayout) findViewById(R.id.ll_search_01);
		ll_search = (LinearLayout) findViewById(R.id.llSearch);
		// The full search bar starts hidden; tapping the ll_search_01 placeholder swaps it in
		// through onClick.
		ll_search.setVisibility(View.GONE);
		ll_search_01.setOnClickListener(this);
		linearLayoutMenu.removeAllViews();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are toggled only while the full list has entries.
				if (all.size() > 0) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.cBox);
				
					Friend myFriend = (Friend) parent.getItemAtPosition(position); // 搜索时列表是筛选结果
					// Deselect: the avatar whose index equals this user id is removed from both
					// the strip and listImages, and the friend from listChcked.
					if (myFriend.getIsChecked()) {
						myFriend.setIsChecked(false);
						checkBox.setChecked(false);
						for (CircularImage circularImage : listImages) {
							if (circularImage.getIndex().equals(
									myFriend.getUserId())) {
								linearLayoutMenu.removeView(circularImage);
								listImages.remove(circularImage);
								if(listChcked.contains(myFriend)){
									listChcked.remove(myFriend);
								}
								// The break is needed because the loop is iterating listImages,
								// which was just modified.
								break;
							}
						}
					} else {
						// Select: adds a 40 dp avatar with 10 dp left and 5 dp vertical margins to
						// the strip, loads the head image into it and records the friend.
						checkBox.setChecked(true);
						myFriend.setIsChecked(true); // 修改状态
						CircularImage circularImage = new CircularImage(
								CreateGroupActivity.this);
						LayoutParams lParams = new LayoutParams(
								CommUtil.dip2px(context, 40),
								CommUtil.dip2px(context, 40));

						lParams.leftMargin = CommUtil.dip2px(context, 10);

						lParams.gravity = Gravity.CENTER_VERTICAL;
						lParams.topMargin = CommUtil.dip2px(context, 5);
						lParams.bottomMargin = CommUtil.dip2px(context, 5);

						circularImage.setLayoutParams(lParams);
						imageLoader.displayImage(myFriend.getHeadImg(),
								circularImage);

						circularImage.setIndex(myFriend.getUserId());
						listImages.add(circularImage);
						linearLayoutMenu.addView(circularImage);
						listChcked.add(myFriend);
					}

				}

				// The button shows the mode word plus the selection count, e.g. three selections
				// in invite mode give "邀请(3)", and just the word when nothing is selected.
				String titleStr = "";
				if("1".equals(groupoptype)){
					titleStr = "邀请";
				}else if("2".equals(groupoptype)){
					titleStr = "删除";
				}else{
					titleStr = "新建";
				}
				if (listImages.size() > 0) {
					tvTitleRight.setText(titleStr + "(" + listImages.size()
							+ ")");
				} else {
					tvTitleRight.setText(titleStr);
				}
			}
		});
		sidrbar.setTextView(tvChecked);
		// Jumps the list to the letter's first entry plus one, and does nothing when the adapter
		// reports -1 for that letter.
		sidrbar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = createGroupAdapter
						.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position + 1);
				}
			}
		});

		// Refilters on every text change, so the list tracks the keyword as it is typed.
		etKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * A friend matches when its lowercased sort letters, or nickname if those are null, contain
	 * the query in lower case or the pinyin of the query; an empty query matches everyone.
	 */
	private void filterData(String filterStr) {

		filterDateList.clear();
		if (all != null) {
			for (Friend friend : all) {
				String judgeStr = "";
				if (friend.getSortLetters() != null) {
					judgeStr = friend.getSortLetters().toLowerCase();
				} else {
					judgeStr = friend.getNickName().toLowerCase();
				}
				String newfilterStr = CommUtil.getPingYin(filterStr)
						.toLowerCase();
				if (judgeStr.contains(filterStr.toLowerCase())
						|| judgeStr.contains(newfilterStr)) {
					filterDateList.add(friend);
				}

			}

		}
		// The adapter is switched to the filtered list, so the full list reappears only through
		// the cancel button.
		createGroupAdapter.updataData(filterDateList);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// Leaving search clears the keyword and results and puts the full list back in the
		// adapter.
		case R.id.tvCancle:
			ll_search.setVisibility(View.GONE);
			ll_search_01.setVisibility(View.VISIBLE);
			etKeyword.setText("");
			filterDateList.clear();
			if (createGroupAdapter != null) {
				createGroupAdapter.updataData(all);
			}
			break;
		case R.id.ll_search_01:
			ll_search_01.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			// Shows whatever filterDateList holds, which is empty after a cancel until typing
			// calls filterData again.
			createGroupAdapter.updataData(filterDateList);
			break;
		case R.id.tvTitleRight:

			// Submit path: refuses an empty selection, needs a network, applies the 2000 ms repeat
			// guard, then shows the dialog and rebuilds gangName and jids from scratch.
			if (listChcked == null || listChcked.size() == 0) {
				CommUtil.showToastMessage(context, "选择不能为空");
				break;
			}
			if (validateInternet()) {
				if (lastClick != null) {
					long inter = System.currentTimeMillis() - lastClick;
					if (inter <= 2000) {
						CommUtil.showToastMessage(context,
								"点击太快了，正在执行中");
						break;
					}
				}
				showGroupprogressDialog(getString(R.string.LoadContent));
				lastClick = System.currentTimeMillis();
				gangName = "";
				jids = "";
				if ("1".equals(groupoptype)) {
					// 增加成员
					gangName += engine.getNickname(context) +",";
					membergangNameString = "";
					for (int i = 0; i < listChcked.size(); i++) {
						Friend friend = listChcked.get(i);
						if (i != listChcked.size() - 1) {
							gangName = gangName + friend.getNickName() + ",";
							jids += friend.getUserId() + "@"
									+ "im.chatserver.example" + ",";
							membergangNameString += friend.getNickName() + ",";
						} else {
							gangName = gangName + friend.getNickName();
							jids += friend.getUserId() + "@"
									+ "im.chatserver.example";
							membergangNameString += friend.getNickName();
						}

					}

					// The XMPP call runs off the UI thread, which is why results go through
					// showToastOnUiThread; success also finishes the screen.
					mSmackable = SmackImpl.getInstance();
					if (mSmackable != null) {
						new Thread(new Runnable() {
							public void run() {
								try {
									String result = mSmackable.applyJoin(roomJid,
											group_name, membergangNameString, roomImgurl,
											jids, "get out");
									closeGroupprogressDialog();
									// A null result counts as success, the same as "success"; any
									// other value shows the failure and leaves the screen open.
									if (result == null
											|| "success".equals(result)) {
										showToastOnUiThread("邀请成员成功", true);
									} else {
										showToastOnUiThread("邀请成员失败", false);
									}
								} catch (XMPPException e) {
									e.printStackTrace();
									closeGroupprogressDialog();
									showToastOnUiThread("邀请成员失败", false);
								}
							}
						}).start();
					}
				} else if("2".equals(groupoptype)){
					gangName += engine.getNickname(context) +",";
					for (int i = 0; i < listChcked.size(); i++) {
					
						Friend friend = listChcked.get(i);
						if (i != listChcked.size() - 1) {
							gangName = gangName + friend.getNickName() + ",";
							jids += friend.getUserId() + "@"
									+ "im.chatserver.example" + ",";
						} else {
							gangName = gangName + friend.getNickName();
							jids += friend.getUserId() + "@"
									+ "im.chatserver.example";
						}

					}
					
					// This local shadows the field, and the worker thread below uses this local.
					SmackImpl mSmackable = SmackImpl.getInstance();
					if (mSmackable != null) {
						new Thread(new Runnable() {
							public void run() {
								// Starting from an empty string means an XMPPException leaves
								// restype empty, which falls into the failure toast.
								String restype = "";
								try {
									restype = mSmackable.deleteMembers(
											roomJid,roomImgurl,jids,"none",group_name,gangName);
								} catch (XMPPException e1) {
									e1.printStackTrace();
								}
								// deleteMembers runs on this worker thread, and its success reply is
								// "Success" with a capital S, unlike the lowercase "success" accepted for
								// invites.
								closeGroupprogressDialog();
								if ("Success".equals(restype)) {
									showToastOnUiThread("删除群员成功", true);
								}else{
									showToastOnUiThread("删除群员失败", false);
								}
							}
						}).start();
					}
				}
				else {
					gangName += engine.getNickname(context) +",";
					roomImgurl = engine.getHeadImg(context);
					for (int i = 0; i < listChcked.size(); i++) {

						Friend friend = listChcked.get(i);
						if (i != listChcked.size() - 1) {
							gangName = gangName + friend.getNickName() + ",";
							jids += friend.getUserId() + "@"
									+ "im.chatserver.example" + ",";
						} else {
							gangName = gangName + friend.getNickName();
							jids += friend.getUserId() + "@"
									+ "im.chatserver.example";
						}

					}

					mSmackable = SmackImpl.getInstance();
					if (mSmackable != null) {
						new Thread(new Runnable() {
							public void run() {
								// A null id from getUniqueRoomId fails the create without calling
								// createRoom.
								String uniqueId = mSmackable.getUniqueRoomId();
								if (uniqueId != null) {
									// createRoom's reply picks the outcome: null or "false" is
									// failure, "over" is the room limit, anything else is success.
									String roomId = mSmackable.createRoom(uniqueId,
											gangName, "", roomImgurl, "group", "",jids);
									closeGroupprogressDialog();
									if (roomId == null
											|| "false".equals(roomId)) {
										showToastOnUiThread("创建群组失败", false);
									} else if("over".equals(roomId)){
										showToastOnUiThread("超过房间创建上限", false);
									}else {
										// finish is false here because this branch opens the chat
										// and finishes the screen itself below.
										showToastOnUiThread("创建群组成功", false);
										
										// An open TeamsActivity is closed before the chat screen
										// opens.
										TeamsActivity oldTeamsActivity = TeamsActivity.getInstance();
										if(oldTeamsActivity != null){
											oldTeamsActivity.finish();
										}
										
										Intent intent = new Intent(
												CreateGroupActivity.this,
												MulChatActivity.class);
										// The chat screen gets a Friend carrying the unique room
										// id, the joined name string and the avatar, not the value
										// createRoom returned.
										Friend friend = new Friend();
										friend.setUserId(uniqueId);
										friend.setNickName(gangName);
										friend.setHeadImg(roomImgurl);
										intent.putExtra("friend", friend);
										startActivity(intent);
										finish();
									}
								} else {
									closeGroupprogressDialog();
									showToastOnUiThread("创建群组失败", false);
								}
							}
						}).start();
					}
				}

			}
			break;
		default:
			break;
		}

	}

	/*----------------------------------------- 好友列表接口  S----------------------------------------- */

	public void getMyFriendsList() {
		final RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getMyFriendsList";
		vo.context = context;
		vo.jsonParser = new FriendsListParser();

		vo.requestDataMap = new HashMap<String, String>();
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageSize", pageSize + "");
		pageIndex = 1;
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				closeProgressDialog();
				// A String result is an error message, shown as is.
				if (paramObject instanceof String) {
					CommUtil.showToastMessage(context,
							paramObject.toString());

				} else {
					// For each fetched friend it walks checkedArray: in delete mode it drops the
					// user's own entry from checkedArray, in invite mode it drops fetched friends
					// who are already members.
					ArrayList<Friend> friendslist = (ArrayList<Friend>)paramObject;
					Iterator<Friend> iterator = friendslist.iterator();
					
					while(iterator.hasNext()){
						Friend allFriend = iterator.next();
						Iterator<Friend> checkediterator = checkedArray.iterator();
						while(checkediterator.hasNext()){
						Friend checkedfriedFriend = checkediterator.next();
						// This runs inside the outer loop, so when the fetched list is empty
						// checkedArray keeps the user's own entry.
						if("2".equals(groupoptype)){
							if(engine.getUserId(context).equals(checkedfriedFriend.getUserId())){
								checkediterator.remove();
							}
						}
						if("1".equals(groupoptype)){
							if(allFriend.getUserId().equals(checkedfriedFriend.getUserId())){
								iterator.remove();
							}
						}
						}
					}
					
					Data data = new Data();
					
					// Delete mode lists the current members, while the other modes list the
					// fetched friends left after filtering.
					if("2".equals(groupoptype)){
					data.setAll(checkedArray);
					}else{
					data.setAll(friendslist);	
					}
					all = (ArrayList<Friend>) data.getAll();
					if (groupId != null && "1".equals(groupoptype)) {
						for (int i = 0; i < all.size(); i++) {

							Friend friend = all.get(i);
							if (friend.getIsChecked()) {
								if("1".equals(groupoptype)){
									break;
								}else{
								CircularImage circularImage = new CircularImage(
										CreateGroupActivity.this);
								LayoutParams lParams = new LayoutParams(
										CommUtil.dip2px(context, 40),
										CommUtil.dip2px(context, 40));

								lParams.leftMargin = CommUtil.dip2px(context, 10);

								lParams.gravity = Gravity.CENTER_VERTICAL;
								lParams.topMargin = CommUtil.dip2px(context, 5);
								lParams.bottomMargin = CommUtil.dip2px(
										context, 5);

								circularImage.setLayoutParams(lParams);
								imageLoader.displayImage(friend.getHeadImg(),
										circularImage);

								circularImage.setIndex(friend.getUserId());
								listImages.add(circularImage);
								linearLayoutMenu.addView(circularImage);
								listChcked.add(friend);
								}
							}
						}
					}
					// The new list is appended to the adapter and the adapter is set again, which
					// refreshes the ListView.
					createGroupAdapter.addMoreData(all);
					listView.setAdapter(createGroupAdapter);
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	/*----------------------------------------- 好友列表接口  E----------------------------------------- */

	/*----------------------------------------- 初始化数据  S----------------------------------------- */
	@Override
	protected void processLogic() {
		// Engine is needed by getMyFriendsList, so it is assigned before the fetch below.
		engine = Engine.getInstance();
		Intent intent = getIntent();
		Data data = (Data) intent.getSerializableExtra("data");
		groupId = (String) intent.getSerializableExtra("groupId");
		roomImgurl = (String) intent.getSerializableExtra("roomUrl");
		group_name = (String) intent.getSerializableExtra("group_name");
		// The room JID is built from groupId whether or not groupId was passed.
		roomJid = groupId + "@" + "muc.im.messaging.example";

		groupoptype = (String) intent.getSerializableExtra("groupoptype");

		// A non-empty passed-in list is used directly with no network call; otherwise the members
		// extra is read first, since the fetch callback filters against checkedArray.
		if (data != null && data.getAll() != null && data.getAll().size() != 0) {
			all = (ArrayList<Friend>) data.getAll();
		} else {
			Data dataischecked = (Data) intent.getSerializableExtra("dataischecked");
			if(dataischecked != null){
				checkedArray = (ArrayList<Friend>) dataischecked.getAll();
			}
			getMyFriendsList();
		}
		
		if ("1".equals(groupoptype)) {
			// 邀请成员
			tvTitleRight.setText("邀请");
		}else if("2".equals(groupoptype)){
			tvTitleRight.setText("删除");
		}
		else {
			// 新建群聊
			tvTitleRight.setText("新建");
		}
		// The adapter starts on the current all list, which is still empty when a fetch was
		// started.
		createGroupAdapter = new CreateGroupAdapter(this, all);
		listView.setAdapter(createGroupAdapter);
	}

	@Override
	protected void setListener() {
		// The search placeholder listener is set in findViewById; these three cover back, submit
		// and search cancel.
		back_img.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	/*----------------------------------------- 初始化数据  E----------------------------------------- */

}
