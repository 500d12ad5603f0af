/*
 * Shows the signed-in user's apply-notice list in a paged, pull-to-refresh list and reloads it
 * when a "new_chatinfo" broadcast arrives. processLogic reads the optional Friend extra, registers
 * the receiver, binds the adapter and fetches page 1. getLoveFinancingList posts the page request
 * and, in its callback, replaces or extends the one ArrayList that the activity and the adapter
 * share. The pageIndex and hasMore fields carry paging state between onRefresh, onLoadMore and the
 * broadcast-driven handler, and every reload path resets pageIndex to 1 before fetching.
 */
package com.gallalix.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.manager.NoticeManager;
import com.gallalix.parser.LoveFinancingInfoParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.JsonUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Friend;
import com.gallalix.vo.LoveFinancingInfo;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoveFinancingInfoActivity extends BaseActivity implements
		XListView.IXListViewListener {

    private ImageView back_img;
	public static final int REFRESH_CHATLSIT = 0;

	Engine engine;
	/**
	 * The same ArrayList instance is handed to the adapter, so edits here show up in the list
	 * after notifyDataSetChanged.
	 */
	private ArrayList<LoveFinancingInfo> LoveFinainfoList;
	private LoveFinaInfoListAdapter mAdapter;
	private XListView lv_lovefinainfolist;
	RefreshChatListBroadcastReciver mBroadcastReciver;
	NotificationManager nm;
	/**
	 * User id of the Friend passed in the intent; stays null when there is no Friend or its
	 * nickname is null.
	 */
	String to;
	String recentTime;
	/**
	 * hasMore and pageIndex together decide whether onLoadMore fetches again and which page it
	 * asks for.
	 */
	boolean hasMore = false;
	int pageIndex = 1;
	int pageSize = 25;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_love_financing_info);
	}

	@Override
	protected void findViewById() {
        back_img = (ImageView) findViewById(R.id.back_img);
		lv_lovefinainfolist = (XListView) findViewById(R.id.lv_mylovefinainfolist);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.back_img:
            finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		Friend friend = (Friend) getIntent()
				.getSerializableExtra("friend");
		if (friend != null) {
			if (friend.getNickName() != null) {
				to = friend.getUserId();
			}
		}
        back_img.setVisibility(View.VISIBLE);
		engine = Engine.getInstance();
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_chatinfo");
		CommUtil.registerAppReceiver(this, mBroadcastReciver, intentFilter);

		LoveFinainfoList = new ArrayList<LoveFinancingInfo>();
		mAdapter = new LoveFinaInfoListAdapter(this, LoveFinainfoList);
		lv_lovefinainfolist.setAdapter(mAdapter);
        lv_lovefinainfolist.setXListViewListener(this,4);
		lv_lovefinainfolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// List positions run one ahead of the data, so position 0 is ignored and position
				// n reads element n-1.
				if (position >= 1) {
					if (LoveFinainfoList != null && LoveFinainfoList.size() >= 1) {
						LoveFinancingInfo Info = (LoveFinancingInfo) LoveFinainfoList
								.get(position - 1);
                        CommUtil.showToastMessage(context, Info.getTitle());

					}
				}
			}
		});
		// Page 1 makes the callback drop any earlier rows before adding the response.
		pageIndex = 1;
        getLoveFinancingList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReciver);
	}

	class LoveFinaInfoListAdapter extends BaseAdapter implements
			GlobalConstant {
		LoveFinancingInfoActivity mContext;
		/**
		 * Replaced by the caller's list when one is given, so a null argument leaves the adapter
		 * with its own empty list.
		 */
		ArrayList<LoveFinancingInfo> LoveFinancingInfoList = new ArrayList<LoveFinancingInfo>();
		Engine engine;
		LayoutInflater mInflater;
		ImageLoader imageLoader;
		Dialog delDialog;

		public LoveFinaInfoListAdapter(LoveFinancingInfoActivity context,
				ArrayList<LoveFinancingInfo> LoveFinancingInfoList) {
			this.mContext = context;
			if (LoveFinancingInfoList != null) {
				this.LoveFinancingInfoList = LoveFinancingInfoList;
			}
			engine = Engine.getInstance();

			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return LoveFinancingInfoList.size();
		}

		@Override
		public LoveFinancingInfo getItem(int position) {
			return LoveFinancingInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addMoreData(List<LoveFinancingInfo> datas) {
			LoveFinancingInfoList.addAll(datas);
			this.notifyDataSetChanged();
		}

		public void delData(LoveFinancingInfo datas) {
			LoveFinancingInfoList.remove(datas);
			this.notifyDataSetChanged();

		}

		class HandleFriendsClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

			}

		}

		@Override
		public View getView(int positon, View view, ViewGroup parent) {
			LoveFinancingInfo loveFinancingInfo = LoveFinancingInfoList
					.get(positon);
			ViewHolder mHolder;
			if (view == null) {
				mHolder = new ViewHolder();
				view = this.mInflater.inflate(
						R.layout.layout_lovefinancing_item, null);

				mHolder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
				mHolder.tvName = (TextView) view
						.findViewById(R.id.tvNickName);
				mHolder.tvIntro = (TextView) view
						.findViewById(R.id.tvIntroduce);
				mHolder.tvLoveFinaDate = (TextView) view
						.findViewById(R.id.tvLoveFinaDate);
				mHolder.rlItem = (RelativeLayout) view
						.findViewById(R.id.rl_Item);
				mHolder.tvLoveFinancTitle = (TextView) view
						.findViewById(R.id.tvLoveFinancTitle);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}

			imageLoader.displayImage(loveFinancingInfo.getLogoUrl(),
					mHolder.ivHead);
			// A row with non-blank tips shows title plus tips in two views, while a row without
			// them shows only the single title view; both branches set every visibility because a
			// recycled row may carry the other layout.
			if (loveFinancingInfo.getTips() != null
					&& loveFinancingInfo.getTips().trim().length() > 0) {
				mHolder.tvName.setVisibility(View.VISIBLE);
				mHolder.tvIntro.setVisibility(View.VISIBLE);
				mHolder.tvLoveFinancTitle.setVisibility(View.GONE);
				mHolder.tvName.setText(loveFinancingInfo.getTitle());
				mHolder.tvIntro.setText(loveFinancingInfo.getTips());
			} else {
				mHolder.tvName.setVisibility(View.GONE);
				mHolder.tvIntro.setVisibility(View.GONE);
				mHolder.tvLoveFinancTitle.setVisibility(View.VISIBLE);
				mHolder.tvLoveFinancTitle.setText(loveFinancingInfo.getTitle());
			}

			mHolder.tvLoveFinaDate.setBackgroundDrawable(null);
			// modifyTime must parse as an int, or Integer.parseInt throws NumberFormatException
			// while the row is drawn.
			int lastTime = Integer.parseInt(loveFinancingInfo
					.getModifyTime());
			String str_lastTime = JsonUtil.getImMessageSendTime(lastTime);
			mHolder.tvLoveFinaDate.setText(str_lastTime);

			return view;
		}

		class ViewHolder {
			ImageView ivHead;
			TextView tvName;
			TextView tvIntro;
			TextView tvLoveFinaDate;
			TextView tvLoveFinancTitle;
			RelativeLayout rlItem;
		}

	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CHATLSIT:
				// Clears the rows first; if the auto-login check fails no request follows and the
				// list is left empty.
				LoveFinainfoList.clear();
				NoticeManager.getInstance(LoveFinancingInfoActivity.this)
						.updateStatusByFrom(to, 0);
				if (Engine.getInstance().isAutoLogin(context)) {
					pageIndex = 1;
					getLoveFinancingList();
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		// After a 1000 ms delay the first page is requested again; stopRefresh runs right after
		// the request is sent, not when the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 1;
				getLoveFinancingList();
				lv_lovefinainfolist.setRefreshTime("刚刚更新");
				lv_lovefinainfolist.stopRefresh();
			}
		}, 1000);
	}

	/*
	 * 获取申请通知列表
	 */
	private void getLoveFinancingList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getApplyNoticeList";
		vo.context = context;
		vo.jsonParser = new LoveFinancingInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the friend's user id, so to must hold an integer string when set.
		// It is only set when the intent carries a Friend with a non-null nickname.
		if (to != null) {
			mNotificationManager.cancel(Integer.parseInt(to));
		}
		showProgressDialog(getString(R.string.LoadContent));
		// Either a String, shown as a toast, or an ArrayList of rows reaches processData; a String
		// leaves the list and paging state as they were.
		getDataFromServer(vo, new DataCallback<Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof String) {
                    CommUtil.showToastMessage(context, paramObject.toString());
				} else {
					ArrayList<LoveFinancingInfo> aboutMeArray = (ArrayList<LoveFinancingInfo>) paramObject;
					if (pageIndex == 1) {
						LoveFinainfoList.removeAll(LoveFinainfoList);
					}
					// With pageSize 25, a full page of 25 rows moves pageIndex from 1 to 2 and
					// sets hasMore, while a later page of 10 rows clears hasMore and leaves 35
					// rows in total.
					if (aboutMeArray.size() < pageSize) {
						hasMore = false;
					} else {
						pageIndex++;
						hasMore = true;
						recentTime = aboutMeArray.get(aboutMeArray.size() - 1)
								.getModifyTime();
					}
					LoveFinainfoList.addAll(aboutMeArray);
					mAdapter.notifyDataSetChanged();

					// Pull-to-load is judged on the total row count, so once 25 or more rows are
					// shown it stays enabled even after a short last page.
					if (mAdapter.getCount() < pageSize) {
						lv_lovefinainfolist.setPullLoadEnable(false);
					} else {
						lv_lovefinainfolist.setPullLoadEnable(true);
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});

	}

	/**
	 * 生命周期函数-->Activity过程中,运行该方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume with the current to, which may be null.
		NoticeManager.getInstance(this).updateStatusByFrom(to, 0);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			// pageIndex was already advanced by the last full page, so this fetch asks for the
			// next page without resetting it.
			if (hasMore) {
					getLoveFinancingList();
				} else {
                    CommUtil.showToastIdMessage(LoveFinancingInfoActivity.this.context, R.string.no_more_data);
				}
			lv_lovefinainfolist.stopLoadMore();
			}
		}, 1000);
	}

	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("new_chatinfo")) {
				// Hands the refresh to mHandler, whose REFRESH_CHATLSIT case clears the list and
				// refetches page 1.
				mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
			}
		}
	}

}
