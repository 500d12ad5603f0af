/*
 * Shows a scrollable list of notice messages from one sender, named by the "friend" extra, and
 * lets the user open, page through and delete them. getHistoryNoticeMsg reloads page 1 from
 * MessageManager into OrderinfoList and rebinds a fresh adapter, and it is the common exit of
 * refresh, delete and incoming-broadcast paths. addNewMessage and loadMore append later pages,
 * tracked by pageNum, which getHistoryNoticeMsg and the REFRESH_LISTVIEW case reset to 2. Deleting
 * an entry removes it from storage and the in-memory list, then rewrites or drops the sender's
 * conversation record based on whether any message remains. processLogic must run after
 * findViewById, since it wires listeners onto the list view and needs `to` before the first load.
 */
package com.gallalix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.model.IMMessage;
import com.gallalix.model.MessageModel;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.swipemenu.SwipeMenu;
import com.gallalix.swipemenu.SwipeMenuCreator;
import com.gallalix.swipemenu.SwipeMenuItem;
import com.gallalix.swipemenu.SwipeMenuListView;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.JsonUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约通知列表
 * 
 */
public class OrderNoticeInfoActivity extends BaseActivity implements SwipeMenuListView.SwipeMenuListViewListener {

	Engine engine;

	private ImageView back_img;
	
	private SwipeMenuListView OrderXListView;
	
	/**
	 * Holds the loaded messages in display order; the adapter keeps this same list object whenever
	 * it is non-null, so removals made here show up in the adapter after notifyDataSetChanged.
	 */
	private List<IMMessage> OrderinfoList;
	
	private OrderNoticeInfoListAdapter mAdapter;
	
	/**
	 * Sender id taken from the "friend" extra; it is used as the query key, as the notification id
	 * (parsed as an int) and for matching incoming broadcasts, so it stays null if the extra or
	 * its nickname is missing.
	 */
	String to;

	String toHeadUrl;
	String toNickName;
	public static final int REFRESH_CHATLSIT = 0;
	private static final int REFRESH_LISTVIEW = 100;
	protected static final int LOAD_MORE = 200;
	protected static final int SHOW_TEXT = 300;
	
	NotificationManager nm;
	
	
	boolean hasMore = false;

	/**
	 * Rows fetched per page; a page shorter than this is taken as the last one.
	 */
	int pageSize = 100;
	/**
	 * Next page number to fetch when loading more; it starts at 2 because getHistoryNoticeMsg
	 * always loads page 1 itself.
	 */
	int pageNum = 2;

	RefreshChatListBroadcastReciver mBroadcastReciver;

	/**
	 * Message time of the last entry of the most recent full page; set but not read elsewhere in
	 * this class.
	 */
	String recentTime;
	
	/**
	 * Set once a short final page has been scrolled to, so that a later load-more scrolls to the
	 * top instead.
	 */
	boolean isLastPage = false;

	/**
	 * Routes messages on the main thread: REFRESH_LISTVIEW redraws and rewinds paging to page 2,
	 * LOAD_MORE appends the next page, and SHOW_TEXT toasts the string form of msg.obj, which must
	 * be non-null.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				if (mAdapter != null) {
					mAdapter.refreshList();
				}
				pageNum =2;
				break;
			case LOAD_MORE:
				loadMore();
				break;
			case SHOW_TEXT:
				CommUtil.showToastMessage(context, msg.obj.toString());
				break;
			}
		};
	};

	/**
	 * Fetches page pageNum and appends it; returns true only when the page came back full. Example
	 * with pageSize 100: a page of 100 rows sets hasMore and records its last time, while a page
	 * of 40 clears hasMore. A null result leaves hasMore as it was.
	 */
	protected Boolean addNewMessage() {
		List<IMMessage> newMsgList = MessageManager.getInstance(context).getMessageListByFrom(to,pageNum,pageSize);
				
		// Advanced even when the query returns null or an empty page, so the next call asks for
		// the page after it.
		pageNum++;
		if (newMsgList != null) {
			OrderinfoList .addAll(newMsgList);
			// A new adapter is built over the grown list rather than reusing mAdapter, which also
			// resets the list view's scroll position.
			mAdapter = new OrderNoticeInfoListAdapter(this, OrderinfoList,OrderXListView);
			OrderXListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			if (newMsgList.size() < pageSize) {
				hasMore = false;
			} else {
				hasMore = true;
				recentTime = newMsgList.get(newMsgList.size() - 1).getMsgTime();
			}
		}

		return hasMore;
	}

