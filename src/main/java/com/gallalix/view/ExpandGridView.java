package com.gallalix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The group members' grid on the chat settings page: a NoScrollGridView under another name.
 */
public class ExpandGridView extends NoScrollGridView {

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
