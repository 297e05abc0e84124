/*
 * Draws a picker whose rows come from a WheelViewAdapter. onDraw asks the adapter for one view per
 * visible slot plus a spare row above and below. It sizes each view to the row height and paints
 * it shifted by its position and BaseWheelView's scroll offset. The row height is probed once and
 * cached; a data change, a new adapter or a new visible count clears the cached views and height
 * and requests a new layout.
 */
package com.ixtato.paike.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtato.paike.wheeladapter.WheelViewAdapter;
import com.ixtato.paike.wheelview.BaseWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker whose rows are views from a WheelViewAdapter; scrolling is BaseWheelView's. It never
 * wraps round: the first and last items stop it.
 */
public class WheelView2 extends BaseWheelView {

	private static final int SHADE_COLOR = 0xeeffffff;

	private WheelViewAdapter viewAdapter;
	private final List<OnWheelChangedListener2> changingListeners = new ArrayList<>();

	/** Gives the adapter's rows layout params; the rows are drawn, never attached. */
	private final FrameLayout itemsParent;
	/**
	 * Views from the last draw, one per slot, handed back to the adapter for reuse.
	 */
	private View[] rowViews = new View[0];
	/**
	 * Cached row height; 0 means not yet measured.
	 */
	private int itemHeight = 0;

	private final Paint shadePaint = new Paint();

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
		itemsParent = new FrameLayout(context);
	}

	/**
	 * A new adapter keeps the current index, moved into its range.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// Unregistering the old adapter first stops its data changes from resetting this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		adapterChanged();
		resetRows();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		resetRows();
	}

	public void addChangingListener(OnWheelChangedListener2 listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onCurrentItemChanged(int oldValue, int newValue) {
		// Iterating over a copy lets a listener add listeners while it is being notified.
		for (OnWheelChangedListener2 listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void resetRows() {
		// visibleItems + 3 covers every slot onDraw uses: with 5 visible items, half is 3 and the
		// slots run from 0 to 6.
		rowViews = new View[visibleItems + 3];
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * The row height is the height the adapter's first row (or its empty row) asks for.
	 */
	@Override
	protected int itemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		View probe = null;
		if (viewAdapter != null) {
			probe = itemsCount() > 0 ? viewAdapter.getItem(0, null, itemsParent)
					: viewAdapter.getEmptyItem(null, itemsParent);
		}
		if (probe == null) {
			// The 40dp fallback is not cached, so the next call probes the adapter again.
			return Math.round(40 * getResources().getDisplayMetrics().density);
		}
		probe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// At least 1, so a row that measures 0 still counts as measured and is not probed on every
		// call.
		itemHeight = Math.max(1, probe.getMeasuredHeight());
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows: 5 rows of 40px with 10px padding top and bottom give
		// 220px.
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
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = itemAt(i);
			// A negative index leaves that slot blank.
			if (index < 0) {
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
			// Each row is forced to the full width and the row height, whatever it asked for, then
			// laid out at the origin; the canvas translation places it.
			row.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			row.layout(0, 0, w, h);
			canvas.save();
			// Row i starts at the middle row's top plus i rows plus the scroll offset: in a 200px
			// view with 40px rows, i = 0 starts at 80 and i = -3 at -40, above the view.
			canvas.translate(0, cy - h / 2f + i * h + offset);
			row.draw(canvas);
			canvas.restore();
		}
		// Rows above and below the middle fade out; the middle row sits between two lines.
		float top = cy - h / 2f;
		float bottom = cy + h / 2f;
		// Each gradient runs from an edge to the middle row's border and is rebuilt on every draw
		// because it depends on the current height.
		shadePaint.setShader(new LinearGradient(0, 0, 0, top, SHADE_COLOR, 0x00ffffff, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, top, shadePaint);
		shadePaint.setShader(new LinearGradient(0, bottom, 0, getHeight(), 0x00ffffff, SHADE_COLOR, Shader.TileMode.CLAMP));
		canvas.drawRect(0, bottom, w, getHeight(), shadePaint);
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, bottom, w, bottom, linePaint);
	}
}
