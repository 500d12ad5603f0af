/*
 * Searches schools by name and lets the user follow or unfollow one by tapping its row.
 * searchSchoolList posts the keyword and replaces the shared list all with the results. The item
 * listener reads all at tap time, so it indexes the current results. followSchool picks the
 * endpoint from the row's followed flag. On an ack of "200" it flips that flag on the School
 * object and redraws the list, so the next tap on that row does the opposite.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.FollowSchoolAdapter;
import com.gallalix.model.School;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.SchoolParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索学校（已登录）：按名称找学校，点一行关注或取消关注
 */
public class SearchSchoolLoginedActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private EditText et_keyword;
	private Button btn_search;
	private ListView lv_school;
	private FollowSchoolAdapter adapter;
	private ArrayList<School> all = new ArrayList<School>();
	private Engine engine;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_school_logined);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		btn_search = (Button) findViewById(R.id.btn_search);
		lv_school = (ListView) findViewById(R.id.lv_school);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added to this ListView, so position indexes all directly.
				School school = all.get(position);
				// followed 为 "0" 表示未关注
				followSchool(school, "0".equals(school.getFollowed()));
			}
		});
	}

	@Override
	protected void processLogic() {
		title_tv.setText("搜索学校");
		adapter = new FollowSchoolAdapter(all, this);
		lv_school.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_search:
			String keyword = et_keyword.getText().toString().trim();
			if (keyword.length() == 0) {
				CommUtil.showToastMessage(context, "请输入学校名称");
			} else {
				searchSchoolList(keyword);
			}
			break;
		}
	}

	private void searchSchoolList(String keyword) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchSchoolList";
		vo.context = context;
		vo.jsonParser = new SchoolParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("keyword", keyword);
		showProgressDialog("正在搜索...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof List) {
					// A new list object is made here, so adapter.Update hands it to the adapter,
					// and the item listener sees it through the field.
					all = new ArrayList<School>((List<School>) paramObject);
					adapter.Update(all);
					if (all.size() == 0) {
						CommUtil.showToastMessage(context, "没有找到该学校");
					}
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

	/** follow 为 true 时关注（pubSubSchool），否则取消关注（cancelPubSubSchool） */
	private void followSchool(final School school, final boolean follow) {
		RequestVo vo = new RequestVo();
		// A row with followed "0" sends pubSubSchool and becomes "1". Any other value, including
		// null, sends cancelPubSubSchool and becomes "0".
		vo.requestUrl = follow ? "pubSubSchool" : "cancelPubSubSchool";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		// The server identifies the school by its name, not by an id.
		vo.requestDataMap.put("schoolName", school.getSchoolName());
		showProgressDialog("正在发送请求...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Success needs both a Common reply and an ack of "200". The flag changes only
				// then, so a failed call leaves the row as it was.
				if (paramObject instanceof Common && "200".equals(((Common) paramObject).getAck())) {
					school.setFollowed(follow ? "1" : "0");
					adapter.notifyDataSetChanged();
					CommUtil.showToastMessage(context, follow ? "关注成功" : "取消关注成功");
				} else {
					// A non-Common reply shows its own text; a Common reply with any other ack
					// shows a fixed message.
					CommUtil.showToastMessage(context, paramObject instanceof Common ? "关注失败" : paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
}
