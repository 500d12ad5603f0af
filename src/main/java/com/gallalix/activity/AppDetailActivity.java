/*
 * Shows one donatable app and sends a "download to donate" request for it. getAppDetail parses the
 * reply text itself as JSON: a "msg" key means an error, otherwise "appInfo" is mapped to App with
 * fastjson. The download button posts donateDownloadApp with the appId and whichever of circleId
 * or activityId came with the intent. A Common result counts as success and closes the screen.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.App;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.DataParse;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐赠应用详情（"appId"）：下载这个应用，为 "circleId" 的圈子或 "activityId" 的活动打赏
 */
public class AppDetailActivity extends BaseActivity {

	private ImageView back_img, iv_logo;
	private TextView title_tv, tv_app_name;
	private Button btn_download;
	private Engine engine;
	/**
	 * Read once in loadViewLayout. circleId and activityId may be null, which decides which target
	 * the donation goes to.
	 */
	private String appId, circleId, activityId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_app_detail);
		engine = Engine.getInstance();
		appId = getIntent().getStringExtra("appId");
		circleId = getIntent().getStringExtra("circleId");
		activityId = getIntent().getStringExtra("activityId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		btn_download = (Button) findViewById(R.id.btn_download);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_download.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		title_tv.setText("应用详情");
		getAppDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_download:
			donateDownloadApp();
			break;
		}
	}

	/** 回复 {"ack":"200","appInfo":{"appId","appName","appLogo","appPlatform"}}，出错时 {"msg":"..."} */
	private void getAppDetail() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getAppDetail";
		vo.context = context;
		vo.jsonParser = new DataParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("appId", appId);
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				try {
					// The reply is handled as raw text. A failure marker whose text is not JSON
					// raises JSONException and is shown as a toast by the catch below.
					JSONObject json = new JSONObject(paramObject.toString());
					// An error reply carries only "msg", so its presence ends processing before
					// "appInfo" is read.
					if (json.has("msg")) {
						CommUtil.showToastMessage(context, json.getString("msg"));
						return;
					}
					App app = JSON.parseObject(json.getString("appInfo"), App.class);
					tv_app_name.setText(app.getAppName());
					ImageLoader.getInstance().displayImage(app.getAppLogo(), iv_logo);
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

	private void donateDownloadApp() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "donateDownloadApp";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("appId", appId);
		// Null ids are left out of the request rather than sent empty, so the server sees only the
		// target the caller supplied.
		if (circleId != null) {
			vo.requestDataMap.put("circleId", circleId);
		}
		if (activityId != null) {
			vo.requestDataMap.put("activityId", activityId);
		}
		showProgressDialog("正在提交...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Only a Common result counts as success; strings from failures or the server go
				// to the toast branch and keep the screen open.
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(context, "打赏成功");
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
