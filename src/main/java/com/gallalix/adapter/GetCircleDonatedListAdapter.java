/*
 * Shows donors as list rows: a group donor shows its group and school, and anyone else shows a
 * user and class name, each with a head image. A holder cached in each row's tag avoids repeated
 * view lookups on recycled rows. Update replaces the backing list and triggers a redraw.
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
import com.gallalix.vo.UserDonate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GetCircleDonatedListAdapter extends BaseAdapter {

	private Context context;
	ViewHold vh;
	private ArrayList<UserDonate> all;
	private LayoutInflater inflater;

	public GetCircleDonatedListAdapter(ArrayList<UserDonate> list,
			Context context) {
		all = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the given list reference and tells the attached list view to rebuild its rows.
	 */
	public void Update(ArrayList<UserDonate> list) {
		this.all = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder saved
		// by setTag.
		if (convertView == null) {
			vh = new ViewHold();
			convertView = inflater.inflate(
					R.layout.activity_get_donante_circle_item, null);
			vh.tvClass = (TextView) convertView.findViewById(R.id.tvClass);
			vh.ivImg = (ImageView) convertView.findViewById(R.id.ivHeadimg);
			vh.tvUserName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh = (ViewHold) convertView.getTag();
		UserDonate user1 = all.get(position);
		// getIsGroup must be non-null; "1" picks the group and school fields, and any other value
		// picks the user and class fields.
		if (user1.getIsGroup().equals("1")) {
			vh.tvUserName.setText(user1.getGroupName());
			vh.tvClass.setText(user1.getSchoolName());

		} else {
			vh.tvUserName.setText(user1.getUserName());
			vh.tvClass.setText(user1.getClassName());
		}

		// Each bind asks ImageLoader to load this donor's head image into the row's image view.
		ImageLoader.getInstance().displayImage(user1.getHeadImg(), vh.ivImg);

		return convertView;
	}

	class ViewHold {

		private TextView tvUserName, tvClass;
		private ImageView ivImg;
	}
}
