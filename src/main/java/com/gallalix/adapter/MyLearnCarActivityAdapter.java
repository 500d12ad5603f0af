/*
 * Binds a list of driving-lesson orders to list rows and routes the row buttons to follow-up
 * screens. getView picks one of two row layouts from the class's numeric service type. It fills in
 * the trainer details, countdown notices and status labels, then calls showTaskButton to label the
 * left and right buttons from the order status and refund status. Both buttons carry the order as
 * their tag and this adapter as their click listener. onClick reads the order back and picks the
 * target screen by matching the button's current text, so the labels set in showTaskButton and the
 * strings compared in onClick must stay identical.
 */
package com.gallalix.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.ApplyRefundServiceActivity;
import com.gallalix.activity.ApplyRefundUnPayedActivity;
import com.gallalix.activity.CancleOrderActivity;
import com.gallalix.activity.FirstPayActivity;
import com.gallalix.activity.LastPayActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.PayOrderActivity;
import com.gallalix.activity.RefundDetailActivity;
import com.gallalix.activity.RefundDetailUnLearnActivity;
import com.gallalix.activity.RefusePayOrderActivity;
import com.gallalix.model.Order;
import com.gallalix.model.StartTime;
import com.gallalix.model.TrainerInfo;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.ClassInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购买列表
 * 
 */
