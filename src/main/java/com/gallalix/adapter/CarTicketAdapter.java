/*
 * Renders coupon rows whose badge, label, validity range and marker depend on each CouponItem and
 * on one status code for the whole list. Callers supply the list, the status and optionally the
 * chosen coupon through an update overload; until then the list is empty. Status 0 shows a plain
 * list. Status 1 marks each coupon as expired or usable against the clock. Status 2 turns the rows
 * into a picker with one selected marker.
 */
package com.gallalix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.CouponItem;
import com.gallalix.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CarTicketAdapter extends BaseAdapter {
	private Context context;
	private CouponItem couponItem;
	List<CouponItem> couponList = new ArrayList<CouponItem>();
	// 状态
	private int status;

	public CarTicketAdapter(Context context) {
		this.context = context;
	}

	public void update(List<CouponItem> couponList, int status) {
		this.couponList = couponList;
		this.status = status;
		this.notifyDataSetChanged();
	}

    /**
     * Unlike the two-argument form, this also records the coupon to mark as selected under status
     * 2. The other form keeps whatever coupon was set before.
     */
    public void update(List<CouponItem> couponList, CouponItem couponItem,
			int status) {
		this.couponList = couponList;
		this.status = status;
		this.couponItem = couponItem;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return couponList == null ? 0 : couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground needs API level 16, so the lint check for newer APIs is silenced.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CouponItem data = couponList.get(position);
		final ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_carticket_item, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 设置现金大小圆点
		if (Integer.valueOf(data.getMoney()) < 0) {
			// A negative money value is shown negated with its own suffix and background, e.g.
			// "-5" as "5元学". Non-negative amounts get a ¥ prefix and a background chosen by
			// usetype. money must parse as an int.
			mHolder.tv_money.setText(-Integer.valueOf(data.getMoney()) + "元学");
			mHolder.tv_money.setBackground(context.getResources().getDrawable(
					R.drawable.bg_yiyuanhead));

		} else {
			mHolder.tv_money.setText("¥" + data.getMoney());
			if (data.getUsetype() == 1) {
				mHolder.tv_money.setBackground(context.getResources()
						.getDrawable(R.drawable.bg_baoguohead));
			} else {
				mHolder.tv_money.setBackground(context.getResources()
						.getDrawable(R.drawable.bg_xiaoshihead));
			}

		}

		// 设置说明
		if (data.getUsetype() == 1) {
			mHolder.tv_class.setText("包过班");
		} else {
			mHolder.tv_class.setText("小时班");
		}

		// Start and finish times are parsed as longs, formatted with the same year-month-day
		// pattern and joined by ~.
		String beginTime = DateUtil.getDateToString(
				Long.valueOf(data.getStartTime()), "yyyy年MM月dd日");
		String finishTime = DateUtil.getDateToString(
				Long.valueOf(data.getFinishTime()), "yyyy年MM月dd日");
		mHolder.tv_time.setText(new StringBuilder(String.valueOf(beginTime)).append("~")
				.append(finishTime).toString());

		// 是否使用过
		if (status == 0) {
			mHolder.iv_useorunuse.setVisibility(View.GONE);
		} else if (status == 1) {
			// finishTime is in seconds, hence the multiplication by 1000 before comparing with
			// currentTimeMillis. A coupon that ended in the past gets cash_unuse; otherwise it
			// gets cash_use.
			if (Long.parseLong(data.getFinishTime()) * 1000 < System
					.currentTimeMillis()) {
				mHolder.iv_useorunuse.setImageResource(R.drawable.cash_unuse);
			} else {
				mHolder.iv_useorunuse.setImageResource(R.drawable.cash_use);
			}
			mHolder.iv_useorunuse.setVisibility(View.VISIBLE);
		} else if (status == 2) {
			mHolder.iv_sel.setVisibility(View.VISIBLE);
			// With a chosen coupon, the row whose id matches it is marked selected. Without one,
			// the first row is shown as selected by default. Status values other than 0, 1 and 2
			// change neither marker.
			if (couponItem != null) {
				if (data.getId() == couponItem.getId()) {
					mHolder.iv_sel.setBackground(context.getResources()
							.getDrawable(R.drawable.cash_select));
				} else {
					mHolder.iv_sel.setBackground(context.getResources()
							.getDrawable(R.drawable.cash_normal));
				}
			}else{
				if(position == 0){
					mHolder.iv_sel.setBackground(context.getResources().getDrawable(R.drawable.cash_select));
				}else{
					mHolder.iv_sel.setBackground(context.getResources().getDrawable(R.drawable.cash_normal));
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_money;
		private TextView tv_class;
		private TextView tv_time;
		private ImageView iv_useorunuse;
		private ImageView iv_sel;

		public ViewHolder(View view) {
			tv_money = (TextView) view.findViewById(R.id.tv_money);
			tv_class = (TextView) view.findViewById(R.id.tv_class);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			iv_useorunuse = (ImageView) view.findViewById(R.id.iv_useorunse);
			iv_sel = (ImageView) view.findViewById(R.id.iv_sel);
		}
	}
}
