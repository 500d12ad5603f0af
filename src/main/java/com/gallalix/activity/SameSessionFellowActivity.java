/*
 * Lists users from the same school and year as the current user, page by page, and opens a user's
 * profile in UserInfoActivity2 when a row is tapped. searchSameSessionFellow posts the paging
 * fields, plus a recentId cursor after the first page. Each reply replaces or extends the shared
 * list all, moves the cursor to the last user on that page, and decides whether load-more stays
 * on. Refresh and load-more change pageIndex first, then fetch after one second.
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
import com.gallalix.adapter.SchoolFellowsAdapter;
import com.gallalix.parser.SchoolFellowParse;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.SchoolFellow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 同届校友：与我同校同届的用户，点一行打开他的主页
 */
public class SameSessionFellowActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView back_img;
	private TextView title_tv;
	private XListView xListView;
	private SchoolFellowsAdapter adapter;
	private List<SchoolFellow> all = new ArrayList<SchoolFellow>();
	private Engine engine;
	private Handler mHandler = new Handler();
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Paging cursor: the user id of the last item in the latest non-empty page, sent as recentId
	 * with every page after the first.
	 */
	private String recentId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_same_session_fellow);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		xListView = (XListView) findViewById(R.id.lv_fellow);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		xListView.setXListViewListener(this, 21);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if (position < 1 || position > all.size()) {
					return;
				}
				Intent intent = new Intent(SameSessionFellowActivity.this, UserInfoActivity2.class);
				// Rows are shifted by one, so position 3 maps to all.get(2). Positions beyond the
				// list, such as a footer, were rejected above.
				intent.putExtra("targetUserId", all.get(position - 1).getUserId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		title_tv.setText("同届校友");
		adapter = new SchoolFellowsAdapter(this, all);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		searchSameSessionFellow();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}

	private void searchSameSessionFellow() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchSameSessionFellow";
		vo.context = context;
		vo.jsonParser = new SchoolFellowParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// Page 1 sends no cursor, so a refresh starts from the top whatever recentId holds.
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentId", recentId);
		}
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof ArrayList) {
					List<SchoolFellow> list = (ArrayList<SchoolFellow>) paramObject;
					if (pageIndex == 1) {
						all.clear();
					}
					all.addAll(list);
					// An empty page leaves recentId unchanged, so the next request still points at
					// the last user seen.
					if (list.size() > 0) {
						recentId = list.get(list.size() - 1).getUserId();
					}
					// A full page of 20 keeps load-more on; a shorter page means there are no more
					// results.
					xListView.setPullLoadEnable(list.size() >= pageSize);
					adapter.update(all);
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Only the page number is reset; recentId is kept but not sent for page 1.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				searchSameSessionFellow();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				searchSameSessionFellow();
				xListView.stopLoadMore();
			}
		}, 1000);
	}
}
