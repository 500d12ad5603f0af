/*
 * Collects a student's school entrance date for a student-certification screen. Tapping the date
 * field opens a date picker preset either to the date already chosen or to today. The inner
 * listener rejects dates later than now, shows the accepted date in year-month-day form, and
 * stores it in entranceTime in seconds. The next opening of the picker reads that value back. The
 * back image closes the screen.
 */
package com.gallalix.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OnSchoolActivity extends BaseActivity{
	private Calendar calendar;
	private TextView come_school_time;
	/**
	 * Seconds since the epoch of the chosen entrance date; 0 means nothing has been chosen yet and
	 * the picker falls back to today.
	 */
	private long entranceTime;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_on_school);
		// Captured once, so the "today" default is the moment the layout loaded, not the moment
		// the picker opens.
		calendar = Calendar.getInstance();
	}

	@Override
	protected void findViewById() {
		ImageView backImg = (ImageView) findViewById(R.id.back_img);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		come_school_time = (TextView) findViewById(R.id.come_school_time);
		title_tv.setText("在校生认证");
		title_tv.setVisibility(View.VISIBLE);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(this);
		come_school_time.setOnClickListener(this);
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
			this.finish();
			break;
		case R.id.come_school_time:
			shoWDatePickerDialog(come_school_time);
			break;
		default:
			break;
		}
	}
	/**
	 * 弹出日期选择器
	 * 
	 */
	private void shoWDatePickerDialog(TextView textView) {
		Dialog dialog = null;
		if(textView.getId() == R.id.come_school_time){
			if (entranceTime!=0) {//入学时间存在
				SimpleDateFormat dataformat = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Converts seconds back to milliseconds; the fixed-width yyyy-MM-dd text puts
				// year, month and day at character ranges 0–4, 5–7 and 8–10 for the substring cuts
				// below.
				String buyTime = dataformat.format(new Date(entranceTime * 1000));
				int year  = Integer.parseInt(buyTime.subSequence(0, 4).toString());
				int mouth = Integer.parseInt(buyTime.subSequence(5, 7).toString());
				int day   = Integer.parseInt(buyTime.subSequence(8, 10).toString());

				// DatePickerDialog takes zero-based months, hence the minus one.
				dialog = new DatePickerDialog(this, new MyDatasetListener(textView), year, mouth - 1, day);
			} else {
				dialog = new DatePickerDialog(this, new MyDatasetListener(textView), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		}
	}
	
	class MyDatasetListener implements DatePickerDialog.OnDateSetListener {
		TextView textView;
		long dataLong;

		public MyDatasetListener(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onDateSet(DatePicker arg0, int year, int month,
				int dayOfMonth) {
			// Month is converted back to one-based; the text is unpadded (single-digit month or
			// day), which the yyyy-MM-dd parse still accepts.
			String time = year + "-" + (month + 1) + "-" + dayOfMonth;
			try {
				long setday = new SimpleDateFormat("yyyy-MM-dd").parse(time)
						.getTime();//设置时间
				long nowday = new Date().getTime();//当前时间
				if (setday > nowday) {
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT)
							.show();
				} else {
					textView.setText(year + "年"
							+ (month + 1) + "月"
							+ dayOfMonth + "日");
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd");
					if(textView.getId() == R.id.come_school_time){
						entranceTime = sdf.parse(time).getTime() / 1000;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
