/*
 * Shows one of two static agreement texts from the same layout. The training agreement appears
 * when the "protocol_type" extra is "2"; otherwise the user agreement is shown. The choice only
 * sets the title and the visibility of the two text views, and the only other action is the back
 * button.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;

/**
 * 协议：默认显示用户使用协议；"protocol_type" 为 "2" 时（支付页）显示驾驶培训三方协议
 */
public class RegLicenseActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private TextView tv_user_license;
	private TextView tv_train_license;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_license);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_user_license = (TextView) findViewById(R.id.tv_user_license);
		tv_train_license = (TextView) findViewById(R.id.tv_train_license);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		if ("2".equals(getIntent().getStringExtra("protocol_type"))) {
			title_tv.setText("驾驶培训三方协议");
			tv_user_license.setVisibility(View.GONE);
			tv_train_license.setVisibility(View.VISIBLE);
		} else {
			// In this branch the two text views keep the visibility the layout gives them.
			title_tv.setText("用户使用协议");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}
}
