/*
 * Keeps a row of page indicator dots in step with a ViewPager. On each page selection, the dot at
 * the page position modulo the dot count gets the focused drawable and every other dot gets the
 * unfocused one.
 */
package com.gallalix.listener;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.gallalix.R;

/**
 * 翻页时把指示点中当前页的点设为选中，其余设为未选中
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private final LinearLayout llSelectedIndex;

	public MyOnPageChangeListener(LinearLayout llSelectedIndex) {
		this.llSelectedIndex = llSelectedIndex;
	}

	@Override
	public void onPageSelected(int position) {
		int count = llSelectedIndex.getChildCount();
		for (int i = 0; i < count; i++) {
			// The modulo lets the page count exceed the dot count; for example, page 7 with 3 dots
			// highlights dot 1. With no dots the loop never runs, so the modulo by zero is never
			// reached.
			llSelectedIndex.getChildAt(i).setBackgroundResource(
					i == position % count ? R.drawable.page_focused : R.drawable.page_unfocused);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
