/*
 * Lets the user pay for a training order with WeChat Pay or Alipay, then closes and refreshes or
 * reopens the screens that led here. processLogic reads the order id, price, bonus, target user
 * and caller tag from the launching intent. The payment rows toggle isWeixin, and the submit
 * button sends the order id with the session token to the matching server endpoint. A reply with
 * ack "200" carries payInfo, which goes to the WeChat app as a PayReq or to an Alipay PayTask on a
 * worker thread that reports back through mHandler. An Alipay success is broadcast as PAY_SUCCESS,
 * which NormalReciever turns into finishing and navigation.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.Constant;
import com.gallalix.parser.AlipayParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PayResult;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity {	
	/**
	 * The what code of messages posted from the Alipay worker thread to mHandler; handleMessage
	 * ignores any other value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Broadcast action used both to send and to receive the success signal; mHandler sends it and
	 * NormalReciever listens for it.
	 */
	public static final String PAY_SUCCESS = "PAY_SUCCESS";
	private IWXAPI api;
	private Engine engine;
	private int trainerOrderId;
	private String bonusafterprice, targetUserId, bonus, who;
	private RelativeLayout rl_submitorder, weixin_pay, zhifubao_pay;
	private TextView all_pain_rl,weixin_tv, title_tv, tvAgreement;
	private String recentTime;
	private String userId;
	private String token;
	private ImageView ivBack;
	private Button bt_submit;
	private int pageSize = 25, pageIndex = 1;// 分页参数
	/**
	 * Selected payment method: true (the default) means WeChat Pay and false means Alipay. The
	 * submit branch in onClick and handleSelectedPay both read it.
	 */
	private boolean isWeixin = true;
	/**
	 * Registered once in onResume and unregistered in onDestroy; the null check stops repeated
	 * resumes from registering a second receiver.
	 */
	private NormalReciever receiver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_pay_order);
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		ivBack.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.title_payorder);

		rl_submitorder = (RelativeLayout) findViewById(R.id.rl_submitorder);
		rl_submitorder.setVisibility(View.VISIBLE);

		all_pain_rl = (TextView) findViewById(R.id.all_pain_rl);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setText(R.string.immediate_pay);
		weixin_pay = (RelativeLayout) findViewById(R.id.weixin_pay);
		zhifubao_pay = (RelativeLayout) findViewById(R.id.zhifubao_pay);
		weixin_tv = (TextView) findViewById(R.id.weixin_tv);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
		tvAgreement.setVisibility(View.VISIBLE);
	}

	/**
	 * Clickable span for the agreement title; a tap opens RegLicenseActivity with protocol_type
	 * "2".
	 */
	private class MyClickableSpan extends ClickableSpan {
		private String text;
		private Context context;

		public MyClickableSpan(Context context, String text) {
			this.text = text;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(PayOrderActivity.this,
					RegLicenseActivity.class);
			intent.putExtra("protocol_type", "2");
			PayOrderActivity.this.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Drops the default link underline and uses the fixed color below instead of the theme
			// link color.
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#F8B551"));
		}

	}

	/**
	 * Builds the notice under the submit button and makes its trailing agreement title red and
	 * tappable.
	 */
	private void toInitRegLicense() {
		String str="点击[立即支付]即代表你已阅读并同意示例平台机动车驾驶培训三方协议";
		int len = str.length();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(str);
		ssBuilder.clearSpans();
		MyClickableSpan clickableSpan = new MyClickableSpan(this,"示例平台机动车驾驶培训三方协议");
		BackgroundColorSpan spanblue = new BackgroundColorSpan(Color.TRANSPARENT);
		ForegroundColorSpan spanGreen = new ForegroundColorSpan(Color.RED);
		// the last 15 characters are the agreement title
		ssBuilder.setSpan(spanGreen, len - 15, len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The full string is 33 characters, so both spans cover indices 18 to 33, exactly the
		// 15-character title; changing the wording means changing 15 in both setSpan calls.
		ssBuilder.setSpan(clickableSpan, len - 15, len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(ssBuilder);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.weixin_pay:
			if (!isWeixin) {
				isWeixin = true;
			}
			// A row click only updates the check icons; no payment starts until bt_submit is
			// pressed.
			handleSelectedPay();
			break;
		case R.id.zhifubao_pay:
			if (isWeixin) {
				isWeixin = false;
			}
			handleSelectedPay();

			break;
		case R.id.bt_submit:
			if(isWeixin){
				// WeChat is checked first because the payment is handed to the WeChat app; if it
				// is missing or too old, a failure dialog explains why and no request is sent. The
				// Alipay branch has no such check.
				if(isWXAppInstalledAndSupported()){
					showProgressDialog("正在支付中");
					payProductByTenpay();
				}else{
					showMyDialog(context, getString(R.string.payerrorinfo));
				}
				
			}else{
				showProgressDialog("正在支付中");
				payProductByAliapay();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Shows a custom failure dialog with the given message; the title is fixed, the cancel button
	 * is left blank, and the confirm button only dismisses it.
	 */
	private void showMyDialog(Context context, String str) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		// The custom layout is set after show() because AlertDialog builds its own content when
		// first shown, and that would replace a layout set earlier.
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_dialog);
		TextView btnTitle = (TextView) window.findViewById(R.id.tv_title);
		btnTitle.setTextSize(18);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		TextView tv_line = (TextView) window.findViewById(R.id.tv_line);
		tv_line.setVisibility(View.GONE);
		Button btnCancle = (Button) window.findViewById(R.id.btn_cancle);
		btnCancle.setText("");
		Button btnSure = (Button) window.findViewById(R.id.btn_sure);
		btnSure.setTextSize(18);
		String text = "支付失败";
		btnTitle.setText(text);
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setTextColor(Color.parseColor("#4a4a4a"));
		tvContent.setTextSize(18);
		tvContent.setText(str);

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	/**
	 * Shows the check icon on the selected method's row and hides the other one, based on
	 * isWeixin.
	 */
	public void handleSelectedPay() {
		ImageView weixin = (ImageView) findViewById(R.id.weixin_selected);
		ImageView zhifubao = (ImageView) findViewById(R.id.zhifubao_selected);
		if (isWeixin) {
			weixin.setVisibility(View.VISIBLE);
			zhifubao.setVisibility(View.GONE);
		} else {
			weixin.setVisibility(View.GONE);
			zhifubao.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Creates a fresh API instance on each call and registers the app id before querying. Returns
	 * true only when the WeChat app is installed and its version supports the payment API.
	 */
	private boolean isWXAppInstalledAndSupported() { 
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID"); 
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() 
				&& msgApi.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}


	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and can show
	 * toasts for results posted from the Alipay worker thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay into the status and
				// result parts read below.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getMemo();
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					CommUtil.showToastMessage(context, "支付成功");
					Intent pay_sus=new Intent();
					pay_sus.setAction(PAY_SUCCESS);
					// Only the 9000 path broadcasts PAY_SUCCESS, after which NormalReciever closes
					// this screen; for 8000 or a failure the user stays here and can retry.
					sendBroadcast(pay_sus);
				} else {
					// “8000”代表还在等待支付结果确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayOrderActivity.this,
								"支付失败:" + resultInfo, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Asks the server for a WeChat Pay order for trainerOrderId. The reply is expected as a JSON
	 * string; when its ack equals the string "200", its payInfo object is serialized and passed on
	 * to launch WeChat. Any other ack or a missing key (JSONException) shows a failure toast, and
	 * a non-string reply is shown as its toString() text.
	 */
	public void payProductByTenpay() {
		showProgressDialog("正在支付...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/tenpay/payProductByTenpay";
		vo.context = context;
		vo.jsonParser = new AlipayParser();

		Engine engine = Engine.getInstance();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));

		// trainerOrderId is 0 when the launching intent had no such extra; it is sent as a decimal
		// string.
		vo.requestDataMap.put("orderId", trainerOrderId + "");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof String) {
					String resultInfo = (String) paramObject;
					try {
						JSONObject json = new JSONObject(resultInfo);

						if ("200".equals(json.get("ack"))) {
							payForWeixinAfterServiceResponse(String.valueOf(json.get("payInfo")));
						} else {
							CommUtil.showToastMessage(context, "支付失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommUtil.showToastMessage(context, "支付失败");
					}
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
	/**
	 * Same request flow as payProductByTenpay but against the Alipay endpoint; a successful
	 * reply's payInfo string goes to payForAlipayAfterServiceResponse.
	 */
	public void payProductByAliapay() {
		showProgressDialog("正在支付...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/alipay/payProductByAliapay";
		vo.context = context;
		vo.jsonParser = new AlipayParser();

		Engine engine = Engine.getInstance();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));

		vo.requestDataMap.put("orderId", trainerOrderId + "");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof String) {
					String resultInfo = (String) paramObject;
					try {
						JSONObject json = new JSONObject(resultInfo);

						if ("200".equals(json.get("ack"))) {
							payForAlipayAfterServiceResponse(String.valueOf(json.get("payInfo")));
						} else {
							CommUtil.showToastMessage(context, "支付失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommUtil.showToastMessage(context, "支付失败");
					}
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
	/**
	 * Runs PayTask.pay on a new thread and posts the raw result string to mHandler as an
	 * SDK_PAY_FLAG message, where it is decoded on the UI thread.
	 */
	public void payForAlipayAfterServiceResponse(final String payinfo) {
		final String payInfo = payinfo;
		// PayTask.pay blocks, so it runs off the main thread
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayOrderActivity.this);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Builds a PayReq from the JSON object in payInfo and sends it to the WeChat app. Every field
	 * is read with a String cast, so a missing key or a non-string value, such as a numeric
	 * timestamp, throws. The exception is caught and only logged under PAY_GET, and the user sees
	 * no message.
	 */
	public void payForWeixinAfterServiceResponse(String responseBody) {
		try {
			JSONObject map = new JSONObject(responseBody);
			PayReq req = new PayReq();
			req.appId = (String) map.get("appid");
			req.partnerId = (String) map.get("partnerid");
			req.prepayId = (String) map.get("prepayid");
			req.nonceStr = (String) map.get("noncestr");
			req.timeStamp = (String) map.get("timestamp");
			req.packageValue = (String) map.get("package");
			req.sign = (String) map.get("sign");
			// The instance is created with the app id taken from the reply and kept in the api
			// field.
			api = WXAPIFactory.createWXAPI(this, (String) map.get("appid"));
			api.sendReq(req);
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
		}
	}

	/**
	 * Calls a test endpoint with the same parameters, parsed into a Common. On ack "200" it
	 * toasts, runs sendLBroad, then finishes this screen; a Common with any other ack produces no
	 * message.
	 */
	public void testPayForAlipay() {
		showProgressDialog("正在支付...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/testPayForAlipay";
		vo.context = context;
		vo.jsonParser = new CommonParser();

		Engine engine = Engine.getInstance();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));

		vo.requestDataMap.put("orderId", trainerOrderId + "");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "支付成功");
						sendLBroad();
						finish();
					}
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

	/**
	 * Same as testPayForAlipay but against the WeChat test endpoint, with finish() called before
	 * sendLBroad(). finish only schedules the close, so the broadcast is still sent.
	 */
	public void testPayForWeixin() {
		showProgressDialog("正在支付...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/testPayForWeixin";
		vo.context = context;
		vo.jsonParser = new CommonParser();

		Engine engine = Engine.getInstance();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));

		vo.requestDataMap.put("orderId", trainerOrderId + "");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "支付成功");
						finish();
						sendLBroad();
					}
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

	@Override
	protected void processLogic() {
		// These extras drive the rest of the screen: trainerOrderId (0 if absent) goes into every
		// payment request, targetUserId and bonus decide where NormalReciever navigates, and who
		// selects the broadcast in sendLBroad.
		trainerOrderId = getIntent().getIntExtra("trainerOrderId", 0);
		bonusafterprice = getIntent().getStringExtra("bonusafterprice");
		targetUserId=getIntent().getStringExtra("targetUserId");
		bonus=getIntent().getStringExtra("bonus");
		who=getIntent().getStringExtra("who");
		// The same price text fills both the order total and the WeChat row.
		all_pain_rl.setText("¥" + bonusafterprice);
		weixin_tv.setText("¥" + bonusafterprice);
		toInitRegLicense();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (receiver == null) {
			receiver = new NormalReciever();
			IntentFilter filter = new IntentFilter();
			filter.addAction(PAY_SUCCESS);
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		weixin_pay.setOnClickListener(this);
		zhifubao_pay.setOnClickListener(this);
	}

	/**
	 * On PAY_SUCCESS it closes this screen. With a non-blank targetUserId it reopens the trainer
	 * detail page; otherwise it calls sendLBroad. In both cases it finally broadcasts the
	 * MyLearnCarActivity action.
	 */
	public class NormalReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PAY_SUCCESS.equals(intent.getAction())) {
				PayOrderActivity.this.finish();
				if (targetUserId!=null&&targetUserId.trim().length()>0) {
					// Any existing trainer detail instance is finished first, so only the newly
					// started one remains.
					TrainerdetailActivity oldTrainerdetailActivity=TrainerdetailActivity.getInstance();
					if (oldTrainerdetailActivity!=null) {
						oldTrainerdetailActivity.finish();
					}
					Intent intenttr=new Intent(context, TrainerdetailActivity.class);
					intenttr.putExtra("targetUserId", targetUserId);
					if (bonus!=null) {
						// Example: bonus "600" parses to 600, which is at least 500, so bonus and
						// showll=true are added; "120" adds neither; "-50" is below 500 but
						// contains a minus sign, so it adds them too. A bonus that is not a number
						// makes parseDouble throw NumberFormatException.
						if (Double.parseDouble(bonus)>=500||bonus.contains("-")) {
							intenttr.putExtra("bonus",bonus);
							intenttr.putExtra("showll", true);
						}
					}
					PayOrderActivity.this.startActivity(intenttr);
				}else {
					sendLBroad();
				}
				sendBroadcast(new Intent("MyLearnCarActivity"));
			}
		}
	}
	
	/**
	 * Finishes any open EnrollOrderActivity and broadcasts a refresh action chosen from who, with
	 * bonus as an extra. A who of "MyLearnCarActivity", "new_comment" or REFRESH_CLASSDETAIL is
	 * used as the action itself; any other value sends REFRESH_TRAINERDETAIL.
	 */
	public void sendLBroad(){
		EnrollOrderActivity oldEnrollOrderActivity=EnrollOrderActivity.getInstance();
		if (oldEnrollOrderActivity!=null) {
			oldEnrollOrderActivity.finish();
		}
		Intent intent=new Intent();
		if (who.equals("MyLearnCarActivity")) {
			intent.setAction("MyLearnCarActivity");
		}else if (who.equals("new_comment")) {
			intent.setAction("new_comment");
		}else if (who.equals(Constant.REFRESH_CLASSDETAIL)) {
			intent.setAction(Constant.REFRESH_CLASSDETAIL);
		}else {
			intent.setAction(Constant.REFRESH_TRAINERDETAIL);
		}
		intent.putExtra("bonus", bonus);
		sendBroadcast(intent);
	}

}
