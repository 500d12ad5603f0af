/*
 * Shows one local image full screen. processLogic passes the path to Universal Image Loader, and a
 * tap anywhere on the image closes the screen.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.ImageView;

import com.gallalix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看一张本地图片（"imagePath"），点击关闭
 */
public class SingleBigPicActivity extends BaseActivity {

	private ImageView iv_big_pic;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_single_big_pic);
	}

	@Override
	protected void findViewById() {
		iv_big_pic = (ImageView) findViewById(R.id.iv_big_pic);
	}

	@Override
	protected void setListener() {
		iv_big_pic.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		ImageLoader.getInstance().displayImage("file://" + getIntent().getStringExtra("imagePath"),
				iv_big_pic);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
