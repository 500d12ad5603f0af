/*
 * Lists the members who joined an activity, one UserDonate per row, using recycled rows whose
 * views are cached in a ViewHold tag. Each row's name and subtitle depend on whether the entry is
 * a group. The avatar is loaded asynchronously by the shared ImageLoader.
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

public class ActivityJoinedListAdapter extends BaseAdapter{
	
	private Context context;
	ViewHold vh;
	private ArrayList<UserDonate> all;
	private LayoutInflater inflater;
	
	public ActivityJoinedListAdapter(ArrayList<UserDonate> list,Context context){
		all = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Swaps in the new list by reference and triggers a redraw. The list must not be null, because
	 * getCount calls size on it.
	 */
	public void Update(ArrayList<UserDonate> list){
		all = list;
		this.notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView ==null){
			vh = new ViewHold();
			convertView = (View)inflater.inflate(R.layout.activity_joined_list_item,null);
			vh.tvClass =(TextView)convertView.findViewById(R.id.tvClass);
			vh.ivImg = (ImageView)convertView.findViewById(R.id.ivHeadimg);
			vh.tvUserName =(TextView)convertView.findViewById(R.id.tvName);
			vh.tvPhoneNo =(TextView)convertView.findViewById(R.id.tvPhoneNo);
			convertView.setTag(vh);
		}else{
			vh = (ViewHold)convertView.getTag();
		}
		vh = (ViewHold)convertView.getTag();
		UserDonate user = all.get(position);
		// An isGroup value of exactly "1" shows the group and school names; any other value shows
		// the person and class names. getIsGroup must not return null, since equals is called on
		// it.
		if(user.getIsGroup().equals("1")){
			vh.tvUserName.setText(user.getGroupName());
			vh.tvClass.setText(user.getSchoolName());
		}else{
			vh.tvUserName.setText(user.getUserName());
			vh.tvClass.setText(user.getClassName());
		}
		vh.tvPhoneNo.setText(user.getPhoneNum());
		ImageLoader.getInstance().displayImage(user.getHeadImg(), vh.ivImg);
		return convertView;
	}
	
	
	class ViewHold{
		private TextView tvClass,tvPhoneNo,tvUserName;
		private ImageView ivImg;
	}

}
