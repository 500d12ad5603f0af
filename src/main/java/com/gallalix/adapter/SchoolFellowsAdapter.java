/*
 * Shows schoolmates as rows of avatar and nickname, and opens a profile screen for the tapped
 * person. The constructor's list may be replaced through update, which redraws. Each getView loads
 * the avatar through the shared ImageLoader and binds a click listener that captures that row's
 * entry.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.vo.SchoolFellow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 校友：每行是头像和昵称，点击打开该校友的资料页。
 */
public class SchoolFellowsAdapter extends BaseAdapter {
	private Context mContext;
	private List<SchoolFellow> fellowList;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public SchoolFellowsAdapter(Context context, List<SchoolFellow> fellowList) {
		mContext = context;
		this.fellowList = fellowList;
		mInflater = LayoutInflater.from(context);
		// Takes the image library's single shared loader instance, which every row uses.
		imageLoader = ImageLoader.getInstance();
	}

	public void update(List<SchoolFellow> fellowList) {
		this.fellowList = fellowList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fellowList == null ? 0 : fellowList.size();
	}

	@Override
	public SchoolFellow getItem(int position) {
		return fellowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_friend_item, null);
		}
		final SchoolFellow fellow = fellowList.get(position);
		// The loader fetches the image by its address into this row's view; on a recycled row this
		// targets the same view the previous person used.
		imageLoader.displayImage(fellow.getHeadImg(), (ImageView) convertView.findViewById(R.id.ivHead));
		((TextView) convertView.findViewById(R.id.tvNickName)).setText(fellow.getNickName());
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled row opens the right person.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoActivity2.class);
				// The id goes under the extra key targetUserId, the same key SchoolSportAdapter
				// uses for this screen.
				intent.putExtra("targetUserId", fellow.getUserId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
