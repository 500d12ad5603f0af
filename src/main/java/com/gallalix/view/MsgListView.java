package com.gallalix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat screens' message list: an XListView, whose IXListViewListener it hands on as
 * MsgListView.IXListViewListener.
 */
public class MsgListView extends XListView {

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
