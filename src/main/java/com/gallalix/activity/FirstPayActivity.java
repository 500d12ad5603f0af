/*
 * Shows the tuition payment screen for one driving-lesson order: the trainer's name, avatar and
 * rating, the first payment and the remaining balance. processLogic reads the Serializable "order"
 * extra, formats both amounts and builds the coloured HTML explanations. It also registers a
 * receiver so that a CLOSE_ACTIVITY broadcast closes the screen, and onDestroy unregisters it.
 * Confirming posts status 800 for the order to order/modifyLicenseOrderbyStudent; on a Common
 * reply the activity broadcasts "MyLearnCarActivity", shows a toast and finishes. Refusing opens
 * RefusePayOrderActivity with the same order and types 0.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Order;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 订单支付界面
 */
public class FirstPayActivity extends BaseActivity {
	private TextView title_tv;
	private ImageView back_img;
	private CircularImage user_img;
	private TextView tvNickName;
	private RatingBar ratingbar;
	private TextView tvNumStar;
	private TextView tvFirstPay;
	private TextView tvIntro01;
	private TextView tvIntro02;
	private TextView tvIntro03;
	private TextView tvrefuse;
	private Button btn_sure;

	private ImageView iv_publish_task;

	private Engine engine;
	/**
	 * Set from the Intent in processLogic; the confirm and refuse handlers both read it.
	 */
	private Order order;

	private CloseActivityBoradcast closeActivityBroadcast;
	/**
	 * Action that another screen can broadcast to close this one; processLogic registers the
	 * receiver for it.
	 */
	public final static String CLOSE_ACTIVITY = "close_activity";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_first_pay);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);

		back_img.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("支付学费");

		iv_publish_task = (ImageView) findViewById(R.id.iv_publish_task);
		user_img = (CircularImage) findViewById(R.id.user_img);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		tvNumStar = (TextView) findViewById(R.id.tvNumStar);
		tvFirstPay = (TextView) findViewById(R.id.tvFirstPay);
		tvIntro01 = (TextView) findViewById(R.id.tvIntro01);
		tvIntro02 = (TextView) findViewById(R.id.tvIntro02);
		tvIntro03 = (TextView) findViewById(R.id.tvIntro03);

		tvrefuse = (TextView) findViewById(R.id.tvrefuse);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		engine = Engine.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_sure:
			modifyLicenseOrderbyStudent();
			break;

		case R.id.tvrefuse:
			Intent intent = new Intent(FirstPayActivity.this,
					RefusePayOrderActivity.class);
			// The refusal screen gets the whole order plus types 0 to identify this caller.
			intent.putExtra("order", order);
			intent.putExtra("types", 0);
			startActivity(intent);
			break;
		case R.id.iv_publish_task:
			startActivity(new Intent(FirstPayActivity.this,
					LearnDriverTaskActivity.class));
			break;
		}
	}

	public void modifyLicenseOrderbyStudent() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/modifyLicenseOrderbyStudent";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();

		// userId goes into the request only when both values are non-null; the later put writes
		// token in every case.
		String userId = engine.getUserId(this);
		String token = engine.getToken(this);
		if (userId != null && token != null) {
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}

		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("status", "800");
		vo.requestDataMap.put("orderId", order.getId());
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this));

		showProgressDialog("正在提交中...");
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {

				// Only a Common reply counts as success; the broadcast notifies any receiver
				// registered for the "MyLearnCarActivity" action before this screen finishes.
				if (object instanceof Common) {
					closeProgressDialog();
					Intent intent = new Intent("MyLearnCarActivity");
					sendBroadcast(intent);
					CommUtil.showToastMessage(FirstPayActivity.this, "支付成功");
					finish();
				} else {
					CommUtil.showToastMessage(context, object.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void processLogic() {
		closeActivityBroadcast = new CloseActivityBoradcast();
		IntentFilter fileter = new IntentFilter(CLOSE_ACTIVITY);
		// The receiver field is set only here, so onDestroy unregisters only when this ran.
		CommUtil.registerAppReceiver(this, closeActivityBroadcast, fileter);

		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");

		// The order, its trainer info and its class info must all be present; price is a numeric
		// string parsed below.
		TrainerInfo info = order.getTrainerInfo();
		String price = info.getClassInfo().getPrice();
		ImageLoader imageLoader = ImageLoader.getInstance();
		tvNickName.setText(info.getNickName());
		imageLoader.displayImage(info.getHeadImg(), user_img);

		ratingbar.setRating(info.getStar());
		tvNumStar.setText(info.getStar() + "");
		
		DecimalFormat fnum = null;
		if(fnum==null){
			// The pattern groups thousands and always shows two decimals, so 1234.5 becomes
			// 1,234.50.
			fnum = new DecimalFormat("###,###,##0.00");//格式化
		}
		
		//首付款
		BigDecimal firstPayWithoutBonus = new BigDecimal(order.getFirstPayWithoutBonus());
		String firstPayWithoutBonus_2f = fnum.format(firstPayWithoutBonus);
		
		//尾款 = 教练开价 - 首付款
		BigDecimal price_bd = new BigDecimal(Float.parseFloat(price));
		// Balance is price minus first payment; a price of 3000 with a first payment of 500 shows
		// as 2,500.00. The price first passes through a float, so its BigDecimal holds that
		// float's binary value, which the two-decimal format then rounds.
		BigDecimal lastPayDecimal = price_bd.subtract(firstPayWithoutBonus);
		String lastPayShow_2f = fnum.format(lastPayDecimal);
		
		tvFirstPay.setText("￥" + firstPayWithoutBonus_2f);

		// #FCB230 marks labels and amounts and #515151 the plain text; Html.fromHtml turns the
		// font tags into coloured spans.
		String str01 = new StringBuilder()
				.append("<font color=\"#FCB230\">")
				.append("首付款：")
				.append("</font>")
				.append("<font color=\"#515151\">")
				.append("正式开始学车前支付")
				.append("</font>")
				.append("<font color=\"#FCB230\">")
				.append(firstPayWithoutBonus_2f)
				.append("元")
				.append("</font>").toString();
		tvIntro01.setText(Html.fromHtml(str01));

		String str02 = new StringBuilder()
				.append("<font color=\"#FCB230\">")
				.append("尾款：")
				.append("</font>")
				.append("<font color=\"#515151\">")
				.append("您拿到驾照后，再支付尾款")
				.append("</font>")
				.append("<font color=\"#FCB230\">")
				.append(lastPayShow_2f)
				.append("元")
				.append("</font>")
				.append("<font color=\"#515151\">")
				.append("给教练").append("</font>").toString();

		tvIntro02.setText(Html.fromHtml(str02));

		String str03 = new StringBuilder()
				.append("<font color=\"#515151\">")
				.append("平台将您学费的")
				.append("</font>")
				.append("<font color=\"#FCB230\">")
				.append("尾款")
				.append("</font>")
				.append("<font color=\"#515151\">")
				.append("作为学车保障金，确保学车过程的质量和服务")
				.append("</font>").toString();
		tvIntro03.setText(Html.fromHtml(str03));

	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);

		tvrefuse.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is null only if processLogic never ran.
		if (closeActivityBroadcast != null) {
			unregisterReceiver(closeActivityBroadcast);
		}
	}

	/**
	 * 关闭这个activity的广播
	 */
	private class CloseActivityBoradcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any CLOSE_ACTIVITY broadcast finishes this screen; the Intent's contents are
			// ignored.
			finish();
		}

	}
}