public class MyLearnCarActivityAdapter extends BaseAdapter implements
		OnClickListener {
	/**
	 * Backing rows. The list is held by reference, so outside changes show only after updata or
	 * notifyDataSetChanged.
	 */
	private List<Order> all;
	/**
	 * Kept as the concrete activity type rather than a plain Context, because the hourly-order
	 * dialog calls hourTrainOrderUnTrainingbyStudent on it.
	 */
	private MyLearnCarActivity context;
	private LayoutInflater inflater;
	/**
	 * Holds the most recently built confirmation dialog; the dialog's button listener reads this
	 * field when clicked in order to dismiss it.
	 */
	private Dialog myDialog;
	/**
	 * Created lazily on the first getView call and reused for every later row.
	 */
	ImageLoader mImageLoader;
	private MyLearnCarActivityAdapter adapter;

	/**
	 * @Discription已购买列表
	 * @param context
	 * @param all
	 */
	public MyLearnCarActivityAdapter(List<Order> all,
			MyLearnCarActivity context) {
		super();
		this.all = all;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 
	 * @Discription更新数据
	 * @param all
	 */
	public void updata(List<Order> all) {
		// Swaps in the new list and redraws; a null list would make the next getCount throw.
		this.all = all;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across updata calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Records which layout was chosen; later code in this method does not read it.
		Boolean isMutilayout = false;
		final Order orderItem = all.get(position);
		TrainerInfo trainerInfo = orderItem.getTrainerInfo();
		ClassInfo classInfo = trainerInfo.getClassInfo();
		// The service type arrives as a string and must be numeric, otherwise parseInt throws. The
		// values 600 and 700 mark hourly classes, 0 to 500 the other class families.
		int serviceType = Integer.parseInt(classInfo.getServiceType());
		View view;
		TextView tvTimesNum, tvtotalMoney;
		// Hourly classes get the layout with a lesson count, a total price and booked time slots.
		// All other types get the plain row.
		if (serviceType == 600 || serviceType == 700) {
			isMutilayout = true;
			view = inflater.inflate(R.layout.activity_my_learn_car_item_time,
					null);
			tvTimesNum = (TextView) view.findViewById(R.id.tvTimesNum);
			tvtotalMoney = (TextView) view.findViewById(R.id.tvtotalMoney);
			tvTimesNum.setText(orderItem.getCount());
			// The total is count times unit price in float arithmetic. For example, count "3" and
			// price "50.5" give "￥151.5". Both strings must parse, or the row throws.
			tvtotalMoney.setText("￥"
					+ (Integer.parseInt(orderItem.getCount()) * Float
							.parseFloat(classInfo.getPrice())));

			TextView tvTime1 = (TextView) view.findViewById(R.id.tvTime1);

			List<Integer> timeList = new ArrayList<Integer>();
			List<StartTime> allStartTime = orderItem.getLearnTimeList();
			// Each StartTime value is narrowed to int before being passed to the range formatter.
			for (int i = 0; i < allStartTime.size(); i++) {
				int startTime = (int) allStartTime.get(i).getStartTime();
				timeList.add(startTime);
			}
			String ss = Utils.getTimeRange(timeList);
			// The range text from Utils is reformatted: spaces become double tabs and hyphens
			// become tildes. It is then split on commas and laid out two ranges per line.
			ss = ss.replace(" ", "\t\t");
			ss = ss.replace("-", "~");
			StringBuffer sb = new StringBuffer();
			String[] times = ss.split(",");
			for (int i = 0; i < times.length; i++) {
				// Even-indexed pieces end with a newline and odd-indexed ones with tabs. So
				// "a,b,c" becomes "a\nb\t\tc\n".
				if (i % 2 == 0) {
					times[i] = times[i] + "\n";
				} else {
					times[i] = times[i] + "\t\t";
				}
				sb.append(times[i]);
			}
			tvTime1.setText(sb.toString());
		} else {
			isMutilayout = false;
			view = inflater.inflate(R.layout.activity_my_learn_car_item, null);
		}
		CircularImage user_img = (CircularImage) view
				.findViewById(R.id.user_img);
		TextView tvNickName = (TextView) view.findViewById(R.id.tvNickName);
		RatingBar ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
		TextView tvAddr = (TextView) view.findViewById(R.id.tvAddr);
		TextView tvNumStar = (TextView) view.findViewById(R.id.tvNumStar);
		TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		// The view with id tvOrderStatue is filled from getRefundStatus below, and the one with id
		// tvRefundStatue from getOrderStatus.
		TextView tvRefundStatue = (TextView) view
				.findViewById(R.id.tvOrderStatue);// 退款状态
		TextView tvOrderStatue = (TextView) view
				.findViewById(R.id.tvRefundStatue);// 订单状态
		TextView tvLeft = (TextView) view.findViewById(R.id.tvLeft);
		TextView tvRight = (TextView) view.findViewById(R.id.tvRight);
		TextView view1 = (TextView) view.findViewById(R.id.tvTime1);

		LinearLayout ll_time_notice = (LinearLayout) view
				.findViewById(R.id.ll_time_notice);
		TextView tv_time_notice = (TextView) view
				.findViewById(R.id.tv_time_notice);

		TextView tvClass = (TextView) view.findViewById(R.id.tvClass);
		TextView tvBan = (TextView) view.findViewById(R.id.tvBan);

		// 设置班号和班型
		showClassAndSubject(serviceType, tvClass, tvBan);

		// A nonzero value in either countdown shows the notice bar; if both are zero it is hidden.
		// The pay-deadline countdown takes priority over the auto-pay one.
		long unPayCancelSeconds = orderItem.getUnPayCancelSeconds();
		long autoPaySeconds = orderItem.getAutoPaySeconds();
		if(unPayCancelSeconds == 0 && autoPaySeconds == 0){
			if (ll_time_notice.getVisibility() != View.GONE) {
				ll_time_notice.setVisibility(View.GONE);
			}
		}else{
			if (unPayCancelSeconds != 0) {
				// Whole minutes, truncated. For example, 125 seconds shows as 2 minutes.
				long x = unPayCancelSeconds / 60;
				tv_time_notice
				.setText("已经选择教练，请将学费预付到平台,否则订单将会在" + x + "分钟后自动取消");
			}else{
				// Splits the seconds into days, hours and minutes, dropping leftover seconds. For
				// 90061 seconds: day = 1 (86400), hour = 3661 / 3600 = 1, min = (90061 - 86400 -
				// 3600) / 60 = 1.
				int day = (int) (autoPaySeconds / 24 / 60 / 60);
				int hour = (int) ((autoPaySeconds - day * 24 * 60 * 60) / 60 / 60);
				int min = (int) (autoPaySeconds - day * 24 * 60 * 60 - hour * 60 * 60)/ 60;
				tv_time_notice.setText("重要提示，请及时进行确认付款或拒绝付款操作，如果没有操作，"+day+"天"+hour+"小时"+min+"分钟后系统会视同您已同意支付");
			}
			if (ll_time_notice.getVisibility() != View.VISIBLE) {
				ll_time_notice.setVisibility(View.VISIBLE);
			}
		}
		
		

		// 设置内容
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		// The head image loads asynchronously through the universal image loader singleton.
		mImageLoader.displayImage(trainerInfo.getHeadImg(), user_img);
		tvNickName.setText(trainerInfo.getNickName());
		tvAddr.setText(trainerInfo.getTrainPlace());
		// The class star string is preferred over the fallback star, and each must parse as a
		// float when present.
		if (classInfo.getTrainStar() != null) {
			ratingbar.setRating(Float.parseFloat(classInfo.getTrainStar()));
		} else if (classInfo.getStar() != null) {
			ratingbar.setRating(Float.parseFloat(classInfo.getStar()));
		}
		tvDistance.setText(Utils.showDistance(trainerInfo.getDistance()));
		ratingbar.setRating(trainerInfo.getStar());
		tvNumStar.setText("" + trainerInfo.getStar());
		tvPrice.setText("￥" + classInfo.getPrice());

		// 设置按钮的状态以及文字
		showTaskButton(null, tvLeft, tvRight, trainerInfo, serviceType,
				orderItem, tv_time_notice);

		// Both status strings must be numeric. They drive the labels here and are parsed again
		// inside showTaskButton.
		int refundStaus = Integer.parseInt(orderItem.getRefundStatus());
		int status = Integer.valueOf(orderItem.getStatus());
		// 退款状态
		String strRefundStatus = getRefundStatus(refundStaus);
		// An empty label means no refund in progress or an unknown code, and the view is hidden
		// instead of left blank.
		if (strRefundStatus.trim().isEmpty()) {
			tvRefundStatue.setVisibility(View.GONE);
		} else {
			tvRefundStatue.setVisibility(View.VISIBLE);
			tvRefundStatue.setText(strRefundStatus);
		}
		// 订单状态
		String strOrderStatus = getOrderStatus(serviceType, status);
		if (strOrderStatus.trim().isEmpty()) {
			tvOrderStatue.setVisibility(View.GONE);
		} else {
			tvOrderStatue.setVisibility(View.VISIBLE);
			tvOrderStatue.setText(strOrderStatus);
		}
		// The click handler recovers the order from the tag, so each rebind must refresh the tag.
		tvLeft.setTag(orderItem);
		tvRight.setTag(orderItem);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		return view;
	}

	/**
	 * 
	 * @Discription 设置按钮
	 * @param tvShow
	 * @param tvLeft
	 * @param tvRight
	 * @param trainerInfo
	 * @param serviceType
	 * @param orderItem
	 */
	private void showTaskButton(TextView tvShow, TextView tvLeft,
			TextView tvRight, TrainerInfo trainerInfo, int serviceType,
			Order orderItem, TextView tv_time_notice) {

		// Buttons are chosen only when the refund status is 0, 200 or 700. Any other refund code
		// replaces the buttons with a single refund-detail button.
		int refundStaus = Integer.parseInt(orderItem.getRefundStatus());
		int status = Integer.valueOf(orderItem.getStatus());
		// Service types outside 0–500 and 600–700 skip both branches and keep the layout's default
		// buttons. Only the refund post-pass below can still change them.
		if (serviceType >= 0 && serviceType <= 500) {
			if (refundStaus == 0 || refundStaus == 200 || refundStaus == 700) {
				// 根据订单状态显示左右按钮状态
				switch (status) {
				case 0:
					tvLeft.setText("取消订单");
					tvRight.setText("立即支付");
					tvRight.setVisibility(View.VISIBLE);
					tvLeft.setVisibility(View.VISIBLE);
					break;
				case 200:
					tvLeft.setVisibility(View.GONE);
					// With a nonzero refund status here, the right button is left as the layout
					// supplied it, for the post-pass to inspect.
					if (refundStaus == 0) {
						tvRight.setText("申请退款");
						tvRight.setVisibility(View.VISIBLE);
					}
					break;
				case 700:
					tvLeft.setText("拒绝支付");
					tvRight.setText("付首付款");
					tvRight.setVisibility(View.VISIBLE);
					tvLeft.setVisibility(View.VISIBLE);
					// Status 700 in the package classes replaces any countdown text set by getView
					// and forces the notice visible.
					tv_time_notice.setText("重要提示,在您试学后，教练需当面向您申请首付，您在确认满意教练的条件后再支付给教练");
					tv_time_notice.setVisibility(View.VISIBLE);
					break;
				case 800:
					tvLeft.setVisibility(View.GONE);
					if (refundStaus == 0) {
						tvRight.setText("申请退款");
						tvRight.setVisibility(View.VISIBLE);
					} else {
						tvRight.setVisibility(View.GONE);
					}
					break;
				case 900:
					tvLeft.setText("拒绝支付");
					tvRight.setText("付尾款");
					tvRight.setVisibility(View.VISIBLE);
					tvLeft.setVisibility(View.VISIBLE);
					break;
				default:
					tvRight.setVisibility(View.GONE);
					tvLeft.setVisibility(View.GONE);
					break;
				}
			} else {
				tvRight.setText("退款详情");
				tvRight.setVisibility(View.VISIBLE);
				tvLeft.setVisibility(View.GONE);
			}
		} else if (serviceType >= 600 && serviceType <= 700) {
			if (refundStaus == 0 || refundStaus == 200 || refundStaus == 700) {
				// 根据订单状态显示左右按钮状态
				switch (status) {
				case 0:
					tvLeft.setText("取消订单");
					tvRight.setText("立即支付");
					tvRight.setVisibility(View.VISIBLE);
					tvLeft.setVisibility(View.VISIBLE);
					break;
				case 200:
					tvLeft.setVisibility(View.GONE);
					if (refundStaus == 0) {
						tvRight.setText("申请退款");
						tvRight.setVisibility(View.VISIBLE);
					} else {
						tvRight.setVisibility(View.GONE);
					}
					break;
				// Status 600 exposes the "没有学车" button, which onClick handles with a confirmation
				// dialog.
				case 600:
					tvLeft.setVisibility(View.GONE);
					tvRight.setText("没有学车");
					tvRight.setVisibility(View.VISIBLE);
					break;
				case 700:
					tvLeft.setText("拒绝支付");
					tvLeft.setVisibility(View.VISIBLE);
					tvRight.setText("付学费");
					tvRight.setVisibility(View.VISIBLE);
					break;
				default:
					tvRight.setVisibility(View.GONE);
					tvLeft.setVisibility(View.GONE);
					break;
				}
			} else {
				tvRight.setText("退款详情");
				tvRight.setVisibility(View.VISIBLE);
				tvLeft.setVisibility(View.GONE);

			}
		}
		// For refund codes 200 and 700 a refund-detail button is added to a free slot. It goes on
		// the right if both buttons are hidden, or on the left if only the right one is shown. For
		// example, status 800 with refund 700 hides both buttons, so the right one becomes "退款详情".
		if (refundStaus == 200) {
			if (tvLeft.getVisibility() == View.GONE
					&& tvRight.getVisibility() == View.GONE) {
				tvRight.setText("退款详情");
				tvRight.setVisibility(View.VISIBLE);
			} else if (tvLeft.getVisibility() == View.GONE
					&& tvRight.getVisibility() == View.VISIBLE) {
				tvLeft.setText("退款详情");
				tvLeft.setVisibility(View.VISIBLE);
			}
		} else if (refundStaus == 700) {
			if (tvLeft.getVisibility() == View.GONE
					&& tvRight.getVisibility() == View.GONE) {
				tvRight.setText("退款详情");
				tvRight.setVisibility(View.VISIBLE);
			} else if (tvLeft.getVisibility() == View.GONE
					&& tvRight.getVisibility() == View.VISIBLE) {
				tvLeft.setText("退款详情");
				tvLeft.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * @Discription 获取退款状态
	 * @param refundStaus
	 * @return
	 */
	private String getRefundStatus(int refundStaus) {
		// Maps a refund code to its label. Code 0 and any unlisted code give "", which getView
		// treats as "hide the view".
		String strRefundStatus;
		switch (refundStaus) {
		case 0:
			strRefundStatus = "";
			break;
		case 100:
			strRefundStatus = "已申请退款";
			break;
		case 200:
			strRefundStatus = "教练拒绝退款";
			break;
		case 300:
			strRefundStatus = "教练同意退款";
			break;
		case 400:
			strRefundStatus = "教练7天内未处理，自动退款";
			break;
		case 500:
			strRefundStatus = "学员邀请客服介入";
			break;
		case 600:
			strRefundStatus = "客服裁定退款";
			break;
		case 700:
			strRefundStatus = "客服裁定不能退款";
			break;
		case 800:
			strRefundStatus = "退款已完成";
			break;
		default:
			strRefundStatus = "";
			break;
		}
		return strRefundStatus;
	}

	/**
	 * 
	 * @Discription 获取订单状态
	 * @param serviceType
	 * @param orderStatus
	 * @return
	 */
	private String getOrderStatus(int serviceType, int orderStatus) {
		// The same order code has different meanings by class family. For example, 800 reads
		// "已支付首付,学车中" for package classes but "完成学车" for hourly ones. Service types outside both
		// ranges always give "".
		String strOrderStatus = "";
		if (serviceType >= 0 && serviceType <= 500) {
			switch (orderStatus) {
			case 0:
				strOrderStatus = "待付款";
				break;
			case 100:
				strOrderStatus = "学员已取消";
				break;
			case 200:
				strOrderStatus = "学费已预付到平台";
				break;
			case 300:
				strOrderStatus = "取消已支付订单";
				break;
			case 400:
				strOrderStatus = "教练已拒单";
				break;
			case 500:
				strOrderStatus = "教练未接单过期";
				break;
			case 600:
				strOrderStatus = "教练接单";
				break;
			case 700:
				strOrderStatus = "待付首付款";
				break;
			case 800:
				strOrderStatus = "已支付首付,学车中";
				break;
			case 900:
				strOrderStatus = "待付尾款";
				break;
			case 1000:
				strOrderStatus = "完成学车";
				break;
			case 1100:
				strOrderStatus = "完成学车（已评价）";
				break;
			default:
				break;
			}
		} else if (serviceType >= 600 && serviceType <= 700) {
			switch (orderStatus) {
			case 0:
				strOrderStatus = "付学费";
				break;
			case 100:
				strOrderStatus = "学员已取消";
				break;
			case 200:
				strOrderStatus = "学费已预付到平台";
				break;
			case 300:
				strOrderStatus = "取消已支付订单";
				break;
			case 400:
				strOrderStatus = "教练7天内未处理，自动退款";
				break;
			case 500:
				strOrderStatus = "学员邀请后台介入";
				break;
			case 600:
				strOrderStatus = "开始教学中";
				break;
			case 700:
				strOrderStatus = "待付学费";
				break;
			case 800:
				strOrderStatus = "完成学车";
				break;
			case 900:
				strOrderStatus = "完成学车（已评价）";
				break;
			default:
				break;
			}
		}

		return strOrderStatus;
	}

	/**
	 * Sets the class-family label, its colour and the sub-type text. The family colours differ,
	 * but the sub-type text is always orange.
	 */
	private void showClassAndSubject(int serviceType, TextView tvClass,
			TextView tvBan) {
		// 设置班别
		String str = null;
		// Hourly classes: 600 means subject two and 700 subject three.
		if (serviceType == 600 || serviceType == 700) {// 小时班
			tvClass.setText("小时班");
			tvClass.setTextColor(Color.parseColor("#56DA96"));
			if (serviceType == 600) {
				tvBan.setText("科目二");
			} else {
				tvBan.setText("科目三");
			}

		} else if (serviceType >= 200 && serviceType <= 500) {
			switch (serviceType) {
			case 200:
				str = "本地普通班";
				break;
			case 300:
				str = "本地VIP";
				break;
			case 400:
				str = "外地普通班";
				break;
			case 500:
				str = "外地VIP";
				break;
			default:
				break;
			}
			tvClass.setText("全包");
			tvClass.setTextColor(Color.parseColor("#F8B551"));
			tvBan.setText(str.substring(0, 2) + "\n"
					+ str.substring(2, str.length()));
		} else if (serviceType >= 0 && serviceType <= 100) {
			// The self-study label is broken after its third character. Types between 1 and 99 set
			// the label but leave the sub-type text unchanged.
			str = "自学直考";
			tvClass.setText(str.substring(0, 3) + "\n"
					+ str.substring(3, str.length()));
			tvClass.setTextColor(Color.parseColor("#3BCAEE"));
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
		tvBan.setTextColor(Color.parseColor("#F8B551"));
	}

	@Override
	public void onClick(View v) {
		// The order comes from the tag set in getView. The button's visible text, not its id,
		// selects the action, so left and right buttons share this one handler.
		final Order order = (Order) v.getTag();
		TextView tv = (TextView) v;
		String msg = tv.getText().toString();
		final TrainerInfo trainerInfo = order.getTrainerInfo();
		ClassInfo classInfo = trainerInfo.getClassInfo();
		int serviceType = Integer.parseInt(classInfo.getServiceType());
		if (msg != null) {
			if (msg.equals("申请退款")) {
				int status = Integer.valueOf(order.getStatus());
				// Package orders with status 200, where the fee is prepaid to the platform, go to
				// the unpaid-refund screen. Every other case, including all hourly orders, goes to
				// the service-refund screen.
				if (serviceType < 600 && status == 200) {
					// 申请退款未付款
					Intent intent = new Intent(context,
							ApplyRefundUnPayedActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ApplyRefundServiceActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				}
			} else if (msg.equals("立即支付")) {
				Intent intent = new Intent(context, PayOrderActivity.class);
				// The order id must be numeric; it is passed as an int, unlike the other screens
				// which receive the whole order.
				intent.putExtra("trainerOrderId",
						Integer.parseInt(order.getId()));
				String userPayPrice;
				if (serviceType == 600 || serviceType == 700) {
					userPayPrice = order.getUserPayPrice() + "";
				} else {
					userPayPrice = order.getUserPayPrice() + "";
				}
				// The coupon amount defaults to "0" unless a coupon with a non-empty money string
				// is attached.
				String bonusMoney = "0";

				if (order.getCouponInfo() != null
						&& order.getCouponInfo().getMoney() != null
						&& order.getCouponInfo().getMoney().length() > 0) {
					bonusMoney = order.getCouponInfo().getMoney();
				}
				intent.putExtra("bonusafterprice", userPayPrice);
				intent.putExtra("bonus", bonusMoney);
				intent.putExtra("who", "MyLearnCarActivity");
				context.startActivity(intent);
			} else if (msg.equals("退款详情")) {
				int status = Integer.valueOf(order.getStatus());
				// Non-hourly orders with status 200 or 700 open the refund detail screen for
				// orders without lessons. All others open the general refund detail screen.
				if ((status == 200 || status == 700)
						&& (serviceType != 600 && serviceType != 700)) {
					Intent intent = new Intent(context,
							RefundDetailUnLearnActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							RefundDetailActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				}

			} else if (msg.equals("付首付款")) {
				// 付首付款
				Intent intent = new Intent(context, FirstPayActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			} else if (msg.equals("付尾款")) {
				// 付尾款
				Intent intent = new Intent(context, LastPayActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			} else if (msg.equals("付学费")) {
				// 付学费
				Intent intent = new Intent(context, LastPayActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			} else if (msg.equals("拒绝支付")) {
				// 拒绝支付
				Intent intent = new Intent(context,
						RefusePayOrderActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			} else if (msg.equals("取消订单")) {
				// 取消订单
				Intent intent = new Intent(context, CancleOrderActivity.class);
				// Cancelling sends only the id and the parsed service type, not the order object.
				intent.putExtra("orderId", order.getId());
				intent.putExtra("serviceType", serviceType);
				context.startActivity(intent);
			} else if (msg.equals("没有学车")) {
				// 没有学车
				final String orderId = order.getId();
				myDialog = new Dialog(context, R.style.Custom_Progress);
				View view = LayoutInflater.from(context).inflate(
						R.layout.layout_dialog_has_learn, null);
				myDialog.setContentView(view);
				myDialog.getWindow().setGravity(Gravity.CENTER);
				Button btnSure = (Button) view.findViewById(R.id.btnSure);
				btnSure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// Dismisses first, then asks the activity to record the untrained hourly
						// order. The dialog is a new instance for each click and is stored in the
						// shared field.
						context.hourTrainOrderUnTrainingbyStudent(orderId);
					}
				});

				myDialog.setCanceledOnTouchOutside(true);
				myDialog.setCancelable(true);
				myDialog.show();
			}
		}
	}

	/**
	 * A holder with slots for the shared row views. getView inflates a fresh row each time and
	 * does not use it.
	 */
	class ViewHold {
		CircularImage user_img;
		TextView tvNickName;
		RatingBar ratingbar;
		TextView tvAddr;
		TextView tvNumStar;
		TextView tvDistance;
		TextView tvPrice;
	}
}
