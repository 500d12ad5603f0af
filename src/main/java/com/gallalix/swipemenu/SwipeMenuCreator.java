package com.gallalix.swipemenu;

/**
 * Fills the swipe menu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
	public void create(SwipeMenu menu);
}
