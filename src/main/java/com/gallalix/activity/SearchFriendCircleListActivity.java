/*
 * Searches the user's friends' circle posts by keyword and shows them with the row adapter and
 * click listener from CircleListActivity. A search posts the keyword with the user id and token,
 * then replaces the contents of the shared list all and refreshes the adapter. Each row's share
 * button opens the ShareUtil dialog for that item. ShareCountCircle is the hook ShareUtil calls
 * after a share, and it passes the counting to CircleListActivity.countShare together with this
 * adapter.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CircleParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索好友圈：按关键字找好友的圈子，可打开或分享；分享成功后 ShareUtil 回调 ShareCountCircle
 */
public class SearchFriendCircleListActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private EditText et_keyword;
	private Button btn_search;
	private ListView lv_circle;
	private CircleListActivity.CircleRowAdapter adapter;
	/**
	 * The adapter and the click listener were both given this list object, so results are copied
	 * into it rather than assigned as a new list.
	 */
	private ArrayList<CircleItem> all = new ArrayList<CircleItem>();
	private Engine engine;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_friend_circle_list);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		btn_search = (Button) findViewById(R.id.btn_search);
		lv_circle = (ListView) findViewById(R.id.lv_circle);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		lv_circle.setOnItemClickListener(new CircleListActivity.CircleClickListener(this, all));
	}

	@Override
	protected void processLogic() {
		title_tv.setText("搜索好友圈");
		adapter = new CircleListActivity.CircleRowAdapter(this, all, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag is cast to CircleItem, so the row adapter must tag each
				// share button with its item.
				CircleItem item = (CircleItem) v.getTag();
				// A ShareUtil instance is created for this activity before the static dialog call;
				// the instance itself is not kept.
				new ShareUtil(SearchFriendCircleListActivity.this);
				ShareUtil.showShareDialog(SearchFriendCircleListActivity.this, item.getTopicContent(), item, 1, item.getId(), false);
			}
		});
		lv_circle.setAdapter(adapter);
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
				CommUtil.showToastMessage(context, "请输入关键字");
			} else {
				searchFriendCircleList(keyword);
			}
			break;
		}
	}

	private void searchFriendCircleList(String keyword) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchFriendCircleList";
		vo.context = context;
		vo.jsonParser = new CircleParser();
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
				if (paramObject instanceof ArrayList) {
					// Clearing first means an empty result empties the list on screen and then
					// triggers the not-found toast.
					all.clear();
					all.addAll((ArrayList<CircleItem>) paramObject);
					adapter.notifyDataSetChanged();
					if (all.size() == 0) {
						CommUtil.showToastMessage(context, "没有找到相关的圈子");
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

	/**
	 * 分享成功后由 ShareUtil 调用，platType 为分享平台
	 */
	public void ShareCountCircle(CircleItem circleItem, String platType) {
		CircleListActivity.countShare(context, circleItem, platType, adapter);
	}
}
