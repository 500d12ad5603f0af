/*
 * Extends the plain circle row with actions for the school circle tab. The parent binds the
 * avatar, text and thumbnails. getView then shows the share, repost and donate controls, and shows
 * delete only on the user's own posts. Sharing goes through ShareUtil, repost and delete go to the
 * owning fragment, and donating starts NewDonatedActivity. The fragment's activity becomes the
 * context, so the fragment must be attached when this adapter is built.
 */
package com.gallalix.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.NewDonatedActivity;
import com.gallalix.fragment.HomeTabTwoFragment;
import com.gallalix.utils.DialogUtils;
import com.gallalix.utils.ShareUtil;
import com.gallalix.vo.CircleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本校圈子：行同圈子列表，另有分享（次数由 HomeTabTwoFragment.ShareCountCircle 记上）、转发、打赏（NewDonatedActivity）
 * 和删除自己的圈子。
 */
public class CircleAdapter extends MyCirclesDonatedLisAdapter {
	private HomeTabTwoFragment mFragment;

	public CircleAdapter(HomeTabTwoFragment fragment, ArrayList<CircleItem> circleList) {
		super(circleList, fragment.getActivity());
		mFragment = fragment;
	}

	public void addMoreData(List<CircleItem> circles) {
		if (circles != null) {
			// Appends to the parent's current circleList, which updata may have replaced.
			circleList.addAll(circles);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The holder is the parent's tag, so the share and delete views are cached. Repost and
		// donate are looked up by id on every bind.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final CircleItem item = circleList.get(position);
		holder.tvShare.setVisibility(View.VISIBLE);
		holder.tvShare.setText("分享 " + item.getShareCount());
		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ShareUtil instance is not kept. It is only constructed with the fragment
				// before the static dialog call.
				new ShareUtil(mFragment);
				ShareUtil.showShareDialog(mContext, item.getTopicContent(), item, 0, item.getId(), true);
			}
		});
		View repost = convertView.findViewById(R.id.tvRepost);
		repost.setVisibility(View.VISIBLE);
		repost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.repostCircle(item.getTopicContent(), item.getId());
			}
		});
		// Copied into a final local so the listener can capture it. It holds the adapter position
		// at bind time.
		final int pos = position;
		View donate = convertView.findViewById(R.id.tvDonate);
		donate.setVisibility(View.VISIBLE);
		donate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打赏页按 pos 在 donated_share_report 广播里交回这一行
				Intent intent = new Intent(mContext, NewDonatedActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("circleId", item.getId());
				intent.putExtra("CircleItem", item);
				intent.putExtra("pos", pos);
				mContext.startActivity(intent);
			}
		});
		// Compared with the logged-in user's id. A null author id counts as not the user's own, so
		// delete stays hidden.
		boolean mine = item.getUserId() != null && item.getUserId().equals(Engine.getInstance().getUserId(mContext));
		// Set on every bind, because a recycled row may previously have shown one of the user's
		// own posts.
		holder.tvDelete.setVisibility(mine ? View.VISIBLE : View.GONE);
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion waits for confirmation. doDismiss does nothing, so cancelling leaves
				// the row in place.
				DialogUtils.showDialog(mContext, "是否删除该圈子？", "", new DialogUtils.DialogCallback() {
					@Override
					public void doSure() {
						mFragment.delCircle(item);
					}

					@Override
					public void doDismiss() {
					}
				}, false);
			}
		});
		return convertView;
	}

	/**
	 * 圈子的行不播放语音，没有录音或播放要停。
	 */
	public void stopRecord() {
	}

	/**
	 * 圈子的行不持有唤醒锁，没有要释放的。
	 */
	public void releaseWakeLock() {
	}
}
