/*
 * Shows the details of one withdrawal record passed in the intent: the bank name with the last
 * four digits of the account, the formatted amount, and the status. All work happens in
 * loadViewLayout through initView, and both buttons just close the screen.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.WithdrawRecord;

import java.text.DecimalFormat;

public class WithDrawHistoryItemDetail extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_img;
	private Button btnSubmit;
	private TextView title_tv;
	private TextView tvAccount, tvMoney, tvStatus;
	private WithdrawRecord withdrawRecord;

	/**
	 * Binds the views, shows the title and back image, and routes both clicks to onClick.
	 */
	void initView() {
		this.back_img = ((ImageView) findViewById(R.id.back_img));
		back_img.setVisibility(View.VISIBLE);
		title_tv = ((TextView) findViewById(R.id.title_tv));
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("提现");
		this.tvAccount = ((TextView) findViewById(R.id.tvAccount));
		this.tvMoney = ((TextView) findViewById(R.id.tvMoney));
		this.tvStatus = ((TextView) findViewById(R.id.tvStatus));
		this.btnSubmit = ((Button) findViewById(R.id.btnSubmit));
		this.back_img.setOnClickListener(this);
		this.btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		default:
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.btnSubmit:
			finish();
			break;

		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_draw_history_item);
		initView();
		// The record must be present in the intent under "withdrawRecord", because it is read
		// right away with no check.
		withdrawRecord = (WithdrawRecord) getIntent().getSerializableExtra(
				"withdrawRecord");
		String account = withdrawRecord.getBankAccount();
		int len = account.length();
		// 只显示账号后四位
		if (len > 4) {
			tvAccount.setText(withdrawRecord.getBankName() + "\t"
					+ account.substring(len - 4, len));
		}
		// The money string is parsed as a double before formatting; 1234.5 becomes "1,234.50", and
		// 0.5 becomes ".50" because the pattern has no required integer digit.
		DecimalFormat df = new DecimalFormat("###,###,###.00");
		tvMoney.setText("￥" + df.format(Double.parseDouble(withdrawRecord.getMoney())));
		tvStatus.setText(withdrawRecord.getStatus());
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
	}

}
