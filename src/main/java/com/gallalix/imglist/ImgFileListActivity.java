/*
 * Lets the user pick photos from the device's MediaStore images in a grid and returns their file
 * paths. processLogic reads every image path, most recently modified first, into paths. A tap
 * toggles a path in selected and refuses new picks once selected reaches maxCount. The done button
 * sends selected back with RESULT_OK, while back finishes without setting a result. The grid
 * adapter reads paths and selected directly, so each change to selected is followed by
 * notifyDataSetChanged and a refresh of the count label.
 */
package com.gallalix.imglist;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.BaseActivity;
import com.gallalix.utils.CommUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 从手机图片（MediaStore）中选图：已有 "imgCount" 张，最多 "picNo" 张；
 * 完成时以 RESULT_OK 返回所选路径 "files"（ArrayList&lt;String&gt;）
 */
public class ImgFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView back_img;
	private TextView title_tv;
	private TextView tv_ok;
	private GridView gv_img;
	/**
	 * Holds all image paths in query order; a grid position is an index into this list.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Holds the chosen paths in tap order; the list is returned as it is.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private ImgAdapter adapter;
	/**
	 * If imgCount is at least picNo, this is zero or negative, and every new tap is refused
	 * because selected.size() >= maxCount holds at once.
	 */
	private int maxCount;// 还能选的张数

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_img_file_list);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		gv_img = (GridView) findViewById(R.id.gv_img);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		gv_img.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("选择图片");
		// picNo defaults to 9 and imgCount to 0. For example, picNo 9 and imgCount 3 leaves 6 more
		// picks.
		maxCount = getIntent().getIntExtra("picNo", 9) - getIntent().getIntExtra("imgCount", 0);
		// Only the DATA column, the file path, is read, and rows are sorted by modification time
		// descending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// When the query returns null, paths stays empty and the toast below is shown.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		if (paths.isEmpty()) {
			CommUtil.showToastMessage(context, "手机里没有图片");
		}
		adapter = new ImgAdapter();
		gv_img.setAdapter(adapter);
		showCount();
	}

	private void showCount() {
		// The label reads, for example, "完成(2/6)" after two picks with six allowed.
		tv_ok.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tv_ok:
			Intent data = new Intent();
			// Sends selected even when it is empty.
			data.putStringArrayListExtra("files", selected);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// Tapping a chosen image always removes it, even at the limit; the limit check applies
		// only to new picks.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			CommUtil.showToastMessage(context, "最多只能选择" + maxCount + "张图片");
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a bare ImageView built here, so a recycled convertView can be cast
			// directly.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, CommUtil.dip2px(context, 100)));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int border = CommUtil.dip2px(context, 4);
				// The padding leaves a 4dp strip where the background colour shows as a frame
				// around the picture.
				iv.setPadding(border, border, border, border);
			}
			String path = paths.get(position);
			// 选中的图片带蓝色边框
			iv.setBackgroundColor(selected.contains(path) ? 0xFF2D9CDB : 0xFFDDDDDD);
			ImageLoader.getInstance().displayImage("file://" + path, iv);
			return iv;
		}
	}
}
