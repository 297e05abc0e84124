/*
 * Draws a text picker over BaseWheelView's scrolling. setAdapter clamps the current index through
 * adapterChanged. onMeasure sizes the width from the widest item plus the label, and the height
 * from visibleItems rows. onDraw draws the rows around the current item, shifted by offset, with
 * the label beside the middle row. Changes of the current item reach the listeners through
 * onCurrentItemChanged.
 */
package com.ixtato.paike.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of text items (WheelAdapter) with an optional label after them; scrolling is BaseWheelView's.
 */
public class WheelView extends BaseWheelView {

	/** Text size of the items in pixels, shared by all wheels. */
	public static int TEXT_SIZE = 40;

	private static final int CENTER_COLOR = 0xff333333;
	private static final int ITEM_COLOR = 0xffaaaaaa;

	private WheelAdapter adapter;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A new adapter keeps the current index, moved into its range.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		adapterChanged();
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onCurrentItemChanged(int oldValue, int newValue) {
		// Iterating over a copy lets a listener add listeners during notification without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected int itemHeight() {
		// With TEXT_SIZE 40 a row is 72 px. It is kept at least 1 because BaseWheelView divides
		// offset by it.
		return Math.max(1, TEXT_SIZE * 9 / 5);
	}

	private float maxItemWidth() {
		itemPaint.setTextSize(TEXT_SIZE);
		if (adapter == null) {
			return 0;
		}
		int maxLength = adapter.getMaximumLength();
		// A positive maximum length is measured as that many '0' characters: length 3 measures
		// "000". Otherwise every item is measured.
		if (maxLength > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < maxLength; i++) {
				sb.append('0');
			}
			return itemPaint.measureText(sb.toString());
		}
		float max = 0;
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				max = Math.max(max, itemPaint.measureText(item));
			}
		}
		return max;
	}

	private float labelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		// The label's width includes a quarter-TEXT_SIZE gap, 10 px at 40. onDraw uses the same
		// gap to place it.
		return itemPaint.measureText(label) + TEXT_SIZE / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The extra TEXT_SIZE is horizontal margin around items and label.
		int width = (int) (maxItemWidth() + labelWidth()) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		// With the defaults this is 72 * 5 = 360 px plus padding.
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		int h = itemHeight();
		float cy = getHeight() / 2f;
		canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, linePaint);
		canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, linePaint);
		// The separator lines are drawn even when there are no items.
		if (count == 0) {
			return;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// ascent is negative, so this shift puts the text's vertical centre on the row's y.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		float itemsWidth = maxItemWidth();
		float labelWidth = labelWidth();
		// Items are right-aligned so that numbers line up; the label follows them.
		float itemsRight = (getWidth() - itemsWidth - labelWidth) / 2f + itemsWidth;
		itemPaint.setTextAlign(Paint.Align.RIGHT);
		// One extra row on each side covers rows the offset partly scrolls into view. With 5
		// visible rows, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = itemAt(i);
			// itemAt gives -1 past either end of a non-cyclic wheel; those rows stay blank.
			if (index < 0) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Row i sits i rows from the centre, moved by the current drag or fling offset.
			float y = cy + i * h + offset;
			itemPaint.setColor(i == 0 ? CENTER_COLOR : ITEM_COLOR);
			canvas.drawText(text, itemsRight, y + baselineShift, itemPaint);
		}
		if (labelWidth > 0) {
			itemPaint.setTextAlign(Paint.Align.LEFT);
			itemPaint.setColor(CENTER_COLOR);
			canvas.drawText(label, itemsRight + TEXT_SIZE / 4f, cy + baselineShift, itemPaint);
		}
	}
}
