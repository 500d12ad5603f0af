/*
 * Shows the signed-in user's chat groups in a pull-to-refresh list, with a search overlay that
 * filters them by title. Pages come from the server through getMyGroupsList into the shared list
 * all, which backs the main adapter. Typing in the keyword box copies matches into filterDateList,
 * which backs the search adapter. Tapping a group either opens its group chat or, when a
 * messageInfo extra was passed in, asks through showMyDialog whether to forward that message to
 * the group. A delayed handler message clears and reloads the list after returning from a group
 * chat or on a refresh broadcast.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.listener.RecordListener;
import com.gallalix.model.MessageModel;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.parser.ExpressionSchoolFellowParser;
import com.gallalix.parser.MyGroupsListParser;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.XListView;
import com.gallalix.vo.Data;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TeamsActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageView ivBack;
	private LinearLayout llSearch;
	private LinearLayout ll_search_all;
	private TextView tvCancle;
	private EditText etKeyword;
	private ListView lv_contacts_search;
	/**
	 * Id of the last group in the most recently received page, sent as recentId when loading
	 * further pages.
	 */
	private String recentId;
	XListView lv_myreplies_list;
	TextView tvTips;
	LinearLayout ll_empty;
	private MyGroupsListAdapter myGroupsListAdapter;
	private MyGroupsListAdapter searchGroupsListAdapter;
	/**
	 * Next page number to request: reset to 1 on a first load and advanced only after a full page
	 * arrives.
	 */
	private int pageIndex;
	private int pageSize = 25;
	/**
	 * Message code for mHandler that clears the list and reloads it from page one.
	 */
	public static final int REFRESH_GROUPLSIT = 0;
	private String token;
	private String userId;
	private Engine engine;
	/**
	 * Backs myGroupsListAdapter: the adapter keeps this same list object, so changes here show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<MyGroupsObj> all = new ArrayList<MyGroupsObj>();
	MyGroupsObj group;
	ExpressionSchoolFellowParser parser;
	ImageLoader imageLoader;
	/**
	 * Backs searchGroupsListAdapter in the same way; filterData refills it in place rather than
	 * replacing it.
	 */
	ArrayList<MyGroupsObj> filterDateList = new ArrayList<MyGroupsObj>();
	private RecordListener commentrecordListener;
	private MessageModel messageinfo = null;
	private TextView title_tv;
	private TextView tvTitleRight;
	/**
	 * Maps viewer slot 0 to start position 0 for the image pager opened from the forward dialog.
	 */
	private HashMap<Integer, Integer> ImagePosiMap = null;
	private Data data;
	/**
	 * Read with String.valueOf, so a missing extra becomes the text "null" and is handled by the
	 * non-group branch of the forward confirmation.
	 */
	private String ConverType;
	/**
	 * Last resumed instance, cleared in onDestroy; getInstance returns null before the first
	 * resume or after destruction.
	 */
	private static TeamsActivity instance = null;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_teams);
		data=(Data) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Published here rather than at creation, so getInstance finds the activity only once it
		// has been resumed.
		instance = this;
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitleRight=(TextView) findViewById(R.id.tvTitleRight);
		title_tv.setText("群组");
		tvTitleRight.setText("新建");
		ivBack.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		tvTitleRight.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		lv_myreplies_list = (XListView) findViewById(R.id.lv_mygroups_list);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		ll_search_all = (LinearLayout) findViewById(R.id.ll_search_all);
		tvCancle = (TextView) findViewById(R.id.tvCancle);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		lv_contacts_search = (ListView) findViewById(R.id.lv_contacts_search);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tvTips = (TextView) findViewById(R.id.tvTips);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvCancle:
			// Only hides the keyboard when some view holds focus.
			if (getCurrentFocus() != null){
				CommUtil.hideSoftKeybord(this);
			}
			ll_search_all.setVisibility(View.GONE);
			// Clearing the text fires the keyword watcher, which runs filterData with an empty
			// string before the list below is refreshed.
			etKeyword.setText(null);
			filterDateList.clear();
			searchGroupsListAdapter.notifyDataSetChanged();
			break;
		case R.id.llSearch:
			ll_search_all.setVisibility(View.VISIBLE);
			break;
		case R.id.tvTitleRight:
			Intent intentTeams = new Intent(this, CreateGroupActivity.class);
			intentTeams.putExtra("data", data);
			startActivity(intentTeams);
			break;
		default:
			break;
		}

	}

	/**
	 * Rebuilds filterDateList from all: a group matches when its lower-cased title contains either
	 * the lower-cased keyword or the lower-cased pinyin of the keyword from CommUtil. For example,
	 * a title containing "abc" matches the keyword "ABC".
	 */
	private void filterData(String filterStr) {
		filterDateList.clear();
		if (all != null) {
			for (MyGroupsObj groupsObj : all) {
				String GroupTitle = groupsObj.getGroupTitle().toLowerCase();
				String filterLower = CommUtil.getPingYin(filterStr).toLowerCase();
				if (GroupTitle.contains(filterStr.toLowerCase()) || GroupTitle.contains(filterLower)) {
					filterDateList.add(groupsObj);
				}
			}
		}
		// An empty keyword matches every title, so the results gathered above are thrown away and
		// the overlay is drawn with the translucent colour instead of white.
		if (filterStr.isEmpty()) {//其实和这个一样 filterStr.length() == 0
			ll_search_all.setBackgroundColor(getResources().getColor(R.color.bg_color_touming));
			filterDateList.clear();
		} else {
			ll_search_all.setBackgroundColor(getResources().getColor(R.color.white));
		}
		// The search adapter is created lazily on the first keyword change, bound to
		// filterDateList; later calls only notify it.
		if(searchGroupsListAdapter == null) {
			searchGroupsListAdapter = new MyGroupsListAdapter(filterDateList);
			lv_contacts_search.setAdapter(searchGroupsListAdapter);
		}else{
			searchGroupsListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads one page of groups. isFirst restarts at page 1 and replaces the list. Otherwise the
	 * stored recentId and pageIndex continue from the last page and the results are appended. The
	 * isonRefresh flag is not read here.
	 */
	public void getMyGroupsList(final boolean isFirst, final boolean isonRefresh) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getMyGroupsList";
		vo.context = this.context;
		vo.jsonParser = new MyGroupsListParser();
		vo.requestDataMap = new HashMap<String, String>();
		// User id and token are sent only when both are present; the request still goes out
		// without them.
		if (engine.getUserId(context) != null&&engine.getToken(context) != null) {
			vo.requestDataMap.put("userId",engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageSize", pageSize + "");
		if (!isFirst) {
			if (recentId != null) {
				vo.requestDataMap.put("recentId", recentId + "");
			}
		} else {
			pageIndex = 1;
		}
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		this.showProgressDialog(this.getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A String result is an error message to toast; any other result is taken to be
				// the parsed list of groups.
				if (!(paramObject instanceof String)) {
					@SuppressWarnings("unchecked")
					ArrayList<MyGroupsObj> aboutMeArray = (ArrayList<MyGroupsObj>) paramObject;
					if (isFirst) {
						all.clear();
					}
					if (aboutMeArray.size() > 0) {
						// Remembers the last group's id so the next load-more can send it as
						// recentId; an empty page keeps the previous value.
						recentId = aboutMeArray.get(aboutMeArray.size() - 1).getId();
					}
					all.addAll(aboutMeArray);
					myGroupsListAdapter.notifyDataSetChanged();
					if (all != null&&all.size()> 0) {
						ll_empty.setVisibility(View.GONE);
					} else {
						ll_empty.setVisibility(View.VISIBLE);
						String text = "<font color=\"#FFBB77\">您还没有创建或加入群组</font>";
						tvTips.setText(Html.fromHtml(text));
					}
					if (isFirst) {
						lv_myreplies_list.setRefreshTime("刚刚更新");
						lv_myreplies_list.stopRefresh();
					} else {
							lv_myreplies_list.stopRefresh();
					}
					// A short page means the server has no more: with pageSize 25, a page of 10
					// turns load-more off and keeps pageIndex, while a page of 25 turns it on and
					// moves pageIndex from, say, 1 to 2.
					if (aboutMeArray.size() < pageSize) {
						lv_myreplies_list.setPullLoadEnable(false);
					} else {
						lv_myreplies_list.setPullLoadEnable(true);
						pageIndex = pageIndex + 1;
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				if (isFirst) {
					lv_myreplies_list.setRefreshTime("刚刚更新");
					lv_myreplies_list.stopRefresh();
				} else {
					lv_myreplies_list.stopLoadMore();
				}
			}
		});
	}
	
	@Override
	public  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 34 comes only from the main list's item click, so returning from a chat
		// opened there reloads the groups after one second. Chats opened from search use 100 and
		// fall to the else branch.
		if(requestCode == 34){
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	mHandler.obtainMessage(REFRESH_GROUPLSIT, null).sendToTarget();
                }
            },1000);
		}else{
		   Log.e("onActivityResult", "没有进去");
		}
	}

	@Override
	protected void processLogic() {
		// Wires the main list to all, reads the forward extras, starts the first load and
		// registers the item, keyword and broadcast listeners.
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
        token = engine.getToken(this);
		lv_myreplies_list.setPullRefreshEnable(true);
		lv_myreplies_list.setPullLoadEnable(false);
		// This activity receives onRefresh and onLoadMore, which map to first-page and next-page
		// loads.
		lv_myreplies_list.setXListViewListener(this, 15);
		myGroupsListAdapter = new MyGroupsListAdapter(all);
		lv_myreplies_list.setAdapter(myGroupsListAdapter);
		messageinfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");
		ConverType=String.valueOf(getIntent().getSerializableExtra("ConverType"));
		parser=new ExpressionSchoolFellowParser(this);
		imageLoader = ImageLoader.getInstance();
		ImagePosiMap = new HashMap<Integer, Integer>();
		getMyGroupsList(true, false);
		// In forward mode the create-group button is hidden, so the screen can only pick a target
		// group.
		if(messageinfo!=null){
			tvTitleRight.setVisibility(View.GONE);
		}
		lv_myreplies_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(messageinfo!=null){
					// The main list's first position is not a group row, so position is shifted
					// down by one: row 1 maps to all.get(0).
					showMyDialog(TeamsActivity.this, "转发", position-1);
				}else{
					// Guards against a click arriving while the list is empty, as after a refresh
					// clears it.
					if (all == null || all.size() == 0) {
						return;
					}
					Intent intent = new Intent(TeamsActivity.this, MulChatActivity.class);
					group = all.get(position-1);
					intent.putExtra("group",group);
					startActivityForResult(intent,34);
				}
			}
		});
		etKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke using the full current text.
				filterData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		lv_contacts_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if(messageinfo!=null){
					// the dialog looks the group up in the full list
					showMyDialog(TeamsActivity.this, "转发", all.indexOf(filterDateList.get(position)));
				}else{
					Intent intent = new Intent(TeamsActivity.this, MulChatActivity.class);
					// Search rows map straight to filterDateList with no offset, unlike the main
					// list.
					group = filterDateList.get(position);
					intent.putExtra("group",group);
					startActivityForResult(intent,100);
				}
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_grouplsitxy");
		// Any broadcast of this action schedules the same delayed reload as returning from a group
		// chat.
		CommUtil.registerAppReceiver(this, refreshGroupListBroadcastReciver, intentFilter);
	}
	/**
	 * Runs on the main thread, so the list can be cleared and the adapter notified here before the
	 * new first page is requested.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_GROUPLSIT:
				all.clear();
				myGroupsListAdapter.notifyDataSetChanged();
				// Reloads only when the engine reports auto-login; otherwise the list is left
				// empty.
				if(Engine.getInstance().isAutoLogin(context)){
					getMyGroupsList(true, false);
				}
				break;
			}
		}
	};
	private BroadcastReceiver refreshGroupListBroadcastReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refresh_grouplsitxy")) {
				mHandler.postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                	mHandler.obtainMessage(REFRESH_GROUPLSIT, null).sendToTarget();
		                }
		            },1000);
			}
		}
	};
	/**
	 * Shows a confirmation dialog for forwarding messageinfo to the group at position in all. The
	 * message preview is chosen by type: text is parsed with the expression images, an image shows
	 * a thumbnail, and anything else with a non-blank time shows a playable sound row. Confirming
	 * opens the group chat carrying the message and closes the current chat, the transmit screen
	 * and this one.
	 */
	private void showMyDialog(final Context context, String title, int position) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// The dialog must be shown before its window content can be replaced with the custom
		// layout.
		window.setContentView(R.layout.alert_dialog);
		final MyGroupsObj chatModel = all.get(position);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_isok = (Button) window.findViewById(R.id.isok);
		TextView alert_message = (TextView) window.findViewById(R.id.alert_message);
		ImageView alert_image = (ImageView) window.findViewById(R.id.image);
		TextView tvSoundTime = (TextView) window.findViewById(R.id.tvSoundTime);
		ImageView ivUnReadFlag = (ImageView) window.findViewById(R.id.ivUnReadFlag);
		RelativeLayout rl_sound = (RelativeLayout) window.findViewById(R.id.fromclient_row_sound);
		ImageView ivSound = (ImageView) window.findViewById(R.id.ivSound);

		if ("text".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.VISIBLE);
			alert_image.setVisibility(View.GONE);
			rl_sound.setVisibility(View.GONE);
			alert_message.setText(Html.fromHtml(parser.msgConvert(Utils.retuNStringCheck(messageinfo.getMsg(), 6)), parser.getImageGetter(), null));
		} else if ("image".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.VISIBLE);
			rl_sound.setVisibility(View.GONE);
			// An empty fileId selects the local path: a thumbnail is decoded from thumbUrl at 20dp
			// square. Otherwise the URL is loaded through ImageLoader and tapping opens the full
			// image.
			if(messageinfo.getFileId().equals("")){
				Bitmap bm = Utils.getImageThumbnail(messageinfo.getThumbUrl(), Utils.dip2px(MainActivity.getInstance(), 20), Utils.dip2px(MainActivity.getInstance(), 20));
				alert_image.setImageBitmap(bm);
			}else{
				String thumbUrl = messageinfo.getThumbUrl();
				imageLoader.displayImage(thumbUrl, alert_image);
				alert_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pager receives a one-item list holding the original image URL and
						// starts at position 0.
						ArrayList<String> imageUrlList = new ArrayList<String>();
						if ("image".equals(messageinfo.getType())) {
							String subOrientUrl = messageinfo.getOrientUrl();
							ImagePosiMap.put(0, 0);
							imageUrlList.add(subOrientUrl);
						}
						Intent intent = new Intent(TeamsActivity.this, ImagePagerActivity.class);
						intent.putExtra("position", (Serializable) ImagePosiMap.get(0));
						intent.putExtra("picList", imageUrlList);
						startActivity(intent);
					}
				});
			}
		} else if (messageinfo.getTime() != null && messageinfo.getTime().trim().length() > 0) {
			rl_sound.setVisibility(View.VISIBLE);
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.GONE);
			tvSoundTime.setText(messageinfo.getTime() + "S");
			messageinfo.getSoundUrl();
			// The listener handles playback of the sound and updates ivSound; it is also stored as
			// the row's tag.
			commentrecordListener = new RecordListener(this, messageinfo, ivSound);
			rl_sound.setTag(commentrecordListener);
			rl_sound.setOnClickListener(commentrecordListener);
		}

		TextView titlezf = (TextView) window.findViewById(R.id.title);
		// The group title is HTML-encoded so markup characters in it show as text and do not
		// change the formatting.
		String text = "<font color=\"#4d4f59\">转发到  </font><font color=\"#71bb44\">" + TextUtils.htmlEncode(String.valueOf(chatModel.getGroupTitle())) + "</font>";
		titlezf.setText(Html.fromHtml(text));
		btn_isok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// Conversation types 1 to 3 close the open group chat; any other value, including
				// "null", closes the open one-to-one chat. In both cases the screen is closed only
				// if an instance exists.
				if("1".equals(ConverType)||"2".equals(ConverType)||"3".equals(ConverType)){
					MulChatActivity oldMulChatActivity = MulChatActivity.getInstance();
					if (oldMulChatActivity != null) {
						oldMulChatActivity.finish();
					}
				}else{
					ChatActivity oldChatActivity = ChatActivity.getInstance();
					if (oldChatActivity != null) {
						oldChatActivity.finish();
					}
				}
				Intent intent = new Intent(TeamsActivity.this, MulChatActivity.class);
				Friend friend = new Friend();
				// The group chat is addressed by the group id followed by a fixed suffix after
				// "@", with the group's title and head image as the display name and avatar.
				friend.setUserId(chatModel.getId() + "@" + "muc.im.example");
				friend.setNickName(chatModel.getGroupTitle());
				friend.setHeadImg(chatModel.getHeadImg());
				intent.putExtra("friend", friend);
				intent.putExtra("messageInfo", messageinfo);
				startActivity(intent);
				TransmitActivity.getInstance().finish();
				TeamsActivity.this.finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference lets getInstance report that the screen is gone.
		instance=null;	
		unregisterReceiver(refreshGroupListBroadcastReciver);
	}

	public static TeamsActivity getInstance() {
		return instance;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Resolves an Html image source given as a decimal resource id into a drawable of 20dp square.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, Utils.dip2px(TeamsActivity.this, 20), Utils.dip2px(TeamsActivity.this, 20));
			return drawable;
		}
	};
		
		
	@Override
	protected void setListener() {
		llSearch.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
		
		
	}
	/**
	 * Adapter over a caller-owned list of groups, used for both the main and the search list. Each
	 * row shows the head image and the title with the member count.
	 */
	class MyGroupsListAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		ArrayList<MyGroupsObj> myRepliesList;
		final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, Utils.dip2px(TeamsActivity.this, 20), Utils.dip2px(TeamsActivity.this, 20));
				return drawable;
			}
		};

		/**
		 * Keeps the given list by reference rather than copying it, so callers refresh the view by
		 * mutating that list and calling notifyDataSetChanged.
		 */
		public MyGroupsListAdapter(ArrayList<MyGroupsObj> myRepliesList) {
			this.myRepliesList = myRepliesList;
			mInflater = (LayoutInflater) TeamsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return myRepliesList.size();
		}

		@Override
		public MyGroupsObj getItem(int position) {
			return myRepliesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the row's views in a ViewHolder only for new rows; recycled rows
			// reuse the holder from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_conversation_item, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.ivHead.setVisibility(View.VISIBLE);
				holder.tvUnreadCount = (TextView) convertView.findViewById(R.id.tvUnreadCount);
				holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
				holder.tvChatDate = (TextView) convertView.findViewById(R.id.tvChatDate);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				holder.tvContentTitle = (TextView) convertView.findViewById(R.id.tvContentTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyGroupsObj chatModel = getItem(position);
			imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);
			holder.tvContentTitle.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);
			holder.tvNickName.setVisibility(View.GONE);
			// The title is shortened and HTML-encoded, then followed by the count in lighter text,
			// e.g. "Team(5)".
			String text = "<font color=\"#77858d\">" + TextUtils.htmlEncode(String.valueOf(returnNstring(chatModel.getGroupTitle()))) + "</font><font color=\"#b2b2b2\">(" + chatModel.getCount() + ")</font>";
			holder.tvContentTitle.setText(Html.fromHtml(text));
			
			
			
			return convertView;
		}
		
		/**
		 * Titles longer than 16 characters keep their first 16 and gain "...": a 20-character
		 * title becomes 16 characters plus the dots. Null or shorter titles return unchanged.
		 */
		public String returnNstring(String title) {
			String returnStr = title;
			if (title != null && title.length() > 16) {
				returnStr = title.substring(0, 16) + "...";
			}
			return returnStr;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = myRepliesList.get(i).getGroupTitle();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Uses the numeric code of the title's first character as the section, or 0 when the
			// list is empty.
			return (myRepliesList != null && myRepliesList.size() > 0) ? (int) myRepliesList.get(position).getGroupTitle().charAt(0) : 0;
		}

		@Override
		public Object[] getSections() {
			// No section labels are provided.
			return null;
		}

		/**
		 * Click handler that opens a group chat with targetUserId set to the id given at
		 * construction.
		 */
		private class PersonListener implements View.OnClickListener {
			private String userId;

			public PersonListener(String userId) {
				this.userId = userId;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MulChatActivity.class);
				intent.putExtra("targetUserId", userId);
				context.startActivity(intent);
			}
		}
	}
	/**
	 * Caches a row's views so getView does not look them up again on recycled rows.
	 */
	static class ViewHolder {
		ImageView ivHead;
		TextView tvUnreadCount;
		TextView tvNickName;
		TextView tvChatDate;
		TextView tvContent, tvContentTitle;
	}

	@Override
	public void onRefresh() {
		getMyGroupsList(true, false);
	}

	@Override
	public void onLoadMore() {
		getMyGroupsList(false, true);
	}



}
