/*
 * Shows the signed-in user's friend list as a fragment. It has a header of shortcut rows, an A–Z
 * side bar, a keyword search overlay, swipe-to-delete and pull-to-refresh. Setup runs in lifecycle
 * order: onAttach keeps the activity, onViewCreated finds views and adds the header, and
 * onActivityCreated attaches adapters, starts the server load and registers listeners and a
 * broadcast receiver. Server replies rebuild friendsList, the letter index and the adapter. The
 * static badge flags are shared by onResume, click handling and the receiver. onResume adds a
 * floating letter overlay to the window and onPause removes it again.
 */
package com.gallalix.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.AddFriendsActivity;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.NewFriendsActivity;
import com.gallalix.activity.SameSessionFellowActivity;
import com.gallalix.activity.TeamsActivity;
import com.gallalix.adapter.FriendsLsitAdapter;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.FriendsListParser;
import com.gallalix.swipemenu.SwipeMenu;
import com.gallalix.swipemenu.SwipeMenuCreator;
import com.gallalix.swipemenu.SwipeMenuItem;
import com.gallalix.swipemenu.SwipeMenuListView;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.SideBar;
import com.gallalix.vo.Common;
import com.gallalix.vo.Data;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactsFragment extends BaseFragment implements GlobalConstant,View.OnClickListener, SwipeMenuListView.SwipeMenuListViewListener{

	public static final String TAG = ContactsFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares the last side bar found by initViews.
	 */
	private static SideBar sideBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private LinearLayout ll_search_all,ll_haveno_friend;
	private TextView tvCancle,tvNewFriendsCount,tvSameSessionFellow;
	private EditText etKeyword;
	private SwipeMenuListView lv_friendslist;
	private ListView lv_contacts_search;
	private RelativeLayout rlAddFriends,rlNewFriends,rlSameSessionFellow,rl_team;
	Engine engine;
	private static final int NEW_FRIENDS = 10;
	private Activity mActivity;
	private FriendsLsitAdapter mAdapter;
	/**
	 * These three statics outlive the fragment and are read and set by onResume, onClick, the
	 * receiver and clearUnReadMsg to decide which badges and tab indicator to show.
	 */
	public static Boolean hasNewFreinds=false;
	public static Boolean hasNewSameSssionFellow=false;
	public static int newFriendsNum=0;
	/**
	 * Replaced, not refilled, on each successful load, so code holding the old reference must be
	 * given the new one through updataData.
	 */
	ArrayList<Friend> friendsList=new ArrayList<Friend>();
	/**
	 * Holds the current search matches and is shared as the data source of contactsSearchAdapter.
	 */
	ArrayList<Friend> filterDateList=new ArrayList<Friend>();
	FriendsLsitAdapter contactsSearchAdapter;
	private LinearLayout llSearch;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contacts, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDisplay();
        engine = Engine.getInstance();
        // The adapter is built over the still-empty list; the data arrives later through
        // updataData when the server replies.
        mAdapter = new FriendsLsitAdapter(this, friendsList);
        lv_friendslist.setAdapter(mAdapter);
        lv_friendslist.setOnSwipeMenuListViewListener(this, 1000);
        lv_friendslist.setCacheColorHint(0);
        
        // Runs asynchronously; the listeners below are set up before any data is present.
        getMyFriendsList();
        
		
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                // set item background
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

        lv_friendslist.setMenuCreator(creator);

		// Index 0 is the only menu item the creator above adds, the delete item.
		lv_friendslist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	
                Friend friend = friendsList.get(position );
                switch (index) {
                case 0:
            		// delete
                	delFriend(friend);
                	mAdapter.notifyDataSetChanged();				
                break;
                }
            }
        });
		
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter gives the first row whose section starts with the touched letter, or
				// -1 when none does, in which case the list does not move.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// The selection is shifted by one row to account for the row placed ahead of
					// the friends.
					lv_friendslist.setSelection(position+1);
				}
			}
		});
		
	      // 根据输入框输入值的改变来过滤搜索
		etKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke reruns the whole filter over friendsList.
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
		
		lv_friendslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// 去掉联系人列表的头部后等于friendsList中的下标
				if (position>1) {
					Friend friend = friendsList.get(position - 2);
					Intent mIntent = new Intent(mActivity,ChatActivity.class);
					mIntent.putExtra("friend", friend);
					startActivity(mIntent);
				}
			}
		});
		
		lv_contacts_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The search list has no header, so its position is used directly as the index
				// into filterDateList.
				Friend friend = filterDateList.get(position);
				Intent mIntent = new Intent(mActivity,ChatActivity.class);
				mIntent.putExtra("friend", friend);
				startActivity(mIntent);
			}
		});
        
        // Unregistering any earlier receiver first keeps a second pass through this method from
        // leaving two receivers registered.
        if (mBroadcastReciver != null) {
            mActivity.unregisterReceiver(mBroadcastReciver);
        }
        mBroadcastReciver = new NewFriendsBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_friends");
        intentFilter.addAction("refresh_contacts");
        intentFilter.addAction("clear_unread_flag");
        intentFilter.addAction("refresh_all_list");
        intentFilter.addAction("newSameSessionFellow");
        CommUtil.registerAppReceiver(mActivity, mBroadcastReciver, intentFilter);
    }

	/**
	 * 关键字匹配
	 */
	private void filterData(String filterStr) {
		filterDateList.clear();
		if (friendsList != null) {
			for (Friend friend : friendsList) {
				// Friends without sort letters can never match and are skipped.
				if (friend.getSortLetters() == null) {
					continue;
				}
				String nicknameLower = friend.getSortLetters().toLowerCase();
				// The keyword is tried both as typed and converted to pinyin, so typing "li" or
				// characters whose pinyin contains "li" both match sort letters such as "liming".
				String filterLower = CommUtil.getPingYin(filterStr)
						.toLowerCase();
				if (nicknameLower.contains(filterStr.toLowerCase())
						|| nicknameLower.contains(filterLower)) {
					filterDateList.add(friend);
				}
			}
		}
		// An empty keyword empties the results even though every friend matched, and makes the
		// overlay translucent; any text makes it white.
		if (filterStr.isEmpty()) {
			ll_search_all
					.setBackgroundColor(getResources().getColor(R.color.bg_color_touming));
			filterDateList.clear();
		} else {
			ll_search_all.setBackgroundColor(getResources().getColor(R.color.white));
		}

		// The search adapter is created on the first call and only refreshed after that, because
		// it keeps filterDateList as its data.
		if (contactsSearchAdapter == null) {
			contactsSearchAdapter = new FriendsLsitAdapter(this, filterDateList);
			lv_contacts_search.setAdapter(contactsSearchAdapter);
		} else {
			contactsSearchAdapter.notifyDataSetChanged();
		}
	}

    
    private void initViews(View view) {
    	lv_friendslist=(SwipeMenuListView) view.findViewById(R.id.lv_friendslist);
    	sideBar=(SideBar) view.findViewById(R.id.sidrbar);
    	ll_search_all=(LinearLayout) view.findViewById(R.id.ll_search_all);
    	tvCancle=(TextView) view.findViewById(R.id.tvCancle);
    	etKeyword=(EditText) view.findViewById(R.id.etKeyword);
    	lv_contacts_search=(ListView) view.findViewById(R.id.lv_contacts_search);
    	
    	// The header is inflated without a parent and added to the list, so its rows scroll with
    	// the friends.
    	View childView =LayoutInflater.from(mActivity).inflate(R.layout.layout_contacts_header, null);
		rlSameSessionFellow=(RelativeLayout) childView.findViewById(R.id.rlSameSessionFellow);
        tvSameSessionFellow=(TextView) childView.findViewById(R.id.tvSameSessionFellow);
        ll_haveno_friend=(LinearLayout) childView.findViewById(R.id.ll_haveno_friend);
        rlNewFriends=(RelativeLayout) childView.findViewById(R.id.rlNewFriends);
		rlAddFriends=(RelativeLayout) childView.findViewById(R.id.rlAddFriends);
		tvNewFriendsCount=(TextView) childView.findViewById(R.id.tvNewFriendsCount);
		llSearch=(LinearLayout) childView.findViewById(R.id.llSearch);
		rl_team=(RelativeLayout) childView.findViewById(R.id.rl_team);
		lv_friendslist.addHeaderView(childView);
    }

	private void initDisplay() {
	    rlNewFriends.setOnClickListener(this);
		rlAddFriends.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
		rlSameSessionFellow.setOnClickListener(this);
		rl_team.setOnClickListener(this);
	}	
	
	@Override
	public void onClick(View v) {
		// The login dialog is shown only when both user id and token are missing; otherwise any
		// open dialog is closed and the click is handled.
		if(engine.getUserId(mActivity) == null && engine.getToken(mActivity) == null) {
    		showLoginDialog(mActivity);
    	} else {
    		closeLoginDialog();
    		switch (v.getId()) {
			case R.id.tvCancle:
				if(mActivity.getCurrentFocus() != null) {
    		    	CommUtil.hideSoftKeybord(mActivity);
    		    }					
				sideBar.setVisibility(View.VISIBLE);
				ll_search_all.setVisibility(View.GONE);
				// Setting the text fires the TextWatcher, which runs filterData with an empty
				// keyword; that also creates contactsSearchAdapter if it did not exist, which the
				// notify two lines down depends on.
				etKeyword.setText(null);
				filterDateList.clear();
				contactsSearchAdapter.notifyDataSetChanged();
				break;
			case R.id.llSearch:
				ll_search_all.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				break;
			case R.id.rlAddFriends:
				Intent toAddFriend = new Intent(mActivity, AddFriendsActivity.class);
	            startActivity(toAddFriend);
			    break;
			case R.id.rlSameSessionFellow:
				hasNewSameSssionFellow = false;
				
				tvSameSessionFellow.setVisibility(View.GONE);
				Intent intentsameTime=new Intent(mActivity,SameSessionFellowActivity.class);
				startActivity(intentsameTime);
				break;
			case R.id.rlNewFriends:
				NotificationManager manager = (NotificationManager )mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the status-bar notification with id 1 and resets the pending new-friend
				// count before opening the new-friends screen.
				manager.cancel(1);
				newFriendsNum = 0;
				
				Intent intent = new Intent(mActivity, NewFriendsActivity.class);
				// Started for a result with request code NEW_FRIENDS (10).
				startActivityForResult(intent, NEW_FRIENDS);
				break;
			case R.id.rl_team:
				Intent intentTeams=new Intent(mActivity,TeamsActivity.class);
				Data data = new Data();
				// The whole current friend list is wrapped in a Data object and handed to the
				// teams screen as an extra.
				data.setAll(friendsList);
				intentTeams.putExtra("data", data);
				startActivity(intentTeams);
				break;
			default :
				break;
			}
    	}
	}

	@Override
	public void onResume() {
		super.onResume();
		mWindowManager = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
		// A fresh TextView is inflated on every resume because onPause removes and drops the
		// previous one.
		mDialogText = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		sideBar.setTextView(mDialogText);
		
		// With neither flag set, both badges and the tab-1 indicator are cleared; otherwise each
		// badge follows its own flag and either one turns the tab indicator on.
		if(!(hasNewFreinds || hasNewSameSssionFellow)){
			if (MainActivity.getInstance().mTabWidget != null) {
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),1,false);
			}
			tvNewFriendsCount.setVisibility(View.INVISIBLE);
			tvSameSessionFellow.setVisibility(View.INVISIBLE);
		}else{
			if(hasNewFreinds){
				tvNewFriendsCount.setVisibility(View.VISIBLE);
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),1,true);
			}else{
				tvNewFriendsCount.setVisibility(View.INVISIBLE);
			}
			
			if(hasNewSameSssionFellow){
				tvSameSessionFellow.setVisibility(View.VISIBLE);
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),1,true);
	            
			}else{
				tvSameSessionFellow.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		if(mWindowManager!=null && mDialogText!=null){
			// Nulling both fields after removal keeps onDestroy from removing the same view a
			// second time.
			mWindowManager.removeView(mDialogText);
			mDialogText=null;
			mWindowManager=null;
		}
	}

	/**
	 * 获取好友列表
	 */
	private void getMyFriendsList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getMyFriendsList";
		vo.context = context;
		vo.jsonParser = new FriendsListParser();
		
		vo.requestDataMap = new HashMap<String, String>();
		// Both user id and token must be present; if either is missing the login dialog is shown
		// and no request is sent.
		if (engine.getUserId(context) != null&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}else{
    		showLoginDialog(mActivity);
    		return;
    	}
		
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A String reply is an error message and leaves the current list untouched.
				if (paramObject instanceof String) {
					CommUtil.showToastMessage(context, paramObject.toString());
				} else {
					// The old list is emptied before the field points at the parsed list.
					friendsList.clear();
					friendsList=(ArrayList<Friend>) paramObject;
					if (null!= friendsList && !friendsList.isEmpty()) {
						ll_haveno_friend.setVisibility(View.GONE);
						sideBar.setVisibility(View.VISIBLE);
					}else{
						LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) ll_haveno_friend.getLayoutParams();
						// With no friends, the empty-list placeholder takes 60% of the screen
						// height, for example 1152 px on a 1920 px tall screen.
						lp.height=(int) (getResources().getDisplayMetrics().heightPixels*0.6);
						ll_haveno_friend.setLayoutParams(lp);
			            ll_haveno_friend.setVisibility(View.VISIBLE);
			            sideBar.setVisibility(View.GONE);
		            }
					
					// Sorting uses Friend's own ordering, which the letter index and section
					// lookup then follow.
					Collections.sort(friendsList);
					mAdapter.updataData(friendsList);
					// 刷新chatlist
                    Intent intent = new Intent();
                    // Tells the chat list to reload so it reflects the new friend data.
                    intent.setAction("refresh_chatlsit");
                    mActivity.sendBroadcast(intent);
					getFirstLetter(friendsList);
				}
			}

			@Override
			public void processView() {

			}
		});
	}
	
	/**
	 * Collects each distinct first letter of the sort letters, upper-cased, in list order, then
	 * refreshes the adapter and the side bar. For example, sort letters "li", "Liu", "zhang" give
	 * ["L", "Z"].
	 */
	private void getFirstLetter(ArrayList<Friend> friendsList){
		List<String> listletter=new ArrayList<String>();
		for (int i = 0; i <friendsList.size(); i++) {
			String letter = friendsList.get(i).getSortLetters();
			if (letter!= null) {
				String currentLetter = letter.substring(0, 1);
				char cCurrentLetter = currentLetter.toUpperCase().charAt(0);
				if (currentLetter != null
						&& !listletter.contains(String.valueOf(cCurrentLetter))) {
					listletter.add(cCurrentLetter + "");
				}
			}
		}
		mAdapter.updataData(friendsList);
		sideBar.upDataShow(listletter);
	}
	
	/**
	 * Asks the server to remove the friend and, only on an ack of "200", removes them locally and
	 * deletes their conversation, chat history and notices.
	 */
	public void delFriend(final Friend friend) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/delFriend";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("targetUserId", friend.getUserId());

		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					// Any ack other than "200" counts as failure, and the list is left as it was.
					if (!"200".equals(common.getAck())) {
						CommUtil.showToastMessage(context, "删除好友失败");
					} else {
						// Removal is by object identity or equals on the same Friend instance that
						// was taken from friendsList when the menu was tapped.
						friendsList.remove(friend);
						// Rebuilding the letters also refreshes the adapter, so a letter whose
						// last friend was deleted drops out of the side bar.
						getFirstLetter(friendsList);
						CommUtil.showToastMessage(context, "删除成功");
						ConversationManager.getInstance(context)
						.deleteConversationByFrom(friend.getUserId());
                        MessageManager.getInstance(context).delChatHisWithSb(friend.getUserId());
                        NoticeManager.getInstance(context).delNoticeHisWithSb(friend.getUserId());
                        // 刷新chatlist
        				mActivity.sendBroadcast(new Intent("refresh_chatlsit"));
					}
				} else {
					// A reply that is not a Common is shown to the user as text.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onActivityCreated.
		mActivity.unregisterReceiver(mBroadcastReciver);
		
		// The overlay is removed here only if onPause did not already remove and null it.
		if(mWindowManager!=null && mDialogText!=null){
			mWindowManager.removeView(mDialogText);
		}
		// Resetting the static flags keeps badges from carrying over into the next instance of
		// this fragment.
		clearUnReadMsg();
	}

	private void clearUnReadMsg(){
		newFriendsNum = 0;
		hasNewFreinds=false;
		tvNewFriendsCount.setVisibility(View.INVISIBLE);
		
		hasNewSameSssionFellow=false;
		tvSameSessionFellow.setVisibility(View.GONE);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * Handles five app broadcasts. Three of them reload the friend list, and the others set or
	 * clear the badge state.
	 */
	private class NewFriendsBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new friend sets its flag and badge, lights the tab-1 indicator and reloads the
			// list so the friend appears.
			if (action.equals("new_friends")) {
				hasNewFreinds=true;
				tvNewFriendsCount.setVisibility(View.VISIBLE);
                MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),1,true);
                getMyFriendsList();
			}else if(action.equals("newSameSessionFellow")){
				getMyFriendsList();
				hasNewSameSssionFellow=true;
				intent.getIntExtra("newSameSessionFellow", 0);
				tvSameSessionFellow.setVisibility(View.VISIBLE);
                MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),1,true);
			}else if(action.equals("refresh_contacts")){
				getMyFriendsList();
			}else if (action.equals("clear_unread_flag")) {
				if (!hasNewFreinds) {
					tvNewFriendsCount.setVisibility(View.INVISIBLE);
				}
				if (!hasNewSameSssionFellow) {
					tvSameSessionFellow.setVisibility(View.INVISIBLE);
				}
				if (!hasNewFreinds && !hasNewSameSssionFellow) {
					MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),1,false);
				}
			} else if(action.equals("refresh_all_list")){
            	getMyFriendsList();
            }
			
		}
		
	}
	NewFriendsBroadcastReciver mBroadcastReciver;

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	/**
	 * Converts dp to pixels for the current screen density; 80 dp at density 2.0 gives 160 px.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }
	
	/**
	 * Created on the thread that builds the fragment, so the posted refresh runs on that thread.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void onRefresh() {
		// After a one-second delay the list is requested again. The request is asynchronous, so
		// the refresh time is set and the spinner stopped as soon as the request is sent, not when
		// the reply arrives.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getMyFriendsList();
				lv_friendslist.setRefreshTime("刚刚更新");
				lv_friendslist.stopRefresh();
			}
		}, 1000);
		
	}
}
