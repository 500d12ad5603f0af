/*
 * Shows a paged list of the users who follow a target user, fetched with the "getFansUserList"
 * request, with pull-to-refresh and load-more. findViewById reads the token and user id from
 * Engine, titles the screen by whether the target is the signed-in user, binds the adapter over
 * the shared list all, and fires the first request. The response callback replaces or extends all
 * depending on pageIndex, toggles the empty panel, and turns load-more on only after a full page.
 * onRefresh resets pageIndex to 1, and onLoadMore advances it, before posting a delayed request.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.MyFollowUserListAdapter;
import com.gallalix.model.FollowUserItem;
import com.gallalix.parser.FollowUserParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherFollowMeUserListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xListView;
	private ImageView back_img;
	private LinearLayout ll_empty;
	private TextView tips;
	private String token;
	private Engine engine;
	private String userId;
	private String targetUserId;
	private int pageSize = 25;
	private int pageIndex = 1;
	private String recentTime;
	private MyFollowUserListAdapter adapter;
	private ArrayList<FollowUserItem> all = new ArrayList<FollowUserItem>();
	/**
	 * Only the first request shows a progress dialog; the callback clears this flag on success or
	 * failure.
	 */
	private Boolean firstGointo = true;
	private TextView title_tv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_follow_user_list);
		targetUserId = getIntent().getStringExtra("targetUserId");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {

	}

	/**
	 * 关注我的人list
	 */
	private void getMyFollowUserList() {
		RequestVo vo = new RequestVo();// 封装请求数据
		vo.requestUrl = "getFansUserList";
		vo.context = context;
		vo.jsonParser = new FollowUserParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("targetUserId", targetUserId);
		if (firstGointo) {
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				if (paramObject instanceof ArrayList<?>) {
					// 获取返回数据
					ArrayList<FollowUserItem> followList = (ArrayList<FollowUserItem>) paramObject;
					// Page 1 swaps in the fresh list rather than merging, so a refresh drops stale
					// rows; updata below hands the adapter whichever list all now refers to.
					if (pageIndex == 1) {
						all.clear();
						all = followList;
					} else {
						all.addAll(followList);
					}
					int len = followList.size();
					if (all.size() == 0) {
						ll_empty.setVisibility(View.VISIBLE);
						String str1 = "<font color=\"#ff5730\">duang！！</font>";
						String str2 = "<font color=\"#4d4f59\">好忧伤！无追捧您的人，赶紧去关注吧.(^o^)</font>";
						tips.setText(Html.fromHtml(str1 + str2));
						CommUtil.showToastMessage(context, "无追捧我的人!");
						xListView.setVisibility(View.GONE);
					} else {
						ll_empty.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
					}

					// A short page means the server has no more rows: with pageSize 25, a reply of
					// 12 items disables load-more, while 25 items keeps it on.
					if (len < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}
					adapter.updata(all);
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
					// A failed later page undoes the increment from onLoadMore, so the next pull
					// asks for the same page again.
					if (pageIndex > 1) {
						pageIndex--;
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				firstGointo = false;
			}
		});
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tips = (TextView) findViewById(R.id.tips);
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		// targetUserId must already be read from the intent, since it is dereferenced here.
		if (title_tv != null && targetUserId.equals(userId)) {
			title_tv.setText(getResources().getString(R.string.otherfollowmylist));
		} else {
			if (title_tv != null) {
				title_tv.setText(getResources()
						.getString(R.string.userinfootherfollowmylist));
			}
		}
		adapter = new MyFollowUserListAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_my_follow_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 19);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one, so position 0 is skipped and position 3 maps
				// to all.get(2); tapping yourself opens CircleListActivity instead of a profile.
				if (arg2 >= 1) {
					Log.e("pos", arg2 + "");
					String userid = all.get(arg2 - 1).getUserId();
					if (!userid.equals(engine.getUserId(OtherFollowMeUserListActivity.this))) {
						Intent intent = new Intent(OtherFollowMeUserListActivity.this,UserInfoActivity2.class);
						intent.putExtra("targetUserId", userid);
						startActivity(intent);
					}else{
						Intent intent = new Intent(OtherFollowMeUserListActivity.this,CircleListActivity.class);
			        	intent.putExtra("targetUserId", userid);
			        	startActivity(intent);
					}
				}
			}
		});
		getMyFollowUserList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private Handler mHandler = new Handler();

	// 下拉刷新
	@Override
	public void onRefresh() {
		recentTime = null;
		pageIndex = 1;
		// The request goes out after a one-second delay, and the refresh header is stopped right
		// after the call is issued rather than when the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 这里实现刷新操作
				getMyFollowUserList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Incremented before the request; the failure branch in the callback rolls it back.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 这里实现加载操作
				getMyFollowUserList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}
}