	/**
	 * Appends the next page, toasting when it was not full, then picks the row to scroll to from
	 * the list size modulo pageSize.
	 */
	private void loadMore() {
		if (!addNewMessage()) {
			CommUtil.showToastMessage(context, "没有更多了");
		}
		
		// A size that is an exact multiple of pageSize means the last fetch was full, so the view
		// jumps to row 100, about where the new rows begin.
		if (OrderinfoList .size() % pageSize == 0) {
			OrderXListView.setSelection(pageSize);
		  } else {
			// 加载最后一页数据，未达到pagesize时，自动选中滚动到最后（第一项）
			if (isLastPage) {
				OrderXListView.setSelection(0);
			}  else {
			// Example: 240 rows gives 240 % 100 = 40, so row 40 is selected and the next short
			// load goes to row 0.
			OrderXListView.setSelection(OrderinfoList .size() % pageSize);
			  isLastPage = true;
		  	}
		  }
	}

	/**
	 * Binds each IMMessage to a notice row, decoding its content into a MessageModel for name,
	 * text, thumbnail and send time.
	 */
	class OrderNoticeInfoListAdapter extends BaseAdapter implements GlobalConstant {
		LayoutInflater mInflater;
		OrderNoticeInfoActivity mContext;
		List<IMMessage> InfoList = new ArrayList<IMMessage>();
		Dialog delDialog;
		Engine engine;
		ImageLoader imageLoader;
		private SwipeMenuListView adapterList;
		/**
		 * A null list is replaced by the adapter's own empty list, so getCount returns 0 instead
		 * of throwing.
		 */
		public OrderNoticeInfoListAdapter(OrderNoticeInfoActivity context,
				List<IMMessage> InfoList, SwipeMenuListView adapterList) {
			this.mContext = context;
			if (InfoList != null) {
				this.InfoList = InfoList;
			}
			this.adapterList = adapterList;
			engine = Engine.getInstance();
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return InfoList.size();
		}

