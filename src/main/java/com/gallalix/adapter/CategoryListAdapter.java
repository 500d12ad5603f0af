/*
 * Adapter for a filter popup whose items are maps, where each row shows only the "name" entry. Row
 * views are reused, but the TextView is looked up again on every bind because no holder is kept.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalix.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 教练列表的筛选弹窗：每行显示一项的 "name"。
 */
public class CategoryListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> itemList;
	private LayoutInflater mInflater;

	public CategoryListAdapter(Context context, ArrayList<HashMap<String, Object>> itemList) {
		this.itemList = itemList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list never calls getItem or getView.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvCategoryName);
		// String.valueOf turns a missing or null "name" into the text "null" instead of throwing.
		tvName.setText(String.valueOf(itemList.get(position).get("name")));
		return convertView;
	}
}
