/*
 * Shows, in a grid, the schools that a target user follows, and lets the viewer follow or unfollow
 * each one from its row button. Each page of results from the "getUserFollowSchoolList" request is
 * appended to the shared list `all`, which the adapter reads directly; pull-down reloads from page
 * 1 and pull-up fetches the next page. findViewById must run before processLogic, because
 * processLogic uses the views and starts the first fetch. A row click sends a follow or unfollow
 * request for that row's School, and on success the callback flips the School's flag and restyles
 * only that button, with no list reload.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.School;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.SchoolParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.PullToRefreshView;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取用户关注的学校列表
 */
public class UserNoticeSchoolListActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_img;
	private TextView title_tv;
	private Engine engine;
	private GridView gridView;
	/**
	 * token and userId identify the viewer and are sent with every request here; targetUserId
	 * names the user whose followed schools are listed and is sent only with the list request.
	 */
	private String token, userId,targetUserId;
	/**
	 * pageIndex starts at 1; the header refresh resets it to 1 and the footer refresh adds 1, and
	 * both values are sent as strings.
	 */
	private int pageSize = 25, pageIndex = 1;
	private FollowSchoolAdapter adapter ;
	/**
	 * This same list object is given to the adapter, so it is only cleared or appended in place;
	 * replacing it would leave the adapter showing the old list.
	 */
	private ArrayList<School> all = new ArrayList<School>();
	private LinearLayout ll_empty;
	private PullToRefreshView mPullToRefreshView;
	private TextView tvTips;
	
	@Override
	protected void loadViewLayout() {
		// 加载布局
		setContentView(R.layout.activity_school_noticelist);
	}

	@Override
	protected void findViewById() {
		// 找控件
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		gridView = (GridView) findViewById(R.id.grid_school_view);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tvTips = (TextView)findViewById(R.id.tips);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.school_pull_refresh_view);
		// The adapter is created here around `all`, before any fetch, so every later response only
		// has to change `all` and call Update().
		adapter = new FollowSchoolAdapter(all, this);
		gridView.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reload runs 1000 ms later on the view's queue; it sets pageIndex to 1 and
				// clears `all` first, so page 1 replaces the grid instead of being appended after
				// the old rows.
				mPullToRefreshView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("下拉加载");
						pageIndex = 1;  //现在是下拉 加载数据都是从第一页开始。
						all.clear();
						getUserFollowSchoolList();  // 再次调用网络请求方法  。然后刷新页面 
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				}, 1000);
			}
		});
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// pageIndex is advanced before the fetch, so the new page's schools are appended
				// after those already in `all`.
				pageIndex++;
				getUserFollowSchoolList();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	@Override
	protected void processLogic() {
		// 业务逻辑处理
		targetUserId = getIntent().getStringExtra("targetUserId");
		back_img.setVisibility(View.VISIBLE);
		engine = Engine.getInstance();
		// The credentials are read once, before the first fetch, and are reused by the list,
		// follow and unfollow requests.
		token = engine.getToken(UserNoticeSchoolListActivity.this);
		userId = engine.getUserId(UserNoticeSchoolListActivity.this);
		getUserFollowSchoolList();
	}

	@Override
	protected void setListener() {
		// 设置监听
		back_img.setOnClickListener(this);
	}

	private void getUserFollowSchoolList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserFollowSchoolList";
		vo.context = context;
		vo.jsonParser = new SchoolParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		// The dialog is closed in both processData and processView, so whichever callback arrives
		// removes it.
		showProgressDialog("加载数据中...");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Any result that is not a list is treated as a message and shown as a toast
				// through toString().
				if (paramObject instanceof ArrayList<?>) {
					@SuppressWarnings("unchecked")
					ArrayList<School> schools = (ArrayList<School>) paramObject;
					// On an empty page, ll_empty is shown only when nothing has been loaded at
					// all; for example, if page 1 gave 25 schools and page 2 gives none, the 25
					// stay visible and ll_empty stays hidden, though the toast still appears.
					if( schools.size()==0){
						ll_empty.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
						String str1="<font color=\"#ff5730\">duang！！</font>";
						String str2="<font color=\"#4d4f59\">好忧伤！您还没有关注的学校.还等什么，赶紧去关注吧.(^o^)</font>";
						tvTips.setText(Html.fromHtml(str1+str2));
						CommUtil.showToastMessage(context, "无关注的学校了!");
						gridView.setVisibility(View.VISIBLE);
					}else{
						ll_empty.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						all.addAll(schools);
					}
					// Update() is called in both branches, so the grid always redraws from `all`
					// after a list response.
					adapter.Update();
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

	/**
	 * 触发 关注
	 */
	private void pubSubSchool(final School school,final TextView btnStatue) {
		// The school is identified to the server by its name; only the viewer's token and userId
		// go with it.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "pubSubSchool";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("schoolName", school.getSchoolName());
		showProgressDialog("正在发送请求...");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					// Only an ack of "200" counts as success; the School is then marked "1" and
					// the tapped button is given the same followed style that getView uses, so it
					// stays correct when rows are recycled.
					if (common.getAck().equals("200")) {
						school.setFollowed("1");
						btnStatue.setText("取消关注");
						btnStatue.setTextColor(Color.parseColor("#f85757"));
						btnStatue.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_un_follow));
						CommUtil.showToastMessage(UserNoticeSchoolListActivity.this, "关注成功");
					} else {
						CommUtil.showToastMessage(UserNoticeSchoolListActivity.this,
								"关注失败");
					}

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
	
	
	/**
	 *取消关注
	 */
	private void cancelPubSubSchool(final School school,final TextView btn) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "cancelPubSubSchool";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("schoolName", school.getSchoolName());
		showProgressDialog("正在发送请求...");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			@SuppressLint("NewApi")
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					if (common.getAck().equals("200")) {
						// Marking the School "0" makes the next getView and the next click treat
						// it as not followed.
						school.setFollowed("0");
						btn.setText("\t+关注\t");
						btn.setTextColor(Color.parseColor("#71bb44"));
						btn.setBackground(getResources().getDrawable(
								R.drawable.bg_follow));
						
						
						CommUtil.showToastMessage(UserNoticeSchoolListActivity.this, "取消关注成功");
					} else {
						CommUtil.showToastMessage(UserNoticeSchoolListActivity.this,
								"关注失败");
					}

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
	public void onClick(View v) {
		// 点击事件监听
		switch (v.getId()) {
			case R.id.back_img:
			   finish();
			   break;
			   default:
			   break;
			 }
	}
	/**
	 * Inner class, so it uses the activity's getResources(), pubSubSchool and cancelPubSubSchool
	 * directly.
	 */
	class FollowSchoolAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<School> follows;
		Engine engine;

		/**
		 * Only calls notifyDataSetChanged(); it is needed after every change to `all`, because the
		 * adapter holds that same list rather than a copy.
		 */
		public void Update() {

			notifyDataSetChanged();

		}

		public FollowSchoolAdapter(ArrayList<School> follows, Context context) {
			super();
			this.follows = follows;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			engine = Engine.getInstance();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (follows == null) ? 0 : follows.size();
		}

		@Override
		public Object getItem(int position) {

			return follows.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A row view is inflated only when none is recycled; its holder is stored in the
			// view's tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.school_item, null);
				holder.schoolName = (TextView) convertView
						.findViewById(R.id.school_name);
				holder.schoolTxtBtn = (TextView) convertView
						.findViewById(R.id.school_notice_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			School follow = follows.get(position);
			holder.schoolName.setText(follow.getSchoolName());
            // Only the value "0" means not followed; any other value, "1" included, gets the
            // followed style.
            if(follow.getFollowed().equals("0")){//未关注
            	holder.schoolTxtBtn.setText("+关注");
            	holder.schoolTxtBtn.setTextColor(Color.parseColor("#71bb44"));
            	holder.schoolTxtBtn.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_follow));
            }else{//已关注
            	holder.schoolTxtBtn.setText("取消关注");
            	holder.schoolTxtBtn.setTextColor(Color.parseColor("#f85757"));
            	holder.schoolTxtBtn.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_un_follow));
            }
			// The tag is reset on every bind, so a recycled button always acts on the School it
			// currently shows.
			holder.schoolTxtBtn.setTag(follow);
			holder.schoolTxtBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					School tagSchool = (School) v.getTag();
					// A School marked "0" is followed on click; any other case is sent to the
					// unfollow path.
					if(tagSchool != null && tagSchool.getFollowed().equals("0")){
						pubSubSchool(tagSchool,(TextView)v);
					}else{
						cancelPubSubSchool(tagSchool,(TextView)v);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {

			TextView schoolName;
			TextView schoolTxtBtn;

		}
	}
	
}
