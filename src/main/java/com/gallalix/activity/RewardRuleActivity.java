/*
 * Static screen that shows the reward rules from its layout under a fixed title, with only a back
 * button that closes it.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;

/**
 * 奖励规则
 */
public class RewardRuleActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reward_rule);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The back button is made visible here, whatever the layout sets for it.
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("奖励规则");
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
