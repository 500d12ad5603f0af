/*
 * Shows the details of one driving-lesson order. The serialized order passed in the intent
 * supplies the order id and the service type. loadViewLayout uses the service type to choose
 * between a per-hour card and a flat-package card, then requests order/getOrderDetail. The
 * response callback caches the trainer's id, name, avatar and phone for the message and call
 * buttons. It then calls showAllView, which fills a card, appends it to ll_time_or, and writes the
 * order number, order time and payment time. Those text views come from findViewById, so their
 * lookup must have happened before the response arrives.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.Order;
import com.gallalix.model.OrderInfo;
import com.gallalix.model.StartTime;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.OrderInfoParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener ,GlobalConstant {
	private String orderId;
	private TextView tv_order_no, tv_order_time, tv_order_paytime,ll_btn;
	private ImageView ivBack;
	private LinearLayout ll_time_or, ll_send_msg, ll_call;
	private TextView title_tv;
	ImageLoader mImageLoader;
	Engine engine;
	// 是否是时间
	private Boolean isTimeType = false;
	// 判断时间 还是 金额的布局
	private LayoutInflater inflater;
	private OrderInfo orderInfo;
	/**
	 * Trainer fields stay empty strings until the detail response arrives, so tapping message or
	 * call before then passes empty values on.
	 */
	private String tUserId = "",tNickName = "",tHeadImg = "",tPhoneNum = "";
	// 获取订单详细信息
	private void getOrderDetail() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/getOrderDetail";
		vo.context = this;
		vo.jsonParser = new OrderInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("orderId", orderId);
		vo.requestDataMap.put("LocateCity",  engine.getLocationCity(this));
		// On success the parsed object is an OrderInfo; any other non-null result is shown through
		// its toString, and null shows a generic failure message.
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if(paramObject  != null && paramObject instanceof OrderInfo){
					OrderInfo orderInfo = (OrderInfo) paramObject;
					tUserId = orderInfo.getTrainerInfo().getUserId();
					tNickName = orderInfo.getTrainerInfo().getNickName();
					tHeadImg = orderInfo.getTrainerInfo().getHeadImg();
					tPhoneNum = orderInfo.getTrainerInfo().getPhoneNum();
					showAllView(orderInfo);
				}else{
					CommUtil.showToastMessage(context,paramObject != null ? paramObject.toString() : "获取订单详情失败");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.ll_send_msg://私信
			// The chat screen receives a Friend built only from the cached trainer id, nickname
			// and avatar.
			Intent intent=new Intent(this,ChatActivity.class);
			Friend friend=new Friend();
			friend.setUserId(tUserId);
			friend.setNickName(tNickName);
			friend.setHeadImg(tHeadImg);
			intent.putExtra("friend", friend);
			startActivity(intent);
			break;
		case R.id.ll_call:
			// ACTION_CALL dials the cached number directly rather than opening the dialer, which
			// on Android requires the CALL_PHONE permission.
			Intent intentphone = new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel:" + tPhoneNum));
			startActivity(intentphone);
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_detail);
		ll_time_or = (LinearLayout) findViewById(R.id.ll_time_or);
		Order order = (Order) getIntent().getSerializableExtra("order");
		if (order != null) {
			orderId = order.getId();
		}
		TrainerInfo trainer = order.getTrainerInfo();
		// 获取订单中教练班级信息
		ClassInfo info = trainer.getClassInfo();
		int serviceType = Integer.parseInt(info.getServiceType());
		inflater = LayoutInflater.from(this);
		// Service types 501–700 use the time layout; for example 600 and 700 are the hour classes
		// in showClassAndSubject, while 500 falls to the package layout.
		if (500 < serviceType && serviceType <= 700) {
			isTimeType = true;
		} else {
			isTimeType = false;
		}
		engine = Engine.getInstance();
		getOrderDetail();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("学车详情");
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_paytime = (TextView) findViewById(R.id.tv_order_paytime);
		ll_send_msg = (LinearLayout) findViewById(R.id.ll_send_msg);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		ll_call.setOnClickListener(this);
		ll_send_msg.setOnClickListener(this);
	}
	
	private void showAllView(OrderInfo orderInfo) {
		TrainerInfo trainerInfo = orderInfo.getTrainerInfo();
		ClassInfo classInfo = trainerInfo.getClassInfo();
		// Re-read from the detail response for the class labels; the layout choice itself was
		// already fixed from the intent's order.
		int serviceType = Integer.parseInt(classInfo.getServiceType());

		View convertView = null;
		if (isTimeType) {// 时间
			convertView = inflater.inflate(
					R.layout.activity_my_learn_car_item_time, null);
			TextView tvTimesNum = (TextView) convertView
					.findViewById(R.id.tvTimesNum);
			TextView tvtotalMoney = (TextView) convertView
					.findViewById(R.id.tvtotalMoney);
			tvTimesNum.setText(orderInfo.getCount());
			tvtotalMoney
					.setText("￥"	+ Integer.parseInt(orderInfo.getCount()) * Float.parseFloat(classInfo.getPrice()));
			TextView tvTime1 = (TextView) convertView
					.findViewById(R.id.tvTime1);

			List<Integer> timeList = new ArrayList<Integer>();
			List<StartTime> allStartTime = orderInfo.getLearnTimeList();
			for (int i = 0; i < allStartTime.size(); i++) {
				int startTime = (int) allStartTime.get(i).getStartTime();
				timeList.add(startTime);
			}
			String ss = Utils.getTimeRange(timeList);

			// Spaces become double tabs and hyphens become tildes before the comma split below.
			ss = ss.replace(" ", "\t\t");
			ss = ss.replace("-", "~");

			StringBuffer sb = new StringBuffer();
			String[] times = ss.split(",");
			// Entries at even indexes end with a newline and odd ones are followed by tabs, so
			// "a,b,c" becomes "a\nb\t\tc\n".
			for (int i = 0; i < times.length; i++) {
				if (i % 2 == 0) {
					times[i] = times[i] + "\n";
				} else {
					times[i] = times[i] + "\t\t";
				}
				sb.append(times[i]);
			}
			tvTime1.setText(sb.toString());
		} else {
			isTimeType = false;
			convertView = inflater.inflate(R.layout.activity_my_learn_car_item,
					null);
		}
		// The list-item button, status block and dashed divider are hidden on this detail card.
		ll_btn = (TextView) convertView.findViewById(R.id.ll_btn);
		ll_btn.setVisibility(View.GONE);//隐藏按钮
		LinearLayout ll_show_status	=(LinearLayout) convertView.findViewById(R.id.ll_show_status);//隐藏状态
		ll_show_status.setVisibility(View.GONE);
		TextView ll_line_status = (TextView) convertView.findViewById(R.id.ll_line_status);//隐藏虚线块
		ll_line_status.setVisibility(View.GONE);
		
		CircularImage user_img = (CircularImage) convertView.findViewById(R.id.user_img);
		TextView tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
		RatingBar ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
		TextView tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
		// 平台补贴
		TextView tv_platform_subsidy = (TextView) convertView.findViewById(R.id.tv_platform_subsidy);
		TextView tvNumStar = (TextView) convertView.findViewById(R.id.tvNumStar);
		TextView tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		LinearLayout ll_time_notice = (LinearLayout) convertView.findViewById(R.id.ll_time_notice);
		TextView tv_time_notice = (TextView) convertView.findViewById(R.id.tv_time_notice);
		TextView tvClass = (TextView) convertView.findViewById(R.id.tvClass);
		TextView tvBan = (TextView) convertView.findViewById(R.id.tvBan);
		showClassAndSubject(serviceType, tvClass, tvBan);
		long unPayCancelSeconds = orderInfo.getUnPayCancelSeconds();
		long autoPaySeconds = orderInfo.getAutoPaySeconds();
		// When both countdowns are zero the notice is hidden; otherwise the unpaid-cancel
		// countdown takes precedence over the auto-pay one.
		if(unPayCancelSeconds == 0 && autoPaySeconds == 0){
			if (ll_time_notice.getVisibility() != View.GONE) {
				ll_time_notice.setVisibility(View.GONE);
			}
		}else{
			if(unPayCancelSeconds != 0){
				// Whole minutes, truncated: 150 seconds shows 2.
				long x = unPayCancelSeconds/60;
				tv_time_notice.setText("已经选择教练，请将学费预付到平台,否则订单将会在"
						+ x + "分钟" + "后自动取消");
			}else{
				// Splits seconds into days, hours and minutes; 90061 seconds gives 1 day, leaving
				// 3661, then 1 hour, leaving 61, then 1 minute.
				int day = (int) (autoPaySeconds / (60*60*24));
				int hour = (int)((autoPaySeconds - day*24*60*60) / (60*60));
				int min = (int)(autoPaySeconds - day*24*60*60 - hour*60*60)/60;
				tv_time_notice.setText("重要提示，请及时进行确认付款或拒绝付款操作，如果没有操作，"
						+ day + "天" + hour + "小时" + min + "分钟" + "后系统会视同您已同意支付");
			}
			if (ll_time_notice.getVisibility() != View.VISIBLE) {
				ll_time_notice.setVisibility(View.VISIBLE);
			}
		}
		// The image loader singleton is fetched lazily on first use.
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		mImageLoader.displayImage(trainerInfo.getHeadImg(), user_img);

		tvNickName.setText(trainerInfo.getNickName());
		tvAddr.setText(trainerInfo.getTrainPlace());

		if (classInfo.getTrainStar() != null) {
			ratingbar.setRating(Float.parseFloat(classInfo.getTrainStar()));
		} else if (classInfo.getStar() != null) {
			ratingbar.setRating(Float.parseFloat(classInfo.getStar()));
		}
		tvDistance.setText(Utils.showDistance(trainerInfo.getDistance()) + "");
		// Subsidy per unit equals bonus divided by count in float arithmetic, e.g. bonus 30 and
		// count "3" give "￥10.0"; a count of 0 yields Infinity or NaN.
		tv_platform_subsidy.setText("￥" + (orderInfo.getBonus().floatValue() / Integer.parseInt(orderInfo.getCount())));
		// This call replaces whatever rating the class star strings set just above.
		ratingbar.setRating(trainerInfo.getStar());

		DecimalFormat fnum = null;
		if (fnum == null) {
			// One decimal place, e.g. a star of 4.66 shows "4.7".
			fnum = new DecimalFormat("##0.0");
		}
		tvNumStar.setText(fnum.format(trainerInfo.getStar()));
		tvPrice.setText("￥" + classInfo.getPrice());
		ll_time_or.addView(convertView);
		tv_order_no.setText(orderInfo.getOut_trade_no());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		long dateLine = orderInfo.getDateLine();
		// Order and payment times arrive in seconds; a zero order time leaves the field untouched,
		// while a zero pay time shows the unpaid text.
		if(dateLine != 0){
			tv_order_time.setText(sdf.format(new Date(dateLine*1000)));
		}
		long payTime = orderInfo.getPayTime();
		if(payTime != 0){
			tv_order_paytime.setText(sdf.format(new Date(payTime*1000)));
		}else{
			tv_order_paytime.setText("还未付款");
		}
	}
	/**
	 * Maps the service-type code to a subject label and a class label. 600 and 700 are hour
	 * classes for subject two and subject three, 200–500 are full packages, and 0–100 are
	 * self-booked exam packages. Codes inside 0–100 other than 0 and 100 set only the subject
	 * label.
	 */
	private void showClassAndSubject(int serviceType, TextView subject,TextView tvBan) {
		if (serviceType != 600 && serviceType != 700) {
			if (serviceType >= 200 && serviceType <= 500) {
				String str = null;
				switch (serviceType) {
				case 200:// 本地普通班
					str = "本地普通班";
					break;
				case 300:// 本地VIP班
					str = "本地VIP";
					break;
				case 400:// 外地普通班
					str = "外地普通班";
					break;
				case 500:// 外地vip班
					str = "外地VIP";
					break;
				default:
					break;
				}
				subject.setText("全包");
				subject.setTextColor(Color.parseColor("#F8B551"));
				// The two-character prefix goes on its own line, e.g. "本地普通班" becomes "本地\n普通班".
				tvBan.setText(str.substring(0, 2) + "\n" + str.substring(2, str.length()));
			} else if (serviceType >= 0 && serviceType <= 100) {// 自助约考包过
				String str2 = "自助约考包过";
				subject.setText(str2.substring(0, 3) + "\n"+ str2.substring(3, str2.length()));
				subject.setTextColor(Color.parseColor("#3BCAEE"));
				switch (serviceType) {
				case 0:
					tvBan.setText("普通班");
					break;
				case 100:
					tvBan.setText("VIP班");
					break;
				default:
					break;
				}
			}
		} else {// 小时班
			subject.setText("小时班");
			subject.setTextColor(Color.parseColor("#56DA96"));

			if (serviceType == 600) {
				tvBan.setText("科目二");
			} else {
				tvBan.setText("科目三");
			}
		}
		// The class-label colour is applied on every path, including codes outside all ranges.
		tvBan.setTextColor(Color.parseColor("#F8B551"));
	}
}