		@Override
		public IMMessage getItem(int position) {
			return InfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 刷新并滚动到最后一项
		public void refreshList() {
			notifyDataSetChanged();
			// Scrolls to the last row; with an empty list the index passed is -1.
			adapterList.setSelection(InfoList.size() - 1);
		}

		public void addMoreData(List<IMMessage> beans) { // 加载更多
			InfoList.addAll(beans);
			notifyDataSetChanged();
		}

		public void delData(IMMessage beans) { // 删除数据
			InfoList.remove(beans);
			notifyDataSetChanged();
		}
		/**
		 * 
		 * 重写的该方法是来初始化自定义消息类消息体里面的各个属性的！
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row's ViewHolder when one is given, so findViewById runs only once
			// per inflated row.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.layout_ordernoticeinfo_item,
								null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
				holder.tvIntro = (TextView) convertView.findViewById(R.id.tvIntroduce);
				holder.tvLoveFinaDate = (TextView) convertView.findViewById(R.id.tvLoveFinaDate);
				holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_Item);
				holder.tvLoveFinancTitle = (ImageView) convertView.findViewById(R.id.tvLoveFinancTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IMMessage message = InfoList.get(position);
			// Content is decoded anew on each bind, and the position, type and read flag are
			// copied onto the decoded model.
			MessageModel msgModel = Utils.decodeorder(message.getContent());
			// The stored id is copied onto the model only for type 0 messages that have one.
			if (message.getMsgType()==0 && message.getId() != null) {
				msgModel.setMsgId(message.getId());
			}
			msgModel.setPostion(position);
			msgModel.setMsgType(message.getMsgType());
			msgModel.setIsRead(message.getIsRead());

			// Nicknames containing the marker text are drawn in green, all others in grey.
			if (msgModel.getNickName() != null && msgModel.getNickName().indexOf("系统") >= 0) {
				holder.tvName.setTextColor(Color.parseColor("#71bb44"));
			} else {
				holder.tvName.setTextColor(Color.parseColor("#77858d"));
			}
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvIntro.setVisibility(View.VISIBLE);
			holder.tvLoveFinancTitle.setVisibility(View.VISIBLE);

			holder.tvName.setText(msgModel.getNickName());
			
			holder.tvIntro.setText(msgModel.getMsg());
			imageLoader.displayImage(msgModel.getThumbUrl(), holder.ivHead); 
			holder.tvLoveFinaDate.setBackgroundDrawable(null);

			
			// Sends the "MyLearnCarActivity" broadcast each time a row with a non-empty order id
			// is drawn, so scrolling can send it repeatedly.
			if(!(msgModel.getOrderId()==null) && !(msgModel.getOrderId().length()==0)){
				Intent intent = new Intent("MyLearnCarActivity");
				sendBroadcast(intent);
			}
			String sentTime = "";
			if (msgModel.getCreateTime() != null && msgModel.getCreateTime().length() > 0) {
				
				// createTime must hold a whole number; Integer.parseInt throws
				// NumberFormatException otherwise, and an empty or null value leaves the date
				// blank.
				sentTime = JsonUtil.getImMessageSendTime(Integer.parseInt(msgModel.getCreateTime()));
			}

			holder.tvLoveFinaDate.setText(sentTime);
			

			return convertView;
		}


		class HandleFriendsClickListener implements View.OnClickListener {
			

			@Override
			public void onClick(View v) {
				

			}

		}

		class ViewHolder {
			ImageView ivHead;
			TextView tvName;
			TextView tvIntro;
			TextView tvLoveFinaDate;
			RelativeLayout rlItem;
			ImageView tvLoveFinancTitle;

		}

	}

	/**
	 * Reloads page 1 from storage, rewinds paging and rebinds a new adapter; refresh, delete, and
	 * incoming broadcasts all end here.
	 */
	private void getHistoryNoticeMsg() {
		NotificationManager mNotificationManager = (NotificationManager) OrderNoticeInfoActivity.this
				.getSystemService(NOTIFICATION_SERVICE);
		// Clears the system notification posted under the sender id, which must parse as an int or
		// this throws.
		mNotificationManager.cancel(Integer.parseInt(to));
		pageNum = 2;
		if (OrderinfoList != null) {
			// Empties the old list in place, so an adapter still holding it sees no rows before
			// the new one is attached.
			OrderinfoList.removeAll(OrderinfoList);
		}
		// Replaces the list reference with page 1; any later page rows are gone until load-more
		// runs again.
		OrderinfoList = MessageManager.getInstance(context).getMessageListByFrom(to,1,pageSize);
		// 数据加载完毕，内容改变时，实时刷新listview，避免每条数据都刷新
		
		if(OrderinfoList != null){
			int da = OrderinfoList.size();

		}
		mAdapter = new OrderNoticeInfoListAdapter(this, OrderinfoList,OrderXListView);
		
		OrderXListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ordernotice_info);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) this.findViewById(R.id.back_img);
		OrderXListView = (SwipeMenuListView) this
				.findViewById(R.id.lv_mylovefinainfolist);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		
		// `to`, the head image and the nickname are filled only when the friend and its nickname
		// are present.
		Friend friend = (Friend) this.getIntent().getSerializableExtra("friend");

		if (friend != null && friend.getNickName()!=null) {
			to = friend.getUserId();
			toHeadUrl = friend.getHeadImg();
			toNickName = friend.getNickName();
		}
		
