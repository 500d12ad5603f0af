/*
 * Shows the edit-profile screen with its title and a visible back button that closes it. The
 * layout supplies the content, and no data is loaded or saved here.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;

/**
 * 编辑资料页面（展示司机信息)
 */
public class ModifyDriverActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_modify_driver);

	}

	@Override
	protected void findViewById() {
		// The back listener is attached here rather than in setListener, which stays empty. Both
		// views must therefore exist in activity_modify_driver.
		ImageView backImg = (ImageView) findViewById(R.id.back_img);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("编辑资料");
		title_tv.setVisibility(View.VISIBLE);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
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
