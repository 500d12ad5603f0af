/*
 * Shows the users followed by the user given in the "targetUserId" extra, fetched 25 at a time
 * from "getFollowUserList" and parsed by FollowUserParser. loadViewLayout reads targetUserId, and
 * findViewById then uses it to pick the title, wires the list and adapter, and issues the first
 * request; processLogic and setListener do nothing. Each reply replaces or extends `all`, switches
 * between the list and an empty-state panel, and a failed reply steps pageIndex back. Tapping a
 * row opens CircleListActivity for the signed-in user's own entry and UserInfoActivity2 for anyone
 * else.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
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

public class MyFollowUserListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

	private ImageView back_img;
	private XListView xListView;
	private Engine engine;
	private String token;
	private String userId;
	private String targetUserId;
	private MyFollowUserListAdapter adapter;
	private int pageSize=25;
	private int pageIndex=1;
	private String recentTime;
	private ArrayList<FollowUserItem> all=new ArrayList<FollowUserItem>();
	/**
	 * Limits the progress dialog to the first request; either callback clears it.
	 */
	private Boolean firstGointo=true;
	private Handler mHandler = new Handler();
	private LinearLayout ll_empty;
	private TextView tips,title_tv;
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tips = (TextView)findViewById(R.id.tips);
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// Needs targetUserId to have been set in loadViewLayout and to be non-null; the title
		// depends on whether it is the signed-in user's own id.
		if(title_tv != null && targetUserId.equals(userId)){
    		title_tv.setText(getResources().getString(R.string.myfollowlist));
    	}else if(title_tv != null){
    		title_tv.setText(getResources().getString(R.string.userinfofollowlist));
    	}
		adapter = new MyFollowUserListAdapter(all,this);
		xListView = (XListView) findViewById(R.id.lv_my_follow_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this,19);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list's leading row and is ignored; any later position maps to
				// all[position - 1].
				if(position >= 1){
					String userid = all.get(position-1).getUserId();
					// Compares against the signed-in user id read again at click time, not the
					// cached userId field.
					if(userid.equals(engine.getUserId(MyFollowUserListActivity.this))){
					   Intent intent=new Intent(MyFollowUserListActivity.this,CircleListActivity.class);
					   intent.putExtra("targetUserId", userid);
					   startActivity(intent);
					}else{
						Intent intent=new Intent(MyFollowUserListActivity.this,UserInfoActivity2.class);
						intent.putExtra("targetUserId", userid);
						startActivity(intent);
					}
				}
			}
		});
		getMyFollowUserList();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_follow_user_list);
		targetUserId=getIntent().getStringExtra("targetUserId");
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

		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	private void getMyFollowUserList(){
		RequestVo request = new RequestVo();
		request.requestUrl = "getFollowUserList";
		request.context = context;
		request.jsonParser = new FollowUserParser();
		request.requestDataMap = new HashMap<String, String>();
		request.requestDataMap.put("token", token);
		request.requestDataMap.put("userId", userId);
		request.requestDataMap.put("pageSize", pageSize+"");
		request.requestDataMap.put("pageIndex", pageIndex+"");
		request.requestDataMap.put("targetUserId", targetUserId);
		if(firstGointo==true){
		  showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(request,new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo=false;
				if (object instanceof ArrayList<?>) {
					ArrayList<FollowUserItem> list=(ArrayList<FollowUserItem>)object;
					// Page 1 discards the old list and adopts the reply list as `all`; later pages
					// append to it.
					if(pageIndex==1){
						all.clear();
						all=list;
					}else{
						all.addAll(list);
					}
					// len counts only this reply and drives load-more, while the empty check below
					// uses the accumulated `all`.
					int len=list.size();
					// the empty view only applies when no followed users are loaded at all
					if(all.size()==0){
			        	ll_empty.setVisibility(View.VISIBLE);
			        	String html1 = "<font color=\"#ff5730\">duang！！</font>";
			        	String html2 = "<font color=\"#4d4f59\">好忧伤！您无追捧其他的人，赶紧去关注吧.(^o^)</font>";
			        	tips.setText(Html.fromHtml(html1+html2));
						CommUtil.showToastMessage(context, "无追捧的人!");
						xListView.setVisibility(View.GONE);
			        }else{
			        	ll_empty.setVisibility(View.GONE);
			        	xListView.setVisibility(View.VISIBLE);
			        }
				
					// With pageSize 25, a 25-item reply enables load-more; anything shorter
					// disables it.
					if(len<pageSize){
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);
					}
					adapter.updata(all);
				} else {
					CommUtil.showToastMessage(context, object.toString());
					// Undoes the increment from onLoadMore so the next load-more asks for the same
					// page again; page 1 is never decremented.
					if (pageIndex > 1) {
						pageIndex--;
					}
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
		recentTime=null;
		// Resets paging to page 1 before the delayed request; stopRefresh runs right after the
		// request is sent.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyFollowUserList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Advances the page and requests it after one second; a failed reply later steps the page
		// back.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyFollowUserList();
				xListView.stopLoadMore();
			}
		}, 1000);

	}

}
