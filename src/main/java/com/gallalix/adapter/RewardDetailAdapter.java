/*
 * Backs a list of reward entries: update swaps in a new list and redraws it, and getView fills one
 * recycled row with the friend's nickname, the formatted time and the amount. A null list shows as
 * an empty list because getCount reports zero.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.utils.DateUtil;
import com.gallalix.vo.ShareRewardDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 学车奖励明细：每行是带来奖励的好友昵称、时间和奖励金额。
 */
public class RewardDetailAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is zero before the first update; update may later replace it with
	 * null, which getCount also treats as empty.
	 */
	private List<ShareRewardDetail> rewardList = new ArrayList<ShareRewardDetail>();
	private LayoutInflater mInflater;

	public RewardDetailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list object itself, so later changes made to it show after the next
	 * redraw.
	 */
	public void update(List<ShareRewardDetail> rewardList) {
		this.rewardList = rewardList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rewardList == null ? 0 : rewardList.size();
	}

	@Override
	public ShareRewardDetail getItem(int position) {
		return rewardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_reward_detail, null);
		}
		// modifyTime is numeric text parsed as a long and formatted to the minute, blank when
		// null; money must parse as a double and is shown with a plus sign and two decimals, so
		// "12.5" becomes "+12.50".
		ShareRewardDetail reward = rewardList.get(position);
		((TextView) convertView.findViewById(R.id.tvNickName)).setText(reward.getNickName());
		((TextView) convertView.findViewById(R.id.tvTime)).setText(
				reward.getModifyTime() == null ? "" : DateUtil.getDateToString(Long.parseLong(reward.getModifyTime()), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.tvMoney)).setText(
				"+" + String.format("%.2f", Double.parseDouble(reward.getMoney())));
		return convertView;
	}
}
