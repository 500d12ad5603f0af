/*
 * Shows one activity, given by the "activityId" extra, with its title, author, content and counts
 * of joiners and donors. The user can join the activity or open the donation screen for it. Both
 * server calls answer with JSON text. A "msg" field marks an error, and text that cannot be parsed
 * as JSON is shown as it stands. A successful join reloads the detail so the counts update.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.ActivitiesItem;
import com.gallalix.parser.DataParse;
import com.gallalix.parser.JoinParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情（"activityId"）：显示活动，可报名参加或打赏
 */
public class GetActivityDetailActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv, tvTitle, tvUserName, tvContent, tvCount;
	private Button btn_join, btnDonate;
	private Engine engine;
	private String activityId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_get_activity_detail);
		engine = Engine.getInstance();
		activityId = getIntent().getStringExtra("activityId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvCount = (TextView) findViewById(R.id.tvCount);
		btn_join = (Button) findViewById(R.id.btn_join);
		btnDonate = (Button) findViewById(R.id.btnDonate);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		btnDonate.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		title_tv.setText("活动详情");
		getActivityDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_join:
			joinActivity();
			break;
		case R.id.btnDonate:
			// Opens the donation screen with type 1 and this activity's id. The donation is
			// handled entirely by that screen.
			startActivity(new Intent(this, NewDonatedActivity.class).putExtra("type", 1).putExtra("activityId", activityId));
			break;
		}
	}

	/** 回复 {"ack":"200","activityInfo":{...}}，出错时 {"msg":"..."} */
	private void getActivityDetail() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getActivityDetail";
		vo.context = context;
		vo.jsonParser = new DataParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("activityId", activityId);
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				try {
					// The parser's result is read through toString() and parsed again as JSON
					// here.
					JSONObject json = new JSONObject(paramObject.toString());
					// A "msg" field is taken as an error, even if other fields are present, and
					// the screen's fields are left unchanged.
					if (json.has("msg")) {
						CommUtil.showToastMessage(context, json.getString("msg"));
						return;
					}
					// The nested activityInfo string is mapped to ActivitiesItem by fastjson.
					ActivitiesItem item = JSON.parseObject(json.getString("activityInfo"), ActivitiesItem.class);
					tvTitle.setText(item.getActivityTitle());
					tvUserName.setText(item.getUserName());
					tvContent.setText(item.getActivityContent());
					tvCount.setText("已参加 " + item.getJoinActivityCount() + " 人，打赏 " + item.getDonateUserCount() + " 人");
				} catch (JSONException e) {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/** 回复 {"ack":"200"}，出错时 {"msg":"..."} */
	private void joinActivity() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "joinActivity";
		vo.context = context;
		vo.jsonParser = new JoinParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("activityId", activityId);
		showProgressDialog("正在报名...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				try {
					JSONObject json = new JSONObject(paramObject.toString());
					// Any reply without "msg" counts as a successful join.
					if (json.has("msg")) {
						CommUtil.showToastMessage(context, json.getString("msg"));
					} else {
						CommUtil.showToastMessage(context, "报名成功");
						// Fetches the detail again so the join count shown includes this user.
						getActivityDetail();
					}
				} catch (JSONException e) {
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
