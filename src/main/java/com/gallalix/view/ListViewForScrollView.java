package com.gallalix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The trainer page's class list: a NoScrollListView under another name.
 */
public class ListViewForScrollView extends NoScrollListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
