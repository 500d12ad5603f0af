/*
 * Lets a graduating student pick an entrance date and a graduation date for verification. Each of
 * the two date fields opens a DatePickerDialog through shoWDatePickerDialog, which starts on the
 * previously chosen date if one is stored, else on today. MyDatasetListener rejects dates later
 * than now; otherwise it shows the date as year/month/day text and stores it in entranceTime or
 * graduationTime as epoch seconds.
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

/**
 * 毕业学生认证  设置时间
 */
public class OutSchoolActivity extends BaseActivity {
	private TextView come_school_time;
	private TextView out_school_time;
	private Calendar calendar;
	/**
	 * Epoch seconds of the chosen day; 0 means nothing has been picked yet.
	 */
	private long entranceTime;
	private long graduationTime;
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_out_school);
		calendar = Calendar.getInstance();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void findViewById() {
		ImageView backImg = (ImageView)findViewById(R.id.back_img);
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		come_school_time = (TextView)findViewById(R.id.come_school_time);
		out_school_time = (TextView)findViewById(R.id.out_school_time);
		title_tv.setText("毕业生认证");
		title_tv.setVisibility(View.VISIBLE);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(this);
		come_school_time.setOnClickListener(this);
		out_school_time.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.come_school_time:
				shoWDatePickerDialog(come_school_time);
				break;
			case R.id.out_school_time:
				shoWDatePickerDialog(out_school_time);
				break;
		}
	}
	

	private void shoWDatePickerDialog(TextView textView) {
		if (textView.getId() == R.id.come_school_time) {
			Dialog dialog;
			if (entranceTime!= 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The stored seconds are turned back into milliseconds and formatted as
				// "yyyy-MM-dd", so characters 0–4 hold the year, 5–7 the month and 8–10 the day.
				String dayString = sdf.format(new Date(entranceTime * 1000));
				int year = Integer.parseInt(dayString.subSequence(0, 4).toString());
				int month = Integer.parseInt(dayString.subSequence(5, 7).toString());
				int day = Integer.parseInt(dayString.subSequence(8, 10).toString());
				// DatePickerDialog months are zero-based, so a formatted month "09" becomes 9 and
				// is passed as 8.
				dialog = new DatePickerDialog(OutSchoolActivity.this,new MyDatasetListener(textView), year, month - 1, day);
			}else {
				// Calendar.MONTH is already zero-based, so today's values go to the dialog
				// unchanged.
				dialog = new DatePickerDialog(OutSchoolActivity.this,new MyDatasetListener(textView), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		}
		if (textView.getId() == R.id.out_school_time) {
			Dialog dialog;
			if (graduationTime!= 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dayString = sdf.format(new Date(graduationTime * 1000));
				int year = Integer.parseInt(dayString.subSequence(0, 4).toString());
				int month = Integer.parseInt(dayString.subSequence(5, 7).toString());
				int day = Integer.parseInt(dayString.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(OutSchoolActivity.this,new MyDatasetListener(textView), year, month - 1, day);
			}else {
				dialog = new DatePickerDialog(OutSchoolActivity.this,new MyDatasetListener(textView), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		}
	}
	
	/**
	 * Bound to the TextView that opened the dialog, which is how onDateSet knows which field and
	 * which stored time to update.
	 */
	class MyDatasetListener implements DatePickerDialog.OnDateSetListener {
		TextView textView;
		long dataLong;

		public MyDatasetListener(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// The picker's zero-based month is shifted back to 1–12; the string has no zero
			// padding, which the "yyyy-MM-dd" parse below still accepts.
			String date = (year) + "-" + (month + 1) + "-" + dayOfMonth;
			try {
				SimpleDateFormat sdf = null;
				Date setday, nowday;
				long dataLong;
				// 校验所选日期不晚于当前日期
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				setday = sdf.parse(date);
				nowday = new Date();
				dataLong = setday.getTime();
				long nowdayLong = nowday.getTime();
				// The chosen day is parsed as local midnight, so today itself passes this check
				// and only later days are rejected.
				if (dataLong > nowdayLong) {
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT).show();
				} else {// 当前日期的判断
					textView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
					if (textView.getId() == R.id.come_school_time) {
						// Stored as seconds by dividing milliseconds by 1000, the inverse of the
						// multiplication used when reopening the picker.
						entranceTime = (sdf.parse(date).getTime() / 1000);
					}else if (textView.getId() == R.id.out_school_time) {
						graduationTime = (sdf.parse(date).getTime() / 1000);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}
}
