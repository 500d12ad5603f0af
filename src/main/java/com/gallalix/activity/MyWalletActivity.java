/*
 * Shows the user's wallet: a header with the remaining balance and a paged list of money movements
 * loaded from "money/getMyWalletList". getMyWalletData sends each request, and its callback fills
 * the shared allWallets list. The callback also refreshes WalletAdapter and records recentTime and
 * sysTime for later use. Pull-to-refresh restarts at page 1 and clears recentTime. Load-more
 * increments pageIndex and passes recentTime, the modify time of the last loaded row, with the
 * request. Tapping the header's withdrawal area checks the last server time to either open
 * GetCrashApplyActivity or show a dialog.
 */
package com.gallalix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.DynamicAdapter;
import com.gallalix.model.App;
import com.gallalix.model.DynamicItem;
import com.gallalix.model.MyWallet;
import com.gallalix.model.MyWalletItem;
import com.gallalix.parser.MyWalletParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 我的钱包
 *
 */
public class MyWalletActivity extends BaseActivity implements XListView.IXListViewListener {


	private ImageView backImg, rightImg;// 返回，更多，
	private TextView titleText;// 头部标题
	
	private ArrayList<App> list = new ArrayList<App>();
	
	/**
	 * Runs on the main thread; used to delay refresh and load-more requests by 1000 ms.
	 */
	private Handler mHandler = new Handler();
	
	private int pageSize = 20;
	/**
	 * Pages are 1-based; page 1 replaces the list and any later page appends to it.
	 */
	private int pageIndex = 1;
	private boolean hasMore = false;
	
	private XListView xListView;
	
	private ArrayList<DynamicItem> dynamicList;
	
	/**
	 * Backing data for WalletAdapter, which reads this field on every call, so reassigning it in
	 * the callback is picked up.
	 */
	private ArrayList<MyWallet> allWallets;
	
	private DynamicAdapter dynamicAdapter;
	private View headView;
	private TextView tvRemainIncome;
	private LinearLayout ll_get_monkey;
	private WalletAdapter walletAdapter;
	private ImageView withdrawals_btn;
	private TextView tvTips;
	
	private LinearLayout ll_empty;
	
	private Engine engine;
	/**
	 * Raw balance string from the server; it is also forwarded unformatted to the withdrawal
	 * screen.
	 */
	private String remainIncome;
	Dialog myDialog;
	
	/**
	 * Server time from the latest response; onClick uses it to decide whether withdrawal may
	 * start.
	 */
	private long sysTime;
	
	public static int witchPageSelect = 0;
	
	/**
	 * Static, so the value is kept across instances of this activity; onRefresh clears it before
	 * reloading page 1.
	 */
	public static String recentTime = null;
	
