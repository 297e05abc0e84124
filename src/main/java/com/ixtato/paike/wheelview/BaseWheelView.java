package com.ixtato.paike.wheelview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Scrolling and the current item of the wheel pickers (WheelView, WheelView2). The current item
 * sits in the middle row; dragging or flinging moves it, and onCurrentItemChanged hears every change.
 */
public abstract class BaseWheelView extends View {

	private static final int LINE_COLOR = 0xffdddddd;

	protected int visibleItems = 5;
	protected boolean isCyclic = false;
	private int currentItem = 0;

	/** Draws the lines above and below the middle row. */
	protected final Paint linePaint = new Paint();
	/** Pixels the rows are moved down from their rest position, at most half a row either way. */
	protected float offset;
	private final Scroller scroller;
	private int lastScrollerY;
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float lastTouchY;

	public BaseWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	protected abstract int itemsCount();

	protected abstract int itemHeight();

	/** Tells the wheel's listeners of a new current item. */
	protected abstract void onCurrentItemChanged(int oldValue, int newValue);

	/**
	 * For a new adapter: the current index is kept, moved into its range, and the rows stop.
	 */
	protected void adapterChanged() {
		int count = itemsCount();
		if (currentItem >= count) {
			changeCurrentItem(Math.max(0, count - 1));
		}
		offset = 0;
		scroller.forceFinished(true);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are clamped to the first or last item
	 * otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			index = wrap(index, count);
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		onCurrentItemChanged(old, index);
	}

	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	/**
	 * The item shown i rows below the middle row (above it for negative i), or -1 if there is none.
	 */
	protected int itemAt(int i) {
		int count = itemsCount();
		int index = currentItem + i;
		if (isCyclic && count > 0) {
			return wrap(index, count);
		}
		return index < 0 || index >= count ? -1 : index;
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
			index = wrap(index, count);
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
