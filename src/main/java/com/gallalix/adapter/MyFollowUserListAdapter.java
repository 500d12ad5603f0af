/*
 * Adapter for followed users that reuses the friend row layout. Each bind loads the head image
 * asynchronously and sets the nickname. updata swaps in a new list, and a null list shows zero
 * rows.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.FollowUserItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 关注的人：每行是头像和昵称。点击行由页面处理。
 */
public class MyFollowUserListAdapter extends BaseAdapter {
	private ArrayList<FollowUserItem> userList;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public MyFollowUserListAdapter(ArrayList<FollowUserItem> userList, Context context) {
		this.userList = userList;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the reference. Passing null empties the list on screen.
	 */
	public void updata(ArrayList<FollowUserItem> userList) {
		this.userList = userList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public FollowUserItem getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept, so both views are found by id on every bind. Recycled rows get
			// rebound correctly, but the lookup is repeated each time.
			convertView = mInflater.inflate(R.layout.layout_friend_item, null);
		}
		FollowUserItem user = userList.get(position);
		imageLoader.displayImage(user.getHeadImg(), (ImageView) convertView.findViewById(R.id.ivHead));
		((TextView) convertView.findViewById(R.id.tvNickName)).setText(user.getNickName());
		return convertView;
	}
}
