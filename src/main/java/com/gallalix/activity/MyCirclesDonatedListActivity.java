/*
 * Shows a paged list of CircleItem entries for the user given by the "targetUserId" intent extra,
 * fetched 25 at a time from "getUserCirclesDonatedList" and parsed by CircleParser. processLogic
 * reads the token and user id, wires the adapter and row clicks, and then loads the first page.
 * Each reply either replaces `all` (page 1) or extends it, and sets load-more from the reply size.
 * Tapping a row opens CircleDonatedListActivtity for that circle, and onRefresh and onLoadMore
 * change the paging state before re-requesting after one second.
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
import com.gallalix.adapter.MyCirclesDonatedLisAdapter;
import com.gallalix.parser.CircleParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCirclesDonatedListActivity  extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

	private ImageView back_img;
	private XListView xListView;
	private TextView title_tv;
	private Engine engine;
	private String token;
	private String userId;
	private String targetUserId;
	private MyCirclesDonatedLisAdapter adapter;
	private int pageSize=25;
	private int pageIndex=1;
	/**
	 * Modify time of the last item in the latest non-empty reply; it is sent with later requests
	 * and cleared by onRefresh.
	 */
	private String recentTime;
	private ArrayList<CircleItem> all=new ArrayList<CircleItem>();
	/**
	 * Only the first request shows a progress dialog; either callback clears this flag.
	 */
	private Boolean firstGointo=true;
	private Handler mHandler = new Handler();
	
	
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		xListView=(XListView) findViewById(R.id.lv_activities_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getResources().getString(R.string.alumnus));
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		adapter=new MyCirclesDonatedLisAdapter(all,this);
		targetUserId=getIntent().getStringExtra("targetUserId");
		// Load-more stays off until a reply returns a full page.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this,8);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				   Intent intent=new Intent(MyCirclesDonatedListActivity.this,CircleDonatedListActivtity.class);
				   // Subtracts one because the list's leading row comes before the data, so
				   // position 1 maps to all[0].
				   String circleId=all.get(position-1).getId();
				   intent.putExtra("circleId", circleId);
				   startActivity(intent);
			}
		});
		
    	   getUserCirclesDonatedList();

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activities_list_get);
	}
	
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}
	
	/**
	 * 加载校友捐赠
	 */
	private void getUserCirclesDonatedList(){
		RequestVo request = new RequestVo();
		request.requestUrl = "getUserCirclesDonatedList";
		request.context = context;
		request.jsonParser = new CircleParser();
		request.requestDataMap = new HashMap<String, String>();
		// Token and user id are put into the map as read in processLogic, with no null check.
		request.requestDataMap.put("token", token);
		request.requestDataMap.put("userId", userId);
		request.requestDataMap.put("pageIndex", pageIndex+"");
		request.requestDataMap.put("pageSize", pageSize+"");
		request.requestDataMap.put("targetUserId", targetUserId);
		// recentTime is omitted on the very first load and after a refresh, because both leave it
		// null.
		if(recentTime!=null){
		  request.requestDataMap.put("recentTime", recentTime);
		}
		if(firstGointo==true){
		  showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(request,new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo=false;
				if (object instanceof ArrayList<?>) {
					ArrayList<CircleItem> list=(ArrayList<CircleItem>)object;
					int len=list.size();
					if(len>0){
						recentTime=list.get(len-1).getModifyTime();
					}
					// With pageSize 25, a reply of 25 items enables load-more and 24 or fewer
					// disables it.
					if(len<pageSize){
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);
					}
					// Page 1 clears the old list and then adopts the reply list itself as `all`;
					// later pages are appended to it.
					if(pageIndex==1){
						all.clear();
						all=list;
					}else{
						all.addAll(list);
					}
					adapter.updata(all);
				} else {
					CommUtil.showToastMessage(context, object.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				firstGointo=false;
			}
		});
	}
	@Override
	public void onRefresh() {
		// Clearing recentTime and pageIndex before the delayed request makes the refresh start
		// again from the first page.
		recentTime=null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserCirclesDonatedList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);

	}
	@Override
	public void onLoadMore() {
		// The page advances before the one-second delay, and the request is sent whatever size the
		// last reply had.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserCirclesDonatedList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}
}