		back_img.setVisibility(View.VISIBLE);
		engine = Engine.getInstance();
		
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_message_action");
		// Listens for "new_message_action" so a new message from this sender triggers a reload.
		CommUtil.registerAppReceiver(this, mBroadcastReciver, intentFilter);

		// 设置上下拉监听，能实现刷新和加载更多功能
		OrderXListView.setOnSwipeMenuListViewListener(this, 2000);
		
		mAdapter = new OrderNoticeInfoListAdapter(this,OrderinfoList,OrderXListView);
		
		OrderXListView.setAdapter(mAdapter);
		
		// Loads the first page after the empty adapter is attached, replacing that adapter with
		// one over the loaded list.
		getHistoryNoticeMsg();
		
		// Asks the handler to load the next page on an item tap; the listener set further down is
		// registered after this one.
		OrderXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	mHandler.obtainMessage(LOAD_MORE,null).sendToTarget();
            }
        });
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item

                SwipeMenuItem deleteItem = new SwipeMenuItem(context);

                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));

                // set item width
                deleteItem.setWidth(dp2px(80));

                // set a icon

                deleteItem.setIcon(R.drawable.ic_delete);

                // add to menu

                menu.addMenuItem(deleteItem);

            }
        };
        
      //自定义添加的点击事件
      		OrderXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 	 
      		
      			@Override
      			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      			// Position 0 is ignored, and the message is read at position minus one.
      			if(position>0){
      				IMMessage message = OrderinfoList.get(position-1);
      				showMyDialogOnLongClick(message);
      				return true;
      			}
      			return false;
      		}
		});
        
        // set creator
        OrderXListView.setMenuCreator(creator);

       
        OrderXListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Unlike the tap and long-press handlers, the swipe menu uses the position as a
				// direct index into OrderinfoList.
				if(position>=0){
					IMMessage message = OrderinfoList.get(position);
					String from = message.getFrom();
					String time = message.getTime();
					// Removes the message from storage by its sender and time before touching the
					// in-memory list.
					MessageManager.getInstance(context).delMsg(message.getFrom(), message.getTime());
					int fint =0;
					// Finds the first entry with the same sender and time; if none matches, fint
					// ends equal to the size and nothing is removed.
					for (IMMessage immsg :OrderinfoList) {
						if(immsg.getFrom().equals(from) && immsg.getTime().equals(time)){
							break;
						}
						fint++;
					}
						
					if(OrderinfoList.size()>fint){
						OrderinfoList.remove(fint);
						
					}
					// Reads the newest remaining message: if one exists, the conversation is
					// rewritten with it and the known head image and nickname, and if none remain,
					// the conversation for this sender is deleted.
					List<IMMessage> mesageList = MessageManager.getInstance(context).getMessageListByFrom(to,1,1);
					if(mesageList.size()>0){
						IMMessage newestMessage = mesageList.get(0);
						if(newestMessage!=null){
								newestMessage.setHeadImg(toHeadUrl);
								newestMessage.setNickName(toNickName);
								ConversationManager.getInstance(context).saveConversion(newestMessage);
						}
					}else{
						ConversationManager.getInstance(context).deleteConversationByFrom(from);
					}
					// Reloads from storage so the list matches what was just deleted.
					getHistoryNoticeMsg();
				}
			}
		});
        
        OrderXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks the first matching action by field: a non-empty isAgree opens the result
				// dialog; a non-empty earnMoney does nothing; otherwise the checks run in order
				// bbsId, order or refund id, group name, task id, then plain text.
				if(position>0){
					IMMessage message = OrderinfoList.get(position-1);
					MessageModel msgModel= Utils.decodeorder(message.getContent());
					String BbsId = msgModel.getBbsId();
				    String OrderId = msgModel.getOrderId();
				    String Roomnode = msgModel.getRoomnode();
				    String GroupHeadUrl = msgModel.getGroupHeadUrl();
				    String GroupName = msgModel.getGroupName();
				    String taskId = msgModel.getTaskId();
				    String refundId = msgModel.getRefundId();
				    String msg = msgModel.getMsg();
				    int count = 0;
                    // count stays 0 when the field is empty, and a non-numeric value throws.
                    if (msgModel.getCount()!=null && msgModel.getCount().length() > 0) {
                    	count = Integer.parseInt(msgModel.getCount());
                    }
				    
					
					String isAgree = msgModel.getIsAgree();
					String dealComment   = msgModel.getDealComment();
					String earnMoney = msgModel.getEarnMoney();
				    
					// 有处理结果时弹出说明
					if(isAgree !=null && isAgree.trim().length()>0){
						showTipRefuseInfoDialog(dealComment,msgModel);
					}else if(earnMoney !=null && earnMoney.trim().length()>0){
						
						
					}else {
						
						if(BbsId !=null && BbsId.trim().length()>0){
							Intent intent = new Intent(context, BBSDetailActivity.class);
							intent.putExtra("bbsId", new StringBuilder(String.valueOf(BbsId)).toString());
							context.startActivity(intent);
						}else if((OrderId !=null && OrderId.trim().length()>0) || (refundId !=null && refundId.trim().length()>0)){
							OrderNoticeInfoActivity.this.context.startActivity(
				            new Intent(OrderNoticeInfoActivity.this, MyLearnCarActivity.class));
						    
						}else if(GroupName !=null && GroupName.trim().length()>0){
							// Stores the count under a key of the room node joined to a fixed
							// suffix, the same string that becomes the group's id.
							PreferenceUtil.setPrefInt(OrderNoticeInfoActivity.this.context,"user_info",0, new StringBuilder(String.valueOf(Roomnode)).append("@").append("muc.im.example").toString(), count);
							final Intent intent = new Intent(context, MulChatActivity.class);
							MyGroupsObj group = new MyGroupsObj();
							group.setGroupTitle(GroupName);
							group.setGroupId(new StringBuilder(String.valueOf(Roomnode)).append("@").append("muc.im.example").toString());
							group.setId(new StringBuilder(String.valueOf(Roomnode)).append("@").append("muc.im.example").toString());
							group.setHeadImg(GroupHeadUrl);
							intent.putExtra("group", group);
							startActivity(intent);
						}else if(taskId !=null && taskId.trim().length()>0){
							
							OrderNoticeInfoActivity.this.startActivity(
							new Intent(context, GetCatchTaskListActivity.class));
							
						}else if(msg != null && msg.trim().length()>0){
							CommUtil.showToastMessage(OrderNoticeInfoActivity.this.context, msg.trim());
						}
					}
					    
				    
				}
			}
			
		});

	}
	
	/**
	 * Result dialog kept as a field so a tap while it is showing does not open a second one.
	 */
	Dialog dialog;
	/**
	 * 显示处理结果说明
	 * @param RefuseInfo
	 */
	private void showTipRefuseInfoDialog(String RefuseInfo,MessageModel msgModel) {
		
		// A new dialog is built only if none exists or the last one is no longer showing.
		if (dialog == null || !dialog.isShowing()) {
			View ppLayout = LayoutInflater.from(context).inflate(R.layout.layout_withdraw_dialog, null);
			dialog = new Dialog(context, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
			TextView sureBtn = (TextView) ppLayout.findViewById(R.id.sure);
			TextView title = (TextView) ppLayout.findViewById(R.id.title);
			
			TextView tvComment = (TextView) ppLayout.findViewById(R.id.tvComment);
			
			if(msgModel.getIsAgree()!=null && msgModel.getIsAgree().length()>0){
				title.setVisibility(View.VISIBLE);
				String text1;
				// An isAgree of "1" picks the first title, and any other non-empty value picks the
				// second.
				if("1".equals(msgModel.getIsAgree())){
					text1="<font color=\"#4d4f59\">同意通知</font>";	
				}else{
					text1="<font color=\"#4d4f59\">拒绝通知</font>";
				}
				
				title.setText(Html.fromHtml(text1));	
				
			} else{
				title.setVisibility(View.INVISIBLE);		
			}
			// The staff comment is placed inside HTML markup, so tags in it are rendered by
			// Html.fromHtml.
			tvComment.setText(Html.fromHtml("<font color=\"#71bb44\">客服:</font><font color=\"#4d4f59\">"+RefuseInfo+"</font>"));
			sureBtn.setText("知道了");
			sureBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			});
		}

	}
	

	

	/**
	 * Converts dp to pixels with the screen density, e.g. 80 dp at density 2.0 gives 160 px.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver created in processLogic.
		unregisterReceiver(mBroadcastReciver);
	}

	/**
	 * 注册此Activity的意思，是为了其他的Activity执行某动作时，能及时操作此Activity
	 * 
	 */
	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only "new_message_action" broadcasts are handled, and their "new_message" extra must
			// be an IMMessage whose sender is set.
			if ("new_message_action".equals(action)) {
				IMMessage message = (IMMessage) intent
						.getSerializableExtra("new_message");
				// Reloads and updates the notice status only when the sender matches this screen's
				// `to`.
				if (isCurrentUser(message)) {
					getHistoryNoticeMsg();
					NoticeManager.getInstance(OrderNoticeInfoActivity.this).updateStatusByFrom(to, 0);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		
		// Waits 1000 ms before reloading page 1, then updates the refresh label and stops the
		// pull-to-refresh indicator.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getHistoryNoticeMsg();

				OrderXListView.setRefreshTime("刚刚更新");
				OrderXListView.stopRefresh();

			}

		}, 1000);
		
	}

	
	@Override
    protected void onResume() {
        super.onResume();
        // Updates the notice status for this sender to 0 each time the screen comes to the front.
        NoticeManager.getInstance(this).updateStatusByFrom(to, 0);
    }
	
	 protected boolean isCurrentUser(IMMessage message) {
			// Compares only the part of the sender before the first "@", e.g. "123@host" gives
			// "123".
			String userName = message.getFrom().split("@")[0];
			return userName.equals(to);
		}
	 
	 private void showMyDialogOnLongClick(final IMMessage message){
		 // The custom layout is set after show() so it replaces the window content AlertDialog
		 // installs when shown.
		 final AlertDialog dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			MessageModel msgModel= Utils.decode(message.getContent());
			window.setContentView(R.layout.alertdialogonclick);
			window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
			
			TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
			tv_title.setText(R.string.prompt);
			tv_title.setVisibility(View.GONE);
			
			TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
			tv_content1.setVisibility(View.GONE);
			
			TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
			tv_content2.setVisibility(View.GONE);
			
			TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
			tv_content3.setVisibility(View.VISIBLE);
			tv_content3.setText(R.string.del);
			// Tags the delete line with a model from Utils.decode, while the list rows use
			// Utils.decodeorder.
			tv_content3.setTag(msgModel);
			tv_content3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String from = message.getFrom();
					String time = message.getTime();
					// Follows the same delete steps as the swipe menu: storage, then the list
					// entry, then the conversation record, then a reload.
					MessageManager.getInstance(context).delMsg(message.getFrom(), message.getTime());
					int fint =0;
					for (IMMessage immsg :OrderinfoList) {
						if(immsg.getFrom().equals(from) && immsg.getTime().equals(time)){
							break;
						}
						fint++;
					}
						
					if(OrderinfoList.size()>fint){
						OrderinfoList.remove(fint);
						
					}
					List<IMMessage> mesageList = MessageManager.getInstance(context).getMessageListByFrom(to,1,1);
					if(mesageList.size()>0){
						IMMessage newestMessage = mesageList.get(0);
						if(newestMessage!=null){
								newestMessage.setHeadImg(toHeadUrl);
								newestMessage.setNickName(toNickName);
								ConversationManager.getInstance(context).saveConversion(newestMessage);
						}
					}else{
						ConversationManager.getInstance(context).deleteConversationByFrom(from);
					}
					getHistoryNoticeMsg();
					// Closes the dialog only after the list has been reloaded.
					dlg.cancel();
				}
			});
		
	 }

}
