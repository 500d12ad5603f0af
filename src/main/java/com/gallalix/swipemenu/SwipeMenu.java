package com.gallalix.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swipe to the left shows on a row, filled by the SwipeMenuCreator.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
