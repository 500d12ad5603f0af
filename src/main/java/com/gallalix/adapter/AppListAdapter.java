/*
 * ListView adapter over App items. Each row inflates item_app once, keeps its two views in a
 * ViewHolder stored as the row's tag, and on reuse only rebinds them. The logo is loaded
 * asynchronously by Universal Image Loader. addMoreData appends the next page of results and
 * refreshes the list.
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
import com.gallalix.model.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 捐赠应用列表：每行是应用图标和名称。
 */
public class AppListAdapter extends BaseAdapter {
	private ArrayList<App> appList;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public AppListAdapter(Context context, ArrayList<App> appList) {
		// A null list becomes an empty one, so getCount and addMoreData never see null.
		this.appList = appList != null ? appList : new ArrayList<App>();
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void addMoreData(List<App> apps) {
		if (apps != null) {
			appList.addAll(apps);
		}
		// The refresh also runs when apps is null, which just redraws the same rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public App getItem(int position) {
		return appList.get(position);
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
			// Inflated with a null parent, so the layout params on item_app's root are not
			// resolved against the list.
			convertView = mInflater.inflate(R.layout.item_app, null);
			holder.ivAppLogo = (ImageView) convertView.findViewById(R.id.ivAppLogo);
			holder.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was first inflated in the
			// branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		App app = appList.get(position);
		imageLoader.displayImage(app.getAppLogo(), holder.ivAppLogo);
		holder.tvAppName.setText(app.getAppName());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivAppLogo;
		TextView tvAppName;
	}
}
