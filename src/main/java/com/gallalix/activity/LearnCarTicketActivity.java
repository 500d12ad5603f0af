/*
 * Lists the user's driving-lesson coupons in two tabs, or lets the caller's user pick one coupon
 * from a list passed in. Without a "coupon" extra, it fetches the status-0 list and fetches the
 * status-1 list the first time that tab is chosen. Each response is cached in useList or
 * unuseList, so later tab switches reuse it without a request. With a "coupon" extra, the tab
 * header is hidden and the passed list goes to the adapter with couponItem in mode 2. Tapping a
 * row then returns that coupon as the result.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.CarTicketAdapter;
import com.gallalix.model.Coupon;
import com.gallalix.model.CouponItem;
import com.gallalix.parser.CouponParser;
import com.gallalix.view.NoScrollListView;
import com.gallalix.vo.RequestVo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class LearnCarTicketActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title;
	private NoScrollListView listView;//学车券listview
	private LinearLayout ll_tip1;
	private LinearLayout ll_title;//学车券分类标题
	private TextView tv_use;// 未使用，默认可用
	private TextView tv_unuse;// 已使用，默认不可用
	
	/**
	 * Every request asks for page 1 with 10 items; pageIndex is not changed anywhere here.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int status = 0;//0 未使用
	
	private CarTicketAdapter adapter;
	private Engine engine;
	/**
	 * Per-tab cached results; null means that tab has not been fetched successfully yet.
	 */
	List<CouponItem> useList,unuseList;
	
	/**
	 * Message 1 is sent after the first tab's list is shown; handleMessage takes no action for it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void loadViewLayout(){
		setContentView(R.layout.activity_carticket);
	}
	@Override
	protected void findViewById(){
		iv_back = (ImageView) findViewById(R.id.back_img);
		tv_title = (TextView) findViewById(R.id.title_tv);
		
		ll_tip1 = (LinearLayout) findViewById(R.id.ll_tip1);
		ll_title = (LinearLayout) findViewById(R.id.title);
		tv_use = (TextView) findViewById(R.id.tv_use);
		tv_unuse = (TextView) findViewById(R.id.tv_unuse);
		listView = (NoScrollListView) findViewById(R.id.lv_ticket);
	}
	@Override
	protected void setListener(){
		iv_back.setOnClickListener(this);
		tv_use.setOnClickListener(this);
		tv_unuse.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// The tip row shows only on the first tab. The list is fetched once, and later taps reuse
		// useList.
		case R.id.tv_use:
			ll_tip1.setVisibility(View.VISIBLE);
			tv_use.setSelected(true);
			tv_unuse.setSelected(false);
			status = 0;
			if (useList==null) {
				getMyCouponList();
			}else {
				mHandler.sendEmptyMessage(1);
				adapter.update(useList, status);
			}
			
			break;
		case R.id.tv_unuse:
			ll_tip1.setVisibility(View.GONE);
			tv_use.setSelected(false);
			tv_unuse.setSelected(true);
			status = 1;
			if (unuseList==null) {
				getMyCouponList();
			}else {
				adapter.update(unuseList, status);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	private CouponItem couponItem;
	private Coupon coupon;
	@Override
	protected void processLogic(){
		iv_back.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.carticket));
		engine = Engine.getInstance();
		
		tv_use.setSelected(true);
		adapter = new CarTicketAdapter(context);
		listView.setAdapter(adapter);
		
		// Both extras are optional; a non-null coupon switches the screen to picking mode.
		coupon = (Coupon) getIntent().getSerializableExtra("coupon");
		couponItem = (CouponItem) getIntent().getSerializableExtra("couponItem");
		if (coupon!=null) {//从传入的学车券中选择并返回
			ll_title.setVisibility(View.GONE);
			adapter.update(coupon.getCouponList(),couponItem,2);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					// Position indexes the passed coupon's list directly, which matches the list
					// given to the adapter above.
					intent.putExtra("couponItem", (Serializable)coupon.getCouponList().get(position));
					// RESULT_OK, with the chosen item under "couponItem", hands it back to the
					// caller.
					setResult(RESULT_OK,intent);
					finish();
				}
			});
		}else {
			getMyCouponList();//获取学车券列表
		}
	}
	
	/**
	 * 获取学车券
	 */
	private void getMyCouponList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/getMyCouponList";
		requestVo.context = context;
		requestVo.jsonParser = new CouponParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		// userId and token are sent only when both exist.
		if (userId!=null&&token!=null) {
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		
		// Captured at send time because status can change while the request is in flight.
		final int reqStatus = status;
		requestVo.requestDataMap.put("status", reqStatus+"");
		requestVo.requestDataMap.put("pageIndex", pageIndex+"");
		requestVo.requestDataMap.put("pageSize", pageSize+"");
		
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processView() {}
			@Override
			public void processData(Object paramObject, boolean isNewOrder) {
				// A non-Coupon response leaves the cache and adapter unchanged, so the next tap on
				// that tab requests it again.
				if(paramObject instanceof Coupon){
					Coupon coupon = (Coupon) paramObject;
					// The list is stored under the status the request was sent with, and shown
					// only if that tab is still selected.
					if (reqStatus==0) {//未使用
						useList = coupon.getCouponList();
						if (status==reqStatus) {
							adapter.update(useList,status);
							mHandler.sendEmptyMessage(1);
						}
					}else {
						unuseList = coupon.getCouponList();
						if (status==reqStatus) {
							adapter.update(unuseList,status);
						}
					}
				}
			}
		});
		
	}

}
