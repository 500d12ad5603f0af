package com.gallalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view for the lists of learn times, whose lines are broken with "\n" by the callers.
 */
public class LfTextView extends TextView {

	public LfTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
