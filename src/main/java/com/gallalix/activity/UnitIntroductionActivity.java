/*
 * Shows the organization description passed in the "companyDes" extra under a fixed title. The
 * back arrow closes the screen.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;

/**
 * 单位简介：显示 "companyDes"
 */
public class UnitIntroductionActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv, tv_des;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_unit_introduction);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_des = (TextView) findViewById(R.id.tv_des);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		title_tv.setText("单位简介");
		String companyDes = getIntent().getStringExtra("companyDes");
		// A missing or empty extra shows the placeholder text instead. Any other string, even one
		// that is only whitespace, is shown as it is.
		tv_des.setText(companyDes == null || companyDes.length() == 0 ? "暂无单位简介" : companyDes);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}
}
