/*
 * Base adapter for circle posts, also extended by CircleAdapter. getView inflates item_circle once
 * per row with a ViewHolder, then binds the avatar, nickname, time, text and up to three
 * thumbnails built in code. circleList and mContext are protected so subclasses can read the
 * current data and start screens. This class never touches the cached share and delete views, so
 * they keep the layout's state unless a subclass changes them.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.utils.DateUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Pic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 圈子列表：每行是发布人的头像和昵称、时间、内容和至多三张缩略图。点击行由页面处理。
 */
public class MyCirclesDonatedLisAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports zero rows. updata swaps the reference.
	 */
	protected ArrayList<CircleItem> circleList;
	protected Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public MyCirclesDonatedLisAdapter(ArrayList<CircleItem> circleList, Context context) {
		this.circleList = circleList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void updata(ArrayList<CircleItem> circleList) {
		this.circleList = circleList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return circleList == null ? 0 : circleList.size();
	}

	@Override
	public CircleItem getItem(int position) {
		return circleList.get(position);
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
			convertView = mInflater.inflate(R.layout.item_circle, null);
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.ivHead);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.llImgs = (LinearLayout) convertView.findViewById(R.id.llImgs);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleItem item = circleList.get(position);
		imageLoader.displayImage(item.getHeadImg(), holder.ivHead);
		holder.tvNickName.setText(item.getNickName());
		// pushTime is preferred and modifyTime is the fallback. If both are null, the time is
		// blank.
		String time = item.getPushTime() != null ? item.getPushTime() : item.getModifyTime();
		holder.tvTime.setText(time == null ? "" : DateUtil.getStandardDate(time));
		holder.tvContent.setText(item.getTopicContent());
		// A recycled row still holds the previous post's thumbnails, so they are removed before
		// new ones are added.
		holder.llImgs.removeAllViews();
		ArrayList<Pic> imgList = item.getImgList();
		if (imgList != null) {
			// 80dp is converted to pixels and used for both sides, so each thumbnail is square and
			// CENTER_CROP fills it.
			int size = Utils.dip2px(mContext, 80);
			// Stops at three, so five pictures show only the first three, in list order.
			for (int i = 0; i < imgList.size() && i < 3; i++) {
				// A new ImageView is built for each thumbnail on every bind, since removeAllViews
				// discarded the old ones.
				ImageView iv = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = Utils.dip2px(mContext, 5);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(imgList.get(i).getThumbUrl(), iv);
				holder.llImgs.addView(iv);
			}
		}
		return convertView;
	}

	/**
	 * Stored as the row's tag and read back by CircleAdapter. Its fields must match the ids in
	 * item_circle.
	 */
	static class ViewHolder {
		CircularImage ivHead;
		TextView tvNickName;
		TextView tvTime;
		TextView tvContent;
		LinearLayout llImgs;
		TextView tvShare;
		TextView tvDelete;
	}
}
