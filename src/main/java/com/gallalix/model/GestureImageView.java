package com.gallalix.model;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that a finger drags and flings. A fling runs a FlingAnimation, which this view drives
 * frame by frame (update with the time since the last frame) until it reports that it is done.
 */
public class GestureImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final FlingAnimation fling = new FlingAnimation();
	private Animation animation;
	private long lastFrame;
	private GestureDetector detector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		fling.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float moveX, float moveY) {
				moveBy(moveX, moveY);
			}

			@Override
			public void onComplete() {
			}
		});
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				animation = null;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				animationStart(fling);
				return true;
			}
		});
	}

	private void moveBy(float x, float y) {
		matrix.postTranslate(x, y);
		setImageMatrix(matrix);
	}

	/** Runs the animation on each frame until its update returns false or a touch stops it. */
	private void animationStart(Animation animation) {
		this.animation = animation;
		lastFrame = SystemClock.uptimeMillis();
		postOnAnimation(frame);
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			boolean more = animation.update(GestureImageView.this, now - lastFrame);
			lastFrame = now;
			if (more) {
				postOnAnimation(this);
			} else {
				animation = null;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
