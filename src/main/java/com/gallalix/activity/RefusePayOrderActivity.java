/*
 * Lets a trainee refuse a coach's payment request by entering a reason and posting it to
 * order/refusePayOrder. processLogic reads the serialized "order" and the int "types" from the
 * intent, and onClick rejects an empty trimmed reason. refusePayOrder then sends the user, order,
 * type, reason and located city. On a Common reply it sends two broadcasts, toasts and finishes.
 * Any other reply is shown as a toast and the screen stays open.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Order;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

/**
 * 拒绝支付：学员拒绝教练的付款申请（"types" 0 首付款、2 尾款；订单列表不传），填写原因后提交
 * order/refusePayOrder。成功后刷新订单列表，并关闭后面的付款页（"close_activity"）
 */
public class RefusePayOrderActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private EditText et_reason;
	private Button btnSubmit;
	private Engine engine;
	private Order order;
	private int types;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_refuse_pay_order);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		et_reason = (EditText) findViewById(R.id.et_reason);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("拒绝支付");
		// The "order" extra is required, because refusePayOrder reads order.getId().
		order = (Order) getIntent().getSerializableExtra("order");
		// A missing "types" extra defaults to 0, which is sent as the string "0".
		types = getIntent().getIntExtra("types", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btnSubmit:
			String reason = et_reason.getText().toString().trim();
			if (reason.equals("")) {
				CommUtil.showToastMessage(context, "请填写拒绝原因");
				return;
			}
			refusePayOrder(reason);
			break;
		}
	}

	/**
	 * 拒绝支付
	 * 
	 * @param reason
	 */
	private void refusePayOrder(String reason) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/refusePayOrder";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("orderId", order.getId());
		vo.requestDataMap.put("types", types + "");
		vo.requestDataMap.put("reason", reason);
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		// When validateInternet returns false, nothing is sent and no progress dialog is shown.
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof Common) {
						// Both broadcasts go out before finish, so listening screens learn of the
						// refusal even though this one closes.
						sendBroadcast(new Intent("MyLearnCarActivity"));
						sendBroadcast(new Intent(FirstPayActivity.CLOSE_ACTIVITY));
						CommUtil.showToastMessage(context, "已拒绝支付");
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
	}
}
