/*
 * Shows a paged feed of circle items in a pull-to-refresh list whose header holds the user's
 * images, an ad pager with dot indicators, a new-reply notice and an empty-state view.
 * getMyCircleList builds a RequestVo and hands it to getDataFromServer with firstCallback for page
 * 1 or myCallback for later pages. Both callbacks parse "circleList" and "adList" from the JSON
 * reply, refill the shared circleList through the adapter, rebuild the ad views and set hasMore
 * and recentTime for the next page. The broadcast receiver registered in onCreate triggers
 * reloads. onActivityCreated must run initCallBack before the first getMyCircleList, because the
 * request picks up whichever callback field is set at call time.
 */
package com.gallalix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.ChangeThemeActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.RepliesListActivity;
import com.gallalix.adapter.CircleAdapter;
import com.gallalix.adapter.MyAdListPagerAdapter;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.listener.MyOnPageChangeListener;
import com.gallalix.manager.CircleManager;
import com.gallalix.parser.CircleParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.MyCircleParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ImageCache;
import com.gallalix.utils.NetUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.view.CircularImage;
import com.gallalix.view.InsideViewPage;
import com.gallalix.view.XListView;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh and load-more hooks, so onRefresh and onLoadMore drive the paging
 * state below.
 */
public class HomeTabTwoFragment extends BaseFragment implements XListView.IXListViewListener, GlobalConstant {
	/**
	 * LOG的TAG
	 */
	private static final String TAG = HomeTabTwoFragment.class.getSimpleName();
	/**
	 * 删除动态的广播
	 */
	public static final String DELETE_CIRCLE_ACTION = "delete_circle";
	/**
	 * 当前Fragment是否已初始化
	 */
	public static boolean isInit = false;
	/**
	 * 页面专有
	 */
	private Activity mActivity;
	/**
	 * Pull-to-refresh list; the header inflated in initViews is added to it as a header view, so
	 * ads, notice and empty view scroll with the rows.
	 */
	private XListView lv_circle;
	/**
	 * Same list instance the adapter is built on in initDisplay, so clearing or removing items
	 * here changes what the adapter shows once it is notified.
	 */
	public ArrayList<CircleItem> circleList;
	public CircleAdapter mAdapter;
	/**
	 * True only when the last page parsed held at least pageSize items; onLoadMore requests
	 * another page only while it is set.
	 */
	boolean hasMore = false;
	/**
	 * One-based page counter; onRefresh and firstCallback reset it to 1, onLoadMore adds one, and
	 * getMyCircleList uses it to choose between the two callbacks.
	 */
	int pageIndex = 1;
	/**
	 * Sent as the page size and compared with the number of items returned: 20 items gives hasMore
	 * true, 13 gives false.
	 */
	int pageSize = 20;
	private boolean mHasLoadedOnce = false;
	/**
	 * Push time of the last item of the latest full page, or its modify time when push time is
	 * null; sent with every request for a page after the first.
	 */
	String recentTime;
	/**
	 * 背景头像以及用户名
	 */
	private ImageView ivBgHeader, ivHeadImg, ivTipsCircle;
	private TextView tvUserName;
	private InsideViewPage adViewPager;
	private LinearLayout llSelectedIndex, llNotice;
	private LinearLayout ll_empty;
	private ImageLoader imageLoader;
	/**
	 * One ImageView per ad, each tagged with its image URL, which the handler reads to load the
	 * pictures.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private MyAdListPagerAdapter myAdPagerAdapter;
	private Handler mHandler;
	private BaseFragment.DataCallback<Object> myCallback;
	private BaseFragment.DataCallback<Object> firstCallback;
	private AnimationDrawable adPlay;
	/**
	 * While true, myCallback appends indicator dots; it starts true and is cleared once a page
	 * fills the list or after a refresh or load-more.
	 */
	private boolean reflash = true;
	/**
	 * Parallel to viewList: entry i is the "goUrl" of ad i, and both go to the pager adapter
	 * together.
	 */
	private List<String> adWebUrls = new ArrayList<String>();
	private Engine engine;
	private boolean ispage_unfocused = false;
	public boolean updateFirst;
	private TextView noticeTv;
	Dialog dialog;
	private ImageView noticeHeadImg;
	/**
	 * Request code used when opening the replies list from the notice bar.
	 */
	private static final int notiveinfoflag = 55;
	NotificationManager nm;

