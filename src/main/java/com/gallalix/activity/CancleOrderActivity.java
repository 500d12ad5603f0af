/*
 * Lets the user pick one of three fixed cancellation reasons and cancel an order identified by the
 * "orderId" extra. processLogic reads orderId and serviceType from the launching Intent. The
 * submit button picks an endpoint from the serviceType range and calls modifyProductOrderStatus,
 * which posts the order id with status "100". A Common result broadcasts the "MyLearnCarActivity"
 * action, shows a success toast and finishes at once; any other result is shown as a toast.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Order;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

/**
 * 取消订单
 *
 */
public class CancleOrderActivity extends BaseActivity {

	private ImageView back_img, iv_1, iv_2, iv_3;
	private Engine engine;
	private EditText et_detailed;
	private TextView title_tv;
	private LinearLayout ll_1, ll_2, ll_3, ll_4;
	private Button btnSubmit;
	private int serviceType;
	private Order order;
	/**
	 * Set by the reason rows in onClick; modifyProductOrderStatus does not put it into its
	 * request, and only refundLicenseByStudent reads it.
	 */
	String reson;
	private String orderId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_cancle_order);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("取消订单");

		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);

		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);

	}

	@Override
	public void onClick(View v) {
		// Each reason case sets all three check images, so only the tapped row appears checked and
		// the last tap decides reson.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.ll_1:
			reson = "临时有事，没有时间了";
			iv_1.setImageResource(R.drawable.check_bg_c);
			iv_2.setImageResource(R.drawable.check_bg);
			iv_3.setImageResource(R.drawable.check_bg);
			break;
		case R.id.ll_2:
			reson = "找到新的教练了";
			iv_1.setImageResource(R.drawable.check_bg);
			iv_2.setImageResource(R.drawable.check_bg_c);
			iv_3.setImageResource(R.drawable.check_bg);
			break;
		case R.id.ll_3:
			reson = "改变主意，不想学了";
			iv_1.setImageResource(R.drawable.check_bg);
			iv_2.setImageResource(R.drawable.check_bg);
			iv_3.setImageResource(R.drawable.check_bg_c);
			break;

		case R.id.btnSubmit:
			// url stays null when serviceType is above 700 or below 0, since neither range below
			// matches, and that null is then passed on as the request URL.
			String url = null;

			// The ranges split at 500. For example, 600 selects the hour-train endpoint, while 500
			// itself and the default 0 select the license endpoint.
			if (500 < serviceType && serviceType <= 700) {
				url = "order/modifyHourTrainOrderbyStudent";
			} else if (0 <= serviceType && serviceType <= 500) {
				url = "order/modifyLicenseOrderbyStudent";
			}
			modifyProductOrderStatus(orderId, url);
			break;
		}
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		orderId = getIntent().getStringExtra("orderId");
		// A missing extra yields 0, which falls in the license range when submitting.
		serviceType = getIntent().getIntExtra("serviceType", 0);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 * @param url
	 */
	public void modifyProductOrderStatus(String orderId, String url) {
		// status is the fixed string "100" and no reason is included, so the request carries only
		// the user id, token, order id and status.
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("orderId", orderId);
		vo.requestDataMap.put("status", "100");
		// Nothing is sent and no dialog is shown when validateInternet returns false.
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof Common) {
						// On success the activity finishes right after the toast instead of
						// waiting for a dialog to be dismissed.
						Intent intent = new Intent("MyLearnCarActivity");
						sendBroadcast(intent);
						CommUtil.showToastMessage(context, "取消成功");
						finish();
					} else {
						CommUtil.showToastMessage(context,
								paramObject.toString());
					}
				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}

	/****
	 * 申请退款
	 * 
	 * @param refundMoney
	 *            退款金额
	 */
	private void refundLicenseByStudent(float refundMoney) {
		// Builds the same refund request as the license refund in ApplyRefundUnPayedActivity, but
		// takes the amount as a parameter and sends the trimmed text of et_detailed as
		// buyerComment.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "refund/refundLicenseByStudent";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("orderId", order.getId());
		vo.requestDataMap.put("applyRefundMoney", refundMoney + "");
		vo.requestDataMap.put("refundReason", reson);
		String buyerComment = et_detailed.getText().toString().trim();
		vo.requestDataMap.put("buyerComment", buyerComment);
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof Common) {
						Intent intent = new Intent("MyLearnCarActivity");
						sendBroadcast(intent);

						// finish is deferred to the dismiss callback, so the success dialog is
						// seen before the activity closes.
						new DialogUtils().doDialogToast(
								CancleOrderActivity.this, "退款申请提交成功",
								new DialogUtils.DialogDismissCallback() {
									@Override
									public void doDismiss() {
										finish();
									}
								});
					} else {
						CommUtil.showToastMessage(context,
								paramObject.toString());
					}
				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}

}
