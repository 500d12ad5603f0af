/*
 * Lets the user write a report to their school and publish it. When the launching intent sets
 * "type" to "1", the screen edits an existing report instead. processLogic reads the mode from the
 * intent, and onClick checks the trimmed text before publishAlumniReport sends userId, token and
 * content. On a Common reply it returns the text to the caller under result code 10 and closes.
 * Any other reply is shown as a toast and the screen stays open.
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
 * 向母校汇报：写下或修改（"type" 为 "1"，原文在 "content"）汇报内容并发布，
 * 成功后以结果码 10 把内容放在 "school" 里交回
 */
public class PublicAlumniActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private EditText et_content;
	private Button btn_publish;
	private Engine engine;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_public_alumni);
		// Engine is fetched once here and reused for the user id and token on each publish.
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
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
		// Edit mode only changes the title and prefills the text; the request sent on publish is
		// the same in both modes.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			title_tv.setText("修改汇报");
			et_content.setText(getIntent().getStringExtra("content"));
		} else {
			title_tv.setText("向母校汇报");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_publish:
			// Trimming means input of only spaces counts as empty and is never sent.
			String content = et_content.getText().toString().trim();
			if (content.length() == 0) {
				CommUtil.showToastMessage(context, "请输入汇报内容");
			} else {
				publishAlumniReport(content);
			}
			break;
		}
	}

	private void publishAlumniReport(final String content) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "publishAlumniReport";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("content", content);
		showProgressDialog("正在发布...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(context, "发布成功");
					// content is the trimmed text, captured as final so the callback hands back
					// exactly what was sent.
					setResult(10, new Intent().putExtra("school", content));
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
