/*
 * Adapter for picking friends. getView shows a letter header above the first friend of each
 * initial, then binds the avatar, nickname and checkbox. getPositionForSection gives an index bar
 * the row to jump to. The checked state comes from each Friend, not from the views, so it survives
 * row recycling. updataData swaps in a new list, and addMoreData appends to the current one.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 建群、邀请或删除群员时选择好友：每行是头像、昵称和选中框，每个首字母的第一行上方显示该字母。
 * 点击行由 CreateGroupActivity 处理，它通过 R.id.cBox 勾选。
 */
public class CreateGroupAdapter extends BaseAdapter {
	private ArrayList<Friend> friendsList = new ArrayList<Friend>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public CreateGroupAdapter(Context context, ArrayList<Friend> friendsList) {
		if (friendsList != null) {
			this.friendsList = friendsList;
		}
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void updataData(ArrayList<Friend> friends) {
		if (friends != null) {
			// A null argument is ignored with no refresh, so the previous list stays on screen.
			friendsList = friends;
			notifyDataSetChanged();
		}
	}

	public void addMoreData(List<Friend> friends) {
		// Unlike updataData, there is no null check here, so passing null makes addAll throw.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_create_group, null);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friend friend = friendsList.get(position);
		String letter = firstLetter(friend);
		// The header shows on row 0 or when the previous row's initial differs. For example, Amy,
		// Ann, Bob gives header A on row 0 and B on row 2. The grouping is only right if the list
		// is sorted by initial.
		if (position == 0 || !letter.equals(firstLetter(friendsList.get(position - 1)))) {
			holder.tvLetter.setText(letter);
			holder.tvLetter.setVisibility(View.VISIBLE);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		imageLoader.displayImage(friend.getHeadImg(), holder.ivHead);
		holder.tvName.setText(friend.getNickName());
		// Rebound from the model on every bind, because a recycled CheckBox would otherwise keep
		// the last friend's tick.
		holder.cBox.setChecked(friend.getIsChecked());
		return convertView;
	}

	/**
	 * 拼音的首字母，没有拼音时为 "#"
	 */
	private String firstLetter(Friend friend) {
		String sort = friend.getSortLetters();
		// Takes the first character, uppercased, so "zhang" gives "Z". Null or empty gives "#",
		// which keeps equals and charAt(0) from failing.
		return sort == null || sort.length() == 0 ? "#" : sort.substring(0, 1).toUpperCase();
	}

	/**
	 * 首字母（如 'A'）第一次出现的位置，没有时为 -1
	 */
	public int getPositionForSection(int section) {
		// Scans in list order, comparing the int section with the initial's char. For example, 'B'
		// against initials A, A, B returns 2.
		for (int i = 0; i < getCount(); i++) {
			if (firstLetter(friendsList.get(i)).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView tvLetter;
		CircularImage ivHead;
		TextView tvName;
		CheckBox cBox;
	}
}
