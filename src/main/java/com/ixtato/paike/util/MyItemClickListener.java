/*
 * Callback for an item click, receiving the clicked view and its position.
 */
package com.ixtato.paike.util;

import android.view.View;

public interface MyItemClickListener {
	void onItemClick(View view, int position);
}
