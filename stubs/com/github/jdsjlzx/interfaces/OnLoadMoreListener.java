/*
 * Stand-in for LRecyclerView (com.github.jdsjlzx.interfaces.OnLoadMoreListener), written from the
 * app's calls: the list was scrolled to its last row.
 */
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {

	void onLoadMore();
}
