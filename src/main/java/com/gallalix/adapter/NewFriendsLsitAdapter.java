/*
 * The row buttons call methods on the concrete NewFriendsActivity, so the adapter holds that type
 * rather than a plain Context. Each row caches its views in a ViewHolder, and every bind rebinds
 * the listeners to the request the row now shows. Buttons versus label depends only on the
 * request's status, so a redraw after the status changes switches the row's look.
 */
package com.gallalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.NewFriendsActivity;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.NewFriend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 好友请求：每行是头像、昵称和附言。未处理的请求有"接受"（应答 1）和"拒绝"（应答 2），
 * 处理过的按 NewFriendsActivity.answerReq 记下的状态显示：2 已添加，3 已拒绝，4 已忽略。
 * "删除"交给 NewFriendsActivity.deleteNewFriend，服务器确认后它调 delData 去掉该行。
 */
public class NewFriendsLsitAdapter extends BaseAdapter {
	/**
	 * Typed as NewFriendsActivity so the listeners can call answerReq and deleteNewFriend
	 * directly. It is also the inflater's context.
	 */
	private NewFriendsActivity mContext;
	private ArrayList<NewFriend> newFriendsList;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public NewFriendsLsitAdapter(NewFriendsActivity context, ArrayList<NewFriend> newFriendsList) {
		mContext = context;
		this.newFriendsList = newFriendsList;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void delData(NewFriend newFriend) {
		// Removes the first element equal to newFriend. If nothing matches, the list is unchanged
		// but still redraws.
		newFriendsList.remove(newFriend);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newFriendsList == null ? 0 : newFriendsList.size();
	}

	@Override
	public NewFriend getItem(int position) {
		return newFriendsList.get(position);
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
			convertView = mInflater.inflate(R.layout.item_new_friend, null);
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
			holder.btnRefuse = (Button) convertView.findViewById(R.id.btnRefuse);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewFriend newFriend = newFriendsList.get(position);
		imageLoader.displayImage(newFriend.getHeadImg(), holder.ivHead);
		holder.tvName.setText(newFriend.getNickName());
		holder.tvContent.setText(newFriend.getContent());
		// null means the request is not handled yet. Any value other than 2, 3 or 4, such as 0 or
		// 1, leaves it null.
		String status = null;
		switch (newFriend.getStatus()) {
		case 2:
			status = "已添加";
			break;
		case 3:
			status = "已拒绝";
			break;
		case 4:
			status = "已忽略";
			break;
		}
		holder.tvStatus.setText(status);
		// The label and the buttons are exclusive. For example, status 3 shows the refused label
		// and hides both buttons.
		holder.tvStatus.setVisibility(status != null ? View.VISIBLE : View.GONE);
		holder.btnAccept.setVisibility(status == null ? View.VISIBLE : View.GONE);
		holder.btnRefuse.setVisibility(status == null ? View.VISIBLE : View.GONE);
		// Listeners are replaced on every bind so a recycled row acts on its current request,
		// which the final newFriend captures.
		holder.btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.answerReq(newFriend, 1);
			}
		});
		holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.answerReq(newFriend, 2);
			}
		});
		// Delete is available in every state. The row itself only disappears later, through
		// delData.
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.deleteNewFriend(newFriend);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		CircularImage ivHead;
		TextView tvName;
		TextView tvContent;
		Button btnAccept;
		Button btnRefuse;
		TextView tvStatus;
		TextView tvDelete;
	}
}
