/*
 * Stand-in for LRecyclerView (com.github.jdsjlzx.interfaces.OnRefreshListener), written from the
 * app's calls: the list was pulled down at its top.
 */
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {

	void onRefresh();
}
