/*
 * Shows one row per friend, with the avatar loaded into ivHead and the nickname in tvNickName. The
 * adapter holds the caller's list itself rather than a copy. So addMoreData grows the same list
 * the caller reads by position, and notifyDataSetChanged makes the view redraw at the new size.
 */
package com.gallalix.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发时选择好友：每行是头像和昵称。点击行由 TransmitAllContFragment 处理，它按位置在同一份好友列表里取好友，
 * 所以 addMoreData 加进构造时给的那份列表。
 */
public class TransmitAllContListAdapter extends BaseAdapter {
	private ArrayList<Friend> friendsList;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	/**
	 * The inflater comes from the fragment's activity at construction time. The image loader is
	 * the shared singleton instance.
	 */
	public TransmitAllContListAdapter(TransmitAllContFragment fragment, ArrayList<Friend> friendsList) {
		this.friendsList = friendsList;
		mInflater = LayoutInflater.from(fragment.getActivity());
		imageLoader = ImageLoader.getInstance();
	}

	public void addMoreData(List<Friend> friends) {
		// Adds to the end, so rows already shown keep their positions.
		friendsList.addAll(friends);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Friend getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled view is passed in. A recycled row is
			// refilled below, so every view set here must be set again on each call.
			convertView = mInflater.inflate(R.layout.layout_friend_item, null);
		}
		Friend friend = friendsList.get(position);
		// The avatar URL goes to the shared ImageLoader, which fills the image view of this row.
		imageLoader.displayImage(friend.getHeadImg(), (ImageView) convertView.findViewById(R.id.ivHead));
		((TextView) convertView.findViewById(R.id.tvNickName)).setText(friend.getNickName());
		return convertView;
	}
}
