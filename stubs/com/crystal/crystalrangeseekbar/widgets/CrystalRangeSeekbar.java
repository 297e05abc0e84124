/*
 * Stand-in for crystalrangeseekbar (com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar),
 * written from the app's calls: a bar between a min and a max value (0 and 100 until set) with
 * two thumbs that select a range. The thumbs are dragged by touch and kept at least the gap
 * (a percentage of the whole bar) apart; setMinStartValue/setMaxStartValue place them on apply().
 * The change listener hears every move (and the values once when it is set), the final value
 * listener the range when a thumb is let go. Values are reported as Float.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {

	private static final int BAR_COLOR = 0xFFC1C1C1;
	private static final int RANGE_COLOR = 0xFF0C7BE8;
	private static final int THUMB_COLOR = 0xFF1A5FA8;

	private float minValue = 0;
	private float maxValue = 100;
	private float minStartValue = 0;
	private float maxStartValue = 100;
	/**
	 * Positions of the two thumbs as fractions of the bar, and the least distance between them.
	 */
	private float normalizedMin = 0;
	private float normalizedMax = 1;
	private float normalizedGap = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float barHeight;
	/**
	 * 0 while no thumb is held, 1 for the min thumb, 2 for the max thumb.
	 */
	private int pressedThumb;

	private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;
	private OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener;

	public CrystalRangeSeekbar(Context context) {
		this(context, null);
	}

	public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		thumbRadius = 10 * density;
		barHeight = 4 * density;
	}

	public CrystalRangeSeekbar setMinValue(float minValue) {
		this.minValue = minValue;
		this.minStartValue = minValue;
		invalidate();
		return this;
	}

	public CrystalRangeSeekbar setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		this.maxStartValue = maxValue;
		invalidate();
		return this;
	}

	public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
		this.minStartValue = minStartValue;
		return this;
	}

	public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
		this.maxStartValue = maxStartValue;
		return this;
	}

	/**
	 * The least distance between the thumbs, in percent of the bar.
	 */
	public CrystalRangeSeekbar setGap(float gap) {
		normalizedGap = Math.max(0, Math.min(1, gap / 100f));
		if (normalizedMax - normalizedMin < normalizedGap) {
			normalizedMax = Math.min(1, normalizedMin + normalizedGap);
			normalizedMin = Math.max(0, normalizedMax - normalizedGap);
			notifyChange();
		}
		invalidate();
		return this;
	}

	/**
	 * Puts the thumbs on the start values.
	 */
	public void apply() {
		normalizedMin = Math.max(0, Math.min(1, toNormalized(minStartValue)));
		normalizedMax = Math.max(normalizedMin, Math.min(1, toNormalized(maxStartValue)));
		notifyChange();
		invalidate();
	}

	public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener onRangeSeekbarChangeListener) {
		this.onRangeSeekbarChangeListener = onRangeSeekbarChangeListener;
		notifyChange();
	}

	public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener) {
		this.onRangeSeekbarFinalValueListener = onRangeSeekbarFinalValueListener;
	}

	private float toNormalized(float value) {
		return maxValue == minValue ? 0 : (value - minValue) / (maxValue - minValue);
	}

	private Float toValue(float normalized) {
		return minValue + normalized * (maxValue - minValue);
	}

	private void notifyChange() {
		if (onRangeSeekbarChangeListener != null) {
			onRangeSeekbarChangeListener.valueChanged(toValue(normalizedMin), toValue(normalizedMax));
		}
	}

	private float barLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float barWidth() {
		return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float left = barLeft();
		float right = left + barWidth();
		float minX = left + normalizedMin * barWidth();
		float maxX = left + normalizedMax * barWidth();
		paint.setColor(BAR_COLOR);
		canvas.drawRect(left, cy - barHeight / 2, right, cy + barHeight / 2, paint);
		paint.setColor(RANGE_COLOR);
		canvas.drawRect(minX, cy - barHeight / 2, maxX, cy + barHeight / 2, paint);
		paint.setColor(THUMB_COLOR);
		canvas.drawCircle(minX, cy, thumbRadius, paint);
		canvas.drawCircle(maxX, cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float minX = barLeft() + normalizedMin * barWidth();
				float maxX = barLeft() + normalizedMax * barWidth();
				// The nearer thumb is taken; on a tie the one that can still move that way.
				if (Math.abs(x - minX) < Math.abs(x - maxX) || (Math.abs(x - minX) == Math.abs(x - maxX) && x < minX)) {
					pressedThumb = 1;
				} else {
					pressedThumb = 2;
				}
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setPressed(true);
				moveThumb(x);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != 0) {
					moveThumb(x);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != 0) {
					moveThumb(x);
					pressedThumb = 0;
					setPressed(false);
					if (onRangeSeekbarFinalValueListener != null) {
						onRangeSeekbarFinalValueListener.finalValue(toValue(normalizedMin), toValue(normalizedMax));
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveThumb(float x) {
		float normalized = Math.max(0, Math.min(1, (x - barLeft()) / barWidth()));
		if (pressedThumb == 1) {
			normalizedMin = Math.max(0, Math.min(normalized, normalizedMax - normalizedGap));
		} else {
			normalizedMax = Math.min(1, Math.max(normalized, normalizedMin + normalizedGap));
		}
		notifyChange();
		invalidate();
	}
}
