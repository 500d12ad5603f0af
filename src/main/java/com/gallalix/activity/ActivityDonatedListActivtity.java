/*
 * Shows a list of users fetched from the server for one id taken from the launching intent. The
 * public no-arg constructor fixes the endpoint, the extra name and the title. Subclasses pass
 * their own values and override adapter to change the row layout. processLogic installs an empty
 * adapter and starts the request. A successful reply replaces the adapter; any other result
 * becomes a toast.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.GetActivityDonatedListAdapter;
import com.gallalix.parser.CircleDonateListParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.CircleDonateList;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.UserDonate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 为某个活动（"activityId"）打赏的人；参加活动的人和为圈子打赏的人两个列表也由它显示，
 * 只换接口、id 的 extra 名、标题和适配器。
 */
public class ActivityDonatedListActivtity extends BaseActivity {

	/**
	 * idKey serves both as the intent extra name and as the request parameter name, so the
	 * caller's extra is forwarded under the same key.
	 */
	private final String requestUrl, idKey, title;
	private ImageView back_img;
	private TextView title_tv;
	private ListView lv_user;

	/**
	 * Android creates activities through this public no-arg constructor, so the defaults here
	 * define the donated-list screen.
	 */
	public ActivityDonatedListActivtity() {
		this("getActivityDonatedList", "activityId", "打赏的人");
	}

	protected ActivityDonatedListActivtity(String requestUrl, String idKey, String title) {
		this.requestUrl = requestUrl;
		this.idKey = idKey;
		this.title = title;
	}

	/**
	 * Called twice per screen: once with an empty list in processLogic and again with the server's
	 * list.
	 */
	protected BaseAdapter adapter(ArrayList<UserDonate> list) {
		return new GetActivityDonatedListAdapter(list, this);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_donated_list);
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
		title_tv.setText(title);
		// An empty adapter makes the list valid before the reply arrives.
		lv_user.setAdapter(adapter(new ArrayList<UserDonate>()));
		getUserList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}

	/** 回复 {"ack":"200","userList":[...]} */
	private void getUserList() {
		Engine engine = Engine.getInstance();
		RequestVo vo = new RequestVo();
		vo.requestUrl = requestUrl;
		vo.context = context;
		vo.jsonParser = new CircleDonateListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		// If the extra is absent, the value put into the map is null.
		vo.requestDataMap.put(idKey, getIntent().getStringExtra(idKey));
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Anything that is not a CircleDonateList is shown as text, including the failure
				// markers; a null result shows "加载失败".
				if (paramObject instanceof CircleDonateList) {
					ArrayList<UserDonate> list = ((CircleDonateList) paramObject).getUserList();
					// A missing userList becomes an empty list, so the adapter is never given
					// null.
					lv_user.setAdapter(adapter(list == null ? new ArrayList<UserDonate>() : list));
				} else {
					CommUtil.showToastMessage(context, paramObject == null ? "加载失败" : paramObject.toString());
				}
			}

			@Override
			public void processView() {
				// processView runs right after processData, so this second close finds the dialog
				// already null and does nothing.
				closeProgressDialog();
			}
		});
	}
}
