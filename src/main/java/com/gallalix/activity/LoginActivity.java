/*
 * Runs the phone-number login screen: the user asks for a six-digit SMS code, it is sent to them,
 * and they log in with phone plus code. Tapping the code button validates the number, registers a
 * receiver that pulls the code out of an incoming SMS and hands it to the handler to fill the
 * input, then calls the send-code endpoint and starts a 60-second resend countdown. A successful
 * login stores the returned user data through PreferenceUtil and Engine, replaces any running
 * MainActivity and finishes this screen. onDestroy stops the countdown and unregisters whichever
 * receivers were registered.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.manager.ConversationManager;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.UserParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.User;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements GlobalConstant {

	/** 手机号 */
	private EditText ed_moble_no;
	/** 验证码 */
	private EditText ed_verification_code;
	private Button btn_verification_no;
	private Button btn_submit;
	private ImageView iv_logo;
	TextView tv_to_regist;
	Button btn_login;
	TextView tv_to_resetpwd;
	EditText login_edit_pwd;
	private Dialog dialogRegist;
	public static int actionFrom = 1;
	/**
	 * Holds the same action string as the filter registered in loadViewLayout, so a broadcast with
	 * this action finishes the screen.
	 */
	public static String DESTROY_LOGINA_ACTIVTY = "destroy_login_activity";
	private DestroyLoginActivityBroadcast destroyLoginActivityBroadcast;
	// 背景
	private FrameLayout login_bg;

	private TextView tvAgreement;
	// engine
	Engine engine;
	/**
	 * Seconds left on the resend countdown; showButtonMessage reads and decrements it on each
	 * tick.
	 */
	private int leftTime;

	private IntentFilter filter;
	private BroadcastReceiver smsReceiver;

	/**
	 * Matches exactly six digits that have no digit right before or after them. In "code 123456,
	 * valid 5 min" it finds "123456", while a run like "1234567" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	/**
	 * Set in onDestroy so a countdown tick that still runs drops to zero instead of rescheduling.
	 */
	private Boolean booleanFinish = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String codeMsg = msg.getData().getString("messagecode");
				ed_verification_code.setText(codeMsg);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login);
		// ShareSDK is initialised here and stopped in onDestroy, and the login callback uses it in
		// between.
		ShareSDK.initSDK(this);
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null) {
			// An exit intent finishes at once, but the destroy receiver below is still registered,
			// so onDestroy can unregister it.
			if (action.equals("action_exit_ap")) {
				finish();
			}
		}
		// 注册销毁的广播信息
		destroyLoginActivityBroadcast = new DestroyLoginActivityBroadcast();
		IntentFilter intentFilter = new IntentFilter("destroy_login_activity");
		CommUtil.registerAppReceiver(this, destroyLoginActivityBroadcast, intentFilter);
	}

	/** 设置登录页面背景 */
	@SuppressWarnings("deprecation")
	private void setBackGround() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores each pixel in 2 bytes instead of the 4 used by ARGB_8888, which halves
		// the memory of a large background.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		Bitmap bitmap = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.bg_login_01), null, opt);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// 为控件设置背景
		login_bg.setBackgroundDrawable(drawable);
	}

	@Override
	protected void findViewById() {
		tv_to_regist = (TextView) findViewById(R.id.tv_to_regist);
		login_bg = (FrameLayout) findViewById(R.id.login_bg);
		login_edit_pwd = (EditText) findViewById(R.id.ed_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
		btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
		ed_moble_no = (EditText) findViewById(R.id.ed_account);
		// ed_verification_code and login_edit_pwd both bind to R.id.ed_pwd, so the code filled in
		// by the SMS handler is the text that btn_login reads.
		ed_verification_code = (EditText) findViewById(R.id.ed_pwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		// Returning false leaves the touch event unconsumed, so the field's normal focus and
		// keyboard handling still runs.
		ed_moble_no.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		login_edit_pwd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	protected void setListener() {
		tv_to_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_verification_no.setOnClickListener(this);
		findViewById(R.id.tv_to_resetpwd).setOnClickListener(this);
		findViewById(R.id.iv_clear_account).setOnClickListener(this);
		findViewById(R.id.iv_clear_pwd).setOnClickListener(this);
	}

	/**
	 * 设置使用协议
	 * */
	private void toInitRegLicense() {
		String agreement = "点击【登录】即代表你已经阅读并同意示例驾校使用协议";
		int len = agreement.length();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(agreement);
		ssBuilder.clearSpans();
		MyClickableSpan clickableSpan = new MyClickableSpan(this, "示例驾校使用协议");
		BackgroundColorSpan span = new BackgroundColorSpan(0);
		ForegroundColorSpan spanGreen = new ForegroundColorSpan(
				0xFFff0000);
		// len - 8 covers exactly the last eight characters, the agreement name, and 33 is
		// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not take on the
		// span.
		ssBuilder.setSpan(spanGreen, len - 8, len, 33);
		ssBuilder.setSpan(clickableSpan, len - 8, len, 33);
		tvAgreement.setText(ssBuilder);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden first for every click, whichever view was tapped.
		CommUtil.hideSoftKeybord(this);
		switch (v.getId()) {
		case R.id.btn_verification_no:// 获取验证码
			String phoneNum = ed_moble_no.getText().toString().trim();
			if (phoneNum.isEmpty() || phoneNum.equals("")) {
				CommUtil.showToastMessage(context,
						getString(R.string.please_input_phone));
				return;
			}
			// Accepts only 11 characters beginning with "1": "13800001111" passes, while
			// "2380000111" or "1380000111" (10 characters) is rejected.
			if (!(phoneNum.startsWith("1") && phoneNum.length() == 11)){
				CommUtil.showToastMessage(context, "手机号格式不正确");
				return;
			}
			String smsAction = "android.provider.Telephony.SMS_RECEIVED";

			filter = new IntentFilter(smsAction);
			// The highest priority asks for this receiver to be delivered the SMS broadcast ahead
			// of lower-priority receivers.
			filter.setPriority(Integer.MAX_VALUE);

			// 重复获取验证码时先注销之前的短信监听
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
			}
			// The receiver is registered before the request is sent, so a code SMS that arrives
			// quickly is not missed.
			smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context,
						Intent intent) {
					if (intent != null) {
						Bundle bundle = intent.getExtras();
						if (bundle != null && bundle.containsKey("pdus")) {
							Object[] objs = (Object[]) bundle.get("pdus");
							if (objs != null) {
								// 一条长短信的各段先拼起来，签名和验证码可能在不同段里
								StringBuilder body = new StringBuilder();
								String from = null;
								for (Object object : objs) {
									byte[] pdu = (byte[]) object;
									SmsMessage sms = SmsMessage
											.createFromPdu(pdu);
									body.append(sms.getMessageBody());
									// Only the sender of the last part is kept, and it is used
									// only to check that a sender is present.
									from = sms.getOriginatingAddress();
								}
								String message = body.toString();
								if (message.contains("示例平台")) { // 包含短信签名时提取验证码
									if (!TextUtils.isEmpty(from)) {
										String code = patternCode(message);
										if (!TextUtils.isEmpty(code)) {
											Message msg = new Message();
											msg.what = 1;
											// 要处理的信息
											Bundle data = new Bundle();
											data.putString("messagecode",
													code);
											msg.setData(data);
											// 把验证码发送到消息队列
											handler.sendMessage(msg);
										}
									}
								}
							}
						}
					}
				}
			};
			registerReceiver(smsReceiver, filter);
			// The SMS receiver stays registered after this call and is removed only by the next
			// tap of this button or by onDestroy.
			sendSmsCode(phoneNum);
			break;
		case R.id.iv_clear_account:
			ed_moble_no.setText("");
			break;
		case R.id.iv_clear_pwd:
			login_edit_pwd.setText("");
			break;
		case R.id.btn_login:
			String moble_no = ed_moble_no.getText().toString().trim();
			String verification_code = login_edit_pwd.getText().toString()
					.trim();
			// Login checks only the length of 11 and not the leading "1"; login() then rejects an
			// empty code.
			if (moble_no == null || moble_no.trim().length() != 11) {
				CommUtil.showToastMessage(this, "手机号码错误");
				return;
			}
			// 用户登录
			login(moble_no, verification_code);
			break;
		case R.id.tv_to_resetpwd:
			Intent intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_to_regist:
			Intent intentRes = new Intent(this,
					PersonRegisterSelectorActivity.class);
			startActivity(intentRes);
			break;
		default:
			break;
		}
	}

	/*
	 * 调用接口发送验证码
	 */
	private void sendSmsCode(String phone) {

		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/sendSmsCode";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phone);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A Common result means the code was sent, so the countdown starts and the button
				// background switches to yz_no until it ends. Any other result is shown as a
				// toast.
				if (paramObject instanceof Common) {
					showButtonMessage(60);
					btn_verification_no.setBackgroundResource(R.drawable.yz_no);
				} else {
					CommUtil.showToastMessage(context,
							paramObject.toString());
				}
			}

			@Override
			public void processView() {
			}
		});

	}

	/*
	 * 显示不同状态下的button内容
	 */
	private void showButtonMessage(final int index) {
		leftTime = index;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Reaching zero restores the label and the yz_ok background, which undoes the
				// yz_no set when the code was sent.
				if (leftTime >= 1) {
					btn_verification_no.setText(new StringBuilder()
							.append(leftTime).append("秒后可重发")
							.toString());
					leftTime--;
					if (booleanFinish) { // 已结束时直接停止倒计时
						leftTime = 0;
					}
					showButtonMessage(leftTime);
				} else {
					btn_verification_no.setEnabled(true);
					btn_verification_no
							.setText(getString(R.string.get_verification_no));
					btn_verification_no.setBackgroundResource(R.drawable.yz_ok);
				}
			}
		}, 1000);
	}

	/**
	 * 通过正则表达式获取验证码中的具体数字
	 */

	private String patternCode(String patternContent) {
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			// The pattern is compiled again on every call; calls happen only when a matching SMS
			// arrives.
			Pattern pattern = Pattern.compile(patternCoder);
			Matcher matcher = pattern.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;
	}

	@SuppressLint("NewApi")
	@Override
	protected void processLogic() {
		context = this;
		engine = Engine.getInstance();
		// 设置使用协议
		toInitRegLicense();
		// 监听软键盘
		login_bg.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The root view spans the whole window, and login_bg shrinks when the soft
						// keyboard resizes the layout. A gap of more than 100 px is taken to mean
						// the keyboard is showing.
						int mHeight = login_bg.getRootView().getHeight();
						int rHeight = login_bg.getHeight();

						if (mHeight - rHeight > 100) {
							LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) iv_logo.getLayoutParams();
							// 边距不变时不再设置，否则每次布局都会再请求布局，永不停止
							boolean moved = lparams.topMargin != Utils.dip2px(LoginActivity.this, 32);
							// setMargins changes the params object directly, but only the
							// setLayoutParams call below triggers a new layout pass.
							lparams.setMargins(0, Utils.dip2px(LoginActivity.this, 32), 0, Utils.dip2px(LoginActivity.this, 20));
							if (moved) iv_logo.setLayoutParams(lparams);
						} else {
							LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) iv_logo.getLayoutParams();
							// 边距不变时不再设置，否则每次布局都会再请求布局，永不停止
							boolean moved = lparams.topMargin != Utils.dip2px(LoginActivity.this, 72);
							lparams.setMargins(0, Utils.dip2px(LoginActivity.this, 72), 0, Utils.dip2px(LoginActivity.this, 20));
							if (moved) iv_logo.setLayoutParams(lparams);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// FOR LOGIN /REGIST
	private void login(String phone, String code) {
		// Both values must be non-empty, and nothing is sent when validateInternet() returns
		// false.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "common/userLogin";
			vo.context = context;
			vo.jsonParser = new UserParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("account", phone);
			vo.requestDataMap.put("code", code);
			if (validateInternet()) {
				showProgressDialog("正在登录...");
				super.getDataFromServer(vo, new DataCallback<Object>() {
					@Override
					public void processData(Object paramObject,
							boolean paramBoolean) {
						closeProgressDialog();
						if (paramObject instanceof User) {
							User userinfo = (User) paramObject;
							// The flag key is built from the user id, so user 42 gets
							// "42_first_login". It is set to 1 only while it still reads the
							// default 0.
							if (PreferenceUtil.getPrefInt(
									context,
									"first_info",
									Context.MODE_PRIVATE,
									userinfo.getUserId()
											+ "_" + "first_login", 0) == 0) {
								PreferenceUtil.setPrefInt(
										context,
										"first_info",
										Context.MODE_PRIVATE,
										userinfo.getUserId()
												+ "_" + "first_login", 1);
							}
							PreferenceUtil
									.setPrefString(context, "user_info",
											Context.MODE_PRIVATE, "user_pwd",
											userinfo.getUserPwd());
							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "user_theme",
									userinfo.getBackGroupImg());
							// Token, expiry, avatar, id, type and nickname are all stored through
							// Engine before MainActivity starts, so the new screen can read the
							// logged-in user.
							engine.setToken(context, userinfo.getToken());
							engine.setTokenExpire(context,
									userinfo.getTokenExpires());
							engine.setHeadImg(context, userinfo.getHeadImg());
							engine.setUserId(context, userinfo.getUserId());
							engine.setUserType(context, userinfo.getUserType());
							engine.setNickname(context,
									userinfo.getNickName());
							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "orient_head_img",
									userinfo.getOrientHeadImg());
							engine.setAutoLogin(context, true);
							// Clears the static ConversationManager instance before the new
							// session's MainActivity starts.
							ConversationManager.conversationManager = null;
							// Passes this screen's isOnclick extra through to MainActivity,
							// defaulting to false.
							boolean isOnclick = getIntent().getBooleanExtra("isOnclick", false);
							// Any running MainActivity is finished first, so only the newly
							// started one remains.
							if(MainActivity.getInstance() != null) MainActivity.getInstance().finish();
							Intent intent = new Intent(context, MainActivity.class);
							intent.putExtra("isOnclick", isOnclick);
							startActivity(intent);
							sendBroadcast(new Intent("refresh_all_list"));
							
							// Writes an empty string to "is_login" in user_info.
							PreferenceUtil.setPrefString(context,
									"user_info", Context.MODE_PRIVATE,
									"is_login", "");
							//删除微博的账户
							Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
							weibo.removeAccount();
							ShareSDK.removeCookieOnAuthorize(true);
							finish();
						} else {
							CommUtil.showToastMessage(context,
									paramObject.toString());
						}
					}

					@Override
					public void processView() {
						// processView also closes the progress dialog, so the dialog is dismissed
						// on this path as well as in processData.
						closeProgressDialog();
					}

				});
			}
		} else {
			CommUtil.showToastMessage(context, "手机号或验证码为空");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		// Setting this flag and clearing the handler's queue stops any pending countdown tick and
		// any queued code message from touching the views after destruction.
		booleanFinish = true;
		handler.removeCallbacksAndMessages(null);
		if (destroyLoginActivityBroadcast != null)
			unregisterReceiver(destroyLoginActivityBroadcast);
		// The SMS receiver is unregistered only if the code button was tapped, since it is created
		// there.
		if (smsReceiver != null)
			unregisterReceiver(smsReceiver);
	}

	/**
	 * Finishes this screen whenever the "destroy_login_activity" broadcast arrives.
	 */
	class DestroyLoginActivityBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	/**
	 * Makes the agreement name open RegLicenseActivity when tapped. The text and context it stores
	 * are not read by its methods.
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
			Intent intent = new Intent(LoginActivity.this,
					RegLicenseActivity.class);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Drops the default link underline and draws the span text in #F8B551.
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#F8B551"));
		}
	}
}
