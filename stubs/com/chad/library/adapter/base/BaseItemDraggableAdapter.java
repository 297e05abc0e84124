/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseItemDraggableAdapter),
 * written from the app's calls: a BaseQuickAdapter whose rows can be dragged (long press) to a
 * new place through an ItemTouchHelper built on ItemDragAndSwipeCallback.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

	protected ItemTouchHelper mItemTouchHelper;
	protected boolean itemDragEnabled;
	protected OnItemDragListener mOnItemDragListener;

	public BaseItemDraggableAdapter(List<T> data) {
		super(data);
	}

	public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
		super(layoutResId, data);
	}

	/**
	 * Rows are dragged after a long press on them.
	 */
	public void enableDragItem(ItemTouchHelper itemTouchHelper) {
		itemDragEnabled = true;
		mItemTouchHelper = itemTouchHelper;
	}

	public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
		mOnItemDragListener = onItemDragListener;
	}

	public boolean isItemDraggable() {
		return itemDragEnabled;
	}

	public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
		if (mOnItemDragListener != null && itemDragEnabled) {
			mOnItemDragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
		}
	}

	/**
	 * Moves the dragged item in the data to the target's place and tells the list.
	 */
	public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		int from = source.getAdapterPosition();
		int to = target.getAdapterPosition();
		if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
			return;
		}
		if (from < to) {
			for (int i = from; i < to; i++) {
				Collections.swap(mData, i, i + 1);
			}
		} else {
			for (int i = from; i > to; i--) {
				Collections.swap(mData, i, i - 1);
			}
		}
		notifyItemMoved(from, to);
		if (mOnItemDragListener != null && itemDragEnabled) {
			mOnItemDragListener.onItemDragMoving(source, from, target, to);
		}
	}

	public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
		if (mOnItemDragListener != null && itemDragEnabled) {
			mOnItemDragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
		}
	}
}