	/**
	 * Keeps the host activity as the context for requests, inflation, toasts and receiver
	 * registration, and marks the fragment as initialized.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		isInit = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for seven actions; registerTabReceiver later builds a similar filter with one
		// extra action and a priority.
		mBroadcastReceiver = new CirclesListChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete_circle_action");
		intentFilter.addAction("refresh_circles");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("flash_main");
		intentFilter.addAction("destroy_login_activity");
		intentFilter.addAction("share_position");
		intentFilter.addAction("new_comment");
		CommUtil.registerAppReceiver(mActivity, mBroadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ispage_unfocused = false;
		// Not attached to the container here, since the fragment manager attaches the returned
		// view itself.
		View view = inflater.inflate(R.layout.activity_circle, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		ispage_unfocused = false;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	/**
	 * 初始化页面功能
	 */
	private void initViews(View view) {
		lv_circle = (XListView) view.findViewById(R.id.lv_dynamic);
		ivTipsCircle = (ImageView) view.findViewById(R.id.ivTipsCircle);
		// Inflated without a parent because it is attached through addHeaderView; the empty view
		// lives in this header, so the empty state shows as part of the list header.
		View headView = LayoutInflater.from(mActivity).inflate(R.layout.layout_header_circle, null);
		ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
		ivBgHeader = (ImageView) headView.findViewById(R.id.ivBgHeader);
		ivHeadImg = (ImageView) headView.findViewById(R.id.ivHeadImg);
		tvUserName = (TextView) headView.findViewById(R.id.tvUserName);
		llNotice=(LinearLayout)headView.findViewById(R.id.ll_notice);
		// Stays hidden until a "new_comment" broadcast makes it visible; hidenoteimg hides it
		// again.
		llNotice.setVisibility(View.GONE);
		noticeHeadImg=(CircularImage)headView.findViewById(R.id.noticeHeadImg);
		noticeTv=(TextView)headView.findViewById(R.id.noticeTv);
		llNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),RepliesListActivity.class);
				startActivityForResult(intent, notiveinfoflag);
			}
		});
		ll_empty.findViewById(R.id.empty_btn_click).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the host activity to be a MainActivity.
				MainActivity main = (MainActivity) getActivity();
				main.llReleaseBtnCall();
			}
		});
		llSelectedIndex = (LinearLayout) headView.findViewById(R.id.llSelectedIndex);
		adViewPager = (InsideViewPage) headView.findViewById(R.id.adViewPager);
		// The page listener gets the indicator container so it can restyle the dots as pages
		// change.
		adViewPager.setOnPageChangeListener(new MyOnPageChangeListener(llSelectedIndex));
		lv_circle.addHeaderView(headView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Engine and image loader are fetched before initDisplay and initCallBack, and both
		// callbacks exist before the first page request, which would otherwise pass a null
		// callback.
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		initDisplay();
		initCallBack();
		getMyCircleList(pageIndex, pageSize);
	}

	private void initDisplay() {
		// Created on the main thread; used to stop the refresh and load-more animations after a
		// delay.
		mHandler = new Handler();
		circleList = new ArrayList<CircleItem>();
		mAdapter = new CircleAdapter(this, circleList);
		lv_circle.setAdapter(mAdapter);
		lv_circle.setXListViewListener(this, 1);
		ivBgHeader.setOnClickListener(new OnClickBgListener());
	}

	@Override
	public void onResume() {
		// Makes the ad pager and its indicators visible each time the fragment resumes.
		llSelectedIndex.setVisibility(View.VISIBLE);
		adViewPager.setVisibility(View.VISIBLE);
		super.onResume();
	}

	/**
	 * 获取我的好友动态列表
	 * 
	 * @param index
	 */
	public void getMyCircleList(int index, int pageSize) {
		// Credentials are added only when both user id and token exist. For index 3 and size 20
		// the map gets pageIndex "3", pageSize "20" and recentTime, and the reply goes to
		// myCallback; index 1 sends no recentTime and uses firstCallback.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getMyCircleList";
		vo.context = mActivity;
		vo.jsonParser = new MyCircleParser();
		vo.requestDataMap = new HashMap<String, String>();
		if (engine.getUserId(mActivity) != null && engine.getToken(mActivity) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(mActivity));
			vo.requestDataMap.put("token", engine.getToken(mActivity));
		}
		vo.requestDataMap.put("pageIndex", String.valueOf(index));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		BaseFragment.DataCallback<Object> callback = null;
		if (index != 1) {
			vo.requestDataMap.put("recentTime", recentTime);
			callback = myCallback;
		} else {
			callback = firstCallback;
		}
		getDataFromServer(vo, callback);
	}

	/**
	 * Reports a share on the given platform; on ack "200" the item's share count is raised
	 * locally, for example 4 to 5, and the list redrawn. A non-Common result is shown as a toast.
	 */
	public void ShareCountCircle(final CircleItem circleItem, String platType) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "shareCircle";
		vo.context = mActivity;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("circleId", circleItem.getId());
		vo.requestDataMap.put("platType", platType);
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					String ack = ((Common) paramObject).getAck();
					if ("200".equals(ack)) {
						int shareCount = circleItem.getShareCount();
						shareCount++;
						circleItem.setShareCount(shareCount);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(mActivity, paramObject.toString());
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}

		});
	}

	/**
	 * 转发圈子
	 */
	public void repostCircle(String content, String circleId) {
		// Sends the repost text and the reposted circle's id, plus credentials when both exist;
		// the progress dialog is closed in processView.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "repostCircle";
		vo.context = mActivity;
		vo.jsonParser = new CircleParser();
		vo.requestDataMap = new HashMap<String, String>();
		if (engine != null && engine.getUserId(mActivity) != null && engine.getToken(mActivity) != null) {
			Log.e("havelog", "yes");
			Log.e("logUserInfo", "id:" + engine.getUserId(mActivity));
			vo.requestDataMap.put("userId", engine.getUserId(mActivity));
			vo.requestDataMap.put("token", engine.getToken(mActivity));
		}
		vo.requestDataMap.put("content", content);
		vo.requestDataMap.put("circleId", circleId);
		if (pageIndex != 1) {

			vo.requestDataMap.put("recentTime", recentTime);
		}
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

	/**
	 * Removes the item and redraws before the request is sent, so the row disappears at once. On
	 * ack "200" the empty view is shown if nothing is left, and updateFirstPage refetches page 1.
	 * An empty or null list only shows a toast and sends nothing.
	 */
	public void delCircle(final CircleItem circleItem) {
		if (circleList != null && circleList.size() != 0) {
			circleList.remove(circleItem);
			mAdapter.notifyDataSetChanged();
			RequestVo vo = new RequestVo();
			vo.requestUrl = "delCircle";
			vo.context = mActivity;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("userId", engine.getUserId(mActivity));
			vo.requestDataMap.put("token", engine.getToken(mActivity));
			vo.requestDataMap.put("circleId", circleItem.getId());
			showProgressDialog(getString(R.string.LoadContent));
			getDataFromServer(vo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof Common) {
						String ack = ((Common) paramObject).getAck();
						if ("200".equals(ack)) {
							if (circleList.size() == 0) {
								ll_empty.setVisibility(View.VISIBLE);
							}
							updateFirstPage();
						}
					} else {
						CommUtil.showToastMessage(mActivity, paramObject.toString());
					}

				}

				@Override
				public void processView() {
					closeProgressDialog();
					// Dropped after closing so a later showProgressDialog does not reuse this
					// dialog.
					progressDialog = null;
				}
			});
		} else {
			CommUtil.showToastMessage(mActivity, "删除的时候出现一个异常 Line 595");
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.stopRecord();
			mAdapter.releaseWakeLock();
		}
	}

	@Override
	public void onDestroy() {
			// Unregisters the list receiver, clears the static init flag and stops the share SDK
			// for this activity.
			mActivity.unregisterReceiver(mBroadcastReceiver);
		isInit = false;
		ShareSDK.stopSDK(mActivity);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getMyCircleList(pageIndex, pageSize);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_circle.setRefreshTime("刚刚更新");
				lv_circle.stopRefresh();
				reflash = false;
			}
		}, 5000);
	}

	@Override
	public void onLoadMore() {
		pageIndex = pageIndex + 1;
		reflash = false;
		if (hasMore) {
			getMyCircleList(pageIndex, pageSize);
			lv_circle.stopRefresh();
		} else {
			CommUtil.showToastIdMessage(mActivity, R.string.no_more_data);
		}

		if (!NetUtil.hasNetwork(mActivity)) {
			lv_circle.stopLoadMore();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					lv_circle.stopLoadMore();
				}
			}, 5000);
		}
	}

	/**
	 * Exposes the adapter so callers can read the loaded items.
	 */
	public CircleAdapter getResultData() {
		return mAdapter;
	}

	/**
	 * Opens a dialog with a change-theme button; the dialog is held in a field so the button's
	 * click can dismiss it after starting the theme screen.
	 */
	class OnClickBgListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View ppLayout = inflater.inflate(R.layout.layout_me_theme, null);
			dialog = new Dialog(mActivity, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			Button btn_change_theme = (Button) ppLayout.findViewById(R.id.btn_change_theme);
			btn_change_theme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(mActivity, ChangeThemeActivity.class);
					startActivity(intent);
					dialog.dismiss();

				}
			});
		}
	}

	/**
	 * 动态列表数据的广播
	 */
	public CirclesListChangeBroadcastReceiver mBroadcastReceiver;

	/**
	 * "delete_circle_action" reloads the current page; the other reload actions fetch page 1
	 * through firstCallback; "share_position" refetches page 1 via updateFirstPage. "new_comment"
	 * shows the notice with the unread count, capped so "150" reads "99+条新消息", then loads the
	 * sender's head image.
	 */
	public class CirclesListChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("delete_circle_action")) {
				getMyCircleList(pageIndex, pageSize);
			} else if (action.equals("refresh_circles")) {
				getMyCircleList(1, pageSize);
			} else if (action.equals("refresh_all_list")) {
				ivHeadImg.setVisibility(View.VISIBLE);
				getMyCircleList(1, pageSize);
				// Also shows the head image and closes the login dialog after reloading page 1.
				closeLoginDialog(); // 登录动画取消
			} else if (action.equals("flash_main")) {
				getMyCircleList(1, pageSize);
			} else if (action.equals("destroy_login_activity")) {
				getMyCircleList(1, pageSize);
			} else if (action.equals("share_position")) {
				updateFirstPage();
			} else if(action.equals("new_comment")){
				llNotice.setVisibility(View.VISIBLE);
				String num=intent.getStringExtra("unreadReplies");
				String pushUnreadDes=intent.getStringExtra("pushUnreadDes");
				if(Integer.parseInt(num)>99){
					noticeTv.setText("99+"+"条新消息");
				}else{
					noticeTv.setText(num+"条新消息");
				}
				showUreadImage(pushUnreadDes);
			}
		}

	}
	
	/**
	 * Extracts the head image URL from the push JSON and posts it to noticeHandler, which loads it
	 * into the notice avatar.
	 */
	public void showUreadImage(String pushUnreadDes){
		String headImg=getHeadUrl(pushUnreadDes);
		Message msg=Message.obtain();
		msg.obj=headImg;
		noticeHandler.sendMessage(msg);
	}
	
	/**
	 * Created when the fragment object is built, so it runs on that thread's looper; the URL in
	 * the message, possibly null, is passed straight to the image loader.
	 */
	private Handler noticeHandler=new Handler(){
		public void handleMessage(Message msg) {
			imageLoader.displayImage((String)msg.obj, noticeHeadImg);
		};
	};
	
	/**
	 * Returns the "headImg" value, or null when the key is missing or the text is not valid JSON;
	 * failures are only logged.
	 */
	private String getHeadUrl(String string){
		JSONObject json;
		String headImg=null;
		try {
			json = new JSONObject(string);
			if(json.has("headImg")){
				headImg=json.getString("headImg");
				Log.e("headImg", headImg);
			}else{
				Log.e("Error", "headImg有问题2");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return headImg;
	}
	
	/**
	 * Posted by both callbacks after viewList and adWebUrls are rebuilt; loads each ad image from
	 * its tag URL and installs a new pager adapter holding the current views and URLs.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			for (View v : viewList) {
				imageLoader.displayImage(v.getTag().toString(), (ImageView) v);
			}
			myAdPagerAdapter = new MyAdListPagerAdapter(viewList, mActivity, adWebUrls);
			adViewPager.setAdapter(myAdPagerAdapter);
		}
	};

	 /**
	  * Fetches page 1 without touching pageIndex, the list or the adapter; a String result is
	  * ignored, otherwise the reply text is passed to CircleManager.saveCircl with the user id.
	  */
	 public void updateFirstPage() {
	 RequestVo vo = new RequestVo();
	 vo.requestUrl = "getMyCircleList";
	 vo.context = mActivity;
	 vo.jsonParser = new MyCircleParser();
	 vo.requestDataMap = new HashMap<String, String>();
	 if (engine.getUserId(mActivity) != null && engine.getToken(mActivity) != null) {
	 vo.requestDataMap.put("userId", engine.getUserId(mActivity));
	 vo.requestDataMap.put("token", engine.getToken(mActivity));
	 }
	 vo.requestDataMap.put("pageIndex", String.valueOf(1));
	 vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
	 getDataFromServer(vo, new BaseFragment.DataCallback<Object>() {

	 @Override
	 public void processData(Object paramObject, boolean paramBoolean) {
	 if (paramObject instanceof String) {
	 return;
	 }
	 String jsonStr = paramObject.toString();
	 CircleManager.saveCircl(jsonStr, context,
	 engine.getUserId(context));
	 }

	 @Override
	 public void processView() {

	 }

	 });
	 }

	/**
	 * Feeds JSON stored for this user to firstCallback as if it came from the server; when nothing
	 * is stored or the text does not parse, it requests the current page from the network instead.
	 */
	public void getdataFromNative() {
		String json_str = CircleManager.findCircleByUserId(mActivity, engine.getUserId(mActivity));
		if (json_str != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json_str);
				if (jsonObject != null) {
					firstCallback.processData(jsonObject, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getMyCircleList(pageIndex, pageSize);
			}
		} else {
			getMyCircleList(pageIndex, pageSize);
		}

	}

	/**
	 * Both callbacks share the same parsing. myCallback appends later pages and clears the list
	 * only when pageIndex is 1; firstCallback always resets to page 1, clears the list and
	 * indicator dots, stores the raw reply and scrolls to the top.
	 */
	public void initCallBack() {
		myCallback = new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				// A String result carries an error message, which is shown as a toast instead of
				// parsing.
				if (!(paramObject instanceof String)) {
					lv_circle.stopLoadMore();
					JSONObject json = (JSONObject) paramObject;

					List<CircleItem> circlelist = null;
					try {
						// The optional "warned" value is stored through the engine when present.
						if (json.has("warned")) {
							String warnd = json.getString("warned");
							if (engine != null) {
								engine.setWarned(context, warnd);
							}
						}
						dealWithStartUrl(json);
						// Parsed with fastjson into CircleItem objects; any failure here leaves
						// the list null, and the next step turns that into an empty list.
						String circleListJson = json.getString("circleList");
						circlelist = JSON.parseArray(circleListJson, CircleItem.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (circlelist == null) {
						circlelist = new ArrayList<CircleItem>();
					}

					if (pageIndex == 1) {
						circleList.clear();
						if (circlelist.size() == 0) {
							ll_empty.setVisibility(View.VISIBLE);
						} else {
							ll_empty.setVisibility(View.GONE);
						}
					}
					try {
						// A missing "adList" throws and is caught, leaving the current ads in
						// place. Each ad adds a tagged image view, its target URL and a 10 by 10
						// dot with a left margin of 5.
						JSONArray adlist = json.getJSONArray("adList");
						if (adlist != null) {
							JSONObject object = null;
							viewList.clear();
							adWebUrls.clear();
							for (int i = 0; i < adlist.length(); i++) {
								object = adlist.getJSONObject(i);
								String imgUrl = object.getString("adUrl");
								ImageView image = new ImageView(mActivity);
								image.setScaleType(ImageView.ScaleType.FIT_XY);
								image.setTag(imgUrl);
								viewList.add(image);
								String adWebUrl = object.getString("goUrl");
								adWebUrls.add(adWebUrl);
								ImageView iv = new ImageView(mActivity);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
								lp.leftMargin = 5;
								iv.setLayoutParams(lp);
								if (i == 0) {
									iv.setBackgroundResource(R.drawable.page_unfocused);
								} else {
									iv.setBackgroundResource(R.drawable.page_focused);
								}
								// Dots are appended only while reflash is true, so later pages do
								// not add a second row of indicators.
								if (reflash) {
									llSelectedIndex.addView(iv);
								}
							}
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With 20 of 20 items, hasMore becomes true and recentTime comes from item 19;
					// with 7 items, hasMore becomes false and recentTime keeps its old value.
					if (circlelist.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
						String timeCache = circlelist.get(circlelist.size() - 1).getPushTime();
						recentTime = timeCache == null ? circlelist.get(circlelist.size() - 1).getModifyTime() : timeCache;
					}
					// Pull-to-load is enabled only once the adapter holds at least a full page.
					mAdapter.addMoreData(circlelist);
					if (mAdapter.getCount() < pageSize) {
						lv_circle.setPullLoadEnable(false);
					} else {
						lv_circle.setPullLoadEnable(true);
						reflash = false;
					}
				} else {
					CommUtil.showToastMessage(mActivity, paramObject.toString());
				}
				// Sent after every reply, including error replies, so other screens can refresh
				// their own lists.
				mActivity.sendBroadcast(new Intent("refresh_my_circles"));
			}

			@Override
			public void processView() {
			}
		};
		firstCallback = new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (!(paramObject instanceof String)) {
					lv_circle.stopLoadMore();
					// The raw reply is stored before parsing, so it is kept even if later parsing
					// fails.
					CircleManager.saveCircl(paramObject.toString(), context, engine.getUserId(context));

					JSONObject json = (JSONObject) paramObject;

					List<CircleItem> circlelist = null;
					try {
						if (json.has("warned")) {
							String warnd = json.getString("warned");
							if (engine != null) {
								engine.setWarned(context, warnd);
							}
						}
						dealWithStartUrl(json);
						String circleListJson = json.getString("circleList");
						Log.e("circleStr", circleListJson);
						circlelist = JSON.parseArray(circleListJson, CircleItem.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (circlelist == null) {
						circlelist = new ArrayList<CircleItem>();
					}

					// Forced back to page 1, because this callback also receives stored data from
					// getdataFromNative.
					pageIndex = 1;
					circleList.clear();
					if (circlelist.size() == 0) {
						ll_empty.setVisibility(View.VISIBLE);
					} else {
						ll_empty.setVisibility(View.GONE);
					}
					try {
						JSONArray adlist = json.getJSONArray("adList");
						if (adlist != null) {
							JSONObject object = null;
							viewList.clear();
							adWebUrls.clear();
							// 更新广告前，清除指示
							if (llSelectedIndex != null) {
								llSelectedIndex.removeAllViews();
							}
							for (int i = 0; i < adlist.length(); i++) {
								object = adlist.getJSONObject(i);
								String imgUrl = object.getString("adUrl");
								ImageView image = new ImageView(mActivity);
								image.setScaleType(ImageView.ScaleType.FIT_XY);
								image.setTag(imgUrl);
								viewList.add(image);
								String adWebUrl = object.getString("goUrl");
								adWebUrls.add(adWebUrl);
								ImageView iv = new ImageView(mActivity);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
								lp.leftMargin = 5;
								iv.setLayoutParams(lp);
								if (i == 0) {
									iv.setBackgroundResource(R.drawable.page_unfocused);
								} else {
									iv.setBackgroundResource(R.drawable.page_focused);
								}
								// Always added here, since the indicator row was emptied above.
								llSelectedIndex.addView(iv);
							}
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (circlelist.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
						String timeCache = circlelist.get(circlelist.size() - 1).getPushTime();
						recentTime = timeCache == null ? circlelist.get(circlelist.size() - 1).getModifyTime() : timeCache;
					}
					mAdapter.addMoreData(circlelist);
					if (mAdapter.getCount() < pageSize) {
						lv_circle.setPullLoadEnable(false);
					} else {
						lv_circle.setPullLoadEnable(true);
						reflash = false;
					}
				} else {
					CommUtil.showToastMessage(mActivity, paramObject.toString());
				}
				mActivity.sendBroadcast(new Intent("refresh_my_circles"));
				// Scrolls back to the first row after the list is replaced.
				lv_circle.setSelection(0);
			}

			@Override
			public void processView() {
			}
		};
	}

	/**
	 * When "startUrl" is present, non-empty and differs from the stored "start_url" preference,
	 * and the image cache has no bitmap for it, the image is downloaded on a new thread and the
	 * new URL stored. A JSONException propagates to the caller's try block and skips its
	 * circleList parsing.
	 */
	protected void dealWithStartUrl(JSONObject json) throws JSONException {
		if (json.has("startUrl")) {
			String startUrl = json.getString("startUrl");
			String oldStartUrl = PreferenceUtil.getPrefString(getActivity(), "user_info", Activity.MODE_PRIVATE, "start_url", null);
			if (!startUrl.equals(oldStartUrl)) {
				if (!startUrl.equals("")) {
					ImageCache.getCachePath(getActivity());
					final ImageCache cache = new ImageCache(startUrl);
					Bitmap cacheImage = cache.getImage();
					if (cacheImage == null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								cache.downloadImage();
							}
						}).start();
						PreferenceUtil.setPrefString(context, "user_info",Activity.MODE_PRIVATE, "start_url", startUrl);
					}
				}
			}
		}
	}
	
	/**
	 * Unregisters the current receiver so registerTabReceiver can replace it with a new instance
	 * at another priority.
	 */
	public void unregisterTabReceiver(){
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 以指定优先级重新注册动态列表广播
	 */
	public void registerTabReceiver(int prio){
		// Same actions as in onCreate plus "donated_share_report"; the priority orders this
		// receiver among others for ordered broadcasts.
		mBroadcastReceiver = new CirclesListChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete_circle_action");
		intentFilter.addAction("refresh_circles");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("flash_main");
		intentFilter.addAction("destroy_login_activity");
		intentFilter.addAction("share_position");
		intentFilter.addAction("donated_share_report");
		intentFilter.addAction("new_comment");
		intentFilter.setPriority(prio);
		CommUtil.registerAppReceiver(mActivity, mBroadcastReceiver, intentFilter);
	}
	
	/**
	 * Hides the new-reply notice and cancels the notification with id 2.
	 */
	public void hidenoteimg(){
		llNotice.setVisibility(View.GONE);
		nm=(NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(2);
	}
}
