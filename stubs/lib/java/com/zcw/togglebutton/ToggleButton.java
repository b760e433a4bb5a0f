package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the on/off switch of the zcw ToggleButton library, which no registry serves: a
 * track, green when on and grey when off, with a white knob at the on or off end. A tap flips it.
 * The state is the view's selected state.
 */
public class ToggleButton extends View {
	private static final int ON_COLOR = 0xff4ebb7f;
	private static final int OFF_COLOR = 0xffdadbda;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void toggleOn() {
		setSelected(true);
		invalidate();
	}

	public void toggle() {
		setSelected(!isSelected());
		invalidate();
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		mTrack.set(0, 0, getWidth(), getHeight());
		mPaint.setColor(isSelected() ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mTrack, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(isSelected() ? getWidth() - r : r, r, r - 2, mPaint);
	}
}
