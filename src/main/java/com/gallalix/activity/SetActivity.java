/*
 * Settings screen with four click targets: a back arrow, the message-notice row, the about row and
 * the logout button. findViewById must run before setListener and processLogic, because both use
 * the fields it fills. The activity itself is registered as the listener for all four views, and
 * onClick switches on the view id. The back arrow closes the screen, the two rows open their own
 * screens, and the logout button logs out and then closes.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;

/**
 * 设置：新消息通知、关于我们、退出登录
 */
public class SetActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private RelativeLayout rl_message_notice;
	private RelativeLayout rl_about;
	private Button btn_exit_login;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_set);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		rl_message_notice = (RelativeLayout) findViewById(R.id.rl_message_notice);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		btn_exit_login = (Button) findViewById(R.id.btn_exit_login);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		rl_message_notice.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		btn_exit_login.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The back arrow's visibility is set in code, not left to the layout.
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.rl_message_notice:
			startActivity(new Intent(this, MessageNoticeActivity.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.btn_exit_login:
			// 与其他退出路径相同：MainActivity.destorySelf 停止服务、Engine.exitLogin 清空登录状态并重新打开启动页
			if (MainActivity.getInstance() != null) {
				// When the main screen has a live instance, it handles the logout. Otherwise
				// Engine handles it with this screen as the context.
				MainActivity.getInstance().destorySelf(true, this);
			} else {
				Engine.getInstance().exitLogin(this);
			}
			// finish runs after either branch, so the settings screen closes whichever logout path
			// was taken.
			finish();
			break;
		}
	}
}
