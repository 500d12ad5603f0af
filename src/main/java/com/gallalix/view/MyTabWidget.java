/*
 * Builds the bottom tab bar in code at construction. init reads the label array and, for each
 * label, makes a FrameLayout holding a centred label and a hidden badge, stored at the same index
 * in labels and badges. A tap first recolours the labels through select and then reports the index
 * to the listener, if one is set. The badge methods take that same index, which must lie within
 * the arrays' length.
 */
package com.gallalix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.R;

/**
 * The bottom bar of the main screen: one tab for each label of R.array.bottom_bar_labels, each
 * with a red badge that setIndicateDisplay shows or hides. A tapped tab turns blue and is
 * reported to the OnTabSelectedListener.
 */
public class MyTabWidget extends LinearLayout {

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}

	private static final int SELECTED = Color.rgb(0x2D, 0x9C, 0xDB);
	private static final int NORMAL = Color.rgb(0x80, 0x80, 0x80);
	private TextView[] labels;
	private TextView[] badges;
	private OnTabSelectedListener listener;

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		String[] texts = getResources().getStringArray(R.array.bottom_bar_labels);
		labels = new TextView[texts.length];
		badges = new TextView[texts.length];
		for (int i = 0; i < texts.length; i++) {
			// The index is copied into a final local so each click listener reports its own tab.
			final int index = i;
			FrameLayout tab = new FrameLayout(context);
			labels[i] = new TextView(context);
			labels[i].setText(texts[i]);
			labels[i].setTextSize(14);
			labels[i].setGravity(Gravity.CENTER);
			tab.addView(labels[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			badges[i] = new TextView(context);
			badges[i].setBackgroundDrawable(dot);
			badges[i].setTextColor(Color.WHITE);
			badges[i].setTextSize(10);
			badges[i].setGravity(Gravity.CENTER);
			// The 10dp minimum size keeps an empty badge visible as a small round dot.
			badges[i].setMinWidth((int) (10 * density));
			badges[i].setMinHeight((int) (10 * density));
			badges[i].setVisibility(View.GONE);
			FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The gravity centres the badge horizontally; the 24dp left margin then shifts it
			// right of the label's centre, and it sits 4dp from the top.
			badgeParams.leftMargin = (int) (24 * density);
			badgeParams.topMargin = (int) (4 * density);
			tab.addView(badges[i], badgeParams);

			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
					if (listener != null) {
						listener.onTabSelected(index);
					}
				}
			});
			// Weight 1 with zero width gives every tab an equal share of the bar.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The first tab starts highlighted without notifying the listener.
		select(0);
	}

	private void select(int index) {
		for (int i = 0; i < labels.length; i++) {
			labels[i].setTextColor(i == index ? SELECTED : NORMAL);
		}
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	public void setIndicateDisplay(Context context, int index, boolean visible) {
		badges[index].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The count of new wallet entries, shown in the first tab's badge (0 leaves a plain dot). */
	public void setUnreadcount(int count) {
		// The text is set even while the badge is hidden; only setIndicateDisplay changes its
		// visibility.
		badges[0].setText(count > 0 ? String.valueOf(count) : "");
	}
}
