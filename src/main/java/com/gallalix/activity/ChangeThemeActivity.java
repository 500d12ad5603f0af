/*
 * Lets the user pick a profile background from bg_theme_thumb and submits it to user/changeTheme.
 * A tap converts the BitmapUtils-style asset path into an ImageLoader URI and posts it, provided a
 * network is available. On a ThemeImg reply, the image path returned by the server is stored under
 * "user_theme" and the screen returns RESULT_OK. ThumbAdapter is shared with the chat background
 * screen.
 */
package com.gallalix.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.ThemeImg;
import com.gallalix.parser.ThemeImgParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.vo.RequestVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

/**
 * 更换主题背景：从 GlobalConstant.bg_theme_thumb 中选一张，提交 user/changeTheme（成为资料里的 backGroupImg），
 * 并存入 "user_info" 的 "user_theme"，我的页面 onResume 时显示
 */
public class ChangeThemeActivity extends BaseActivity implements GlobalConstant,
		AdapterView.OnItemClickListener {

	private ImageView back_img;
	private TextView title_tv;
	private GridView gv_theme;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_change_theme);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		gv_theme = (GridView) findViewById(R.id.gv_theme);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		gv_theme.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("更换背景");
		gv_theme.setAdapter(new ThumbAdapter(this, bg_theme_thumb));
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// "assets/x.jpg" 是 BitmapUtils 的写法，图片加载器（ImageLoader）读 "assets://x.jpg"
		changeTheme("assets://" + bg_theme_thumb[position].substring("assets/".length()));
	}

	/**
	 * 更换主题
	 * 
	 * @param themeImg
	 */
	private void changeTheme(String themeImg) {
		Engine engine = Engine.getInstance();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/changeTheme";
		vo.context = context;
		vo.jsonParser = new ThemeImgParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("backGroupImg", themeImg);
		// Checked after the request is built; when offline only the toast from validateInternet
		// appears and nothing is sent.
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof ThemeImg) {
						// Stores the path returned by the server rather than the one sent, so the
						// saved value matches what the server keeps.
						PreferenceUtil.setPrefString(context, "user_info", 0, "user_theme",
								((ThemeImg) paramObject).getOrientHeadImg());
						CommUtil.showToastMessage(context, "背景已更换");
						setResult(RESULT_OK);
						finish();
					} else {
						// Any other result, including the failure markers, stays on this screen as
						// a toast so the user can try again.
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

	/** 缩略图网格，聊天背景页也用 */
	static class ThumbAdapter extends BaseAdapter {
		private Context context;
		private String[] thumbs;
		private BitmapUtils bitmapUtils;

		ThumbAdapter(Context context, String[] thumbs) {
			this.context = context;
			this.thumbs = thumbs;
			bitmapUtils = new BitmapUtils(context);
		}

		@Override
		public int getCount() {
			return thumbs.length;
		}

		@Override
		public Object getItem(int position) {
			return thumbs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views come only from this adapter, so the cast holds; a new ImageView is
			// made only when there is nothing to reuse.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, CommUtil.dip2px(context, 100)));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setBackgroundColor(0xFFDDDDDD);
			}
			// Called for every bind, so a recycled cell is repointed at the image for its new
			// position.
			bitmapUtils.display(iv, thumbs[position]);
			return iv;
		}
	}
}
