package com.ixtato.paike.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.jdsjlzx.recyclerview.LRecyclerView;

/**
 * LRecyclerView that is as tall as all of its rows, for use inside a scroll view.
 */
public class AllShowLRecyclerView extends LRecyclerView {

	public AllShowLRecyclerView(Context context) {
		super(context);
	}

	public AllShowLRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllShowLRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// An unbounded height makes the layout manager measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, expandSpec);
	}
}
