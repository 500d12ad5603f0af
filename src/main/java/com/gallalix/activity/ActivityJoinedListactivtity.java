package com.gallalix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.ActivityJoinedListAdapter;
import com.gallalix.parser.CircleDonateListParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.CircleDonateList;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.UserDonate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 参加某个活动（"activityId"）的人
 */
public class ActivityJoinedListactivtity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private ListView lv_user;
	private ActivityJoinedListAdapter adapter;
	private Engine engine;
	private String activityId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_donated_list);
		engine = Engine.getInstance();
		activityId = getIntent().getStringExtra("activityId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_user = (ListView) findViewById(R.id.lv_user);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		title_tv.setText("参加的人");
		adapter = new ActivityJoinedListAdapter(new ArrayList<UserDonate>(), this);
		lv_user.setAdapter(adapter);
		getActivityJoinedList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}

	/** 回复 {"ack":"200","userList":[...]} */
	private void getActivityJoinedList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getActivityJoinedList";
		vo.context = context;
		vo.jsonParser = new CircleDonateListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("activityId", activityId);
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof CircleDonateList) {
					ArrayList<UserDonate> list = ((CircleDonateList) paramObject).getUserList();
					adapter.Update(list == null ? new ArrayList<UserDonate>() : list);
				} else {
					CommUtil.showToastMessage(context, paramObject == null ? "加载失败" : paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
}
