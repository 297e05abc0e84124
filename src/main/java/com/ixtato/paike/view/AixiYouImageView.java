/*
 * Plain ImageView subclass with no behavior of its own. Its three constructors pass code-created
 * or layout-inflated arguments straight to ImageView.
 */
package com.ixtato.paike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view filled by the image cache (cache.AixiYouCacheMannager).
 */
public class AixiYouImageView extends ImageView {

	public AixiYouImageView(Context context) {
		super(context);
	}

	public AixiYouImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AixiYouImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
