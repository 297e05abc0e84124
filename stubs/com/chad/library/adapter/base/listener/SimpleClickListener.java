/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.listener.SimpleClickListener),
 * written from the app's calls: an OnItemTouchListener for a RecyclerView holding a
 * BaseQuickAdapter that turns taps and long presses on a row into onItemClick/onItemLongClick
 * with the row's adapter position. The child callbacks are for views a row registers for clicks;
 * the app's rows register none, so they are not reached.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector mGestureDetector;
	private RecyclerView recyclerView;

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		if (recyclerView != rv || mGestureDetector == null) {
			recyclerView = rv;
			mGestureDetector = new GestureDetector(rv.getContext(), new ItemGestureListener());
		}
		mGestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

	public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

	public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

	public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);

	private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
			int position = positionOf(child);
			if (position != RecyclerView.NO_POSITION) {
				onItemClick(adapter(), child, position);
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
			int position = positionOf(child);
			if (position != RecyclerView.NO_POSITION) {
				onItemLongClick(adapter(), child, position);
			}
		}
	}

	private int positionOf(View child) {
		if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
			return RecyclerView.NO_POSITION;
		}
		return recyclerView.getChildAdapterPosition(child);
	}

	private BaseQuickAdapter adapter() {
		return (BaseQuickAdapter) recyclerView.getAdapter();
	}
}
