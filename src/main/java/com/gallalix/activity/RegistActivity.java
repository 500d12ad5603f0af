/*
 * Finishes sign-up. The previous step passes the phone number, SMS code, password and two int
 * fields through the intent, and this screen asks for a nickname. It posts all of them to
 * common/userRegist. onClick rejects an empty trimmed nickname, and userRegist builds the request
 * from the stored intent. On a Common reply it toasts and brings the login screen to the front
 * before finishing; any other reply is shown as a toast.
 */
package com.gallalix.activity;

import android.content.Intent;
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
 * 完成注册：GetVerificationCodeActivity 传来 atSchool、userType、phoneNum、iphoneCode、pwd，
 * 填写昵称后提交 common/userRegist，成功后回到登录页
 */
public class RegistActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private TextView tv_phone;
	private EditText et_nickname;
	private Button btn_regist;
	private Intent getIntent;// 前一个页面的数据

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_regist);
		// The launching intent is kept in a field so that processLogic and userRegist read the
		// same extras.
		getIntent = getIntent();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		btn_regist = (Button) findViewById(R.id.btn_regist);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("注册");
		// The number is only displayed here; the value sent is read again from the intent in
		// userRegist.
		tv_phone.setText(getIntent.getStringExtra("phoneNum"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_regist:
			String nickName = et_nickname.getText().toString().trim();
			if (nickName.equals("")) {
				CommUtil.showToastMessage(context, "请输入昵称");
				return;
			}
			userRegist(nickName);
			break;
		}
	}

	/**
	 * 注册
	 * 
	 * @param nickName
	 */
	private void userRegist(String nickName) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/userRegist";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", getIntent.getStringExtra("phoneNum"));
		vo.requestDataMap.put("iphoneCode", getIntent.getStringExtra("iphoneCode"));
		vo.requestDataMap.put("pwd", getIntent.getStringExtra("pwd"));
		// atSchool and userType default to 0 when absent and are sent as decimal strings, so 1
		// becomes "1".
		vo.requestDataMap.put("atSchool", getIntent.getIntExtra("atSchool", 0) + "");
		vo.requestDataMap.put("userType", getIntent.getIntExtra("userType", 0) + "");
		vo.requestDataMap.put("nickName", nickName);
		// When validateInternet returns false, no request is made and no dialog is shown.
		if (validateInternet()) {
			showProgressDialog("正在注册...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof Common) {
						CommUtil.showToastMessage(context, "注册成功，请登录");
						// 关闭注册的各个页面，回到已打开的登录页（没有时新开）
						Intent intent = new Intent(context, LoginActivity.class);
						// SINGLE_TOP lets the login screen left on top after clearing take this
						// intent rather than be created again.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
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
