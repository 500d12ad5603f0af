/*
 * Lists the user's withdrawal history from "money/getUserApplyWithDrawHistory" in an XListView,
 * with pull-to-refresh and load-more paging. loadViewLayout must run before findViewById, because
 * it sets engine, which the first request started in findViewById uses. Each response is appended
 * to `all`, which is shared with the adapter; page 1 replaces the list's contents. The modify time
 * of the last record loaded is kept in recentTime and sent with later pages. A placeholder
 * replaces the list whenever `all` is empty.
 */
package com.gallalix.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.WithdrawRecordAdapter;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.WithdrawRecord;
import com.gallalix.parser.WithdrawRecordParser;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提现记录
 */
public class WithdrawRecordActivity extends BaseActivity implements GlobalConstant,XListView.IXListViewListener{

	private Engine engine;
	private ImageView ivBack;
	private TextView tvTitle;
	private XListView recordList;
	private WithdrawRecordAdapter adapter;
	private int pageIndex = 1;
	private int pageSize = 25;
	private List<WithdrawRecord> all = new ArrayList<WithdrawRecord>();
	private Handler mHandler = new Handler();
	private LinearLayout ll_no_data;
	private TextView tv_no_data;
	/**
	 * Set from the last record of each non-empty page and sent only with requests for pages after
	 * the first.
	 */
	private String recentTime;
	
	@Override
	protected void loadViewLayout() {
		// 加载布局
		setContentView(R.layout.activity_record);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		// 找控件
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		recordList = (XListView) findViewById(R.id.recordList);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setText("您还没有过提现");
		getUserApplyWithDrawHistory(pageIndex, pageSize);
		// Load-more stays off until a full page arrives.
		recordList.setPullLoadEnable(false);
		adapter=new WithdrawRecordAdapter(this, all);
		recordList.setAdapter(adapter);
		recordList.setXListViewListener(this, 25);
	}
	
	/**
	 * The parameters shadow the fields, so the callback's checks use the page number of this
	 * request, not the field's value when the response arrives.
	 */
	private void getUserApplyWithDrawHistory(int pageIndex,int pageSize){
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "money/getUserApplyWithDrawHistory";
		vo.context = context;
		vo.jsonParser = new WithdrawRecordParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("pageIndex", pageIndex+"");
		vo.requestDataMap.put("pageSize", pageSize+"");
		// On the first request recentTime is still null, so it is not sent even when the page is
		// above 1.
		if(pageIndex!=1&&recentTime!=null) vo.requestDataMap.put("recentTime", recentTime);
		super.getDataFromServer(vo, new DataCallback<Object>() {
			
			@Override
			public void processView() {
			}

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof WithdrawRecord) {
				} else {
					closeProgressDialog();
					@SuppressWarnings("unchecked")
					List<WithdrawRecord> withdrawRecords = (List<WithdrawRecord>) paramObject;
					if(withdrawRecords!=null){
						// Clearing on page 1 makes a refresh replace the list instead of
						// duplicating it.
						if(pageIndex==1) all.clear();
						if(!withdrawRecords.isEmpty()){
							all.addAll(withdrawRecords);
							adapter.updata(all);
								// A page shorter than pageSize means no more data: 25 records turn
								// load-more on, 10 turn it off.
								if (withdrawRecords.size() < pageSize) {
									recordList.setPullLoadEnable(false);
								} else {
									recordList.setPullLoadEnable(true);
								}
								recentTime=withdrawRecords.get(withdrawRecords.size()-1).getModifyTime();
						}
							
					}
					// The list and the placeholder are switched on the total in `all`, not on this
					// page, so an empty later page keeps earlier records visible.
					if(all.isEmpty()){
						recordList.setVisibility(View.GONE);
						ll_no_data.setVisibility(View.VISIBLE);
					}
					else{
						recordList.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		// 业务逻辑处理
		tvTitle.setText("提现记录");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		// 设置监听
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 点击事件监听
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The field is reset at once, but the request runs 1000 ms later on mHandler.
		pageIndex=1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserApplyWithDrawHistory(pageIndex, pageSize);
				recordList.setRefreshTime("刚刚更新");
				recordList.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Here the page is advanced inside the delayed task, just before the request for
				// it.
				pageIndex++;
				getUserApplyWithDrawHistory(pageIndex,pageSize);
					recordList.stopLoadMore();
			}
		}, 1000);
	}
}
