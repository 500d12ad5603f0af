/*
 * Shows the circles posted by the user in the "targetUserId" extra as a pull-to-refresh,
 * page-by-page list that opens a circle's detail when a row is tapped. processLogic sets the title
 * and header image, then requests the first page. Each later page is requested with the modify
 * time of the last circle received so far. The shared all list is appended to or replaced, and the
 * adapter and click listener both read from it. The class also provides static helpers that other
 * screens can reuse: a share counter, a row click listener and a row adapter.
 */
package com.gallalix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CircleParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某个用户（targetUserId）发的圈子，点一行打开圈子详情
 */
public class CircleListActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView back_img, iv_bg;
	private TextView title_tv;
	private XListView xListView;
	private CircleRowAdapter adapter;
	/**
	 * The same list object is handed to the adapter and the click listener, so it is only cleared
	 * and refilled in place, never reassigned.
	 */
	private ArrayList<CircleItem> all = new ArrayList<CircleItem>();
	private Engine engine;
	private String targetUserId;
	/**
	 * Paging cursor. Null means the next request fetches the first page; otherwise it holds the
	 * modify time of the last circle loaded.
	 */
	private String recentTime;
	/**
	 * Also the threshold for offering "load more": a page this full suggests there may be more.
	 */
	private int pageSize = 20;
	private Handler mHandler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_circle_list);
		engine = Engine.getInstance();
		targetUserId = getIntent().getStringExtra("targetUserId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		xListView = (XListView) findViewById(R.id.lv_circle);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		xListView.setXListViewListener(this, 22);
		// The click listener keeps a reference to all, so it sees every page appended later.
		xListView.setOnItemClickListener(new CircleClickListener(this, all));
	}

	@Override
	protected void processLogic() {
		// The title says "my circles" only when the target is the logged-in user, and "their
		// circles" otherwise, including when no target was passed.
		title_tv.setText(targetUserId != null && targetUserId.equals(engine.getUserId(this)) ? "我的圈子" : "TA的圈子");
		String backGroudImg = getIntent().getStringExtra("backGroudImg");
		if (backGroudImg != null) {
			ImageLoader.getInstance().displayImage(backGroudImg, iv_bg);
		}
		// A null share listener hides the share button on every row of this screen.
		adapter = new CircleRowAdapter(this, all, null);
		// Load-more stays off until the first page shows whether a full page came back.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		getUserCircleList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}

	private void getUserCircleList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserCircleList";
		vo.context = context;
		vo.jsonParser = new CircleParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		if (recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		// Captured before the request is sent, because recentTime changes when the response
		// arrives and no longer shows whether this was a first-page load.
		final boolean first = recentTime == null;
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof ArrayList) {
					ArrayList<CircleItem> list = (ArrayList<CircleItem>) paramObject;
					// A first-page load replaces the list, as on refresh. A later page is appended
					// after the rows already shown.
					if (first) {
						all.clear();
					}
					all.addAll(list);
					// An empty page leaves the cursor unchanged, so another load-more would ask
					// for the same position again.
					if (list.size() > 0) {
						recentTime = list.get(list.size() - 1).getModifyTime();
					}
					// With pageSize 20, a page of 20 keeps load-more enabled, while a page of 7
					// turns it off as the last page.
					xListView.setPullLoadEnable(list.size() >= pageSize);
					adapter.notifyDataSetChanged();
				} else {
					// Any non-list result is treated as an error, and its text is shown.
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
		// Clearing the cursor makes the delayed request a first-page load, which replaces the
		// list.
		recentTime = null;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getUserCircleList();
				xListView.setRefreshTime("刚刚更新");
				// The refresh indicator is stopped as soon as the request is sent, not when its
				// response arrives.
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Keeps the current cursor, so the request continues after the last circle already loaded.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getUserCircleList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}

	/**
	 * 分享成功后记上圈子的分享次数（shareCircle，platType 为分享平台），成功时 adapter 的这一行次数加一
	 */
	public static void countShare(final Context context, final CircleItem circleItem, String platType,
			final BaseAdapter adapter) {
		// Runs as a background request with no progress dialog. The count is changed only locally,
		// on the given item, and is not reloaded from the server.
		Engine engine = Engine.getInstance();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "shareCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("circleId", circleItem.getId());
		vo.requestDataMap.put("platType", platType);
		requestInBackground(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					// Only an ack of "200" counts as success. Any other Common reply is ignored
					// silently, with no toast and no count change.
					if ("200".equals(((Common) paramObject).getAck())) {
						circleItem.setShareCount(circleItem.getShareCount() + 1);
						adapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	/**
	 * 点圈子列表的一行打开圈子详情；XListView 的第 0 行是列表头
	 */
	public static class CircleClickListener implements AdapterView.OnItemClickListener {
		private Context context;
		private ArrayList<CircleItem> list;

		public CircleClickListener(Context context, ArrayList<CircleItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include header rows. With one header, tapping position 3 opens all.get(2),
			// and tapping the header gives -1, which the next check skips.
			int index = position - ((android.widget.ListView) parent).getHeaderViewsCount();
			// Also skips positions past the data, such as a footer row.
			if (index >= 0 && index < list.size()) {
				Intent intent = new Intent(context, CirCleDetailActivity.class);
				intent.putExtra("circleId", list.get(index).getId());
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 圈子的一行：昵称、内容，shareListener 不为空时有分享按钮（按钮的 tag 是这一行的 CircleItem）
	 */
	public static class CircleRowAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CircleItem> list;
		private View.OnClickListener shareListener;

		public CircleRowAdapter(Context context, ArrayList<CircleItem> list, View.OnClickListener shareListener) {
			this.context = context;
			this.list = list;
			this.shareListener = shareListener;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_circle_list_item, parent, false);
			}
			CircleItem item = list.get(position);
			((TextView) convertView.findViewById(R.id.tvNickName)).setText(item.getNickName());
			((TextView) convertView.findViewById(R.id.tvContent)).setText(item.getTopicContent());
			TextView tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			tvShare.setText("分享 " + item.getShareCount());
			// Each row gets the same listener, and the item is stored in the tag so one listener
			// can tell which circle was shared.
			tvShare.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
			tvShare.setTag(item);
			tvShare.setOnClickListener(shareListener);
			return convertView;
		}
	}
}
