/*
 * A trial-lesson booking screen. It first loads a description, the number of bookings, any stored
 * phone number and whether the user already booked. It then submits a name and phone number. The
 * financingId comes from the intent when present, is replaced by the one the details reply
 * returns, and is sent with the booking. The booking button stays enabled unless the details say
 * the user already booked.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.DesInfo;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.FinancingDesParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

/**
 * 预约试学：先取项目详情（financing/getFinancingDes），再提交姓名和手机号（financing/reserve）。
 * 学费分期列表传 "financingId"；首页入口不传，由服务器给出试学项目
 */
public class DrivingReserveActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private TextView tv_des;
	private TextView tv_applied_count;
	private EditText et_name;
	private EditText et_phone;
	private Button btn_reserve;
	private Engine engine;
	/**
	 * Starts as the intent extra, which may be null. Once the details load, it is replaced by the
	 * id the server reports.
	 */
	private String financingId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_driving_reserve);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_applied_count = (TextView) findViewById(R.id.tv_applied_count);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_reserve = (Button) findViewById(R.id.btn_reserve);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_reserve.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("预约试学");
		// Read here, before the details request, so the request can include it when one was passed
		// in.
		financingId = getIntent().getStringExtra("financingId");
		getFinancingDes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_reserve:
			String name = et_name.getText().toString().trim();
			String phoneNum = et_phone.getText().toString().trim();
			// The name is only checked for being non-empty after trimming.
			if (name.equals("")) {
				CommUtil.showToastMessage(context, "请输入姓名");
				return;
			}
			// Accepts exactly 11 characters starting with "1". For example, "13812345678" passes,
			// while "1381234567" (10 characters) and "23812345678" both fail. Digits are not
			// otherwise checked.
			if (!(phoneNum.startsWith("1") && phoneNum.length() == 11)) {
				CommUtil.showToastMessage(context, "手机号格式不正确");
				return;
			}
			reserve(name, phoneNum);
			break;
		}
	}

	/**
	 * 获取项目详情
	 */
	private void getFinancingDes() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "financing/getFinancingDes";
		vo.context = context;
		vo.jsonParser = new FinancingDesParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		// With no id, the server chooses the project, and its id comes back in the reply.
		if (financingId != null) {
			vo.requestDataMap.put("financingId", financingId);
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof DesInfo) {
					DesInfo desInfo = (DesInfo) paramObject;
					// Later bookings use this server id, even if a different one came in through
					// the intent.
					financingId = desInfo.getFinancingId();
					tv_des.setText(desInfo.getDes());
					tv_applied_count.setText("已有" + desInfo.getAppliedCount() + "人预约");
					// Fills in the phone only if the user has not typed one yet, so typed input is
					// not overwritten.
					if (et_phone.getText().length() == 0 && desInfo.getPhoneNum() != null) {
						et_phone.setText(desInfo.getPhoneNum());
					}
					// 1 表示已预约过
					if (desInfo.getIsApplied() == 1) {
						btn_reserve.setText("已预约");
						btn_reserve.setEnabled(false);
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	/**
	 * 预约
	 */
	private void reserve(String name, String phoneNum) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "financing/reserve";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		// If the details never loaded and no extra was passed, the booking is sent without a
		// project id.
		if (financingId != null) {
			vo.requestDataMap.put("financingId", financingId);
		}
		vo.requestDataMap.put("name", name);
		vo.requestDataMap.put("phoneNum", phoneNum);
		// With no network the booking is not sent, and no dialog is shown here.
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					// Success needs a Common with ack "200". The screen then closes.
					if (paramObject instanceof Common && "200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "预约成功");
						finish();
					} else {
						// A Common with any other ack shows a generic failure message, while any
						// other result shows its own text.
						CommUtil.showToastMessage(context, paramObject instanceof Common ? "预约失败" : paramObject.toString());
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
