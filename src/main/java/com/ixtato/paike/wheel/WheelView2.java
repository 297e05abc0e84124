package com.ixtato.paike.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ixtato.paike.wheeladapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling picker whose rows are views from a WheelViewAdapter. The current item sits in the
 * middle row; dragging or flinging moves it, and the changing listeners hear every change.
 */
public class WheelView2 extends View {

	private static final int LINE_COLOR = 0xffdddddd;
	private static final int SHADE_COLOR = 0xeeffffff;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final List<OnWheelChangedListener2> changingListeners = new ArrayList<>();

	/** Gives the adapter's rows layout params; the rows are drawn, never attached. */
	private final FrameLayout itemsParent;
	private View[] rowViews = new View[0];
	private int itemHeight = 0;

	private final Paint linePaint = new Paint();
	private final Paint shadePaint = new Paint();
	/** Pixels the rows are moved down from their rest position, at most half a row either way. */
	private float offset;
	private final Scroller scroller;
	private int lastScrollerY;
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float lastTouchY;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetRows();
		}

		@Override
		public void onInvalidated() {
			resetRows();
		}
	};

	public WheelView2(Context context) {
		this(context, null);
	}

	public WheelView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		itemsParent = new FrameLayout(context);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * A new adapter keeps the current index, moved into its range.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scroller.forceFinished(true);
		offset = 0;
		resetRows();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		resetRows();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes are clamped to the first or last item.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener2 listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener2 listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void resetRows() {
		rowViews = new View[visibleItems + 3];
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * The row height is the height the adapter's first row (or its empty row) asks for.
	 */
	private int itemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		View probe = null;
		if (viewAdapter != null) {
			probe = itemsCount() > 0 ? viewAdapter.getItem(0, null, itemsParent)
					: viewAdapter.getEmptyItem(null, itemsParent);
		}
		if (probe == null) {
			return Math.round(40 * getResources().getDisplayMetrics().density);
		}
		probe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = Math.max(1, probe.getMeasuredHeight());
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = itemHeight();
		float cy = getHeight() / 2f;
		int count = itemsCount();
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			int slot = i + half;
			View row = viewAdapter.getItem(index, slot < rowViews.length ? rowViews[slot] : null, itemsParent);
			if (row == null) {
				continue;
			}
			if (slot < rowViews.length) {
				rowViews[slot] = row;
			}
			if (row.getLayoutParams() == null) {
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			row.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			row.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, cy - h / 2f + i * h + offset);
			row.draw(canvas);
			canvas.restore();
		}
		// Rows above and below the middle fade out; the middle row sits between two lines.
		float top = cy - h / 2f;
		float bottom = cy + h / 2f;
		shadePaint.setShader(new LinearGradient(0, 0, 0, top, SHADE_COLOR, 0x00ffffff, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, top, shadePaint);
		shadePaint.setShader(new LinearGradient(0, bottom, 0, getHeight(), 0x00ffffff, SHADE_COLOR, Shader.TileMode.CLAMP));
		canvas.drawRect(0, bottom, w, getHeight(), shadePaint);
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, bottom, w, bottom, linePaint);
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
	 * Moves the rows by dy pixels; every half row crossed changes the current item. The first and
	 * last items stop the wheel.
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
		if (index <= 0 && (index < 0 || offset > 0)) {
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
