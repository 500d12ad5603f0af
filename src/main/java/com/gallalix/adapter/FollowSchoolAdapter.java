/*
 * Shows each School's name with a follow-toggle label, reusing rows through a ViewHolder tag.
 * Update swaps the whole list and refreshes; no click handler is set on the label here.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.School;

import java.util.ArrayList;

public class FollowSchoolAdapter extends BaseAdapter {
	private ArrayList<School> follows;
	private LayoutInflater inflater;
	private Context context;
	Engine engine ;

	public FollowSchoolAdapter(ArrayList<School> follows, Context context) {
		this.follows = follows;
		this.context = context;
		inflater = LayoutInflater.from(context);
		engine = Engine.getInstance();
	}

	/**
	 * Replaces the list reference and notifies observers. A null list makes getCount report zero
	 * rows.
	 */
	public void Update(ArrayList<School> list) {
		follows = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return follows == null ? 0 : follows.size();
	}

	@Override
	public Object getItem(int position) {
		return follows.get(position);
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
			convertView = inflater.inflate(R.layout.school_item, null);
			holder.schoolName = (TextView) convertView.findViewById(R.id.school_name);
			holder.schoolTxtBtn = (TextView) convertView.findViewById(R.id.school_notice_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// A followed flag of "0" means not followed and shows "+关注"; any other value shows the
		// unfollow text. getFollowed must be non-null, since equals is called on it.
		final School follow = follows.get(position);

		// 赋值
		holder.schoolName.setText(follow.getSchoolName());
		

		//未关注时显示+关注，已关注时显示取消关注
		if (follow.getFollowed().equals("0")) {
			holder.schoolTxtBtn.setText("+关注");

		}else{
			holder.schoolTxtBtn.setText("取消关注");
		}



		return convertView;
	}

	/**
	 * Filled once when a row is inflated and stored as its tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView schoolName;
		TextView schoolTxtBtn;
	}

}
