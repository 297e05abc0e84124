package com.ixtato.paike.cache.tool;

import android.graphics.drawable.Drawable;

/**
 * Loads one image for the cache manager. Runs on a pool thread.
 */
public abstract class AixiYouBaseImageLoader {

	/**
	 * The image, or null when it cannot be loaded.
	 */
	public abstract Drawable loadDrawable(String url);
}
