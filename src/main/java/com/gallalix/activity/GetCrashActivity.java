/*
 * Withdrawal entry screen: reads the balance passed as a float extra (0 when absent) and handles
 * back, withdraw and history taps. Withdraw opens the apply screen only for a positive balance,
 * passing it on as text. Listeners are attached in findViewById, so setListener stays empty.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.utils.CommUtil;

/**
 * 提现界面
 * 
 * 
 */
public class GetCrashActivity extends BaseActivity {
	private float totalMoney;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_get_crash);
		// A missing extra gives 0, which later blocks withdrawal.
		totalMoney = getIntent().getFloatExtra("money", 0);
	}

	@Override
	protected void findViewById() {
		ImageView backImg = (ImageView) findViewById(R.id.back_img);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		Button btnGetCrash = (Button) findViewById(R.id.btnGetCrash);
		Button btnHistoryGetCrash = (Button) findViewById(R.id.btnHistoryGetCrash);
		
		title_tv.setText(getString(R.string.getcrash_title));
		title_tv.setVisibility(View.VISIBLE);
		backImg.setVisibility(View.VISIBLE);
		// All three views are handled by this class's onClick.
		backImg.setOnClickListener(this);
		btnGetCrash.setOnClickListener(this);
		btnHistoryGetCrash.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btnGetCrash:
			// A zero or negative balance stops here with a toast. The apply screen is started
			// with the balance.
			if (totalMoney <= 0) {
				CommUtil.showToastMessage(this, getString(R.string.no_money));
				return;
			}
			intent = new Intent(this, GetCrashApplyActivity.class);
			// The balance is passed as text; for example 12.5f becomes "12.5".
			intent.putExtra("remainIncome", String.valueOf(totalMoney));
			startActivity(intent);
			break;
		case R.id.btnHistoryGetCrash:
			Intent intentHistory = new Intent(this,
					UserApplyWithDrawHistoryActivity.class);
			startActivity(intentHistory);
			break;
		}
	}

}
