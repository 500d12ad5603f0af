/*
 * Shows a paged list of comments and replies that others left on the current user's circle posts,
 * fetched through getCircleReplies. pageIndex and pageSize are shared state: pull-to-refresh
 * resets pageIndex to 1 and load-more increments it. Each reply replaces the list for page 1 or
 * appends to it for later pages. Load-more is enabled only after a full page arrives, and both
 * gestures run the fetch after a one-second delay on the handler.
 */
package com.gallalix.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.CommentAdapter;
import com.gallalix.parser.CommentParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Comment;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 别人对我的圈子的评论和回复
 */
public class RepliesListActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView back_img;
	private TextView title_tv;
	private XListView xListView;
	private CommentAdapter adapter;
	/**
	 * This is the same list object the adapter was built with; it is cleared and refilled in
	 * place, never reassigned.
	 */
	private List<Comment> all = new ArrayList<Comment>();
	private Engine engine;
	private int pageIndex = 1;
	private int pageSize = 20;
	private Handler mHandler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_replies_list);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		xListView = (XListView) findViewById(R.id.lv_replies);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		xListView.setXListViewListener(this, 23);
	}

	@Override
	protected void processLogic() {
		title_tv.setText("消息");
		adapter = new CommentAdapter(this, all);
		// Load-more stays off until the first reply shows whether more pages may exist.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		getCircleReplies();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}

	private void getCircleReplies() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getCircleReplies";
		vo.context = context;
		vo.jsonParser = new CommentParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof List) {
					List<Comment> list = (List<Comment>) paramObject;
					if (pageIndex == 1) {
						all.clear();
					}
					all.addAll(list);
					// With pageSize 20, a page of 20 keeps load-more on, while a page of 7 turns
					// it off because a short page is taken as the last one.
					xListView.setPullLoadEnable(list.size() >= pageSize);
					// 评论的都是我的圈子，我是楼主
					adapter.setList(all, engine.getUserId(context));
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

	@Override
	public void onRefresh() {
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getCircleReplies();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request so that getCircleReplies sends the next
		// page.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getCircleReplies();
				xListView.stopLoadMore();
			}
		}, 1000);
	}
}
