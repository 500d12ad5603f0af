/*
 * Lists incoming friend requests, paged from the server, and lets the user answer or delete each
 * one. The first page is requested by pageIndex, and each later page by recentTime, the modify
 * time of the last item of the previous full page. A first page also clears the shared list and
 * the new-friends unread flag. Pull-to-refresh and load-more go through XListView callbacks that
 * call getNewFriendList again after a one-second delay. answerReq and deleteNewFriend change rows
 * only when the server acks with "200".
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.NewFriendsLsitAdapter;
import com.gallalix.fragment.ContactsFragment;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.NewFriendsParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.NewFriend;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

public class NewFriendsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageView back_img;
	private TextView title_tv;

	public LinearLayout ll_have_no;
	public XListView lv_newfriendslist;

	private NewFriendsLsitAdapter mAdapter;
	private Handler mHandler;
	/**
	 * Backing list shared with mAdapter. It is cleared and refilled in place and only assigned
	 * once, so the adapter keeps seeing the same instance.
	 */
	private ArrayList<NewFriend> all;
	Engine engine;
	// 分页请求使用的时间
	String recentTime;
	// 还有更多
	boolean hasMore = false;
	/**
	 * Only the difference between 1 and later pages matters. Past page 1 the index itself is never
	 * sent; the recentTime cursor is.
	 */
	int pageIndex = 1;
	int pageSize = 25;

	private TextView tv_show;
	private LinearLayout headView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_new_friendslist);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		ll_have_no = (LinearLayout) findViewById(R.id.ll_have_no);
		lv_newfriendslist = (XListView) findViewById(R.id.lv_newfriendslist);
		// Load-more starts disabled and is enabled only after a full page arrives.
		lv_newfriendslist.setPullLoadEnable(false);
	}

	@Override
	protected void setListener() {

		back_img.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getString(R.string.new_friends));
		engine = Engine.getInstance();
		mHandler = new Handler();
		all = new ArrayList<NewFriend>();
		mAdapter = new NewFriendsLsitAdapter(this, all);
		lv_newfriendslist.setAdapter(mAdapter);
		lv_newfriendslist.setXListViewListener(this, 4);
		getNewFriendList(pageIndex, pageSize);
	}

	private void getNewFriendList(final int pageIndex, final int pageSize) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/getNewFriendList";
		requestVo.context = context;
		requestVo.jsonParser = new NewFriendsParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// Later pages send recentTime instead of pageIndex. For example, with pageSize 25, a first
		// reply of 25 items sets recentTime to the 25th item's modify time, which the next call
		// sends.
		if (pageIndex != 1) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		} else {
			requestVo.requestDataMap.put("pageIndex",
					String.valueOf(pageIndex));
		}

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				// Any non-String result is treated as the parsed list; a String is an error
				// message and is shown as a toast.
				if (!(result instanceof String)) {
					ArrayList<NewFriend> newFriendlist = (ArrayList<NewFriend>) result;
					// 设置新朋友未读标识为false
					if (pageIndex == 1) {
						// Only a successful first page resets the unread marker, both the static
						// flag and by broadcast, and drops old rows before the new ones are added.
						ContactsFragment.hasNewFreinds = false;
						sendBroadcast(new Intent("clear_unread_flag"));
						all.clear();
					}
					if (newFriendlist != null)
						all.addAll(newFriendlist);
					// A null or short page means no more data. For example, 10 items with pageSize
					// 25 disables load-more and leaves recentTime unchanged.
					if (newFriendlist == null || newFriendlist.size() < pageSize) {
						lv_newfriendslist.setPullLoadEnable(false);
					} else {
						lv_newfriendslist.setPullLoadEnable(true);
						recentTime = newFriendlist.get(newFriendlist.size() - 1)
								.getModifyTime();
					}
					// Switches between the empty view and the list. The list is re-shown only if
					// it was GONE, and the adapter is notified only when there is data.
					if (all == null || all.size() == 0) {
						ll_have_no.setVisibility(View.VISIBLE);
						lv_newfriendslist.setVisibility(View.GONE);
					} else {
						if (lv_newfriendslist.getVisibility() == View.GONE) {
							lv_newfriendslist.setVisibility(View.VISIBLE);
							ll_have_no.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}

	public void answerReq(final NewFriend newfriend, final int status) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/answerReq";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("id", newfriend.getId());
		requestVo.requestDataMap.put("status", String.valueOf(status));
		showProgressDialog(getString(R.string.LoadContent));

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				if (result instanceof Common) {
					// Only an ack of "200" changes local state; other Common acks are ignored
					// without any message.
					if ("200".equals(((Common) result).getAck())) {
						// 将请求的应答状态映射为本地显示状态
						if (status == 0) {
							// The answer code sent maps to a different local display status: 0
							// becomes 4, 1 becomes 2 and 2 becomes 3. Any other code leaves the
							// status as it was.
							newfriend.setStatus(4);
						} else if (status == 1) {
							newfriend.setStatus(2);
						} else if (status == 2) {
							newfriend.setStatus(3);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}

	public void deleteNewFriend(final NewFriend newfriend) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/deleteNewFriend";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("id", newfriend.getId());

		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				if (result instanceof Common) {
					if ("200".equals(((Common) result).getAck())) {
						// The row is removed through the adapter only after a "200" ack.
						mAdapter.delData(newfriend);
					}
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resets to the first page so the reply clears the list. stopRefresh runs right after the
		// request is issued, not from its callback.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNewFriendList(pageIndex, pageSize);
				lv_newfriendslist.setRefreshTime("刚刚更新");
				lv_newfriendslist.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Incrementing only serves to move past 1, which switches the request to the recentTime
		// cursor.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNewFriendList(pageIndex, pageSize);
				lv_newfriendslist.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both the back key and the back button broadcast clear_unread_flag on leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent("clear_unread_flag"));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		CommUtil.hideSoftKeybord(this);
		switch (view.getId()) {
		case R.id.back_img:
			sendBroadcast(new Intent("clear_unread_flag"));
			finish();
			break;
		}
	}
}
