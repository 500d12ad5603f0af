/*
 * Collects a phone number, an SMS verification code and a password, then passes them to
 * RegistActivity. Tapping the code button checks the number, registers a high-priority SMS
 * receiver and asks the server to send a code. When the server accepts, a once-a-second countdown
 * runs on the shared handler. Incoming SMS bodies that contain the keyword are searched for a
 * six-digit code, which is routed through the handler into the code field. Three text watchers
 * keep flagNum, flagCode and flagPwd current, and setButtonBackGround combines them into flagLast,
 * which decides whether the next-step button does anything.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获得验证码
 * 
 */
public class GetVerificationCodeActivity extends BaseActivity {
	private ImageView back_img;// 返回
	private TextView title_tv;// title, 注册小友号
	private Button btn_verification_no;// 获得验证码
	private EditText ed_moble_no;// 手机号
	private EditText ed_verification_code;// 验证码
	private EditText ed_pwd;//登录密码
	private Button btn_submit;// 下一步
	private TextView tvAgreement;//协议
	private Intent getIntent;// 前一个页面的数据

	private BroadcastReceiver smsReceiver;
	private IntentFilter filter;
	/**
	 * Matches six digits that do not touch another digit: in "code 123456." it finds 123456, while
	 * "1234567" yields nothing because the lookbehind and lookahead reject a longer run of digits.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	/**
	 * Seconds left on the resend countdown; the runnable in showButtonMessage reads and decrements
	 * it.
	 */
	private int leftTime;
	
	private Boolean flagCode = false;
	private Boolean flagNum = false;
	private Boolean flagPwd = false;
	
