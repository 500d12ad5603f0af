/*
 * Lists schoolmates from "searchSchoolFellow", filtered by a graduating-class year picked from a
 * side list. getSchoolTimeList fills that list with one "届" label per year and preselects the
 * current year. Tapping a year resets to page 1 and reloads. Paging uses a cursor: a full page
 * stores its last user's id in recentId, later pages send it, and hasMore decides whether
 * load-more makes a request. The class-year adapter reads allSchoolTime and checkPosition, which
 * the item click listener updates.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.SchoolFellowsAdapter;
import com.gallalix.parser.SchoolFellowParse;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.SchoolFellow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的校友
 */
public class SchoolFellowActivity extends BaseActivity implements XListView.IXListViewListener{

	private ImageView back_img;
	private TextView title_tv;
	String recentTime;
	Engine engine;

	boolean hasMore = false;
	int pageIndex = 1;
	int pageSize = 20;

	private SchoolFellowsAdapter fellowsAdapter;
	private XListView xListView;

	private Handler mHandler;
	private TextView tvTtile;
	private ImageView right_img;
	private ListView listView_school_time;

	private String recentId;
	private int currentYear;

	private List<String> allSchoolTime = new ArrayList<String>();
	private List<SchoolFellow> all = new ArrayList<SchoolFellow>();

	String schoolTime;
	int checkPosition=0;
	private SchoolTimeAdapter schoolTimeAdapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_school_fellow);
	}
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		xListView = (XListView)findViewById(R.id.lv_newfriendslist);
		listView_school_time=(ListView)findViewById(R.id.lv_school_time);
		// This uses the same view id as title_tv, so the school name set later replaces the "new
		// friends" title.
		tvTtile = (TextView)findViewById(R.id.title_tv);
		right_img = (ImageView)findViewById(R.id.right_img);

	}
	public void onClick(View v) {
		CommUtil.hideSoftKeybord(this);
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		case R.id.right_img:
			Intent toAddFriend = new Intent(this,AddFriendsActivity.class);
			startActivity(toAddFriend);
			break;
		}
	}
	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getString(R.string.new_friends));
		
		final String schoolName =PreferenceUtil.getPrefString(context, "user_info", 0, "user_school_name", null);
		tvTtile.setText(schoolName);
		tvTtile.setVisibility(View.VISIBLE);
		right_img.setImageDrawable(getResources().getDrawable(R.drawable.tb_search));
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(this);
		engine = Engine.getInstance();
		mHandler = new Handler();
		schoolTimeAdapter = new SchoolTimeAdapter();
		listView_school_time.setAdapter(schoolTimeAdapter);
		// Must run before the first search. It sets schoolTime to the current year, which
		// searchSchoolFellow sends as its filter.
		getSchoolTimeList();
		fellowsAdapter = new SchoolFellowsAdapter(this, all);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(fellowsAdapter);
		xListView.setXListViewListener(this, 20);
		searchSchoolFellow(pageIndex, pageSize);
		listView_school_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent , View view, int position ,
					long id) {
				// checkPosition drives the highlight in SchoolTimeAdapter, so the adapter is
				// notified before the reload. Resetting pageIndex to 1 makes the reply clear the
				// old rows.
				checkPosition = position;
				schoolTime = allSchoolTime.get(position);
				schoolTimeAdapter.notifyDataSetChanged();
				pageIndex = 1;
				searchSchoolFellow(pageIndex, pageSize);
			}
		});
	}

	/**
	 * The parameters shadow the fields. The callback reads the parameter, so it clears the list
	 * only for the page-1 request it belongs to. Pages after the first also send recentId as the
	 * cursor.
	 */
	private void searchSchoolFellow(int pageIndex,int pageSize) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchSchoolFellow";
		vo.context = context;
		vo.jsonParser = new SchoolFellowParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		vo.requestDataMap.put("schoolTime", schoolTime);
		
		if(pageIndex != 1){
			vo.requestDataMap.put("recentId", recentId);
		}
		if(pageIndex==1){
			showProgressDialog(getString(R.string.LoadContent));
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if(paramObject instanceof ArrayList){
					@SuppressWarnings("unchecked")
					List<SchoolFellow> sfList = (ArrayList<SchoolFellow>)paramObject;					
					if(pageIndex == 1){
						all.clear();
					}
					
					// A short page marks the end; a full page keeps a cursor. Example: a 20-row
					// first page sets hasMore and sets recentId to row 20's id, and a 7-row second
					// page clears hasMore.
					if(sfList.size() < pageSize){
						hasMore = false;
					}else{
						hasMore = true;
						recentId = sfList.get(sfList.size()-1).getUserId();
					}
					all.addAll(sfList);
					fellowsAdapter.update(all);
					// This compares the total row count, not the size of this page. In the example
					// above, 27 rows stay at or above 20, so pull-to-load stays on and the next
					// load shows the no-more-data toast.
					if(fellowsAdapter.getCount() < pageSize){
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);
					}
				}else{
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}
	public void onRefresh() {
		pageIndex = 1;
		// The request runs after a one-second delay. The refresh header stops right after the
		// request is issued, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				searchSchoolFellow(pageIndex, pageSize);
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}
	public void onLoadMore() {
		// The page number advances here. The delayed task requests that page only when the last
		// page was full; otherwise it shows the no-more-data toast.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if(hasMore){//有更多才向服务器请求数据
					searchSchoolFellow(pageIndex, pageSize);
				}else{
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				xListView.stopLoadMore();
			}
		}, 1000);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key broadcasts "clear_unread_flag" before the default back handling.
			sendBroadcast(new Intent("clear_unread_flag"));
		}
		return super.onKeyDown(keyCode, event);
	};

	ViewHodTime vHodTime;

	/**
	 * Example: with current year Y, the loop adds Y届, (Y-1)届 and so on down to 1950届, Y-1949
	 * labels in all, newest first. Position 0 is therefore the current year, which matches the
	 * initial checkPosition of 0.
	 */
	private void getSchoolTimeList(){

			long currentTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String time = sdf.format(new Date(currentTime));
			currentYear = Integer.parseInt(time);
			schoolTime = currentYear+"届";
			int startYear =1950;
			for (int i=0;(currentYear-i)>=startYear;i++) {
				allSchoolTime.add((currentYear-i)+"届");
			}
			schoolTimeAdapter.notifyDataSetChanged();
	}

	class ViewHodTime{
		TextView tvTime;
	}
	/**
	 * vHodTime is a single field reused by every getView call. The holder stored in each row's tag
	 * is what binds a recycled row to its own TextView.
	 */
	class SchoolTimeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allSchoolTime.size();
		}

		@Override
		public Object getItem(int position) {
			return allSchoolTime.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//安卓优化ListView 
			if(convertView==null){
				vHodTime=new ViewHodTime();
				convertView=LayoutInflater.from(SchoolFellowActivity.this).inflate(R.layout.layout_lv_school_time_item, null);
				vHodTime.tvTime=(TextView)convertView.findViewById(R.id.tvTime);
				convertView.setTag(vHodTime);
			}else{
				vHodTime=(ViewHodTime)convertView.getTag();
			}
			
			// Recycled rows are restyled on every call, so only the row at checkPosition shows the
			// selected background.
			if(position ==checkPosition){
				vHodTime.tvTime.setBackground(getResources().getDrawable(R.drawable.selected_school_time_selected));
			}else{
				vHodTime.tvTime.setBackground(getResources().getDrawable(R.drawable.selected_school_time));
			}
			vHodTime.tvTime.setText(allSchoolTime.get(position));
			return convertView;
		}
	}

}
