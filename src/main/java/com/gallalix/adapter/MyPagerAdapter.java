/*
 * PagerAdapter over a fixed list of prebuilt views. Each page's key object is the view itself, so
 * isViewFromObject compares by identity. instantiateItem attaches the view to the pager and
 * destroyItem detaches it. The views are never rebuilt.
 */
package com.gallalix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个给定的 View，如表情面板的每页网格。
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<? extends View> views;

	public MyPagerAdapter(List<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The view may still have a parent when the pager asks for it again. addView throws for a
		// view that already has a parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