	/**
	 * True while all three inputs are valid; it also records which background the submit button
	 * currently shows, so setButtonBackGround swaps the background only when the state changes.
	 */
	private Boolean flagLast = false;
	/**
	 * When true, the next countdown tick forces leftTime to 0, so the tick after that restores the
	 * button.
	 */
	private Boolean booleanFinish = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getverification);
		getIntent = getIntent();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.title_xiaoyou_no);

		btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
		ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tvAgreement=(TextView)findViewById(R.id.tvAgreement);
		ed_pwd=(EditText)findViewById(R.id.ed_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_verification_no:// 获得验证码
			String phoneNum = ed_moble_no.getText().toString().trim();
			if (phoneNum.isEmpty() || phoneNum.equals("")) {
				CommUtil.showToastMessage(context, getString(R.string.please_input_phone));
				return;
			}
			// Only the leading 1 and the 11-character length are checked here.
			if (!(phoneNum.startsWith("1") && phoneNum.length() == 11)) {
				CommUtil.showToastMessage(context, "手机号格式不正确");
				return;
			}
			String smsAction = "android.provider.Telephony.SMS_RECEIVED";
			filter = new IntentFilter(smsAction);
			// Maximum priority asks for this ordered SMS broadcast to be delivered here ahead of
			// lower-priority receivers.
			filter.setPriority(Integer.MAX_VALUE);

			// 重新获取时先注销上一次注册的短信监听
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
			}
			smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null) {
						Bundle bundleMsg = intent.getExtras();
						if (bundleMsg != null && bundleMsg.containsKey("pdus")) {
							// Each entry under "pdus" is the raw byte form of one SMS segment, so
							// a long message arrives as several entries.
							Object[] objs = (Object[]) bundleMsg.get("pdus");
							if (objs != null) {
								StringBuilder body = new StringBuilder();
								String from = null;
								for (Object obj : objs) {
									byte[] pdu = (byte[]) obj;
									SmsMessage sms = SmsMessage.createFromPdu(pdu);
									// here we got a sms
									body.append(sms.getMessageBody());
									// Only the sender of the last segment is kept; below, it is
									// used only to require a non-empty sender.
									from = sms.getOriginatingAddress();
								}
								// All PDUs of one broadcast are joined first, so the keyword and
								// the code may sit in different parts.
								String message = body.toString();
								// Messages without the keyword 校柚 are ignored, so a six-digit
								// number in an unrelated SMS is never filled in.
								if (!message.contains("校柚")) {
									return;
								}
								if (!TextUtils.isEmpty(from)) {
									String code = patternCode(message);
									if (!TextUtils.isEmpty(code)) {
										// The code is handed to the handler as what = 1 instead of
										// being set directly, so handleMessage updates the
										// EditText.
										Message msg = new Message();
										msg.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("messagecode", code);
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				}
			};
			// The receiver is registered before the request goes out, so an SMS that arrives
			// quickly is still caught.
			registerReceiver(smsReceiver, filter);
			sendSmsCode(phoneNum);
			break;
		case R.id.btn_submit:
			//when the button is"下一步"
			if(flagLast){
				Intent intent = new Intent(this, RegistActivity.class);
				// atSchool and userType are forwarded from the starting intent and default to 0
				// and 1 when absent.
				intent.putExtra("atSchool", getIntent.getIntExtra("atSchool", 0));
				intent.putExtra("userType", getIntent.getIntExtra("userType", 1));
				String phone=ed_moble_no.getText().toString();
				if(phone != null && !phone.equals("")){
					intent.putExtra("phoneNum", ed_moble_no.getText().toString().trim());
					intent.putExtra("iphoneCode", ed_verification_code.getText().toString().trim());
					intent.putExtra("pwd", ed_pwd.getText().toString().trim());
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * Shared by the SMS receiver, whose what = 1 messages carry the code, and by the countdown's
	 * postDelayed runnables; onDestroy clears both kinds.
	 */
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
		}
	};

	@Override
	protected void processLogic() {
		ed_moble_no.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				if(str != null && !s.equals("")){
					// flagNum depends only on the text being exactly 11 characters long.
					if(str.length() == 11){
						flagNum = true;
					}else{
						flagNum = false;
					}
				}else{
					flagNum = false;
				}
				setButtonBackGround();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ed_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s == null || s.equals("")){
					flagCode = false;
				}else{
					// Valid only at exactly six characters after trimming, the same length the SMS
					// pattern extracts.
					if(s.toString().trim().length() != 6){
						flagCode = false;
					}else{
						flagCode = true;
					}
				}
				setButtonBackGround();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ed_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The password counts as valid at 6 to 18 characters after trimming: 5 characters
				// gives false, 18 gives true.
				if(s == null || s.toString().trim().length() < 6 || s.toString().trim().length() > 18){
					flagPwd = false;
				}else{
					flagPwd = true;
				}
				setButtonBackGround();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		String s = "点击【下一步】，即代表你已经阅读并同意用户使用协议";
		
		int len=s.length();
		SpannableStringBuilder builder=new SpannableStringBuilder(s);
     builder.clearSpans();
     MyClickableSpan clickableSpan = new MyClickableSpan(this, "用户使用协议");
     BackgroundColorSpan span2=new BackgroundColorSpan(0x00000000);
     ForegroundColorSpan span3=new ForegroundColorSpan(Color.RED);
     // 末尾6个字为“用户使用协议”
     builder.setSpan(span3, len-6, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     builder.setSpan(clickableSpan, len-6, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(builder);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps on this TextView.
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Opens RegLicenseActivity when the agreement text is tapped, and draws that text without an
	 * underline.
	 */
	private  class MyClickableSpan extends  ClickableSpan{
        private  String str;
        private  Context context;

     public MyClickableSpan(Context context, String str) {
           this.str = str;
           this.context = context;
     }
  
     @Override
     public void onClick(View widget) {
          //设置文本的点击事件
    	 Intent intent=new Intent(GetVerificationCodeActivity.this, RegLicenseActivity.class);
    	 startActivity(intent);
     }
   
	     @Override
	     public void updateDrawState(TextPaint ds) {
		      // super applies the default link style first, and the colour and underline are then
		      // overridden.
		      super.updateDrawState(ds);
		      ds.setUnderlineText(false);//设置无下划线
		      ds.setColor(Color.parseColor("#81C756"));//设置链接颜色
	     }
  } 

	/**
	 * Swaps the submit background only when the combined state flips: bg_btn_login on entering the
	 * all-valid state, bg_btn_login_pressed on leaving it. Repeated calls in the same state change
	 * nothing.
	 */
	private void setButtonBackGround() {
		if (flagCode && flagNum && flagPwd) {  //验证码、手机号、密码均已输入
			if(!flagLast){
				btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_btn_login));
				flagLast = true;
			}
		} else{
			if(flagLast){
				btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_btn_login_pressed));
				flagLast = false;
			}
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_verification_no.setOnClickListener(this);
		btn_submit.setOnClickListener(this);// 下一步
	}
	
	/**
	 * 短信倒计时
	 * 
	 * @param leftTme
	 */
	private void showButtonMessage(int leftTme) {
		// Each tick reschedules itself through this method one second later. Starting from 60, the
		// button shows 60 down to 1 over sixty ticks, and the next tick finds 0 and re-enables it,
		// so the button stays disabled for about 61 seconds.
		leftTime = leftTme;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(leftTime >= 1){
					btn_verification_no.setText(leftTime+"秒后可重发");
					leftTime --;
					if(booleanFinish){
						leftTime = 0;
					}
					showButtonMessage(leftTime);
				}else{
					btn_verification_no.setEnabled(true);
					btn_verification_no.setText(getString(R.string.get_verification_no));
					btn_verification_no.setBackgroundResource(R.drawable.yz_ok);
				}
			}
		}, 1000);
	}

	private String patternCode(String patternContent) {
		String result = null;
		if (!TextUtils.isEmpty(patternContent)) {
			// Returns the first six-digit run found, or null when the text is empty or contains no
			// such run.
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				result = matcher.group();
			}
		}
		return result;
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param phoneNum
	 */
	private void sendSmsCode(String phoneNum) {
	RequestVo vo = new RequestVo();
		vo.requestUrl = "common/sendSmsCode";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phoneNum);
		
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A Common result means success; any other object is treated as an error and its
				// toString is shown as a toast.
				if (!(paramObject instanceof Common)) {
					CommUtil.showToastMessage(context, paramObject.toString());
				} else {
					// The countdown starts only after the server accepts the request, so a failed
					// request leaves the button enabled.
					showButtonMessage(60);
					btn_verification_no.setBackgroundResource(R.drawable.yz_no);
				}
			}

			@Override
			public void processView() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown ticks and queued code messages so that none of them touches
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}
}
