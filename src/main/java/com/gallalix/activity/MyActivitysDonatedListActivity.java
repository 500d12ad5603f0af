/*
 * Lists the activities returned by getUserActivitysDonatedList for the user given in the
 * targetUserId extra, and opens an activity's donation list when a row is tapped. findViewById
 * builds the adapter and the XListView, then fires the first request. onRefresh and onLoadMore
 * re-run that same request after a one-second delay. Paging uses a cursor: recentTime holds the
 * modifyTime of the last row received, and pageIndex decides whether a reply replaces or extends
 * all.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.MyActivitysDonatedListWithAdapter;
import com.gallalix.parser.ActivityDonateParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Activity;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我捐赠的活动列表
 */
public class MyActivitysDonatedListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView xListView;
	private Engine engine;
	private String token, userId;
	private TextView title_tv;
	private ImageView back_img;
	private MyActivitysDonatedListWithAdapter adapter;
	/**
	 * pageSize is both the row count requested and the threshold for whether more pages may exist.
	 * When pageIndex is 1, the next reply replaces the list.
	 */
	private int pageSize = 25, pageIndex = 1;
	/**
	 * Null means load from the first page; the key is then left out of the request.
	 */
	private String recentTime;
	private ArrayList<Activity> all = new ArrayList<Activity>();
	/**
	 * Stays true until the first reply arrives, so the progress dialog appears only on the first
	 * load, not on refresh or load-more.
	 */
	private Boolean firstGointo = true;
	private String targetUserId;// 只获取该用户的活动列表

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_img:
			finish();
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activities_list_get);
		targetUserId = getIntent().getStringExtra("targetUserId");
	}

	private Handler mHandler = new Handler();

	private void getUserActivitysDonatedList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserActivitysDonatedList";
		vo.context = context;
		vo.jsonParser = new ActivityDonateParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("targetUserId", targetUserId);// 只获取该用户的活动列表
		if (recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		if (firstGointo) {
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				try {
					JSONArray jsoa;
					JSONObject jso;
					// A null reply leaves the list unchanged; the dialog has already been closed
					// above.
					if (paramObject != null) {
						jso = new JSONObject(paramObject.toString());
						List<Activity> activtysList = new ArrayList<Activity>();
						// 有msg字段时为错误提示
						if (!jso.has("msg")) {
							jsoa = jso.getJSONArray("activityList");
							for (int i = 0; i < jsoa.length(); i++) {
								JSONObject jsoItem = (JSONObject) jsoa.get(i);
								Activity activityItem = new Activity();
								activityItem.setActivityTitle(jsoItem.getString("activityTitle"));// 活动主题
								activityItem.setModifyTime(jsoItem.getString("modifyTime"));// 最后修改时间
								activityItem.setActivityId(jsoItem.getString("activityId"));// 活动ID
								activtysList.add(activityItem);
							}
							int len = activtysList.size();
							if (len > 0) {
								// The last row's modifyTime becomes the cursor for the next
								// load-more. An empty page keeps the previous cursor.
								recentTime = activtysList.get(len - 1).getModifyTime();
							}
							// A short page ends paging. With pageSize 25, a reply of 12 rows
							// disables pull-to-load, while exactly 25 rows keep it enabled even if
							// nothing follows.
							if (len < pageSize) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
							// On the first page, the parsed list becomes all itself and earlier
							// rows are discarded; later pages are appended. Either way, the
							// adapter is handed the current all.
							if (pageIndex == 1) {
								all.clear();
								all = (ArrayList<Activity>) activtysList;
							} else {
								all.addAll(activtysList);
							}
							adapter.updata(all);
						} else {
							CommUtil.showToastMessage(context, jso.getString("msg"));
						}
					}
				} catch (JSONException e) {
					// A malformed reply or a missing field only logs the stack trace, so rows
					// parsed before the failure are dropped along with activtysList.
					e.printStackTrace();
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
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.activitydonatememeber));

		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);

		adapter = new MyActivitysDonatedListWithAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_activities_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 10);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 加载指定活动的捐赠列表
				Intent intent = new Intent(MyActivitysDonatedListActivity.this, ActivityDonatedListActivtity.class);
				// The tapped position is shifted down by one to index into all, so the row at
				// position 1 opens all.get(0).
				String activityId = all.get(position - 1).getActivityId();
				intent.putExtra("activityId", activityId);
				startActivity(intent);
			}
		});
		// The request starts only after adapter and xListView exist, because the reply handler
		// uses both.
		getUserActivitysDonatedList();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onRefresh() {
		// Clearing the cursor and resetting pageIndex makes the next reply replace the whole list
		// starting from the first page.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserActivitysDonatedList();
				xListView.setRefreshTime("刚刚更新");
				// The refresh indicator is stopped as soon as the request call returns, without
				// waiting for the reply.
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Only the stored recentTime selects which rows the server sends. pageIndex just has to
		// differ from 1 so that the reply is appended.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserActivitysDonatedList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}

}
