/*
 * On each touch down while enabled, the layout records the point and animates the radius and
 * alpha; dispatchDraw paints the circle after the children, so it lies over them.
 */
package com.ralnevio.richread.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout that wraps a row and draws a ripple over it: a touch starts a grey circle at the
 * finger that grows to cover the row and fades out. The touch itself goes on to the children.
 */
public class MaterialRippleLayout extends FrameLayout {
	private static final int RIPPLE_COLOR = 0x33000000;
	private static final int RIPPLE_DURATION = 350;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX;
	private float mY;
	private float mRadius;
	private ValueAnimator mAnimator;

	public MaterialRippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mPaint.setColor(RIPPLE_COLOR);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
			mX = ev.getX();
			mY = ev.getY();
			startRipple();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRipple() {
		// A new touch cancels the running ripple, and its end listener clears the radius before
		// the new animation starts.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// The end radius is the diagonal, so from any touch point the circle covers the whole row;
		// a 300 by 400 px row gives 500.
		mAnimator = ValueAnimator.ofFloat(0f, (float) Math.hypot(getWidth(), getHeight()));
		mAnimator.setDuration(RIPPLE_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mRadius = (Float) animation.getAnimatedValue();
				// Alpha fades from 0x33, which is 51, down to 0 as the fraction goes from 0 to 1;
				// halfway it is 25.
				mPaint.setAlpha((int) (Color.alpha(RIPPLE_COLOR) * (1 - animation.getAnimatedFraction())));
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mRadius = 0;
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A radius of 0 means no ripple, both before the first touch and after an animation ends.
		if (mRadius > 0) {
			canvas.drawCircle(mX, mY, mRadius, mPaint);
		}
	}
}
