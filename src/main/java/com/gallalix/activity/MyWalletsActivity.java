/*
 * Plain wallet entry screen: it shows the back arrow and title, and closes when the back arrow is
 * tapped.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.utils.CommUtil;

/**
 *	我的钱包一级页面
 * 
 */
public class MyWalletsActivity extends BaseActivity implements GlobalConstant,View.OnClickListener {

	private ImageView back_img;
	private TextView title_tv;
	
	Engine engine;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_wallets);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("我的钱包");
		engine = Engine.getInstance();
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The soft keyboard is hidden before any click is handled, so it does not remain visible
		// after the screen finishes.
		CommUtil.hideSoftKeybord(this);

		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
	
}
