/*
 * Shows a city-filtered, paged list of posts with an ad carousel and hot/new tabs in the list
 * header, plus pull-to-refresh and load-more. getBBSList sends type, pageIndex, pageSize and the
 * selected city, and its callback rebuilds the ad views and merges posts into postList. It then
 * posts message 2 (ad pager) and message 1 (adapter refresh) to mHandler, which the host
 * MainActivity also holds. The tabs, refresh, load-more and the broadcast receiver all change the
 * same pageIndex, type, hasMore and postList before fetching again. Broadcast actions name a list
 * position for delete, add, count updates and reporting.
 */
package com.gallalix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.BBSDetailActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.adapter.BBSAdapter;
import com.gallalix.adapter.MyAdListPagerAdapter;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.listener.MyOnPageChangeListener;
import com.gallalix.model.AD;
import com.gallalix.model.BBSData;
import com.gallalix.model.PostData;
import com.gallalix.model.StudyInfo;
import com.gallalix.parser.BBSDataParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.InsideViewPage;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BBSFragment extends BaseFragment implements View.OnClickListener,
		GlobalConstant, XListView.IXListViewListener {

	public static final String TAG = BBSFragment.class.getSimpleName();

	private Activity mActivity;
	private XListView lv_bbs;
	private Engine engine;
	private BBSData bbsData;
	private List<PostData> postList;
	private BBSAdapter bbsAdapter;
	private String locateCity;
	private MainActivity mainActivity;
	private TextView tv_hotbbs;
	private TextView tv_newbbs;
	private RelativeLayout rl_empty;

	private LinearLayout llSelectedIndex;// 小圆点容器
	private InsideViewPage adViewPager;// 广告栏
	private MyAdListPagerAdapter myAdPagerAdapter;
	/**
	 * Ad ImageViews carry their image URL as the view tag, which handler message 2 reads back.
	 * Index i here matches index i in adWebUrls.
	 */
	private ArrayList<View> adList = new ArrayList<View>();
	private List<String> adWebUrls = new ArrayList<String>();

	/**
	 * True only when the last page came back full. onLoadMore checks it before fetching again.
	 */
	boolean hasMore = false;
	private int type = 0; // 0最热 1最新
	/**
	 * Page 1 means a fresh load: the response callback clears postList before adding. Any higher
	 * page is appended.
	 */
	private int pageIndex = 1; // 页数
	private int pageSize = 10; // 每页的大小
	private boolean isEmpty = false;
	private BBSBroadcastReceiver bbsBroadcastReceiver;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Static, so it is shared by every instance. It holds the modify time of the last loaded post,
	 * set only when a full page arrives.
	 */
	public static String recentTime = "";
	/**
	 * Static so the report dialog opened in reportSomeBodyDialog can be dismissed from the
	 * reportSomeBody callback. Each new dialog replaces the previous reference.
	 */
	private static Dialog dialog;//举报弹层

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// The host must be a MainActivity, or this cast throws ClassCastException. The handler is
		// handed over so the activity can post messages to this fragment.
		mainActivity = (MainActivity) activity;
		mainActivity.setHandler(mHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		lv_bbs = (XListView) view.findViewById(R.id.lv_dudu);
		View headView = LayoutInflater.from(mActivity).inflate(
				R.layout.activity_bbs_headview, null);
		// Adding headView puts extra rows ahead of the posts, which is why the item click handler
		// subtracts 2 from the position.
		lv_bbs.addHeaderView(headView);
		llSelectedIndex = (LinearLayout) headView
				.findViewById(R.id.llSelectedIndex);
		adViewPager = (InsideViewPage) headView.findViewById(R.id.adViewPager);
		adViewPager
				.setOnPageChangeListener(new MyOnPageChangeListener(
						llSelectedIndex));
		rl_empty = (RelativeLayout) headView.findViewById(R.id.rl_empty);
		tv_hotbbs = (TextView) headView.findViewById(R.id.tv_hotbbs);
		tv_newbbs = (TextView) headView.findViewById(R.id.tv_newbbs);
		tv_hotbbs.setOnClickListener(this);
		tv_newbbs.setOnClickListener(this);
		// If the view is recreated, the earlier receiver is unregistered first, so each action is
		// delivered once and not twice.
		if (bbsBroadcastReceiver != null) {
			mActivity.unregisterReceiver(bbsBroadcastReceiver);
		}
		bbsBroadcastReceiver = new BBSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bbs_add");
		intentFilter.addAction("bbs_delete");
		intentFilter.addAction("bbs_comment");
		intentFilter.addAction("bbs_report");
		CommUtil.registerAppReceiver(mActivity, bbsBroadcastReceiver, intentFilter);
		initListView();
	}

	private void initListView() {
		tv_hotbbs.setSelected(true);
		engine = Engine.getInstance();
		locateCity = engine.getLocationCity(mActivity);
		postList = new ArrayList<PostData>();
		bbsAdapter = new BBSAdapter(mActivity, postList,"bbs_delete");
		// The 13 is passed as given; its meaning lies inside XListView.
		lv_bbs.setXListViewListener(this, 13);
		lv_bbs.setAdapter(bbsAdapter);
		getBBSList();
		lv_bbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				if (postList.size() != 0) {
					// The two rows before the first post are skipped, so clicking position 2 opens
					// postList.get(0).
					PostData bbsItem = postList.get(position - 2);
					if (bbsItem != null) {
						Intent intent = new Intent(mActivity,
								BBSDetailActivity.class);
						intent.putExtra("bbsId", bbsItem.getId());
						intent.putExtra("position", position - 2);
						intent.putExtra("type", "bbs_delete");
						startActivity(intent);
					}
				}
			}
		});
	}

	private void getBBSList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/getCityPostList";
		vo.context = context;
		vo.jsonParser = new BBSDataParser();
		vo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		// Credentials are sent only when both userId and token exist; otherwise the list is
		// requested anonymously.
		if (userId != null && token != null) {
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}
		vo.requestDataMap.put("type", type + "");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		// The city parameter comes from mainActivity.selCity, not from the locateCity field.
		vo.requestDataMap.put("LocateCity", mainActivity.selCity);
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processView() {

			}

			@SuppressWarnings("static-access")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// Anything other than a BBSData is treated as an error, and its string form is
				// shown as a toast.
				if (paramObject instanceof BBSData) {
					bbsData = (BBSData) paramObject;
					List<AD> ad = bbsData.getAdList();
					// Posts are merged only inside this branch, so a response with a null ad list
					// leaves postList and the list view unchanged.
					if (ad != null) { // 广告不为空
						// Page 1 replaces the list and later pages append to it. The ad list and
						// dots are always rebuilt in full.
						if (pageIndex == 1) {
							postList.clear();
						}
						adList.clear();
						adWebUrls.clear();
						if (llSelectedIndex != null) {
							llSelectedIndex.removeAllViews();
						}
						// One 10×10 px indicator dot is built per ad, each with a 10 px left
						// margin. Only the first dot starts as focused.
						ImageView[] iv_ad = new ImageView[ad.size()];
						for (int i = 0; i < iv_ad.length; i++) {
							AD item = ad.get(i);
							String imgUrl = item.getAdUrl();
							ImageView image = new ImageView(getActivity());
							image.setScaleType(ImageView.ScaleType.FIT_XY);
							image.setTag(imgUrl);
							adList.add(image);
							String adWebUrl = item.getGoUrl();
							adWebUrls.add(adWebUrl);

							ImageView iv = new ImageView(getActivity());
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
							lp.leftMargin = 10;
							iv.setLayoutParams(lp);
							if (i == 0) {
								iv.setBackgroundResource(R.drawable.page_focused);
							} else {
								iv.setBackgroundResource(R.drawable.page_unfocused);
							}
							iv_ad[i] = iv;
							llSelectedIndex.addView(iv_ad[i]);
						}
						// The ad images and pager adapter are set up in handler case 2, from the
						// adList filled above.
						mHandler.sendEmptyMessage(2);

						List<PostData> list = bbsData.getPostList();
						// The empty view appears only when page 1 has no posts. An empty later
						// page just stops load-more.
						if ((list == null || list.size() == 0) && pageIndex == 1) {
							isEmpty = true;
							rl_empty.setVisibility(View.VISIBLE);
						} else {
							isEmpty = false;
							rl_empty.setVisibility(View.GONE);
						}
						if (list != null) {
							postList.addAll(list);
							// With pageSize 10, a page of 7 posts marks the end and disables
							// pull-up. A page of 10 keeps load-more on and records the last post's
							// modify time.
							if (list.size() < pageSize) { // 少于pageSize条记录的时候，就显示到了最后一页了。
								lv_bbs.setPullLoadEnable(false);
								hasMore = false;
							} else {
								lv_bbs.setPullLoadEnable(true);// XListView
																// 开启上拉去加载更多开关
								hasMore = true;
								recentTime = postList.get(postList.size()-1).getModifyTime();
							}
							// The footer hint is updated only when there are posts.
							if(!isEmpty) {
								onRefleshFinish();
							}
						}
						// Message 1 makes the adapter show the merged postList.
						mHandler.sendEmptyMessage(1);
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

		});
	}

	@SuppressWarnings("static-access")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				bbsAdapter.update(postList);
				break;
			case 2: // 广告
				// Each ad view's tag holds its image URL, so the image is loaded straight into
				// that view.
				for (View v : adList) {
					imageLoader.displayImage(v.getTag().toString(),
							(ImageView) v);
				}
				// 初始化适配器
				myAdPagerAdapter = new MyAdListPagerAdapter(adList,
						getActivity(), adWebUrls);
				// A new pager adapter is built on every load, so the carousel always matches the
				// latest adList and adWebUrls.
				adViewPager.setAdapter(myAdPagerAdapter);
				break;
			case 6: // 城市信息
				// Message 6 carries a city string in msg.obj. The list restarts at page 1 and
				// scrolls back to the top.
				locateCity = (String) msg.obj;
				pageIndex = 1;
				getBBSList();
				lv_bbs.setSelection(0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_hotbbs:
			tv_hotbbs.setSelected(true);
			tv_newbbs.setSelected(false);
			type = 0;
			pageIndex = 1;
			// Only the hot tab clears postList before fetching. The new tab relies on the
			// pageIndex 1 clear inside the response callback.
			postList.clear();
			getBBSList();
			break;
		case R.id.tv_newbbs:
			tv_hotbbs.setSelected(false);
			tv_newbbs.setSelected(true);
			type = 1;
			pageIndex = 1;
			getBBSList();
			break;
		default:
			break;
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		// After a 1 s delay the fetch starts, and the refresh indicator stops right away, before
		// the response arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getBBSList();
				lv_bbs.setRefreshTime("刚刚更新");
				lv_bbs.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// pageIndex goes up even when hasMore is false, so it can run ahead until a refresh or tab
		// change resets it to 1.
		pageIndex += 1;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (hasMore) {
					getBBSList();
				} else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				lv_bbs.stopLoadMore();
			}
		}, 1000);
	}

	/**
	 * 到达列表尾部
	 */
	protected void onRefleshFinish() {
		lv_bbs.toShowFooView();
		// The footer text follows hasMore from the latest page: the normal hint while more remain,
		// otherwise the no-more hint.
		if (hasMore) {
			lv_bbs.setFootHint(getResources().getString(
					R.string.xlistview_footer_hint_normal));
		} else {
			lv_bbs.setFootHint(getResources().getString(
					R.string.xlistview_footer_hint_no_more));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(bbsBroadcastReceiver);
	}

	/**
	 * 删除帖子。
	 * 
	 * @param position
	 *            列表中的位置。
	 */
	protected void deleteBBS(final int position) {
		// The post id is read before the request, so the server call targets the post at this
		// position now.
		final String bbsId = postList.get(position).getId();
		final Engine engine = Engine.getInstance();

		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/delBbs";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		if (userId != null && token != null) {
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}
		vo.requestDataMap.put("bbsId", bbsId);
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processView() {

			}

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					// Only an ack of "200" removes the row. Any other Common reply ends with no
					// message.
					if ("200".equals(common.getAck())) {
						postList.remove(position);
						bbsAdapter.update(postList);
						// After removal, the list scrolls to position + 1, which lands near the
						// deleted row's old spot once the leading rows are counted.
						lv_bbs.setSelection(position + 1);
						CommUtil.showToastMessage(context, "删除成功");
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}

			}

		});
	}

	class BBSBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing position extra falls back to 0, which points at the first post.
			int position = intent.getIntExtra("position", 0);
			if (action.equals("bbs_delete")) {
				// 删除帖子
				deleteBBS(position);
			} else if (action.equals("bbs_add")) {
				// 新增帖子
				pageIndex = 1;
				postList.clear();
				getBBSList();
			} else if (action.equals("bbs_comment")) {
				PostData bbsItem = (PostData) intent
						.getSerializableExtra("bbsItem");
				// Counts are copied only when the position is in range and the ids match, so a
				// stale position leaves the list untouched.
				if (bbsItem != null && position < postList.size() && bbsItem.getId().equals(postList.get(position).getId())) {
					postList.get(position).setCommentCount(
							bbsItem.getCommentCount());
					postList.get(position)
							.setShareCount(bbsItem.getShareCount());
					postList.get(position).setPraiseCount(
							bbsItem.getPraiseCount());
					postList.get(position)
							.setIsPraised(bbsItem.getIsPraised());
					bbsAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("bbs_report")) {
				reportBBS(position);
			}
		}
	}
	
	
	/**
	 * 举报帖子
	 * 
	 * @param position
	 *            列表中的位置。
	 */
	public void reportBBS(final int position) {
		final StudyInfo postUser = postList.get(position).getUserInfo();
		final String bbsId = postList.get(position).getId();

		// The login dialog is shown only when both userId and token are null. Otherwise any login
		// dialog is closed and the report choices open.
		if (engine.getUserId(mActivity) == null
				&& engine.getToken(mActivity) == null) {
			showLoginDialog(mActivity);
			return;
		} else {
			closeLoginDialog();
			reportSomeBodyDialog(postUser.getNickName(), bbsId,
					postUser.getUserId());
		}
	}
	
	/**
	 * 举报帖子弹层
	 * 
	 * @param userName 被举报人用户名
	 * @param targetId 被举报帖子id
	 * @param targetUserId 被举报人id
	 */
	public void reportSomeBodyDialog(final String userName, final String targetId,final String targetUserId) {
		// 准备dialog数据
		View ppLayout = LayoutInflater.from(context).inflate(
				R.layout.layout_reportbody_dialog, null);
		// The dialog uses the Custom_Progress style and cannot be closed by touching outside. It
		// closes only through cancel or a successful report.
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// 头部
		final String pre = "举报了帖子id：" + targetId + "，(用户id:" + targetUserId + "，用户名:" + userName + ")的帖子涉嫌";
		// 点击事件
		final TextView btn_descover = (TextView) ppLayout.findViewById(R.id.btn_descover);
		btn_descover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All five category buttons work the same way: the button's own text is added to
				// pre and sent as the report content.
				reportSomeBody(pre + btn_descover.getText().toString(), targetUserId,targetId);
			}
		});
		final TextView btn_yanlun = (TextView) ppLayout.findViewById(R.id.btn_yanlun);
		btn_yanlun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(pre + btn_yanlun.getText().toString(), targetUserId,targetId);
			}
		});
		final TextView btn_feifa = (TextView) ppLayout.findViewById(R.id.btn_feifa);
		btn_feifa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(pre + btn_feifa.getText().toString(), targetUserId,targetId);
			}
		});
		final TextView btn_chuanbo = (TextView) ppLayout.findViewById(R.id.btn_chuanbo);
		btn_chuanbo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(pre + btn_chuanbo.getText().toString(), targetUserId,targetId);
			}
		});
		final TextView btn_lajiguanggao = (TextView) ppLayout.findViewById(R.id.btn_lajiguanggao);
		btn_lajiguanggao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(pre + btn_lajiguanggao.getText().toString(), targetUserId,targetId);
			}
		});
		TextView btn_cancel = (TextView) ppLayout.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 用户申请举报
	 * 
	 * @param content 举报内容
	 * @param targetUserId 被举报人用户id
	 * @param id 被举报帖子id
	 */
	public void reportSomeBody(final String content, final String targetUserId,final String id) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "report/reportSomeBody";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		// userId and token are always sent here, even if null. reportBBS has already checked login
		// before this dialog is opened.
		vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
		vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("content", content);

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processView() {

			}

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					// On failure the dialog stays open, so another category can be tried. Only
					// success dismisses it.
					if (!"200".equals(common.getAck())) {
						CommUtil.showToastMessage(context, "举报失败");
					} else {
						if (null != dialog) {
							dialog.dismiss();
						}
						CommUtil.showToastMessage(context, "已举报");
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}

			}

		});
	}
}
