/*
 * Binds a list of UserDonate records to list rows, each showing a name, a second line and a head
 * image. Rows are reused through a holder kept in each row's tag, so child views are looked up
 * only when a row is first inflated. Update swaps in a new list and makes the list view redraw.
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

public class GetActivityDonatedListAdapter extends BaseAdapter {

	private Context context;
	ViewHold vh;
	private ArrayList<UserDonate> all;
	private LayoutInflater inflater;

	public GetActivityDonatedListAdapter(ArrayList<UserDonate> list,
			Context context) {
		all = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference rather than copying it; notifyDataSetChanged makes the
	 * list view call getCount and getView again.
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
		// The position doubles as the id, so ids change whenever Update reorders the data.
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a row is inflated and its
		// three views are stored in a new holder; a recycled row returns its holder from the tag.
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
		UserDonate user = all.get(position);
		// Only the exact string "1" selects the group branch (group and school names); any other
		// value shows user and class names. getIsGroup must not return null here.
		if (user.getIsGroup().equals("1")) {
			vh.tvUserName.setText(user.getGroupName());
			vh.tvClass.setText(user.getSchoolName());

		} else {
			vh.tvUserName.setText(user.getUserName());
			vh.tvClass.setText(user.getClassName());
		}

		// The shared ImageLoader singleton loads the head image into the row's ImageView.
		ImageLoader.getInstance().displayImage(user.getHeadImg(), vh.ivImg);

		return convertView;
	}

	class ViewHold {

		private TextView tvUserName, tvClass;
		private ImageView ivImg;
	}
}
