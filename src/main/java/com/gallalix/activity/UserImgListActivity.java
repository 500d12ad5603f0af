/*
 * Shows a paged list of a target user's photo posts under a background header image, and on tap
 * opens a full-screen pager over every loaded photo. The target user comes from the intent;
 * findViewById builds the list, adds the header and makes the first request through
 * getUserImgList. Paging follows recentTime, the modifyTime of the last post received, not a page
 * number. Refresh clears it and sets pageIndex to 1 so the response replaces the list, while
 * load-more sets pageIndex to 0 so the response is appended. listViewcount tracks how many posts
 * are in all and bounds the loop in the tap handler.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.UserImgListAdapter;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.parser.UserImgParser;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.XListView;
import com.gallalix.vo.Pic;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.UserImg;
import com.gallalix.vo.Userimg_vo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class UserImgListActivity extends BaseActivity implements XListView.IXListViewListener, GlobalConstant {
	private ImageView back_img, ivBackGroupImg;
	private TextView title_tv;
	private String userId;
	private String targetUserId;
	private String recentTime = null;

	private Engine engine;
	private String token;

	private ArrayList<UserImg> all = new ArrayList<UserImg>();
	private UserImgListAdapter adapter;
	private XListView listView;
	private int pageSize = 25;// 每次加载列表数据的个数
	/**
	 * A value of 1 means the next response replaces the list, and any other value, such as the 0
	 * set by onLoadMore, means append; it is never sent to the server.
	 */
	private int pageIndex;
	private  ImageLoader imageLoader;
	private Handler mHandler = new Handler();
	/**
	 * Limits the loading dialog to the first request; it is cleared as soon as the dialog is
	 * shown.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Number of posts held in all; while it is zero, taps do nothing.
	 */
	private int listViewcount = 0;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_img);
		targetUserId = getIntent().getStringExtra("targetUserId");

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.activity_photo));

	}

	@Override
	protected void findViewById() {
		listView = (XListView) findViewById(R.id.lv_user_img);		
		// Header that holds the user's background image and sits above the posts in the list.
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_head_background, null);
		ivBackGroupImg = (ImageView) headView.findViewById(R.id.iv_theme_bg);
		listView.addHeaderView(headView);
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);

		adapter = new UserImgListAdapter(all, this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this, 2);
		listView.setPullLoadEnable(false);
		pageIndex = 1;
		getUserImgList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserImgListActivity.this,ImagePagerActivity.class);
				int imgListcount = 0;
				// Flattens every photo of all loaded posts into one URL list and counts the photos
				// of the posts before the tapped one. The position runs two rows ahead of the post
				// index, and the added header is one of those rows. For example, with posts of 3,
				// 2 and 4 photos, tapping position 4 (the third post) sums 3+2, so the pager opens
				// at index 5 of 9 URLs.
				if (listViewcount > 0) {
					ArrayList<String> imageUrlList = new ArrayList<String>();
					for (int j = 0; j < listViewcount; j++) {
						ArrayList<Pic> imgList = new ArrayList<Pic>();
						imgList = all.get(j).getImgList();
						if (j < position - 2) {
							imgListcount += imgList.size();
						}						
						for (int i = 0; i < imgList.size(); i++) {
							String subOrientUrl=imgList.get(i).getOrientUrl();							
							imageUrlList.add(subOrientUrl);
						}
					}
					intent.putExtra("position", imgListcount);
					intent.putExtra("picList", imageUrlList);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	private void getUserImgList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getUserImgList";
		requestVo.context = context;
		requestVo.jsonParser = new UserImgParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("pageSize", pageSize + "");
		// Without a cursor, the server is asked for the first page.
		if (recentTime != null) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		if (isFirstLoad) {
			showProgressDialog("加载数据中...");
			isFirstLoad = false;
		}

		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Userimg_vo) {
					Userimg_vo vo = (Userimg_vo) paramObject;
					ArrayList<UserImg> userImgs = (ArrayList<UserImg>) vo.getList();
					// A missing list is treated as empty so that the size checks below can run.
					if (userImgs == null)
						userImgs = new ArrayList<UserImg>();

					if (userImgs != null && userImgs.size() > 0)
						recentTime = userImgs.get(userImgs.size() - 1).getModifyTime();
					// A full page of 25 keeps load-more enabled; a shorter page ends paging.
					if (userImgs.size() < pageSize)
						listView.setPullLoadEnable(false);
					else
						listView.setPullLoadEnable(true);
					// The background image is reloaded from every response, appended pages
					// included.
					String backGroupImg = vo.getBackGroupImg();
					if(imageLoader==null)
						imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(backGroupImg, ivBackGroupImg);

					// Keeps listViewcount equal to the size of all: it is reset when the list is
					// replaced and increased when pages are appended.
					if (pageIndex == 1) {
						listViewcount = userImgs.size();
						all.clear();
						all = userImgs;
					} else {
						listViewcount += userImgs.size();
						all.addAll(userImgs);
					}
					String sysTime = vo.getSysTime();
					// The response's sysTime is passed to the adapter along with the list.
					adapter.Update(all, sysTime);
				} else
					CommUtil.showToastMessage(context, paramObject.toString());
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onRefresh() {
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserImgList();
				listView.setRefreshTime("刚刚更新");
				listView.stopRefresh();

			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		// 0 only marks append mode; which posts come next is decided by recentTime.
		pageIndex = 0;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserImgList();
				listView.stopLoadMore();
			}
		}, 1000);
	}
	/**
	 * Reads the source as a drawable resource id written in decimal and sizes it to a 15dp square;
	 * a source that is not numeric makes parseInt throw NumberFormatException.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
	public Drawable getDrawable(String source) {
		int rId = Integer.parseInt(source);
		Drawable drawable = context.getResources().getDrawable(rId);
		drawable.setBounds(0, 0, Utils.dip2px(context, 15), Utils.dip2px(context, 15));
		return drawable;
	}

};

	/**
	 * Keeps spaces and line breaks when the text is rendered as HTML, e.g. "a b\nc" becomes
	 * "a&nbsp;b<br/>c". Null is returned as is.
	 */
	public String replaceSpaceToCode(String s) {
		if (s != null) {
			s = s.replace(" ", "&nbsp;");
			s = s.replace("\n", "<br/>");
		}
		return s;
	}
}
