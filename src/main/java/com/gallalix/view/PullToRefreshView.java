/*
 * Turns vertical drags over a wrapped list or grid into refresh requests. onFinishInflate finds
 * the AdapterView child and adds hidden header and footer lines. onInterceptTouchEvent watches
 * each drag and sets mode to DOWN or UP once the drag passes a quarter of the 40dp threshold at
 * the list's top or end. After that, onTouchEvent gets the rest of the gesture, updates the
 * matching line, and calls the listener on release. The mode and downY fields carry the gesture
 * between these calls.
 */
package com.gallalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the list or grid of its layout: pulling down at the top calls onHeaderRefresh, pulling up
 * at the end (once setEnablePullLoadMoreDataStatus(true)) calls onFooterRefresh. The header or
 * footer line shows until the matching ...RefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	private static final int NONE = 0, DOWN = 1, UP = 2;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean loadMoreEnabled;
	private AdapterView<?> content;
	private TextView header;
	private TextView footer;
	private float downY;
	private int mode = NONE;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If more than one AdapterView child exists, the last one is kept.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				content = (AdapterView<?>) getChildAt(i);
				// The list takes the room that the header and footer lines leave.
				LayoutParams params = (LayoutParams) content.getLayoutParams();
				params.height = 0;
				params.weight = 1;
			}
		}
		header = line();
		// The header goes before the list at index 0 and the footer after it, so both sit outside
		// the scrolling content.
		addView(header, 0);
		footer = line();
		addView(footer);
	}

	private TextView line() {
		TextView line = new TextView(getContext());
		int pad = (int) (15 * getResources().getDisplayMetrics().density);
		line.setPadding(0, pad, 0, pad);
		line.setGravity(Gravity.CENTER);
		line.setTextColor(0xFF333333);
		line.setVisibility(View.GONE);
		return line;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		loadMoreEnabled = enable;
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(View.GONE);
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first item must be showing, with its
		// top not above the top padding.
		return content.getChildCount() == 0
				|| (content.getFirstVisiblePosition() == 0 && content.getChildAt(0).getTop() >= content.getPaddingTop());
	}

	private boolean atEnd() {
		int count = content.getChildCount();
		return count == 0 || (content.getLastVisiblePosition() == content.getCount() - 1
				&& content.getChildAt(count - 1).getBottom() <= content.getHeight() - content.getPaddingBottom());
	}

	private float threshold() {
		return 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (content == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch clears any mode left from the last gesture.
			downY = ev.getRawY();
			mode = NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - downY;
			// For example, at density 2 the threshold is 80px: a pull of more than 20px at the top
			// starts DOWN mode, and the refresh fires only if the finger is released more than
			// 80px from where it went down.
			if (dy > threshold() / 4 && atTop()) {
				mode = DOWN;
			} else if (dy < -threshold() / 4 && loadMoreEnabled && atEnd()) {
				mode = UP;
			}
		}
		return mode != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getRawY() - downY;
		boolean far = Math.abs(dy) > threshold();
		TextView line = mode == DOWN ? header : mode == UP ? footer : null;
		// Without a mode, the event is not consumed.
		if (line == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			line.setVisibility(View.VISIBLE);
			line.setText(mode == DOWN ? (far ? "松开刷新" : "下拉刷新") : (far ? "松开加载更多" : "上拉加载更多"));
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancel, or a release short of the threshold, hides the line; only a release past
			// the threshold calls the listener.
			if (far && ev.getAction() == MotionEvent.ACTION_UP) {
				line.setText(mode == DOWN ? "正在刷新..." : "正在加载...");
				if (mode == DOWN && headerListener != null) {
					headerListener.onHeaderRefresh(this);
				} else if (mode == UP && footerListener != null) {
					footerListener.onFooterRefresh(this);
				}
			} else {
				line.setVisibility(View.GONE);
			}
			mode = NONE;
		}
		return true;
	}
}
