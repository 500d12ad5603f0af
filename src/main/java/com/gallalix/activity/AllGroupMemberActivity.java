/*
 * Lists a group's members in a pull-to-refresh XListView, fetching them 25 at a time through the
 * user/getGroupMemberList request and putting each page into the shared all list that backs the
 * main adapter. Typing in the search box filters all by nickname, or by the keyword's pinyin, into
 * filterDateList, which backs a second adapter on lv_contacts_search. A refresh_grouplsitxy
 * broadcast or a result for request code 0x22 posts REFRESH_GROUPLSIT to mHandler, which empties
 * the list and reloads page one. Tapping a member opens MeActivity for the signed-in user and
 * UserInfoActivity2 for anyone else.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.parser.MyGroupMemberListParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.XListView;
import com.gallalix.vo.Data;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AllGroupMemberActivity extends BaseActivity  implements XListView.IXListViewListener{
	
	private TextView title_tv;
	//菜单
	private TextView tvTitleRight;
	private ImageView ivBack;
	/**
	 * Message code handled by mHandler; both the broadcast receiver and onActivityResult send it
	 * to force a reload from page one.
	 */
	public static final int REFRESH_GROUPLSIT = 0X0000;
	private Engine engine;
	private String userId;
	private String token;
	XListView lv_myreplies_list;
	private Data data;
	ImageLoader imageLoader;
	/**
	 * Page length sent to the server; a reply shorter than this is taken as the last page.
	 */
	private int pageSize = 25;
	/**
	 * Next page to request; reset to 1 by a first load and advanced only after a full page
	 * arrives.
	 */
	private int pageIndex;
	
	private MyGroupsListAdapter myGroupsListAdapter;
	
	private MyGroupsListAdapter searchGroupsListAdapter;
	/**
	 * Rows of the main list; cleared by a first load and appended to by load-more.
	 */
	private ArrayList<Friend> all = new ArrayList<Friend>();//所有群成员
	
	
	private LinearLayout llSearch;
	private LinearLayout ll_search_all;
	private TextView tvCancle;
	
	private EditText etKeyword;
	private ListView lv_contacts_search;
	/**
	 * Search results; the search adapter holds this same list object, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	ArrayList<Friend> filterDateList = new ArrayList<Friend>();
	
	/**
	 * Id of the last member in the most recent non-empty reply, sent as recentId when loading
	 * later pages.
	 */
	private String recentId;
	
	//群id和成员数
	private String groupId = "";
	private String membercount = "0";
	/**
	 * Set in onResume and cleared in onDestroy, so getInstance returns null before the first
	 * resume and after destruction.
	 */
	private static AllGroupMemberActivity instance = null;
	protected void onResume() {
		super.onResume();
		instance = this;
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_teams);
		// The data extra is only used when it is forwarded to CreateGroupActivity from the title's
		// right button.
		data = (Data) getIntent().getSerializableExtra("data");
	}
	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);//题目
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		tvTitleRight.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		tvTitleRight.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		lv_myreplies_list = (XListView) findViewById(R.id.lv_mygroups_list);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		ll_search_all = (LinearLayout) findViewById(R.id.ll_search_all);
		tvCancle= (TextView) findViewById(R.id.tvCancle);
		etKeyword = (EditText)findViewById(R.id.etKeyword);
		lv_contacts_search = (ListView) findViewById(R.id.lv_contacts_search);
	}
	@Override
	protected void processLogic() {
		// 初始化引擎
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		lv_myreplies_list.setPullRefreshEnable(true);
		// Load-more stays off until a reply fills a whole page.
		lv_myreplies_list.setPullLoadEnable(false);
		lv_myreplies_list.setXListViewListener(this, 15);
		//群成员数量
		membercount = String.valueOf(getIntent().getSerializableExtra("groupmembercount"));
		//获取群Id
		groupId = String.valueOf(getIntent().getSerializableExtra("groupId"));
		//加载图片
		imageLoader = ImageLoader.getInstance();
		// When a MyGroupsObj is passed, its members are shown at once and its id and count replace
		// the values read from the extras above; if those extras are absent, String.valueOf turns
		// them into the text "null".
		MyGroupsObj groupsObj = (MyGroupsObj) getIntent().getSerializableExtra("groupsObj");
		if (groupsObj!=null) {
			//单个群的成员集合
			all.addAll(groupsObj.getMembersList());
			//群Id
			groupId = groupsObj.getGroupId();
			//群人数
			membercount = groupsObj.getCount();
			title_tv.setText(getString(R.string.title_allgroupmember) + "("+membercount+")");
		}
		// The adapter keeps a reference to all, so later changes to that list appear after
		// notifyDataSetChanged.
		myGroupsListAdapter = new MyGroupsListAdapter(all);
		lv_myreplies_list.setAdapter(myGroupsListAdapter);
		//获取数据
		getGroupMemberList( true,false);
		//不显示群组功能
		tvTitleRight.setVisibility(View.GONE);
		// 列表点击事件
		lv_myreplies_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted down by one before indexing all, so row 1 maps to
				// all.get(0).
				friend = all.get(position - 1);
				//自己的
				if(engine.getUserId(context) != null 
						&& engine.getUserId(context).equals(friend.getUserId())){
					Intent intent = new Intent(context, MeActivity.class);
					intent.putExtra("targetUserId", engine.getUserId(context));
					startActivity(intent);
				}else{//别人的
					Intent intent = new Intent(context, UserInfoActivity2.class);
					intent.putExtra("targetUserId", friend.getUserId());
					startActivity(intent);
				}
			}
		});
		etKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke rebuilds the search results from scratch.
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged( Editable s) {
			}
		});
		lv_contacts_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_grouplsitxy");
		CommUtil.registerAppReceiver(this, refreshGroupListBroadcastReciver,intentFilter);
		
	}
	private BroadcastReceiver refreshGroupListBroadcastReciver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("refresh_grouplsitxy")){
				// The reload is queued on mHandler so this receiver and onActivityResult share one
				// reload path.
				mHandler.obtainMessage(REFRESH_GROUPLSIT, null).sendToTarget();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		unregisterReceiver(refreshGroupListBroadcastReciver);
	}
	/**
	 * Returns the instance stored by onResume, or null before the first resume or after onDestroy.
	 */
	public static AllGroupMemberActivity getInstance() {
		return instance;
	}
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message paramMessage)
		{
			switch (paramMessage.what)
			{
			case REFRESH_GROUPLSIT:
				// The list is emptied and redrawn even when no reload follows, since the reload
				// runs only if auto-login is on.
				all.clear();
				myGroupsListAdapter.notifyDataSetChanged();
				if (Engine.getInstance().isAutoLogin(context)) {
					//获取数据
					getGroupMemberList( true,false);
				}
				break;
			}
		}
	};
	
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void setListener() {
		llSearch.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvCancle:
			//关闭输入法
			if(getCurrentFocus()!=null){
				CommUtil.hideSoftKeybord(this);
			}
			ll_search_all.setVisibility(View.GONE);
			etKeyword.setText(null);
			// The results are emptied so the search list shows nothing when the panel is opened
			// again.
			filterDateList.clear();
			searchGroupsListAdapter.notifyDataSetChanged();
			break;
		case R.id.llSearch:
			ll_search_all.setVisibility(View.VISIBLE);
			break;
		case R.id.tvTitleRight://群组功能
			// The data extra received in loadViewLayout is handed on unchanged.
			Intent intentTeams = new Intent(this, CreateGroupActivity.class);
			intentTeams.putExtra("data", data);
			startActivity(intentTeams);
			break;
		default:
			break;
		}
	}
	
	//按关键字过滤群成员
	private void filterData(String filterStr) {
		// Matching is case-insensitive against both the typed text and its pinyin form; e.g. the
		// keyword "Li" matches the nicknames "lily" and "ALICE".
		filterDateList.clear();
		if (all!=null) {
		for (Friend member : all) {
			String nickName = member.getNickName();
				//昵称中包含关键字 或 关键字的拼音
			String filterLower = CommUtil.getPingYin(filterStr).toLowerCase();
			if (nickName.toLowerCase().contains(filterStr.toLowerCase())
					|| nickName.toLowerCase().contains(filterLower)) {
				filterDateList.add(member);
			}
		}
	}
		// An empty keyword matches every member, so the results are cleared here and the panel
		// background becomes bg_color_touming; any other keyword gives a white background.
		if (filterStr.isEmpty()) {
			ll_search_all.setBackgroundColor(getResources().getColor(R.color.bg_color_touming));
			filterDateList.clear();
		}else {
			ll_search_all.setBackgroundColor(getResources().getColor(R.color.white));
		}
		// The search adapter is made on the first call and afterwards only notified, since it
		// already wraps filterDateList.
		if (searchGroupsListAdapter == null) {
			searchGroupsListAdapter = new MyGroupsListAdapter(filterDateList);
			lv_contacts_search.setAdapter(searchGroupsListAdapter);
		} else {
			searchGroupsListAdapter.notifyDataSetChanged();
		}
	}
	//获取群成员列表
	public void getGroupMemberList(final boolean isFirst,final boolean isonRefresh) {
		// isFirst resets pageIndex to 1 and sends no recentId; otherwise the current pageIndex is
		// sent, with recentId when one is known.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getGroupMemberList";
		vo.context = context;
		vo.jsonParser = new MyGroupMemberListParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Credentials are added only when both user id and token exist; the request is sent either
		// way.
		if (engine.getUserId(context) != null && engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		//添加群ground
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("groupId", groupId);
		if(!isFirst){
			if(recentId!=null){
				vo.requestDataMap.put("recentId", recentId + "");
			}
		}else {
			pageIndex = 1;
		}	
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		//显示进度条
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				//关闭进度条
				closeProgressDialog();
				// A String result is shown as a toast and leaves the list unchanged; any other
				// result is cast to the member list.
				if (!(paramObject instanceof String)) {
					ArrayList<Friend> aboutMeArray = (ArrayList<Friend>) paramObject;
					// A first load clears all only once the reply arrives, so the old rows stay
					// visible during the request.
					if(isFirst)
						all.clear();
					// recentId keeps its previous value when a page comes back empty.
					if(aboutMeArray.size()>0){
						recentId = aboutMeArray.get(aboutMeArray.size()-1).getId();
					}
					all.addAll(aboutMeArray);
					myGroupsListAdapter.notifyDataSetChanged();
					if(isFirst){
						//停止刷新或加载
						lv_myreplies_list.setRefreshTime("刚刚更新");
						lv_myreplies_list.stopRefresh();
					}else{
						lv_myreplies_list.stopLoadMore();
					}
					//没有下一页
					if(aboutMeArray.size() < pageSize ){
						// A page shorter than pageSize ends paging, and a full page enables
						// load-more and advances pageIndex; e.g. a first load of 25 members leaves
						// pageIndex at 2, and a following page of 10 turns load-more off with
						// pageIndex still 2.
						lv_myreplies_list.setPullLoadEnable(false);
					}else{
						lv_myreplies_list.setPullLoadEnable(true);
						pageIndex++;
					}
				}else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			// This second callback only closes the dialog and stops the refresh or load-more
			// indicator; it does not touch all, recentId or pageIndex.
			@Override
			public void processView() {
				//关闭进度条
				closeProgressDialog();
				if(isFirst){
					//停止刷新或加载
					lv_myreplies_list.setRefreshTime("刚刚更新");
					lv_myreplies_list.stopRefresh();
				}else{
					lv_myreplies_list.stopLoadMore();
				}
			}
			
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		// Request code 0x22 triggers the same full reload as the refresh broadcast; any other code
		// is only logged.
		case 0x22:
			mHandler.obtainMessage(REFRESH_GROUPLSIT, null).sendToTarget();
			break;
			default:
				Log.e("onActivityResult", "没有进去");
				break;
		}
	}
	
	/**
	 * Shared by the main list and the search list; each instance wraps the list object it is
	 * given, so callers must change that list in place and then call notifyDataSetChanged.
	 */
	class MyGroupsListAdapter extends BaseAdapter implements SectionIndexer{
		
		/**
		 * Parses the img source string as a drawable resource id and sizes the drawable to 20dp
		 * square; a non-numeric source throws NumberFormatException.
		 */
		final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				// 根据id从资源文件中获取图片对象
				Drawable d = context.getResources().getDrawable(id);
				d.setBounds(0, 0, Utils.dip2px(AllGroupMemberActivity.this, 20),
						Utils.dip2px(AllGroupMemberActivity.this, 20));
				return d;
			}
		};
		ArrayList<Friend> myRepliesList;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		
		public MyGroupsListAdapter(ArrayList<Friend> myRepliesList){
			this.myRepliesList = myRepliesList;
			// 定义一个LayoutInflater供后续使用
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//加载图片
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return myRepliesList.size();
		}

		@Override
		public Friend getItem(int position) {
			return myRepliesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just row positions, so they change whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused, with their ViewHolder taken back from the
			// view tag.
			if(convertView == null){
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_conversation_item, null);
				// 头像
				holder.ivHead = (ImageView)convertView.findViewById(R.id.ivHead);
				holder.ivHead.setVisibility(View.VISIBLE);
				// 未读消息数
				holder.tvUnreadCount = (TextView)convertView.findViewById(R.id.tvUnreadCount);
				// 昵称
				holder.tvNickName = (TextView)convertView.findViewById(R.id.tvNickName);
				// 日期
				holder.tvChatDate = (TextView)convertView.findViewById(R.id.tvChatDate);
				// 内容
				holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
				//标题
				holder.tvContentTitle = (TextView)convertView.findViewById(R.id.tvContentTitle);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			//消息model
			final Friend chatModel = getItem(position);
			//加载头像
			imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);
			//显示标题
			holder.tvContentTitle.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);
			holder.tvNickName.setVisibility(View.GONE);
			String text = "<font color=\"#77858d\">" + TextUtils.htmlEncode(String.valueOf(chatModel.getNickName())) + "</font>";
			holder.tvContentTitle.setText(Html.fromHtml(text));
			return convertView;
		}
		//显示文章标题前16个字符，多余字符用省略号表示
		public String returnNstring(String str){
			// Strings longer than 16 characters become their first 16 plus "...", e.g. a
			// 20-character title becomes 19 characters; null or shorter strings come back
			// unchanged.
			if(str!=null && str.length()>16){
				str = str .substring(0,16)+"...";
				return str;
			}else {
				return str;
			}
		}
		/**
		 * Treats sectionIndex as a character code and returns the first row whose upper-cased
		 * nickname starts with it, e.g. 65 ('A') finds "alice"; returns -1 when no row does.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) { 
	        for (int i = 0; i < getCount(); i++) {  
	            String sortStr = myRepliesList.get(i).getNickName();  
	            char firstChar = sortStr.toUpperCase().charAt(0);  
	            if (firstChar == sectionIndex) {  
	                return i;  
	            }  
	        }  
	        return -1;  
	    }
		/**
		 * Returns the code of the nickname's first character as written, e.g. 97 for "alice".
		 */
		@Override
		public int getSectionForPosition(int position) { 
	        return myRepliesList.get(position).getNickName().charAt(0);  
	    }
		@Override
		public Object[] getSections() {
			return null; 
		}
		
		//头像监听
		private class PersonListener implements View.OnClickListener{
			private String userId;
			public PersonListener(String userId){
				this.userId = userId;
			}
			/**
			 * Opens MulChatActivity for the user id captured at construction.
			 */
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MulChatActivity.class);
				intent.putExtra("targetUserId", userId);
				context.startActivity(intent);
			}
		}
		
	}
	//数据显示控件
	static class ViewHolder {
		/**
		 * Holds one row's views so getView looks them up only once per inflated row.
		 */
		TextView tvNickName;
		TextView tvContent;
		ImageView ivHead;
		TextView tvUnreadCount;
		TextView tvChatDate;
		TextView tvContentTitle;
	}
	/**
	 * Same resource-id lookup as the adapter's getter, also bounded to 20dp square.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			// 根据id从资源文件中获取图片对象
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, Utils.dip2px(AllGroupMemberActivity.this, 20),
					Utils.dip2px(AllGroupMemberActivity.this, 20));
			return d;
		}
	};
	/**
	 * Set to the member most recently tapped in the main list.
	 */
	Friend friend;
	@Override
	public void onRefresh() {
		getGroupMemberList( true,false);
	}
	@Override
	public void onLoadMore() {
		getGroupMemberList( false,true);
	}
}
