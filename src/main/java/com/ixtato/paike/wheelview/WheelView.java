package com.ixtato.paike.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling picker of text items (WheelAdapter). The current item sits in the middle row; dragging
 * or flinging moves it, and the changing listeners hear every change of the current item.
 */
public class WheelView extends View {

	/** Text size of the items in pixels, shared by all wheels. */
	public static int TEXT_SIZE = 40;

	private static final int VISIBLE_ITEMS = 5;
	private static final int CENTER_COLOR = 0xff333333;
	private static final int ITEM_COLOR = 0xffaaaaaa;
	private static final int LINE_COLOR = 0xffdddddd;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/** Pixels the rows are moved down from their rest position, at most half a row either way. */
	private float offset;
	private final Scroller scroller;
	private int lastScrollerY;
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float lastTouchY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * A new adapter keeps the current index, moved into its range.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		offset = 0;
		scroller.forceFinished(true);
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

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are clamped otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return Math.max(1, TEXT_SIZE * 9 / 5);
	}

	private float maxItemWidth() {
		itemPaint.setTextSize(TEXT_SIZE);
		if (adapter == null) {
			return 0;
		}
		int maxLength = adapter.getMaximumLength();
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
		return itemPaint.measureText(label) + TEXT_SIZE / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (maxItemWidth() + labelWidth()) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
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
		if (count == 0) {
			return;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		float itemsWidth = maxItemWidth();
		float labelWidth = labelWidth();
		// Items are right-aligned so that numbers line up; the label follows them.
		float itemsRight = (getWidth() - itemsWidth - labelWidth) / 2f + itemsWidth;
		itemPaint.setTextAlign(Paint.Align.RIGHT);
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				justifying = false;
				lastTouchY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				scrollItems(event.getY() - lastTouchY);
				lastTouchY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				lastScrollerY = 0;
				if (Math.abs(velocity) > 300) {
					justifying = false;
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					invalidate();
				} else {
					justify();
				}
				break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy pixels; every half row crossed changes the current item.
	 */
	private void scrollItems(float dy) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		offset += dy;
		int steps = Math.round(offset / h);
		int index = currentItem - steps;
		offset -= steps * h;
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index <= 0 && (index < 0 || offset > 0)) {
			// The first and last items stop the wheel.
			index = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (index >= count - 1 && (index > count - 1 || offset < 0)) {
			index = count - 1;
			offset = 0;
			scroller.forceFinished(true);
		}
		changeCurrentItem(index);
	}

	/** Settles the rows back onto the current item. */
	private void justify() {
		lastScrollerY = 0;
		if (Math.abs(offset) < 1) {
			offset = 0;
			justifying = false;
			invalidate();
			return;
		}
		justifying = true;
		scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollItems(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				if (justifying) {
					justifying = false;
					offset = 0;
				} else {
					justify();
				}
			}
			invalidate();
		} else if (!justifying && offset != 0 && velocityTracker == null) {
			// A fling stopped at the first or last item.
			justify();
		}
	}
}
