package com.gallalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text view whose letters have a dark red outline, so that they read on the share banners.
 */
public class StrokeTextView extends TextView {

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			// The outline is the same text layout drawn first with a wide dark red stroke.
			TextPaint paint = getPaint();
			int color = paint.getColor();
			Paint.Style style = paint.getStyle();
			float width = paint.getStrokeWidth();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
			paint.setColor(Color.rgb(0x8B, 0, 0));
			int space = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom() - layout.getHeight();
			int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			int top = getExtendedPaddingTop() + (gravity == Gravity.BOTTOM ? space
					: gravity == Gravity.CENTER_VERTICAL ? space / 2 : 0);
			canvas.save();
			canvas.translate(getCompoundPaddingLeft(), top);
			layout.draw(canvas);
			canvas.restore();
			paint.setStyle(style);
			paint.setStrokeWidth(width);
			paint.setColor(color);
		}
		super.onDraw(canvas);
	}
}
