/*
 * A form for publishing a campus activity with a title and a description. Both fields are trimmed
 * and must not be empty before the publishActivity request is sent. On success the screen
 * broadcasts "refresh_activities" so an activity list can reload, then closes.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

/**
 * 发布校园活动：主题和简介，成功后通知活动列表刷新
 */
public class PublicActivitiesActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private EditText et_title, et_content;
	private Button btn_publish;
	private Engine engine;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_public_activities);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_publish = (Button) findViewById(R.id.btn_publish);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		title_tv.setText("发布活动");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_publish:
			// Trimming means input made only of spaces counts as empty.
			String title = et_title.getText().toString().trim();
			String content = et_content.getText().toString().trim();
			// The title is checked first, so only one missing field is reported per tap.
			if (title.length() == 0) {
				CommUtil.showToastMessage(context, "请输入活动主题");
			} else if (content.length() == 0) {
				CommUtil.showToastMessage(context, "请输入活动简介");
			} else {
				publishActivity(title, content);
			}
			break;
		}
	}

	private void publishActivity(String title, String content) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "publishActivity";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("activityTitle", title);
		vo.requestDataMap.put("activityContent", content);
		showProgressDialog("正在发布...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Any Common result counts as published, whatever its ack. Other results are shown
				// as their text.
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(context, "发布成功");
					// The broadcast is sent before finish() so a list screen can reload while this
					// one closes.
					sendBroadcast(new Intent("refresh_activities"));
					finish();
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
}
