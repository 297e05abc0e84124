/*
 * Stand-in for LRecyclerView (com.github.jdsjlzx.interfaces.OnItemClickListener), written from
 * the app's calls: a tap on a row of an LRecyclerViewAdapter.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {

	void onItemClick(View view, int position);
}
