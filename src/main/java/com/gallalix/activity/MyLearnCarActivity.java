/*
 * Shows the signed-in user's driving-lesson orders in a pull-to-refresh list that is paged by
 * pageIndex and by a recentTime cursor taken from the last order of a full page. processLogic
 * wires up the adapter, registers LearnReceiver for refreshAction and makes the first request.
 * onRefresh and onLoadMore change the paging state and rerun getMyStudyOrderList after one second.
 * Each list response replaces or extends allOrders, switches between the list and the empty-state
 * layout, and broadcasts a clear of the unread-order marker. A refreshAction broadcast that
 * carries a qualifying bonus reveals the WeChat share panel before the list reloads.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.MyLearnCarActivityAdapter;
import com.gallalix.constant.Constant;
import com.gallalix.model.Order;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.MyStudyOrderParse;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.view.StrokeTextView;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的学车界面
 */
public class MyLearnCarActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView back_img;
	private TextView title_tv;
	private TextView tvTitleRight;
	private XListView lv_my_car;
	private LinearLayout ll_have_no;
	private TextView tv_show;
	/**
	 * Page 1 tells the response handler to replace allOrders; any later page appends to it.
	 */
	private int pageIndex = 1;
	private MyLearnCarActivityAdapter adapter;
	/**
	 * The same list is handed to the adapter and read by the item click handler, so the list rows
	 * and the orders stay in step.
	 */
	private List<Order> allOrders = new ArrayList<Order>();
	private LearnReceiver learnReceiver=new LearnReceiver();
	/**
	 * Action this screen listens for; hourTrainOrderUnTrainingbyStudent also broadcasts it after a
	 * successful call.
	 */
	public static final String refreshAction = "MyLearnCarActivity";
	private Handler mHandler = new Handler();
	private ImageView iv_haveno_pic;
	private Engine engine;
	/**
	 * Modify time of the last order in the latest full page; null sends the request without a
	 * cursor.
	 */
	private String recentTime = null;
	private StrokeTextView tv_usecash;
	private ImageView iv_close;
	/**
	 * A response shorter than this is taken as the last page and turns load-more off.
	 */
	private int pageSize=25;
	/**
	 * Only the first request shows the progress dialog; later loads rely on the list's own refresh
	 * indicators.
	 */
	private boolean isFirstCome=true;

	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_learn_car);
		engine=Engine.getInstance();
	}

	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		back_img.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		tvTitleRight.setVisibility(View.VISIBLE);
		title_tv.setText("我的学车");
		lv_my_car = (XListView) findViewById(R.id.lv_my_car);
		ll_have_no = (LinearLayout) findViewById(R.id.ll_have_no);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show.setText("您还没有学车订单,现在学车优惠多多赶紧报名...");
		iv_haveno_pic = (ImageView) findViewById(R.id.iv_haveno_pic);
		iv_haveno_pic.setImageDrawable(getResources().getDrawable(
				R.drawable.iv_cry));
		tv_usecash = (StrokeTextView) findViewById(R.id.tv_usecash);// 使用了
		iv_close = (ImageView) findViewById(R.id.iv_close);
		btn_share = (Button) findViewById(R.id.btn_share);
		ll_share = (FrameLayout) findViewById(R.id.ll_share);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_share:
			// If the WeChat client is not valid, the user is sent to the download page in a
			// browser and nothing is shared.
			Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			if (!wechat.isClientValid()) {
				CommUtil.showToastMessage(context,
						"您还没安装微信客户端，请自行下载");
				Uri uri = Uri.parse("http://weixin.qq.com/m");
				Intent wintent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(wintent);
				break;
			}
			new ShareUtil(this);
			// The share text uses the absolute value of bonus, so "-30" becomes 30; bonus is set
			// by LearnReceiver, which shows this panel only when bonus is present.
			ShareUtil.showWechatComment(
					context,
					this.getString(
							R.string.share_content1,
							new StringBuilder(String.valueOf(Math.abs(Integer
									.parseInt(bonus)))).toString()), null, 10,
					engine.getUserId(context),false);
			break;
		case R.id.iv_close:
			ll_share.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public void shareResult() {
		ll_share.setVisibility(View.GONE);
		CommUtil.showToastMessage(this, "分享成功");
	}

	private FrameLayout ll_share;
	private Button btn_share;
	@Override
	protected void processLogic() {
		// Load-more stays off until a response returns a full page of pageSize orders.
		lv_my_car.setPullLoadEnable(false);
		adapter = new MyLearnCarActivityAdapter(allOrders, this);
		lv_my_car.setXListViewListener(this, 12);
		lv_my_car.setAdapter(adapter);
		IntentFilter filter = new IntentFilter(refreshAction);
		// Registered once here and unregistered in onDestroy.
		registerReceiver (learnReceiver,filter);
		getMyStudyOrderList();
		lv_my_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyLearnCarActivity.this,
						OrderDetailActivity.class);
				// Position 0 is the XListView header, so row n maps to allOrders index n-1; taps
				// on the header are ignored.
				if (position-1 >= 0) {
					Order order = allOrders.get(position - 1);
					intent.putExtra("order", order);
					startActivity(intent);
				}
			}
		});
	}

	protected void setListener() {
		back_img.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	public void onRefresh() {
		// Clearing the cursor and resetting to page 1 makes the next response replace allOrders.
		recentTime = null;
		pageIndex = 1;
		// stopRefresh runs as soon as the request is issued, not when its response arrives.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getMyStudyOrderList();
				lv_my_car.setRefreshTime("刚刚更新");
				lv_my_car.stopRefresh();
			}
		}, 1000);
	}

	public void onLoadMore() {
		// Incremented before the request so the response handler sees a page above 1 and appends.
		pageIndex ++;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getMyStudyOrderList();
				lv_my_car.stopLoadMore();
			}
		}, 1000);
	}


	public void getMyStudyOrderList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/getMyStudyOrderList";
		vo.context = context;
		vo.jsonParser = new MyStudyOrderParse();
		vo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(this);
		String token = engine.getToken(this);
		// userId and token are added only when both exist; paging fields and LocateCity are always
		// sent.
		if( userId != null && token != null ){
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}
		vo.requestDataMap.put("pageIndex", pageIndex+"");
		if(recentTime != null){
			vo.requestDataMap.put("recentTime", recentTime);
		}
		vo.requestDataMap.put("pageSize", pageSize+"");
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this));

		if( isFirstCome ){
			showProgressDialog(getString(R.string.LoadContent));
			isFirstCome=false;
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Any non-list result is treated as an error message and shown as a toast.
				if (paramObject instanceof ArrayList) {
					List<Order> oders = (ArrayList<Order>) paramObject;
					if( intentClear == null ){
						intentClear = new Intent(Constant.NEW_UNREADSTUDENTORDER_CLEAR);
					}
					// Each list response broadcasts the clear action; the intent is built once and
					// reused.
					sendBroadcast(intentClear);
					if (oders != null ) {
						int len = oders.size() ;
						// With 25 orders, recentTime becomes the 25th order's modify time and
						// load-more is enabled; with 10 orders, load-more is disabled and
						// recentTime keeps its old value.
						if( len < pageSize ){
							lv_my_car.setPullLoadEnable(false);
						}else{
							recentTime = oders.get(len-1).getModifyTime() ;
							lv_my_car.setPullLoadEnable(true);
						}
						if( pageIndex == 1 ){
							allOrders.clear();
						}
						allOrders.addAll(oders);
					}
					// An empty result on page 1 clears allOrders, so the empty-state layout with
					// the crying image replaces the list.
					if ((allOrders != null && !allOrders.isEmpty())) {
						if (lv_my_car.getVisibility() == View.GONE) {
							lv_my_car.setVisibility(View.VISIBLE);
							ll_have_no.setVisibility(View.GONE);
						}
					} else {
						ll_have_no.setVisibility(View.VISIBLE);
						lv_my_car.setVisibility(View.GONE);
					}
					adapter.updata(allOrders);
					adapter.notifyDataSetChanged();
					// Resets the stored unreadStudentOrderOld count to 0 after the orders have
					// been shown.
					PreferenceUtil.setPrefInt(MyLearnCarActivity.this,
							"user_info", 0,
							"unreadStudentOrderOld", 0);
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

	protected void onDestroy() {
		super.onDestroy();
		// The receiver is created when the field is set, so this check passes whenever the
		// activity was built.
		if (learnReceiver != null) {
			unregisterReceiver (learnReceiver);
		}
	}
	/**
	 * 取消已通知
	 * 
	 * @param orderId
	 */
	public void hourTrainOrderUnTrainingbyStudent(String orderId) {
		// Unlike getMyStudyOrderList, userId and token are put into the map without a null check;
		// a Common result broadcasts refreshAction, toasts and closes this screen.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/hourTrainOrderUnTrainingbyStudent";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(this);
		String token = engine.getToken(this);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("orderId", orderId);
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this) + "");
		showProgressDialog("正在提交...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					sendBroadcast(new Intent(refreshAction));
					CommUtil.showToastMessage(MyLearnCarActivity.this, "已经通知了教练");
					finish();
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
	private String bonus ;
	private Intent intentClear;
	/**
	 * Stores the broadcast bonus in the activity field that the share button reads later, and may
	 * show the share panel before it reloads the orders.
	 */
	class LearnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			bonus = intent.getStringExtra("bonus");
			// The panel appears for amounts of 500 or more or for any value containing "-": "600"
			// and "-20" show it, "100" does not.
			if (bonus != null
					&& (Double.parseDouble(bonus) >= 500 || bonus
							.contains("-"))) {
				ll_share.setVisibility(View.VISIBLE);
				// A "-" selects the use_yiyuan text and otherwise use_cash is used; both show the
				// absolute amount, so "-20" displays 20.
				if(bonus.contains("-")){
					tv_usecash.setText(MyLearnCarActivity.this.getString(R.string.use_yiyuan, new StringBuilder(String.valueOf(Math.abs(Integer.parseInt(bonus)))).toString() ));
				}else{
					tv_usecash.setText(MyLearnCarActivity.this.getString(R.string.use_cash, new StringBuilder(String.valueOf(Math.abs(Integer.parseInt(bonus)))).toString() ));
				}
			}
			// The list reloads on every broadcast, whether or not a bonus was present.
			getMyStudyOrderList();
		}
	}
}
