/*
 * Stand-in for LRecyclerView (com.github.jdsjlzx.recyclerview.LRecyclerView), written from the
 * app's calls: a RecyclerView that calls onLoadMore when it comes to rest with its last row shown,
 * and onRefresh when it is pulled down while at its top (no header is drawn). Both stay busy
 * until refreshComplete is called, and each can be switched off.
 */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

	/**
	 * How far (in dp) the list must be pulled down at its top to refresh.
	 */
	private static final int PULL_DISTANCE_DP = 64;

	private boolean mPullRefreshEnabled = true;
	private boolean mLoadMoreEnabled = true;
	private boolean mRefreshing;
	private boolean mLoadingData;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	private float mTopY = -1;
	private boolean mPulled;

	public LRecyclerView(Context context) {
		super(context);
	}

	public LRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		mLoadMoreEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * Ends a refresh or a load; pageSize is the number of rows a page asks for.
	 */
	public void refreshComplete(int pageSize) {
		mRefreshing = false;
		mLoadingData = false;
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE && mLoadMoreEnabled && mLoadMoreListener != null
				&& !mLoadingData && !mRefreshing && isLastRowShown()) {
			mLoadingData = true;
			mLoadMoreListener.onLoadMore();
		}
	}

	private boolean isLastRowShown() {
		Adapter adapter = getAdapter();
		if (adapter == null || adapter.getItemCount() == 0 || getChildCount() == 0) {
			return false;
		}
		int last = NO_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			last = Math.max(last, getChildAdapterPosition(child));
		}
		return last == adapter.getItemCount() - 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTopY = -1;
				mPulled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (canScrollVertically(-1)) {
					mTopY = -1;
				} else if (mTopY < 0) {
					mTopY = ev.getY();
				} else {
					float pulled = ev.getY() - mTopY;
					mPulled = pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPulled && mPullRefreshEnabled && mRefreshListener != null && !mRefreshing) {
					mRefreshing = true;
					mLoadingData = false;
					mRefreshListener.onRefresh();
				}
				mPulled = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mPulled = false;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
