/*
 * Shows the More screen with a title, a back button that finishes the activity, and a top image
 * whose height is derived from the screen width. The layout is set and Engine fetched first, then
 * views are bound, the image is sized, and only the back button gets a listener.
 */
package com.gallalix.activity;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;

/**
 * 首页更多选项
 * 
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener,
		GlobalConstant {
	private ImageView back_img, iv_top;
	private String downloadUrl;
	private RelativeLayout rlUpdata;
	private TextView title_tv;
	private int cVersionCode;
	private String log;
	private TextView tvLicense, tvToast;
	private TextView versionName;
	Engine engine;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_img:
			finish();
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_more);
		engine = Engine.getInstance();

	}

	@Override
	protected void findViewById() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("更多");
		title_tv.setVisibility(View.VISIBLE);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		iv_top = (ImageView) findViewById(R.id.iv_top);

	}

	@Override
	protected void processLogic() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// This keeps the top image at a 15:7 width-to-height ratio. On a 1080-pixel-wide screen,
		// 1080 * 7 / 15 = 504 pixels, and integer division drops any fraction.
		int hImage = screenWidth * 7 / 15;

		// The cast requires iv_top to sit directly inside a LinearLayout; any other parent layout
		// would throw ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_top.getLayoutParams();
		params.height = hImage;
		iv_top.setLayoutParams(params);

	}

	@Override
	protected void setListener() {

		back_img.setOnClickListener(this);

	}

}
