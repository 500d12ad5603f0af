/*
 * Resets a forgotten password in two calls. The get-code button posts the phone number to
 * common/sendSmsCode, and submit posts the phone number, SMS code and new password to
 * common/resetPwd. Both branches go through checkPhone, so a code is requested, and a reset is
 * sent, only for a number that passes the same format check. On a Common reply to the reset it
 * toasts and closes; any other reply is shown as a toast.
 */
package com.gallalix.activity;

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

/**
 * 重置密码：手机号、短信验证码（common/sendSmsCode）和新密码，提交 common/resetPwd
 */
public class ResetPwdActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private EditText ed_moble_no;// 手机号
	private EditText ed_verification_code;// 验证码
	private EditText ed_pwd;// 新密码
	private Button btn_verification_no;// 获得验证码
	private Button btn_submit;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reset_pwd);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_verification_no.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("重置密码");
	}

	@Override
	public void onClick(View v) {
		// The phone field is read before the switch so that both the code and submit branches use
		// the same trimmed value.
		String phoneNum = ed_moble_no.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_verification_no:
			if (checkPhone(phoneNum)) {
				sendSmsCode(phoneNum);
			}
			break;
		case R.id.btn_submit:
			String code = ed_verification_code.getText().toString().trim();
			String pwd = ed_pwd.getText().toString().trim();
			if (!checkPhone(phoneNum)) {
				return;
			}
			// Only the length is checked here, not which characters the code contains.
			if (code.length() != 6) {
				CommUtil.showToastMessage(context, "请输入6位验证码");
				return;
			}
			// The trimmed length must be 6 to 18, so 5 characters are rejected and 18 are
			// accepted.
			if (pwd.length() < 6 || pwd.length() > 18) {
				CommUtil.showToastMessage(context, "密码长度为6-18位");
				return;
			}
			resetPwd(phoneNum, code, pwd);
			break;
		}
	}

	/** 与注册相同的手机号检查 */
	private boolean checkPhone(String phoneNum) {
		// Empty input gets its own message from the string resource before the format check runs.
		if (phoneNum.equals("")) {
			CommUtil.showToastMessage(context, getString(R.string.please_input_phone));
			return false;
		}
		// A value passes only if it starts with "1" and is exactly 11 characters long. A
		// 10-character value, or one starting with another digit, is rejected with a toast.
		if (!(phoneNum.startsWith("1") && phoneNum.length() == 11)) {
			CommUtil.showToastMessage(context, "手机号格式不正确");
			return false;
		}
		return true;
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
		// This request runs without a progress dialog, so processView has nothing to close.
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(context, "验证码已发送");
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
	 * 重置密码
	 */
	private void resetPwd(String phoneNum, String code, String pwd) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/resetPwd";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phoneNum);
		vo.requestDataMap.put("iphoneCode", code);
		vo.requestDataMap.put("pwd", pwd);
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof Common) {
						CommUtil.showToastMessage(context, "密码重置成功");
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
