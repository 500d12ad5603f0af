/*
 * Lays out post thumbnails as square cells. setImagesData replaces the children with up to nine
 * URL-loading image views and picks the column count, onMeasure sizes the cells from the given
 * width, and onLayout places them row by row.
 */
package com.gallalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallalix.vo.Image;

import java.util.List;

/**
 * Shows up to nine images of a post as square cells, three to a row (two to a row for four).
 */
public class NineGridlayout extends ViewGroup {
	private static final int GAP_DP = 4;
	private int columns = 3;

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImagesData(List<Image> images) {
		removeAllViews();
		int count = Math.min(images.size(), 9);
		columns = count == 4 ? 2 : 3;
		for (int i = 0; i < count; i++) {
			CustomImageView image = new CustomImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageUrl(images.get(i).getThumbUrl());
			addView(image);
		}
	}

	/** The width is worked out when the grid is measured, so the one given may be 0. */
	public void setImagesData(List<Image> images, int width) {
		setImagesData(images);
	}

	private int gap() {
		return (int) (GAP_DP * getResources().getDisplayMetrics().density);
	}

	private int cellSize(int width) {
		// The width is always split into three cells with two gaps, even with two columns, so a
		// four-image grid covers about two thirds of the width.
		return (width - gap() * 2) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		// Rows is a rounded-up division. For example, 5 images in 3 columns give 2 rows; with a
		// width of 300px and a density of 2.0 (8px gap), cells are 94px and the height is 2 times
		// 94 plus 8, which is 196.
		int rows = (getChildCount() + columns - 1) / columns;
		int exact = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(exact, exact);
		}
		setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (i % columns) * (cell + gap());
			int top = (i / columns) * (cell + gap());
			child.layout(left, top, left + cell, top + cell);
		}
	}
}
