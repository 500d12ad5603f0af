/*
 * Shows a paged list of another user's favourites, either activities or circle posts, fetched from
 * the server, and opens the matching detail screen on tap. The target user comes from the
 * launching intent, and findViewById sets up the list and makes the first request. getUserFavList
 * is the single fetch path: pull-to-refresh resets pageIndex and recentTime to start over,
 * load-more moves pageIndex on, and the response handler either replaces or appends to all.
 * pageIndex, recentTime and firstGointo are shared between these calls and the handler, so a
 * refresh or load-more must change them before calling getUserFavList.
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
import com.gallalix.adapter.GetUserFavListAdapter;
import com.gallalix.parser.FavParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Fav;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFavListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private String userId;

	private ImageView back_img,iv;
	private TextView title_tv;

	private Engine engine;
	private String token;

	private int pageSize = 25;// 每次加载列表数据的个数
	private int pageIndex = 1;// 当前页码数

	private ArrayList<Fav> all = new ArrayList<Fav>();
	private GetUserFavListAdapter adapter;

	XListView xListView;
	/**
	 * Cursor sent to the server, set to the modifyTime of the last item received and cleared on
	 * refresh.
	 */
	private String recentTime;// 最近动态刷新时间
	private String startTime = null;// 开始日期
	/**
	 * Stays true until the first response arrives, so the loading dialog is shown only before it.
	 */
	private Boolean firstGointo = true;

	private Handler mHandler;
	private String targetUserId;

	public UserFavListActivity() {
		// The Handler is bound to the thread that builds the activity, so the delayed reloads
		// below run on that thread.
		mHandler = new Handler();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getuser_favlist);
		targetUserId = getIntent().getStringExtra("targetUserId");	
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.collection));

		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);

		adapter = new GetUserFavListAdapter(all, this);

		xListView = (XListView) findViewById(R.id.lv_users_favs);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 3);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is one ahead of the data index, so tapping position 1 opens
				// all.get(0).
				String activityId=all.get(position-1).getActivityId();
				String circleId=all.get(position-1).getCircleId();
				// A non-empty activityId opens the activity detail; otherwise the favourite is
				// taken to be a circle post.
				if(activityId!=null&&!activityId.trim().equals("")){
					Intent intent=new Intent(UserFavListActivity.this,GetActivityDetailActivity.class);
					intent.putExtra("activityId", activityId);			
					startActivity(intent);
				}
				else{
					Intent intent=new Intent(UserFavListActivity.this,CirCleDetailActivity.class);
					intent.putExtra("circleId", circleId);			
					startActivity(intent);
					
				}
				
			}
		});

		getUserFavList();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	// 刷新列表
	@Override
	public void onRefresh() {
		recentTime = null;
		pageIndex = 1;
		// Reloads after one second; stopRefresh runs right after getUserFavList returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserFavList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();

			}
		}, 1000);

	}

	// 刷新加载更多
	public void onLoadMore() {
		// Moves to the next page before the request; the failure branch in the response handler
		// moves it back.
		pageIndex += 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserFavList();
				xListView.stopLoadMore();
			}
		}, 1000);

	}

	// 从服务器获取收藏列表
	private void getUserFavList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getUserFavList";
		requestVo.context = context;
		requestVo.jsonParser = new FavParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("pageSize", pageSize + "");
		requestVo.requestDataMap.put("pageIndex", pageIndex + "");

		// Sent only once a page has been received, so the server can continue after the last item
		// seen.
		if (recentTime != null) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}

		if (firstGointo) {
			showProgressDialog("加载数据中...");
		}

		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				// Any result that is not a list is treated as an error message.
				if (paramObject instanceof ArrayList) {
					ArrayList<Fav> favs = (ArrayList<Fav>) paramObject;
					// typeItem picks the row layout: for circle posts, text gives 0, otherwise
					// images give 1, otherwise 2; activities use the same 0/1 rule, but with
					// neither text nor images the value is left as the parser set it.
					for(Fav fav:favs){
						if(fav.getActivityId()==null||fav.getActivityId().trim().equals("")){
							fav.setIsActivty(false);
							if(fav.getCircleContent()!=null&&!fav.getCircleContent().trim().equals(""))
								fav.setTypeItem(0);
							else if(fav!=null&&fav.getImgList()!=null&&fav.getImgList().size()>0)
								fav.setTypeItem(1);
							else
								fav.setTypeItem(2);
						}else{
							fav.setIsActivty(true);
							if(fav.getActivityContent()!=null&&!fav.getActivityContent().trim().equals(""))
								fav.setTypeItem(0);
							else if(fav!=null&&fav.getImgList()!=null&&fav.getImgList().size()>0)
								fav.setTypeItem(1);
						}
					}
					
					int len = favs.size();
					if (len > 0) {
						// The last item of this page becomes the cursor for the next request.
						recentTime = favs.get(len - 1).getModifyTime();
					}
					// A short page, such as 10 of 25, means there is nothing more, so load-more is
					// switched off; a full page of 25 keeps it on.
					if (favs.size() < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}

					// Page 1 replaces the list with the new result; later pages are appended to
					// it.
					if (pageIndex == 1) {
						all.clear();
						all = favs;
					} else {
						all.addAll(favs);
					}
					adapter.Update(all);
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
					// Undoes the increment from onLoadMore so that the same page is requested
					// again; page 1 stays at 1.
					if (pageIndex > 1) {
						pageIndex--;
					}
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
				// Clears the first-load flag on this path too, so later reloads show no dialog.
				firstGointo = false;
			}
		});
	}
}