	/**
	 * True from onCreate until onDestroy; being static, it can be read without a reference to the
	 * activity.
	 */
	public static boolean isInit = false;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mywallet);
		
		initDate();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInit = true;
	}

	@Override
	protected void findViewById() {
		engine = Engine.getInstance();
		xListView = (XListView) findViewById(R.id.lv_myWallet);
		xListView.setPullLoadEnable(true);
		headView = LayoutInflater.from(this).inflate(R.layout.layout_header_mywallet, null);
		// The header is added before setAdapter, which older ListView versions require.
		xListView.addHeaderView(headView);
		ll_get_monkey = (LinearLayout) headView.findViewById(R.id.ll_get_monkey);
		tvRemainIncome = (TextView) headView.findViewById(R.id.tvRemainIncome);
		allWallets = new ArrayList<MyWallet>();
		walletAdapter = new WalletAdapter();
		xListView.setAdapter(walletAdapter);
		xListView.setXListViewListener(this, 7);
		// Load-more starts off. Each response switches it on when a full page came.
		xListView.setPullLoadEnable(false);
		
		// The first page is requested as soon as the views are found.
		getMyWalletData(pageIndex,pageSize);
	}

	private void initDate() {
		backImg = (ImageView) findViewById(R.id.back_img);
		rightImg = (ImageView) findViewById(R.id.right_img);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("我的钱包");
		titleText.setTextColor(getResources().getColor(R.color.me));
		backImg.setVisibility(View.VISIBLE);

		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews(View view) {
		
	}
	
	/**
	 * 我的钱包数据列表
	 * @param pageIndex
	 * @param pageSize
	 */
	private void getMyWalletData(final int pageIndex,final int pageSize){
		
		RequestVo vo = new RequestVo();
		vo.requestUrl = "money/getMyWalletList";
		vo.context = context;
		vo.jsonParser = new MyWalletParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		// recentTime is sent only for pages after the first, so a fresh load is never filtered by
		// an old cursor.
		if (pageIndex!=1) {
			if (recentTime!=null) {//判断时间是否为空，不为空则把加载更多的时候，最后一条记录的modifyTime 放到入参当中
				vo.requestDataMap.put("recentTime", recentTime);
			}
		}
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean isSuccess) {
				// Any other result object is treated as an error message and shown as a toast.
				if(paramObject instanceof MyWalletItem){
					MyWalletItem wallet = (MyWalletItem) paramObject;
					if (wallet.getRemainIncome()!=null) {
						 DecimalFormat fnum = null;//格式化钱的显示，保留两位小数
						 if (fnum == null){
							 fnum = new DecimalFormat("###,###,##0.00");
						 }     
						remainIncome = wallet.getRemainIncome();//首页显示的金额 
						if (remainIncome != null) {
							// Example: a balance of "1234567.5" is shown as "¥1,234,567.50"; a
							// non-numeric string makes parseDouble throw.
							tvRemainIncome.setText("¥"+fnum.format(Double.parseDouble(remainIncome)));
						}
						
					}
					
					if (pageIndex==1) {
						allWallets.clear();
						allWallets = wallet.getResultList();
						// A full first page (20 rows) turns load-more on, and a shorter page means
						// there is nothing more to fetch.
						xListView.setPullLoadEnable(allWallets.size() >= pageSize);
					}else{
						ArrayList<MyWallet> wallets = wallet.getResultList();
						if (wallets!=null) {
							// For example, if page 2 returns 7 rows, that is fewer than 20, so
							// load-more is switched off.
							if (wallets.size()<pageSize) {
								xListView.setPullLoadEnable(false);
							}else{
								xListView.setPullLoadEnable(true);
							}
							//加载全部数据
							allWallets.addAll(wallets);
						}
					}
					walletAdapter.notifyDataSetChanged();
					if(allWallets != null){
						int len = allWallets.size();
						if (len>0) {
							// The last row's modifyTime becomes the cursor for the next load-more
							// request, turned into a string by concatenation.
							recentTime = allWallets.get(len-1).getModifyTime()+"";
						}
					}
					sysTime = wallet.getSysTime();
				}else{
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			
			@Override
			public void processView() {
				
			}
		});
	}
	
	@Override
	protected void processLogic() {

	}
	
	@Override
	public void onRefresh() {
		// After one second this resets to page 1, and stopRefresh is called as soon as
		// getMyWalletData returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recentTime = null;
				pageIndex = 1;
				getMyWalletData(pageIndex, pageSize);
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// pageIndex advances at once, before the delayed request is sent.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyWalletData(pageIndex, pageSize);
				xListView.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isInit = false;
	}
	
	@Override
	protected void setListener() {
		ll_get_monkey.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_get_monkey:
			// GetCrashApplyActivity opens only when Utils.getWeekDayInt returns 2 for the last
			// server time; otherwise the notice dialog is shown.
			if(Utils.getWeekDayInt(sysTime) == 2){
				Intent intent = new Intent(this,GetCrashApplyActivity.class);
				intent.putExtra("remainIncome", remainIncome);
				startActivity(intent);
			}else{
				showDialog();
			}
			break;

		default:
			break;
		}
		
	}
	
	private void showDialog() {
		// A new Dialog is built on each tap and stored in myDialog so the cancel button and touch
		// listener can dismiss it.
		myDialog = new Dialog(this, R.style.Custom_Progress);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_with_crash, null);
		myDialog.setContentView(view);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myDialog != null) {
					myDialog.dismiss();
				}

			}
		});
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setCancelable(true);
		myDialog.show();
		// Any touch on the dialog's content dismisses it; returning false lets the touch continue
		// to the view.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				return false;
			}
		});
	}
	
	class WalletAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allWallets.size();
		}

		@Override
		public Object getItem(int position) {
			return allWallets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// vh is an activity field, rebound on each call either to a new holder or to the
			// recycled view's tag.
			if (convertView == null) {
				vh = new ViewHold();
				convertView = getLayoutInflater().inflate(R.layout.layout_mywallet_item, null);
				vh.tvType = (TextView) convertView.findViewById(R.id.tvType);
				vh.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
				vh.tvClass = (TextView) convertView.findViewById(R.id.tvClass);
				vh.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				vh.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				vh.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				
				convertView.setTag(vh);
			} else {

				vh = (ViewHold) convertView.getTag();
			}
			
			boolean isShow = false;
			MyWallet myWallet = allWallets.get(position);
			
			String type = myWallet.getType();//钱包类型
			if (type!=null) {
				String datatype = type.trim();
				// A withdrawal type is shown alone; a two-character type gets two tabs before the
				// dash and longer types get one, keeping the dash roughly aligned.
				if ("提现".equals(datatype)) {
					vh.tvType.setText(type);
				} else if(datatype.length() == 2){
					vh.tvType.setText(type+"\t\t"+"—");
				} else {
					vh.tvType.setText(type+"\t"+"—");
				}
			}
			
			vh.tvNickname.setText(replacestr(myWallet.getType(),myWallet.getNickName()));//呢称
			String trainType = myWallet.getTrainType();//训练马类型：0：C2 1：C1
			if (trainType!=null) {
				// trainType "1" prefixes "C1", any other non-null value prefixes "C2", and null
				// shows the content alone; withdrawal rows get "" through replacestr.
				if (trainType.equals("1")) {
					
					String c1 = myWallet.getContent();
					vh.tvClass.setText(replacestr(myWallet.getType(),"C1"+"\t"+c1));
				} else {
					String c2 = myWallet.getContent();
					vh.tvClass.setText(replacestr(myWallet.getType(),"C2"+"\t"+c2));
				}
			} else {
				String content = myWallet.getContent();
				vh.tvClass.setText(replacestr(myWallet.getType(),content));
			}
			 //时间
			if (sdf == null) {
				sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
			}
			long modify = myWallet.getModifyTime();
			// modifyTime is in seconds and Date needs milliseconds. A value of 0 clears the time
			// text.
			if (modify!=0) {
				vh.tvTime.setText(sdf.format(new Date(modify*1000)));
			} else {
				vh.tvTime.setText("");
			}
			//金额 
			
			 BigDecimal monkeyAfter = new BigDecimal(myWallet.getMoneyAfter());//变动后金额
			 BigDecimal moneyBefore = new BigDecimal(myWallet.getMoneyBefore());//变动前金额
			
			if (monkeyAfter.compareTo(moneyBefore)==0) {//金额无变动显示0.00
				vh.tvMoney.setText("¥"+"0.00");
			}else if (monkeyAfter.compareTo(moneyBefore)<0){//若变动金额为负数，则显示为负，则显示“-”
				
				isShow = false;
				vh.tvMoney.setText("-"+"¥" +getFormatMoney(monkeyAfter.subtract(moneyBefore).abs().toString()));
			}else{//若变动金额为正数，则不带符号显示
				isShow = true;
				vh.tvMoney.setText("¥"+getFormatMoney(monkeyAfter.subtract(moneyBefore)+""));
			}
			
			//状态显示
			
			String isRefund = myWallet.getIsRefundToThirdTool();//0：未退款 1：已退款
			// Rows without trainType show a green status. For withdrawals replacestr returns "",
			// which is not "已奖励", so the text is set to "". The reward text appears only when the
			// amount increased.
			if (trainType==null) {
				String status = replacestr(myWallet.getType(),"已奖励");
				if (status != null &&status.equals("已奖励")) {
					if (isShow) {
						vh.tvStatus.setText(status);
					}else{
						vh.tvStatus.setText("");
					}
					
				} else {
					vh.tvStatus.setText(status);
				}
				
				vh.tvStatus.setTextColor(Color.parseColor("#56BC18"));
			}else{
				
				// For training rows, "1" shows the refunded status in red and any other value
				// shows payment success in grey.
				if (isRefund.equals("1")) {//退款：已退款
					vh.tvStatus.setText(replacestr(myWallet.getType(),"已退回"));
					vh.tvStatus.setTextColor(Color.parseColor("#FF6161"));
				} else {
					vh.tvStatus.setText(replacestr(myWallet.getType(),"支付成功"));
					vh.tvStatus.setTextColor(Color.parseColor("#A4A3A3"));
				}
			}
			
			return convertView;
		}
		    
	}
	private SimpleDateFormat sdf;
	ViewHold vh;
	class ViewHold{
		
		TextView tvType;//钱包类型
		TextView tvNickname;//呢称
		TextView tvClass;//训练马类型：0：C2 1：C1
		TextView tvStatus;
		TextView tvMoney;
		TextView tvTime;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns "" for a withdrawal type (after trimming) and the given value otherwise, including a
	 * null value.
	 */
	private String replacestr(String type,String value) {
		String result = "";
		if (type != null && ("提现".equals(type.trim())) ) {
			 result = "";
		}else{
			result = value;
		}
		return result;
	}
	DecimalFormat df;
	String formattedMoney;
	/**
	 * Parses the string and formats it with grouping and two decimals, for example "19.5" becomes
	 * "19.50"; the formatter is created once and the result is also kept in formattedMoney.
	 */
	private String getFormatMoney(String money) {
		 //格式化钱的显示，保留两位小数
		 if (df == null){
			 df = new DecimalFormat("###,###,##0.00");
		 }     
    	 Double data = Double.parseDouble(money);
    	 formattedMoney = df.format(data);
		return formattedMoney;
	}
}
