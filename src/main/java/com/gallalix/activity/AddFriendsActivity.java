/*
 * Searches users by phone number or nickname and lets the user open a result's profile. The search
 * puts the server's SearchUser list in `all` and fills a plain string adapter with the nicknames
 * in the same order. A row click maps its position back into `all` to get the user id.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.SearchUserParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.SearchUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加朋友：按手机号或昵称找人，点一行打开他的主页，在那里发送朋友申请
 */
public class AddFriendsActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private EditText et_keyword;
	private Button btn_search;
	private ListView lv_result;
	private Engine engine;
	/**
	 * Must stay index-aligned with the adapter's rows, because item clicks use the row position to
	 * index this list.
	 */
	private List<SearchUser> all = new ArrayList<SearchUser>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_friends);
		// Engine is fetched here because loadViewLayout runs before the other setup hooks that
		// need it.
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		btn_search = (Button) findViewById(R.id.btn_search);
		lv_result = (ListView) findViewById(R.id.lv_result);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddFriendsActivity.this, UserInfoActivity2.class);
				// The position is valid for `all` only because processData replaces `all` and
				// refills the adapter from it in one step.
				intent.putExtra("targetUserId", all.get(position).getUserId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		title_tv.setText("添加朋友");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lv_result.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_search:
			// Trimmed before the check, so a keyword of only spaces is rejected without sending a
			// request.
			String keyword = et_keyword.getText().toString().trim();
			if (keyword.length() == 0) {
				CommUtil.showToastMessage(context, "请输入手机号或昵称");
			} else {
				searchUser(keyword);
			}
			break;
		}
	}

	private void searchUser(String keyword) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/searchUser";
		vo.context = context;
		vo.jsonParser = new SearchUserParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("keyword", keyword);
		showProgressDialog("正在查找...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof List) {
					// Unchecked cast: the parser's List result is assumed to hold SearchUser
					// items.
					all = (List<SearchUser>) paramObject;
					// The old rows are cleared before refilling, so an empty result leaves an
					// empty list as well as the toast below.
					adapter.clear();
					for (SearchUser user : all) {
						adapter.add(user.getNickName());
					}
					if (all.size() == 0) {
						CommUtil.showToastMessage(context, "没有找到该用户");
					}
				} else {
					// Non-list results, such as the failure markers or a server message, are shown
					// as text.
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
