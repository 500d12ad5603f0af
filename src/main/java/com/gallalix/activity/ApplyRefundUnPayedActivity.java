/*
 * Lets the user pick one of four fixed refund reasons for an order and submit a refund request for
 * the amount already paid. processLogic reads the serialized "order" extra and keeps its service
 * type and user-paid price. onClick records the chosen reason in reson and marks only that row as
 * checked. The submit button calls refundLicenseByStudent, which posts the request through the
 * base class's getDataFromServer. A Common result counts as success: a "MyLearnCarActivity"
 * broadcast goes out and the screen closes once the success dialog is dismissed, while any other
 * result is shown as a toast.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Order;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Common;
import com.gallalix.vo.Profile;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 退款
 *
 */
public class ApplyRefundUnPayedActivity extends BaseActivity {

	private ImageView back_img, iv_all, iv_part, iv_1, iv_2,
			iv_3, iv_4,addPic;
	private Engine engine;
	private LinearLayout ll_quane_refund;
	private RelativeLayout rl_apart_refund;
	private EditText ed_money, et_detailed;
	private TextView title_tv, tvMoney;
	private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_money;
	private Button btnSubmit;
	/**
	 * Parsed from the order's class info in processLogic with Integer.valueOf; it stays 0 when no
	 * order extra was passed.
	 */
	private int serviceType;
	private Order order;
	private float applyRefundMoney;
	private PopupWindow popWindow;
	private LinearLayout llImage = null;
	private String[] filePath = null;
	private int itemId = 0;
	int imgcount = 0;
	ArrayList<Profile> proFileList = new ArrayList<Profile>();
	Map<String, Profile> pHashMap = new LinkedHashMap<String, Profile>();
	Map<String, RelativeLayout> lHashMap = new HashMap<String, RelativeLayout>();
	/**
	 * Copied from order.getUserPayPrice() in processLogic and sent unchanged as applyRefundMoney,
	 * so refundLicenseByStudent requests the full user-paid price.
	 */
	private float refundMoney;

	/**
	 * Holds the text of the last tapped reason row; it stays null until a row is tapped and is
	 * sent as-is by both request methods.
	 */
	String reson;
	private Boolean isPartMoney = false;//是否是部分退款
	private float refunMoney;
	private int fragmentIndex;
	private int maxPicNum = 3;//最大添加图片数量
	private Boolean isTimeType = false;
	Uri photoUri;
	private Handler handler=new Handler();
	private static final int CAMERA = 100;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_apply_refund_unpay_activity);
	}

	@Override
	protected void findViewById() {
		// The title and back button are made visible here; their listeners are attached later in
		// setListener, which depends on these fields being bound first.
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("申请退款");
		
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);

		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		iv_4 = (ImageView) findViewById(R.id.iv_4);
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);


	}

	@Override
	public void onClick(View v) {
		// Each reason case sets all four check images, so exactly one row shows check_bg_c, and
		// tapping another row replaces both the highlight and the stored reason.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.ll_1:
			reson = "临时有事，暂时不学了";
			iv_1.setImageResource(R.drawable.check_bg_c);
			iv_2.setImageResource(R.drawable.check_bg);
			iv_3.setImageResource(R.drawable.check_bg);
			iv_4.setImageResource(R.drawable.check_bg);
			break;
		case R.id.ll_2:
			reson = "选错班级了";
			iv_1.setImageResource(R.drawable.check_bg);
			iv_2.setImageResource(R.drawable.check_bg_c);
			iv_3.setImageResource(R.drawable.check_bg);
			iv_4.setImageResource(R.drawable.check_bg);
			break;
		case R.id.ll_3:
			reson = "偶遇经济危机";
			iv_1.setImageResource(R.drawable.check_bg);
			iv_2.setImageResource(R.drawable.check_bg);
			iv_3.setImageResource(R.drawable.check_bg_c);
			iv_4.setImageResource(R.drawable.check_bg);
			break;
		case R.id.ll_4:
			reson = "其它";
			iv_1.setImageResource(R.drawable.check_bg);
			iv_2.setImageResource(R.drawable.check_bg);
			iv_3.setImageResource(R.drawable.check_bg);
			iv_4.setImageResource(R.drawable.check_bg_c);
			break;
		case R.id.btnSubmit:
			refundLicenseByStudent();
			break;
		}
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		order = (Order) getIntent().getSerializableExtra("order");
		// Without an order extra nothing is read, leaving serviceType at 0 and refundMoney at 0.0.
		if (order != null) {
			TrainerInfo trainerInfo = order.getTrainerInfo();
			ClassInfo classInfo = trainerInfo.getClassInfo();
			serviceType = Integer.valueOf(classInfo.getServiceType());
			refundMoney = order.getUserPayPrice();
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		ll_4.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	/****
	 * 退款接口
	 */
	private void refundLicenseByStudent() {
		// The same reason text fills both refundReason and buyerComment; the amount becomes text
		// by float concatenation, so a paid price of 150 is sent as "150.0".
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
		vo.requestDataMap.put("buyerComment", reson);
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		// When validateInternet returns false, no request is sent and no progress dialog appears.
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					// The progress dialog is closed here and again in processView, so either
					// callback dismisses it.
					closeProgressDialog();
					if (paramObject instanceof Common) {
						// The broadcast is sent before the dialog; finish runs only in the dismiss
						// callback, so the activity stays open until the success dialog closes.
						Intent intent = new Intent("MyLearnCarActivity");
						sendBroadcast(intent);
						
						new DialogUtils().doDialogToast(ApplyRefundUnPayedActivity.this,"退款申请提交成功", new DialogUtils.DialogDismissCallback() {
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

	/**
	 * 陪练退款接口
	 */
	private void refundHourTrainByStudent(float refundMoney) {
		// Differs from refundLicenseByStudent in taking the amount as a parameter and sending the
		// trimmed text of et_detailed as buyerComment instead of repeating the reason.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "refund/refundHourTrainByStudent";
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
						
						new DialogUtils().doDialogToast(ApplyRefundUnPayedActivity.this,"退款申请提交成功", new DialogUtils.DialogDismissCallback() {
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
