package com.gallalix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for the ad strip inside a list header: a sideways swipe stays with the pager, while
 * the list still scrolls on an up or down drag.
 */
public class InsideViewPage extends ViewPager {
	private float mDownX;
	private float mDownY;

	public InsideViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY));
		}
		return super.dispatchTouchEvent(ev);
	}
}
