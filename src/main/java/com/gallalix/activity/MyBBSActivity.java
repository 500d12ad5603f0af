/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, loaded page by page from
 * "user/getMyPostList" into postList, which is also passed to the adapter. getBBSList builds the
 * request and, on a BBSData reply, replaces the list (page 1) or extends it, sets hasMore and
 * load-more from the page size, and posts message 1 so mHandler refreshes the adapter. A broadcast
 * receiver registered in loadViewLayout and unregistered in onDestroy handles three actions:
 * delete the post at a position, reload after a new post, and copy updated counters from the
 * detail screen. onRefresh and onLoadMore change pageIndex and re-request after a one-second
 * delay.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.BBSAdapter;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.BBSData;
import com.gallalix.model.PostData;
import com.gallalix.parser.BBSDataParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBBSActivity extends BaseActivity implements GlobalConstant, XListView.IXListViewListener{
	private ImageView back_img;
	private TextView title_tv;
	private XListView lv_bbs;
	private BBSAdapter bbsAdapter;
	private Engine engine;
	
	/**
	 * One-based page number sent to the server; page 1 also tells the reply handler to replace
	 * postList instead of appending to it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set from the latest reply: true only when it returned a full page of pageSize items; read by
	 * onLoadMore and onRefleshFinish.
	 */
	private boolean hasMore = false;
	private BBSData bbsData;
	private List<PostData> postList;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_bbs);
		
		// 注册广播
		bbsBroadcastReceiver = new BBSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bbs_add");
		intentFilter.addAction("my_bbs_list");
		intentFilter.addAction("bbs_comment");
		CommUtil.registerAppReceiver(this, bbsBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		super.onDestroy();
		unregisterReceiver(bbsBroadcastReceiver);
	}
	
	@Override
	protected void findViewById() {
		engine = Engine.getInstance();
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("我的帖子");
		lv_bbs = (XListView) findViewById(R.id.lv_dudu);
		View emptyView = findViewById(R.id.rl_empty);
		lv_bbs.setEmptyView(emptyView);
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
		postList = new ArrayList<PostData>();
		bbsAdapter = new BBSAdapter(MyBBSActivity.this,postList, "my_bbs_list");
		lv_bbs.setXListViewListener(this, 13);
		lv_bbs.setAdapter(bbsAdapter);
		getBBSList();
		lv_bbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyBBSActivity.this,BBSDetailActivity.class);
				// Row positions run one ahead of postList because of the list's leading row, so
				// tapping position 3 opens entry 2; the same index travels as "position" and comes
				// back in the broadcasts that address this entry.
				intent.putExtra("bbsId", postList.get(position -1).getId());
				intent.putExtra("type","my_bbs_list");
				intent.putExtra("position", position -1);
				startActivity(intent);
			}
		});
	}
	
	private void getBBSList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/getMyPostList";
		requestVo.context = context;
		requestVo.jsonParser = new BBSDataParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		// Credentials are sent only when both user id and token exist; otherwise the request
		// carries just the paging fields.
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		if (userId != null && token != null) {
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("pageIndex", pageIndex+"");
		requestVo.requestDataMap.put("pageSize", pageSize+"");
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo,new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				
				if(paramObject instanceof BBSData){
					bbsData = (BBSData) paramObject;
					List<PostData> tempList = bbsData.getPostList();
					if(tempList == null) {
						tempList = new ArrayList<PostData>();
					}
					// Page 1 clears the old entries before adding, so a refresh does not duplicate
					// posts; later pages append.
					if(pageIndex == 1) {
						postList.clear();
					}
					postList.addAll(tempList);
					if(postList.size() > 0) {
						// Remembers the modify time of the last loaded post in the static
						// recentTime, which is shared by every instance of this activity.
						recentTime = postList.get(postList.size() -1).getModifyTime();
					}
					//判断是否由下拉刷新控件
					if(tempList.size() < pageSize){
						lv_bbs.setPullLoadEnable(false);
						hasMore = false;
					}else{
						lv_bbs.setPullLoadEnable(true);
						hasMore = true;
					}
					// The adapter is refreshed through mHandler message 1 rather than directly,
					// after postList has been fully updated.
					mHandler.sendEmptyMessage(1);
					onRefleshFinish();
					closeProgressDialog();
				}else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * position indexes postList directly, with no header offset. The entry is removed locally only
	 * when the server's Common reply has ack "200"; any other ack leaves the list unchanged and
	 * shows nothing.
	 */
	protected void deleteBBS(final int position) {
		String bbsId = postList.get(position).getId();
		Engine engine = Engine.getInstance();
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/delBbs";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		if (userId != null && token != null) {
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("bbsId", bbsId);
		getDataFromServer(requestVo,new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				
				if(paramObject instanceof Common){
					if("200".equals(((Common)paramObject).getAck())) {
						postList.remove(position);
						bbsAdapter.update(postList);
						// Adds one to the index to account for the leading row when scrolling back
						// to where the deleted post was.
						lv_bbs.setSelection(position + 1);
						CommUtil.showToastMessage(context, "删除成功");
					}
				}else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			
			@Override
			public void processView() {
			}
		});
	}
	
	private BBSBroadcastReceiver bbsBroadcastReceiver;
	
	class BBSBroadcastReceiver extends BroadcastReceiver{ 
	    @Override public void onReceive(Context context, Intent intent) { 
	    	String action = intent.getAction();
	    	// Falls back to index 0 when the broadcast carries no position.
	    	int position = intent.getIntExtra("position", 0);
	    	if(action.equals("my_bbs_list")) {
	    		deleteBBS(position);
	    	}else if(action.equals("bbs_add")) {
	    		// A new post resets paging to page 1 and reloads the whole list.
	    		postList.clear();
	    		pageIndex = 1;
	    		getBBSList();
	    	}else if(action.equals("bbs_comment")) {
	    		// Copies the comment, share and praise counts and the praised flag from the
	    		// serialized item into the entry at position, then redraws the list.
	    		PostData bbsItem = (PostData) intent.getSerializableExtra("bbsItem");
	    		postList.get(position).setCommentCount(bbsItem.getCommentCount());
	    		postList.get(position).setShareCount(bbsItem.getShareCount());
	    		postList.get(position).setPraiseCount(bbsItem.getPraiseCount());
	    		postList.get(position).setIsPraised(bbsItem.getIsPraised());
	    		bbsAdapter.notifyDataSetChanged();
	    	}
	    } 
	} 

	/**
	 * Only message 1 is handled, and it pushes the current postList to the adapter; other message
	 * codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			switch (msg.what) {
			case 1:
				bbsAdapter.update(postList);
				break;				
			}
		}
	};
	
	public static String recentTime = "";
	  
    /**
     * 刷新
     */
    @Override  
    public void onRefresh() {  
    	// Resets to page 1 and requests it after 1000 ms; stopRefresh runs as soon as the request
    	// is sent, not when the reply arrives.
    	pageIndex = 1;
        mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                getBBSList();
                lv_bbs.setRefreshTime("刚刚更新");
                lv_bbs.stopRefresh();  
            }  
        }, 1000);  
    }  
  
    /**
     * 加载更多
     */
    @Override  
    public void onLoadMore() {  
    	// Advances the page, then after one second requests it only if the last reply was a full
    	// page; otherwise a no-more-data toast is shown.
    	pageIndex++;
        mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	if(hasMore){
            		getBBSList();
            	}else {
            		CommUtil.showToastIdMessage(context, R.string.no_more_data);
            	}
                lv_bbs.stopLoadMore();  
            }  
        }, 1000);  
    }
    
    /**
     * 更新刷新之后的View
     */
    protected void onRefleshFinish(){
    	// Shows the footer with a hint that depends on the hasMore value set by the reply that was
    	// just processed.
    	lv_bbs.toShowFooView();
    	//判断是否有更多数据
		if(hasMore){
			lv_bbs.setFootHint(getResources().getString(R.string.xlistview_footer_hint_normal));
		}else {
			lv_bbs.setFootHint(getResources().getString(R.string.xlistview_footer_hint_no_more));
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}
}
