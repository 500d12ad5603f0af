/*
 * Shows the vouchers in a Coupon passed in the intent: processLogic reads the coupon and uses the
 * sign of its total to fill either one card, a plain message, or one card per item. onClick either
 * closes the screen or opens LearnCarTicketActivity. findViewById must run before processLogic and
 * setListener, since both use the views it stores.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.Coupon;
import com.gallalix.model.CouponItem;
import com.gallalix.utils.DateUtil;

import java.util.List;

public class CashArrivedActivity extends BaseActivity{
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_tip1;
	private Button btn_see,btn_sure;
	/**
	 * Six slots per field, each bound from the same index of the id arrays below, so the
	 * positive-total path can show at most six items.
	 */
	private TextView tv_money[]=new TextView[6],tv_class[]=new TextView[6],tv_time[]=new TextView[6];
	private TextView tv_msg;
	private Coupon coupon;
	
	private LinearLayout[] ll_juan=new LinearLayout[6];
	/**
	 * The second views are listed last, so index 5 is the card used alone for a negative total,
	 * and indices 0 to 4 hold the first, third, fourth, fifth and sixth views.
	 */
	int[] moneyid={R.id.tv_money1,R.id.tv_money3,R.id.tv_money4,R.id.tv_money5,R.id.tv_money6, R.id.tv_money2};
	int[] classid={R.id.tv_class1,R.id.tv_class3,R.id.tv_class4,R.id.tv_class5,R.id.tv_class6, R.id.tv_class2};
	int[] timeid={R.id.tv_time1,R.id.tv_time3,R.id.tv_time4,R.id.tv_time5,R.id.tv_time6, R.id.tv_time2};
	int[] llid={R.id.ll_juan1,R.id.ll_juan3,R.id.ll_juan4,R.id.ll_juan5,R.id.ll_juan6, R.id.ll_juan2};
	
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_cash_received);
	}

	@Override
	protected void findViewById() {
		iv_back = (ImageView) findViewById(R.id.back_img);
		tv_title = (TextView) findViewById(R.id.title_tv);
		ll_tip1=(LinearLayout) findViewById(R.id.ll_tip1);
		btn_see = (Button) findViewById(R.id.btn_go);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		tv_msg = (TextView) findViewById(R.id.tv_msg);

		for(int i=0;i<6;i++){
			tv_money[i] = (TextView) findViewById(moneyid[i]);
			tv_class[i] = (TextView) findViewById(classid[i]);
			tv_time[i] = (TextView) findViewById(timeid[i]);
			ll_juan[i]= (LinearLayout) findViewById(llid[i]);
		}	
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_sure:
			finish();
			break;
		// Starts the ticket screen without finishing this one.
		case R.id.btn_go:
			intent = new Intent(context,LearnCarTicketActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void processLogic() {
		// The caller must supply a Coupon under "coupon"; if it is absent, coupon.getCouponList()
		// below throws a NullPointerException.
		this.coupon=(Coupon) getIntent().getSerializableExtra("coupon");
		iv_back.setVisibility(View.VISIBLE);
		tv_title.setText("现金劵已入账");
		List<CouponItem> list = coupon.getCouponList();
		String startTime="",finishTime="";
		int totalMoney=coupon.getTotalCouponMoney();
		// A negative total is shown as its absolute value on the card at index 5, with class and
		// dates taken only from the first item, so the list must not be empty here.
		if(totalMoney<0) {
			totalMoney=-totalMoney;
			SpannableString WordtoSpan = new SpannableString(getString(R.string.luck2,totalMoney+"元"));
			int length= (totalMoney+"元").length();
			ll_juan[5].setVisibility(View.VISIBLE);
			tv_money[5].setText(totalMoney+"元学");
			if(list.get(0).getUsetype()==1)
				tv_class[5].setText("包过班");
			else
				tv_class[5].setText("小时班");
			startTime=DateUtil.getDateToString(Long.valueOf((list.get(0).getStartTime())), "yyyy年MM月dd日");
			finishTime=DateUtil.getDateToString(Long.valueOf((list.get(0).getFinishTime())), "yyyy年MM月dd日");
			tv_time[5].setText(startTime+"~"+finishTime);
			// Sets a 50 px size on the characters from index 6 for the length of the amount text;
			// for a total of -150 the text "150元" has length 4, so characters 6 to 9 get the span.
			WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 6, 6+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_msg.setText(WordtoSpan);
			return;
		}else if (totalMoney==0) {
			btn_see.setVisibility(View.VISIBLE);
			tv_msg.setText("您已经领取了学车红包咯");
			return;
		}
		SpannableString WordtoSpan = new SpannableString(getString(R.string.luck1,totalMoney+""));
		int length= (totalMoney+"").length();
		// Each item fills the slot with its own index and makes that card visible; usetype 1 gets
		// the first class label, and any other value gets the second.
		for(int i=0;i<list.size();i++){
			CouponItem couponItem=list.get(i);
			tv_money[i].setText("¥"+couponItem.getMoney());
			if(couponItem.getUsetype()==1){
				tv_class[i].setText("包过班");
				ll_juan[i].setVisibility(View.VISIBLE);
			}
			else {
				tv_class[i].setText("小时班");
				ll_juan[i].setVisibility(View.VISIBLE);
			}
			startTime=DateUtil.getDateToString(Long.valueOf((couponItem.getStartTime())), "yyyy年MM月dd日");
			finishTime=DateUtil.getDateToString(Long.valueOf((couponItem.getFinishTime())), "yyyy年MM月dd日");
			tv_time[i].setText(startTime+"~"+finishTime);
		}
		WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 6, 6+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_msg.setText(WordtoSpan);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_see.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

}
