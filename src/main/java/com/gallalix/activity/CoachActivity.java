/*
 * Shows a paged list of trainers fetched from the server, filtered by a sort choice and a class
 * choice picked from two drop-down popups. Every load goes through findTrainerList, which sends
 * the current type, trainType, pageSize and pageIndex. Pull-to-refresh, a popup pick and the
 * REFRESH_COACHLIST message first reset pageIndex to 1, while load-more reuses the index advanced
 * by the last full page. A sequence number drops responses that a newer request has overtaken.
 * Page 1 replaces AllCoachList and later pages append to it.
 */
package com.gallalix.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.CategoryListAdapter;
import com.gallalix.adapter.CoachListAdapter;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.TrainerListParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.CustomProgress;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

public class CoachActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private ImageView ivBack;
	private TextView title_tv; // 显示标题名称(中间)
	private String userId;
	private String token;
	private XListView lv_coachitem;
	/**
	 * Rows requested per page; a response shorter than this is taken as the last page and turns
	 * load-more off.
	 */
	private int pageSize = 25;
	/**
	 * 1-based page to request next; set back to 1 for a fresh list and raised by one only after a
	 * full page arrives.
	 */
	private int pageIndex = 1;
	/** Number of the most recent trainer list request; older responses are ignored. */
	private int requestSeq = 0;
	/**
	 * Accumulated rows shown by the adapter; stays null until the first list response or refresh
	 * message creates it.
	 */
	private ArrayList<TrainerInfo> AllCoachList;
	private CoachListAdapter coachListAdapter;
	private TrainerInfo trainerInfo;
	private String recentTime; // 最后一次刷新时间
	private LinearLayout coachblankline;
	public static final int REFRESH_COACHLIST = 0;
	CustomProgress progressDialog;
	TextView tvTips;// 提示文本框
	LinearLayout ll_empty;// 空白页面所在的布局
	private LinearLayout ll_left;
	private LinearLayout ll_right;
	private LinearLayout layout;
	private TextView tv_left;
	private TextView tv_right;
	private PopupWindow mPopWin;

	/**
	 * Sort options for the left popup; an entry's index plus one is sent as type, so the default
	 * "1" matches the first entry.
	 */
	private String[] title1 = { "距离最近", "星级最高", "通过率最高" };
	/**
	 * Options for the right popup; an entry's index plus one becomes trainType, so the default "1"
	 * matches the first entry.
	 */
	private String[] title2 = { "C1手动档", "C2自动档" };
	private ArrayList<HashMap<String,Object>> itemList;
	private ListView rootList;

	private String trainType = "1";
	private String type = "1";

	private LinearLayout linLayout;
	private Engine engine;

	private TextView tvTipsline;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_coach);

	}

	@Override
	protected void findViewById() {

		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		ivBack.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.title_coach);
		lv_coachitem = (XListView) findViewById(R.id.lv_coachitem);
		View headView = View.inflate(context, R.layout.layout_chatheadview,
				null);
		coachblankline = (LinearLayout) headView.findViewById(R.id.chatblankline);
		tvTipsline = (TextView) headView.findViewById(R.id.tvTipsline);
		
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tvTips = (TextView) findViewById(R.id.tvTips);

		lv_coachitem.addHeaderView(headView);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:
			showPopupWindow(1, title1);

			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.ll_right:
			showPopupWindow(2, title2);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询教练列表信息
	 */
	public void findTrainerList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "common/findTrainerList";
		requestVo.context = context;
		requestVo.jsonParser = new TrainerListParser();
		requestVo.requestDataMap = new HashMap<>();
		// Login fields are sent only when both are present, and they are read from the engine on
		// each request rather than from the userId and token fields.
		if (engine.getUserId(context) != null && engine.getToken(context) != null) {
			requestVo.requestDataMap.put("userId", engine.getUserId(context));
			requestVo.requestDataMap.put("token", engine.getToken(context));
		}
		requestVo.requestDataMap.put("type",
				new StringBuilder(String.valueOf(type)).toString());
		requestVo.requestDataMap.put("trainType",
				new StringBuilder(String.valueOf(trainType)).toString());
		requestVo.requestDataMap.put("pageSize",
				new StringBuilder(String.valueOf(pageSize)).toString());
		requestVo.requestDataMap.put("pageIndex",
				new StringBuilder(String.valueOf(pageIndex)).toString());
		// The page and sequence number are captured so the callback can tell which request it
		// answers even after the fields have moved on.
		final int requestPage = pageIndex;
		final int requestNo = ++requestSeq;
		// Only a first-page load shows the blocking dialog; later pages end with stopLoadMore
		// instead.
		if (pageIndex == 1) {
			// 显示加载对话框
			showProgressDialog(getString(R.string.LoadContent));
		}
		getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean flag) {
				if (requestNo != requestSeq) {
					// A newer request has replaced this one; only end this load-more indicator.
					if (requestPage != 1) {
						lv_coachitem.stopLoadMore();
					}
					return;
				}
				if (pageIndex == 1) {
					closeProgressDialog();
				}
				// A String result is shown as a toast; anything else is cast to the parsed trainer
				// list.
				if (!(object instanceof String)) {
					ArrayList<TrainerInfo> TrainerListArray = (ArrayList<TrainerInfo>) object;
					if (AllCoachList == null) {
						AllCoachList = new ArrayList<TrainerInfo>();
					}
					if (pageIndex == 1) {
						// 刚开始，添加下拉刷新的数据
						AllCoachList.clear();
						AllCoachList.addAll(TrainerListArray);
					} else {
						// 上拉加载更多的数据
						AllCoachList.addAll(TrainerListArray);
					}

					// 创建适配器
					coachListAdapter = new CoachListAdapter(context,
							AllCoachList);
					lv_coachitem.setAdapter(coachListAdapter);
					// 数据改变通知
					coachListAdapter.notifyDataSetChanged();
					// 滑动到指定的位置
					if (pageIndex != 1) {
						// Scrolls to the first newly appended row: with 25 rows already shown and
						// 25 new ones, the list holds 50 and the selection goes to 50 - 25 = 25.
						lv_coachitem.setSelection(Math.abs(AllCoachList.size()
								- TrainerListArray.size()));
					}
					// The empty message appears only when the combined list, not just this page,
					// has no rows.
					if (AllCoachList == null || AllCoachList.isEmpty()) {
						ll_empty.setVisibility(View.VISIBLE);
						String tips = "<font color=\"#FFBB77\">你所在的城市还没有合适的教练入驻，敬请期待...</font>";
						tvTips.setText(Html.fromHtml(tips));
					} else {
						tvTipsline.setVisibility(View.VISIBLE);
						coachblankline.setVisibility(View.VISIBLE);
						ll_empty.setVisibility(View.GONE);
						String tipsline = "<font color=\"#ff5730\"></font>";
						tvTipsline.setText(Html.fromHtml(tipsline));
					}

					if (pageIndex == 1) {
						lv_coachitem.setRefreshTime("刚刚更新");
						// 下拉刷新
						lv_coachitem.stopRefresh();
					} else {
						// 上拉加载更多
						lv_coachitem.stopLoadMore();
					}
					// With pageSize 25, a page of 25 moves pageIndex from 1 to 2 and keeps
					// load-more on; a page of 12 leaves pageIndex unchanged and disables
					// load-more.
					if (TrainerListArray.size() < pageSize) {
						// 如果服务器返回的数据不足一页，那么去除上拉加载更多
						lv_coachitem.setPullLoadEnable(false);
					} else {
						// 否则还需要上拉更多数据，则进行用户请求的参数
						pageIndex++;
						lv_coachitem.setPullLoadEnable(true);
					}

				} else {
					CommUtil.showToastMessage(context, object.toString());
				}
			}

			@Override
			public void processView() {

				// Ends whichever indicator this request started, judged by the captured page
				// rather than the current pageIndex; closing the dialog is harmless when none is
				// open.
				closeProgressDialog(); // 关闭进度条
				if (requestPage == 1) {
					lv_coachitem.setRefreshTime("刚刚更新");
					lv_coachitem.stopRefresh();
				} else {
					lv_coachitem.stopLoadMore();
				}

			}
		});
	}

	@Override
	public void showProgressDialog(String text) {
		// Creates a dialog only when none is open, so overlapping first-page loads share one;
		// closeProgressDialog clears the reference so a later call can create another.
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(context, text, true,
					null);
			progressDialog.show();
		}
	}

	@Override
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 显示popup
	 */
	private void showPopupWindow(int pos, String[] title) {

		// Each call builds a fresh item list, layout and popup; the click listener below reads
		// this itemList, so its entries match the rows shown.
		itemList = new ArrayList<HashMap<String,Object>>();

		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);

		// 扩充数据
		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> items = new HashMap<String, Object>();
			items.put("name", title[i]);
			// count holds the 1-based position that becomes the request parameter; the second
			// entry of title1 stores 2.
			items.put("count", i + 1);
			itemList.add(items);
		}
		CategoryListAdapter cla = new CategoryListAdapter(this, itemList);
		rootList.setAdapter(cla);
		// 创建
		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 进行设置
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// pos 1 anchors the popup under the left button and any other value under the right one;
		// the same test later picks which filter a click updates.
		if (pos == 1) {
			mPopWin.showAsDropDown(ll_left, 5, 1);
		} else {
			mPopWin.showAsDropDown(ll_right, 5, 1);
		}
		// 刷新
		mPopWin.update();
		// 设监听
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mPopWin.dismiss();
				if (pos == 1) {
					// Only the tapped popup's filter changes and the other keeps its earlier
					// value; the button label shows the chosen name.
					type = itemList.get(position).get("count").toString();
					tv_left.setText(itemList.get(position).get("name")
							.toString());
				} else {
					trainType = itemList.get(position).get("count").toString();
					tv_right.setText(itemList.get(position).get("name")
							.toString());
				}
				// A new filter restarts paging at page 1, so the response clears the list instead
				// of appending to it.
				pageIndex = 1;
				findTrainerList();
			}
		});
	}

	@Override
	protected void processLogic() {

		// The engine must be set before the first request, since findTrainerList reads the login
		// fields from it.
		engine = Engine.getInstance();
		userId = engine.getUserId(context);
		token = engine.getToken(context);

		// AllCoachList may still be null here; the adapter is replaced once data arrives.
		coachListAdapter = new CoachListAdapter(context, AllCoachList);
		lv_coachitem.setAdapter(coachListAdapter);
		lv_coachitem.setXListViewListener(this, 2000);
		coachListAdapter.notifyDataSetChanged();
		pageIndex = 1;
		findTrainerList();

	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		ll_left.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_COACHLIST:
				if (AllCoachList == null) {
					AllCoachList = new ArrayList<TrainerInfo>();
				}
				// Reloads from page 1 only when the engine reports auto-login; otherwise the
				// message only makes sure the list exists.
				if (Engine.getInstance().isAutoLogin(context)) {
					pageIndex = 1;
					findTrainerList();
				}
				break;

			}
		}

	};

	@Override
	public void onRefresh() {
		pageIndex = 1;
		findTrainerList();
	}

	@Override
	public void onLoadMore() {
		// Requests pageIndex as left by the last full page; after a short page load-more was
		// disabled and the index was not advanced.
		findTrainerList();
	}

}
