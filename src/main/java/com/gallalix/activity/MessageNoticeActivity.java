/*
 * Shows the new-message notification settings as two checkboxes, one for sound and one for
 * vibration, each mirrored in the "switch" preferences. processLogic reads the stored flags and
 * checks the boxes to match. onCheckedChanged writes every toggle straight back under the same
 * key, so the boxes and the stored values stay in step.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.utils.PreferenceUtil;

/**
 * 新消息通知
 * 
 */
public class MessageNoticeActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private ImageView back_img;
	private TextView title_tv;
	private CheckBox cbSound;
	private CheckBox cbVirate;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_message_notice);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		cbSound = (CheckBox) findViewById(R.id.switch_sound);
		cbVirate = (CheckBox) findViewById(R.id.switch_vibrate);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.new_msg_notice);
		
		// The defaults apply only while a key is absent, so before any toggle the screen shows
		// sound checked and vibration unchecked.
		boolean tagSound = PreferenceUtil.getPrefBoolean(context,"switch",0, "checked_sound",true);
		boolean tagVibrate = PreferenceUtil.getPrefBoolean(context,"switch",0, "checked_vibrate",false);
		cbSound.setChecked(tagSound);
		cbVirate.setChecked(tagVibrate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		cbSound.setOnCheckedChangeListener(this);
		cbVirate.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch stores the new isChecked value under the key that processLogic reads. A view
		// id not matched here is ignored, and nothing is written for it.
		switch (buttonView.getId()) {
		case R.id.switch_sound:
			if (isChecked) {
				PreferenceUtil.setPrefBoolean(context,"switch",0, "checked_sound",true);
			} else {
				PreferenceUtil.setPrefBoolean(context,"switch",0, "checked_sound",false);
			}
			break;
		case R.id.switch_vibrate:
			if (isChecked) {
				PreferenceUtil.setPrefBoolean(context,"switch",0, "checked_vibrate",true);
			} else {
				PreferenceUtil.setPrefBoolean(context,"switch",0, "checked_vibrate",false);
			} 
			break;
		}
	}

}
